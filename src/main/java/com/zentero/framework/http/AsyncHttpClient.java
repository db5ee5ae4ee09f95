package com.zentero.framework.http;

import android.content.Context;

import com.zentero.framework.Logger;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Async http request implements class.
 *
 * Request will be made in a seperated thread which isn't create from main thread.
 * So callback of {@link BaseResponseHandler} could be done in the main thread.
 */
public class AsyncHttpClient extends BaseHttpRequest<RequestHandle> {

    /**
     * Logger Tag
     */
    private static final String LOG_TAG = "AsyncHttpClient";

    /**
     * Map of Contexts to Executors the uses weak references to the Contexts, which means that if a ExecutorService requested for a context no longer exists, GC
     * will destroy the key-value-pair in collection When the Requests get queued for a ExecutorService that is mapped to a Context, it will remain referenced as
     * it is used
     */
    private static final WeakHashMap<Context, ExecutorService> executorsByContext = new WeakHashMap<Context, ExecutorService>();

    /**
     * ExecutorService choosen for this request. Either an new Instance or one from collection
     */
    private ExecutorService executor;

    /**
     * Creates a new async client bound to the given context.
     * 
     */
    public AsyncHttpClient(Context context) {
        super(context);
        // Passing null makes the first client for a context create a pool of 5 threads; later
        // clients with the same context reuse that pool.
        initExecutor(null);
    }

    /**
     * Asynchronic call of execute
     */
    @Override
    RequestHandle execute(HttpRequestTask requestTask, BaseResponseHandler<?> responseHandle) {
        Logger.log(LOG_TAG, "making async request");
        // The task is held only weakly, so the handle does not keep a finished task alive.
        RequestHandle.WeakRequestHandle handle = new RequestHandle.WeakRequestHandle(requestTask);
        // This must run before the task is submitted. It throws off the main thread, and get/post
        // catch that and return the empty handle, so the task never runs.
        responseHandle.setIsAsyncRequest(true);
        executor.execute(requestTask);
        // Registering under the context is what lets RequestManager.cancelAll(context) reach this
        // request later.
        RequestManager.register(context, handle);
        return handle;
    }

    /**
     * Executor initialization helper method. Will create new ScheduledThreadPool if no instance existing for given Context
     * 
     * @param newExecutor
     *            ExecutorService to use for request
     */
    private void initExecutor(ExecutorService newExecutor) {
        // An executor already mapped to the context always wins; the argument is used only when
        // none exists yet.
        if (executorsByContext.get(context) != null) {
            executor = executorsByContext.get(context);
        }
        else {
            // One pool is shared by every client bound to this context, so at most 5 requests per
            // context run at once.
            newExecutor = newExecutor != null ? newExecutor : newContextExecutor();
            executorsByContext.put(context, newExecutor);
            executor = newExecutor;
        }
    }

    /**
     * Creates a pool of 5 threads whose idle threads end on their own, so an unused pool holds no threads.
     */
    private static ExecutorService newContextExecutor() {
        ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(5);
        pool.setKeepAliveTime(60, TimeUnit.SECONDS);
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     * Return a virtual empty request handle.
     * 
     * @see BaseHttpRequest#createEmptyResult()
     */
    @Override
    RequestHandle createEmptyResult() {
        return new NullRequestHandle();
    }

    /**
     * Wraps a null task, so isFinished() always returns true and cancel()/setPaused() only log.
     */
    private static class NullRequestHandle extends RequestHandle.WeakRequestHandle {

        NullRequestHandle() {
            super(null);
        }

    };

    /**
     * A request builder class holding a {@link AsyncHttpClient} instance.
     * 
     *
     */
    public static final class AsyncHttpClientBuilder extends BaseHttpRequest.RequestBuilder<AsyncHttpClientBuilder> {

        /**
         * Construction method.
         * 
         * @param context
         */
        public AsyncHttpClientBuilder(Context context) {
            this(context, new AsyncHttpClient(context));
        }

        /**
         * Construction method.
         * 
         * @param context
         * @param request
         */
        public AsyncHttpClientBuilder(Context context, AsyncHttpClient request) {
            super(context);
            client = request;
        }

        /**
         * The client held by this builder
         */
        private AsyncHttpClient client;
    }
}
