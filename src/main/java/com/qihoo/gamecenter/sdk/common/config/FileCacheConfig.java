/*
 * An AsyncTask base for background requests. It holds a Context, an Intent and the shared
 * HttpAgentImpl. It runs doInBackground either on AsyncTask's default executor or on a
 * three-thread pool shared by all instances. In onPostExecute it hands the string result, with the
 * context, to the Termination callback. The base doInBackground returns null, so the callback gets
 * null unless a subclass overrides it.
 */
package com.qihoo.gamecenter.sdk.common.config;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.login.task.Termination;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileCacheConfig extends AsyncTask<String, Void, String> {

    protected HttpAgent httpAgent;
    protected Termination callback;
    protected Context context;
    protected Intent intent;
    protected String lastResult = null;

    public FileCacheConfig(final Context context, final Intent intent) {
        this.context = context;
        this.intent = intent;
        this.httpAgent = HttpAgentImpl.getInstance(context);
    }

    public void startWithCallback(final Termination termination, final String... params) {
        this.callback = termination;
        // An AsyncTask can run only once, so calling any start method a second time on the same
        // instance throws IllegalStateException.
        this.execute(params);
    }

    /**
     * Static, so every instance shares it; either pool method creates it on first use.
     */
    private static ExecutorService threadPool;
    public void startOnPool(final Termination termination, final String... params) {
        this.callback = termination;
        if (threadPool == null) {
            threadPool = Executors.newFixedThreadPool(3);
        }
        executeOnExecutor(threadPool, params);
    }

    @Override
    protected void onPostExecute(final String json) {
        if(this.callback != null) {
            this.callback.onTerminated(json, this.context);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return null;
    }

    protected boolean isEnabled() {
        return false;
    }

    /**
     * Returns "" for a null or empty array or an out-of-range index; e.g. params {"a","b"} with
     * index 2 gives "".
     */
    protected String getParam(final String[] params, final int index) {
        String param = "";
        if((params != null) && (params.length > 0)) {
            if((params.length > index) && (index >= 0)) {
                param = params[index];
            }
        }
        return param;
    }

    /**
     * Leaves callback unset, so on a fresh instance onPostExecute does nothing with the result.
     */
    public void startPooled(final String... params) {
        if (threadPool == null) {
            threadPool = Executors.newFixedThreadPool(3);
        }
        executeOnExecutor(threadPool, params);
    }
}
