package com.zentero.framework.http;

import com.zentero.framework.Logger;

import java.lang.ref.WeakReference;

/**
 * Use this interface for operations of pause, continue or cancel submitted request
 */
public interface RequestHandle {

    /**
     * Set whether the request should be paused/continued
     *
     * @param shouldPause
     *            whether the request should be paused
     */
    public void setPaused(boolean shouldPause);

    /**
     * Get whether the request has finished.
     * @return true if the current request has finished or is no longer referenced
     */
    public boolean isFinished();

    /**
     * Cancel the request.
     */
    public void cancel();


    /**
     * Wraps the {@code HttpRequestTask} with WeakReference. Becase the {@code HttpRequestTask} might have been released while it has done or cancelled
     */
    public class WeakRequestHandle implements RequestHandle {

        /**
         * Log tag
         */
        private static final String LOG_TAG = "RequestHandler";
        /**
         * Weak, so once the task is no longer referenced elsewhere, the handle reports it as
         * finished.
         */
        private WeakReference<HttpRequestTask> requestRef;

        WeakRequestHandle(HttpRequestTask request) {
            requestRef = new WeakReference<HttpRequestTask>(request);
        }

        @Override
        public void setPaused(boolean isPause) {
            HttpRequestTask request = requestRef.get();
            if (null != request)
                request.setPaused(isPause);
            else
                Logger.log(LOG_TAG, "require pause but httprequest probably has finished");
        }

        @Override
        public void cancel() {
            HttpRequestTask request = requestRef.get();
            // A cleared or null task cannot be cancelled; this is only logged.
            if (null != request)
                request.cancel();
            else
                Logger.log(LOG_TAG, "require cancel but httprequest probably has finished");
        }

        @Override
        public boolean isFinished() {

            HttpRequestTask request = requestRef.get();
            if (null != request)
                return request.isDone();
            else
                Logger.log(LOG_TAG, "require isFinish but httprequest probably has finished");
            // A cleared or null task counts as finished, so RequestManager skips cancelling it.
            return true;

        }
    }
}
