/*
 * An AsyncTask that passes its background result to an optional Termination on the UI thread once
 * it finishes; subclasses override doInBackground, which returns null here.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * 具备类似CallBack功能的AsyncTask。
 * 
 */
public class TerminationTask extends AsyncTask<String, Void, String>{
    protected Termination termination;
    protected Context context;
    protected Intent intent;

    public TerminationTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * A null termination leaves any one set earlier in place; AsyncTask allows execute only once
     * per instance.
     */
    public void executeWithTermination(Termination termination, String... params) {
        if (termination != null) {
            this.termination = termination;
        }
        execute(params);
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
