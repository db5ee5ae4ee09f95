/*
 * Creates threads that set an Android process-level priority on themselves when they start, either
 * through the ThreadFactory interface or through two static helpers. Factory threads use the
 * constructor's priority as given and get a numbered name. The static helpers clamp the priority
 * between THREAD_PRIORITY_FOREGROUND and THREAD_PRIORITY_LOWEST and add no number.
 */
package com.qihoo.download.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {

    public static final int DEFAULT_PRIORITY = 10;
    /**
     * Starts at 0, so a factory named "io" yields "PriorityThreadFactory-io-0", then "-1", and so
     * on.
     */
    private final AtomicInteger threadCounter = new AtomicInteger();
    private final String threadName;
    private int priority;

    public PriorityThreadFactory(String threadName) {
        this.threadName = threadName;
        this.priority = DEFAULT_PRIORITY;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "PriorityThreadFactory-" + threadName + "-" + threadCounter.getAndIncrement()) {
            @Override
            public void run() {
                // Runs on the new thread itself, since setThreadPriority affects the calling
                // thread; doing it in newThread would change the caller instead.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        };
    }

    public PriorityThreadFactory(String threadName, int priority) {
        this.threadName = threadName;
        this.priority = priority;
    }

    public static Thread createThread(String threadName, Runnable target) {
        return createThreadWithPriority(threadName, DEFAULT_PRIORITY, target);
    }

    public static Thread createThreadWithPriority(String threadName, int priority, Runnable target) {
        return new Thread(target, "PriorityThreadFactory-" + threadName) {

            @Override
            public void run() {
                // clamp the priority to the range [FOREGROUND, LOWEST]
                int tmpPriority = priority;
                // Example: 25 becomes LOWEST (19) and -8 becomes FOREGROUND (-2).
                if (tmpPriority > android.os.Process.THREAD_PRIORITY_LOWEST) {
                    tmpPriority = android.os.Process.THREAD_PRIORITY_LOWEST;
                } else if (tmpPriority < android.os.Process.THREAD_PRIORITY_FOREGROUND) {
                    tmpPriority = android.os.Process.THREAD_PRIORITY_FOREGROUND;
                }
                android.os.Process.setThreadPriority(tmpPriority);
                super.run();
            }
        };
    }
}
