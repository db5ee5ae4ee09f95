/*
 * Runs download jobs on a pool of at most two threads named downloadthread#1, downloadthread#2 and
 * so on.
 */
package com.qihoo.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadExecutor {

    ThreadFactory threadFactory = null;
    private ThreadPoolExecutor executor ;
    public DownloadExecutor() {
        threadFactory = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "downloadthread#" + threadNumber.getAndIncrement());
            }
        };
        // Core and maximum sizes are both 2 with an unbounded queue, so extra jobs wait instead of
        // being rejected; allowCoreThreadTimeOut lets threads idle for 10 seconds exit.
        executor = new ThreadPoolExecutor(2, 2, 10,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
    }

    public ExecutorService getExecutor(){
        return executor;
    }
}
