/*
 * Script bridge for the bind page. The first onBindFinish call turns the page's answer into "true"
 * or "false", hands it to the host Activity on the UI thread, and finishes that Activity. Any
 * later call is ignored.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;

public class WeiBoBindViewJsHandler {

    private Activity mContainer;

    /**
     * Ensures the result is delivered and finish called only once, even if the page reports more
     * than once.
     */
    private boolean mIsFinishCalled = false;

    WeiBoBindViewJsHandler(Activity container) { mContainer = container; }

    protected void NotifyParentRes(String strRes) {
        ((ActivityCallback) mContainer).execCallback(strRes);
    }

    @JavascriptInterface
    public void onBindFinish(final String res) {
        if (mIsFinishCalled) {
            return;
        }
        mIsFinishCalled = true;
        mContainer.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any value other than the exact string "true", null included, is reported as
                // "false".
                if ("true".equals(res)) {
                    NotifyParentRes("true");
                } else {
                    NotifyParentRes("false");
                }
                mContainer.finish();
            }
        });
    }
}
