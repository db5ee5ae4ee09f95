/*
 * Drives periodic uploads of stored report data: a single-thread scheduler runs TickTask every
 * uploadInterval seconds, and each tick calls upload(), which runs one send pass on a separate
 * upload executor. The first delay comes from lastTickTime, the time of the last pass. That time
 * is written to a "tick" file on each pass and read back only in multi-process mode. If the delay
 * would exceed maxFirstDelay, the timer stops instead of waiting. start() must create the
 * scheduler before any scheduling, and stop() shuts both executors. When background upload is
 * disabled, a listener calls stop() one second after onBackground fires.
 */
package com.qihoo.sdk.report.timer;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.batch.BatchSender;
import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.common.PrefStore;
import com.qihoo.sdk.report.common.ReportScheduler;
import com.qihoo.sdk.report.common.ReportSettings;
import com.qihoo.sdk.report.common.StorageUtil;
import com.qihoo.sdk.report.common.TaskLock;
import com.qihoo.sdk.report.executor.ExecutorHelper;
import com.qihoo.sdk.report.sender.DataSender;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton: all timer state lives in one instance reached through getInstance, and
 * TickTask reads its package-private fields directly.
 */
public final class ReportTimer {
    private static ReportTimer instance;
    /**
     * Application context, held for the singleton's whole lifetime and used for settings, storage
     * files and the upload lock.
     */
    final Context context;
    private ScheduledExecutorService scheduler;
    /**
     * Handle of the current fixed-rate tick; setUploadInterval cancels it and stores a replacement
     * each time it reschedules.
     */
    private ScheduledFuture tickFuture;
    /**
     * upload() submits a new pass only when this is null or done, so one instance has at most one
     * pass queued or running.
     */
    private Future<?> uploadFuture;
    private ExecutorService uploadExecutor;
    /**
     * Cap on retryCount: once retryCount reaches it, the send loop in upload() stops after its
     * current round.
     */
    private final int maxRetries = 3;
    /**
     * In seconds; replaced in the constructor by ReportSettings. A computed first delay above this
     * stops the timer instead of scheduling it.
     */
    private long maxFirstDelay = 30L;
    private long initialDelay = 0L;
    private long uploadCount = 0L;
    /**
     * Tick period in seconds; a value of zero or less shuts the executors down instead of
     * scheduling.
     */
    long uploadInterval;
    /**
     * Starts true so that the first start() call does the setup.
     */
    private boolean stopped = true;
    /**
     * True until the first send pass ends, so that pass may send even when canUploadNow is false;
     * the finally block in upload() clears it.
     */
    boolean retryPending = true;
    /**
     * Milliseconds of the last upload pass; while it is still 0 the computed span is huge, so the
     * first delay comes out as 0.
     */
    long lastTickTime;
    int retryCount = 0;

    private ReportTimer(Context context) {
        this.context = context.getApplicationContext();
        // Only onBackground does anything; the type and connection callbacks are empty.
        ReportScheduler.addListener(this.context, new ReportScheduler.ScheduleListener() {
            @Override
            public final void onTypeChanged(boolean connected, int type) {
            }

            @Override
            public final void onConnectChanged(boolean connected, int type) {
            }

            @Override
            public final void onBackground() {
                if (!QHConfig.isEnabledBackgroundUpload()) {
                    // The stop runs on its own thread after a one-second sleep, so the listener
                    // callback returns at once; stop() is synchronized with start() and upload().
                    new Thread(new Runnable() {
                        public final void run() {
                            try {
                                Thread.sleep(1000L);
                                ReportTimer.this.stop();
                            } catch (Exception ignored) {
                            }

                        }
                    }).start();
                }

            }
        });
        this.maxFirstDelay = ReportSettings.getMaxFirstDelay(context);
    }

    /**
     * Synchronized so two threads cannot build two instances; the context passed on later calls is
     * ignored.
     */
    public static synchronized ReportTimer getInstance(Context context) {
        if (instance == null) {
            instance = new ReportTimer(context);
        }

        return instance;
    }

