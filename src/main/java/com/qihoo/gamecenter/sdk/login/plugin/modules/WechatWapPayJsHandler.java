/*
 * Holds one optional finish callback; setFinishCallback returns this for chaining, and finishAct
 * does nothing when no callback is set.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

public class WechatWapPayJsHandler {
    private FinishCallback callBack;

    public WechatWapPayJsHandler setFinishCallback(FinishCallback onFinishCallback) {
        this.callBack = onFinishCallback;
        return this;
    }

    /**
     * 触发结束回调
     */
    public void finishAct() {
        if (callBack != null) {
            callBack.onFinish();
        }
    }

    public interface FinishCallback {
        void onFinish();
    }
}
