/*
 * Reports the flow as finished: isFlowFinished ignores its context and always returns true.
 */
package com.qihoo.gamecenter.sdk.common.resource2;

import android.content.Context;

public class LoginLayer {
    private static boolean enabled;

    public static boolean isFlowFinished(Context ctx) {
        return true;
    }
}