    /**
     * Returns the base time for the first delay. In single-process mode it is the in-memory value.
     * Otherwise the delay is first checked against the in-memory value. If that delay already
     * exceeds maxFirstDelay, the value is returned unchanged. If not, the "tick" file, which
     * another process may have updated, replaces it. A missing, empty or unparseable file keeps
     * the in-memory value.
     */
    private long loadLastTickTime(long interval) {
        if (!QHConfig.isMultiProcessMode()) {
            return this.lastTickTime;
        } else {
            // abs keeps the span non-negative even if the clock was set back past lastTickTime.
            long span = Math.abs(System.currentTimeMillis() - this.lastTickTime) / 1000L;
            // Example: interval 300 and span 280 give 20 seconds; a span of 300 or more gives 0,
            // meaning the tick is overdue.
            long firstTime = interval <= span ? 0L : interval - span;
            if (firstTime > this.maxFirstDelay) {
                return this.lastTickTime;
            } else {
                try {
                    String lastTime = StorageUtil.read(ReportSettings.getFile(this.context, "tick"));
                    Logger.info("Timer", "get lastTickTime:" + lastTime);
                    if (!TextUtils.isEmpty(lastTime)) {
                        this.lastTickTime = Long.parseLong(lastTime);
                    }
                } catch (Exception e) {
                    Logger.error("Timer", "", e);
                }

                return this.lastTickTime;
            }
        }
    }

    /**
     * Acts only when stopped. It resets the counter and makes a new scheduler if needed, then
     * schedules through setUploadInterval using the L5 interval from Logger. times is kept as
     * initialDelay only outside multi-process mode.
     */
    public final synchronized void start(long times) {
        Logger.info("Timer", "start 定时器 times: " + times);
        if (this.stopped) {
            this.stopped = false;
            this.uploadCount = 0L;
            this.initialDelay = QHConfig.isMultiProcessMode() ? 1L : times;
            // A shut-down executor cannot accept tasks, so a restart after stop() needs a fresh
            // scheduler.
            if (this.scheduler == null || this.scheduler.isShutdown()) {
                ExecutorHelper.init(this.context);
                this.scheduler = ExecutorHelper.wrapScheduled(Executors.newSingleThreadScheduledExecutor());
            }

            this.setUploadInterval(Logger.getUploadInterval(this.context, QHStatAgent.DataUploadLevel.L5));
        }
    }

    /**
     * Reschedules the tick for a new interval. It is called from start() and from inside a running
     * TickTask on the scheduler thread.
     */
    final void setUploadInterval(long interval) {
        Logger.info("Timer", "上报间隔已由" + this.uploadInterval + "变更为：" + interval + "秒");
        this.uploadInterval = interval;
        // cancel(false) lets a tick that is running finish, which matters when TickTask itself
        // triggered this call and still has to reach upload().
        if (this.tickFuture != null && !this.tickFuture.isCancelled()) {
            this.tickFuture.cancel(false);
        }

        long firstTime = 0L;
        if (interval <= 0L) {
            if (this.scheduler != null) {
                this.scheduler.shutdown();
            }

            if (this.uploadExecutor != null) {
                this.uploadExecutor.shutdown();
            }

        } else {
            // Example: interval 600 and the last pass 120 seconds ago give span 120 and firstTime
            // 480; the last pass 700 seconds ago gives firstTime 0, so the tick fires at once.
            long now = System.currentTimeMillis();
            long last = this.loadLastTickTime(interval);
            long span = Math.abs(now - last) / 1000L;
            if (interval > span) {
                firstTime = interval - span;
            }

            Logger.info("Timer", "ConnectionTimer interval:" + interval + ",FirstTime:" + firstTime + ",span:" + span + ",last:" + last);
            // With maxFirstDelay 30, the 480-second case above stops the timer rather than waiting
            // for the gap to close.
            if (firstTime > this.maxFirstDelay) {
                this.stop();
            } else {
                // Needs a live scheduler, which start() creates before calling this.
                this.tickFuture = this.scheduler.scheduleAtFixedRate(new TickTask(this), firstTime, interval, TimeUnit.SECONDS);
            }

        }
    }

