/*
 * Receives a finished task's result string and its context.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;

public interface Termination {
    public void onTerminated(String result, Context context);
}
