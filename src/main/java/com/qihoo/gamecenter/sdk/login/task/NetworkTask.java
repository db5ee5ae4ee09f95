/*
 * AsyncTask base for network calls: subclasses override doInBackground, and onPostExecute passes
 * the result and context to the Termination on the main thread.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkTask extends AsyncTask<String, Void, String> {
	/**
	 * Shared by every NetworkTask, so at most three run at once through startTaskOnPool.
	 */
	private static final ExecutorService THREAD_POOL = Executors.newFixedThreadPool(3);
	protected Context context;
	protected Intent intent;
	protected Termination termination = null;
	
	public NetworkTask(Context context, Intent intent) {
		super();
        this.context = context;
        this.intent = intent;
    }

    /**
     * @param term
     *            Callback when task finished
     * @param params
     */
	public void startTask(Termination term, String... params) {
		// A null term keeps the current termination. An AsyncTask runs only once, so starting the
		// same instance again throws IllegalStateException.
		if (term != null) {
			termination = term;
		}
		execute(params);
	}

	/**
	 * @see NetworkTask#startTask(Termination, String...)
	 * @param term
	 * @param params
	 */
	public void startTaskOnPool(Termination term, String... params) {
		if (term != null) {
			termination = term;
		}
		executeOnExecutor(THREAD_POOL, params);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (termination != null) {
			termination.onTerminated(result, context);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return null;
	}
}