    /**
     * Counts the call and queues one send pass, or only logs if a pass is still running. An
     * executor shut down by stop() is rebuilt here.
     */
    public final synchronized void upload() {
        Logger.info("Timer", "call method upload()");
        ++this.uploadCount;
        if (this.uploadFuture == null || this.uploadFuture.isDone()) {
            if (this.uploadExecutor == null || this.uploadExecutor.isShutdown()) {
                ExecutorHelper.init(this.context);
                this.uploadExecutor = ExecutorHelper.wrapExecutor(Logger.newUploadExecutor());
            }

            this.uploadFuture = this.uploadExecutor.submit(new Runnable() {
                public final void run() {
                    // A disabled sender stops the whole timer, not just this pass.
                    if (DataSender.isDisabled(ReportTimer.this.context)) {
                        ReportTimer.this.stop();
                    } else {
                        TaskLock lock = null;

                        try {
                            Logger.info("Timer", "try upload data");
                            // If another holder has the "report" lock, this pass returns without
                            // sending; the outer finally still releases and closes the lock.
                            lock = TaskLock.acquire(ReportTimer.this.context, "report");
                            if (!lock.tryLock()) {
                                Logger.info("Timer", "locked");
                                return;
                            }

                            Logger.info("Timer", "upload");
                            // The time is recorded and written to the "tick" file before sending,
                            // so later first-delay checks see it even if the send then fails.
                            ReportTimer.this.lastTickTime = System.currentTimeMillis();
                            Logger.info("Timer", "update lastTickTime:" + ReportTimer.this.lastTickTime);
                            StorageUtil.write(ReportSettings.getFile(ReportTimer.this.context, "tick"), String.valueOf(ReportTimer.this.lastTickTime));

                            try {
                                if (Logger.canUploadNow(ReportTimer.this.context) || ReportTimer.this.retryPending) {
                                    // Each round drops expired entries and sends through
                                    // DataSender and BatchSender. It repeats only while retryCount
                                    // is below maxRetries, data is still pending and canUploadNow
                                    // holds. Each repeat adds one to retryCount.
                                    do {
                                        PrefStore.removeExpired(ReportTimer.this.context);
                                        if (DataSender.instance == null) {
                                            DataSender.init(ReportTimer.this.context);
                                        }
                                        DataSender.instance.send();
                                        BatchSender.sendAll();
                                        if (ReportTimer.this.retryCount >= ReportTimer.this.maxRetries) {
                                            break;
                                        }

                                        if (!PrefStore.hasPending(ReportTimer.this.context)) {
                                            break;
                                        }

                                        if (!Logger.canUploadNow(ReportTimer.this.context)) {
                                            break;
                                        }

                                        ++ReportTimer.this.retryCount;
                                    } while(true);
                                }
                            } catch (Throwable t) {
                                Logger.error("Timer", "", t);
                            } finally {
                                // Cleared even when sending throws, so later passes depend on
                                // canUploadNow alone.
                                ReportTimer.this.retryPending = false;
                            }
                        } catch (Throwable t) {
                            Logger.error("Timer", "", t);
                        } finally {
                            // lock stays null if acquire threw, so there is nothing to release.
                            if (lock != null) {
                                try {
                                    lock.release();
                                    lock.close();
                                } catch (Exception ignored) {
                                }
                            }

                        }

                    }
                }
            });
        } else {
            Logger.info("Timer", "now is uploading data");
        }
    }

    /**
     * cancel(true) interrupts a tick that is running. shutdown lets an upload pass already
     * submitted finish but refuses new ones. stopped = true lets a later start() rebuild
     * everything.
     */
    public final synchronized void stop() {
        if (this.tickFuture != null && !this.tickFuture.isCancelled()) {
            this.tickFuture.cancel(true);
        }

        if (this.scheduler != null && !this.scheduler.isShutdown()) {
            this.scheduler.shutdown();
        }

        if (this.uploadExecutor != null && !this.uploadExecutor.isShutdown()) {
            this.uploadExecutor.shutdown();
        }

        this.stopped = true;
        Logger.info("Timer", "stoped 定时器");
    }
}
