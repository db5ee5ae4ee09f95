// Stand-in for the safe-pay keyboard SDK's token view (com.qihoo.safepay.keyboard.TokenKeyboardView),
// which no registry serves. getToken would ask the SDK maker's token service, which has no stand-in:
// the handler (a response handler with onFailed(int)) is told the request failed (-1) on the main thread.
package com.qihoo.safepay.keyboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class TokenKeyboardView extends KeyboardView {
    public TokenKeyboardView(Context context) {
        super(context);
    }

    public void getToken(Context context, final Object handler, String scene, String qid, String q, String t) {
        Log.i("TokenKeyboardView", "no token service for scene " + scene);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = handler.getClass().getMethod("onFailed", int.class);
                    m.invoke(handler, -1);
                } catch (Exception e) {
                    Log.w("TokenKeyboardView", "handler has no onFailed(int): " + e);
                }
            }
        });
    }
}
