/*
 * Base for share targets: it holds the context, app id and result callback, and turns QQ listener
 * events and WeChat responses into one of three statuses reported through Callback2. The
 * constructor stores its fields and then calls init(), so subclasses create their SDK handles
 * there. shareLink and shareImage start a share, and its outcome comes back through these listener
 * methods.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public abstract class BaseSharer extends Activity implements IWXAPIEventHandler, IUiListener {

    protected Context context;
    protected String appId;
    /**
     * Cleared after a WeChat response, so only the first onResp reaches the caller; QQ events
     * leave it set.
     */
    protected Callback2 callback;
    protected ImageLoader imageDownloader = new ImageLoader();

    /**
     * init() runs here, before subclass field initializers, so a subclass field given an
     * initializer would overwrite what init() stored.
     */
    public BaseSharer(Context context, String appId, Callback2 callback) {
        this.context = context;
        this.appId = appId;
        this.callback = callback;
        init();
    }

    public Callback2 getCallback() {
        return callback;
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onResult(Callback2.CANCEL, null, null);
        }
    }

    @Override
    public void onComplete(Object arg0) {
        if (callback != null) {
            callback.onResult(Callback2.SUCCESS, null, null);
        }
    }

    @Override
    public void onError(UiError uiError) {
        if (callback != null) {
            SdkLogger.logDebug("jw", "qq share:" + uiError.errorCode + "," + uiError.errorMessage);
            // The error code is passed as decimal text, so a code of -6 becomes "-6".
            callback.onResult(Callback2.ERROR, uiError.errorCode + "", uiError.errorMessage);
        }
    }

    @Override
    public void onReq(BaseReq arg0) {
    }

    @Override
    public void onResp(BaseResp resp) {
        SdkLogger.logDebug("jw", "weixin resp:" + resp);
        if (callback != null) {
            if (resp != null) {
                int code = resp.errCode;
                // A code not matched below sends no result, but the callback is still cleared at
                // the end.
                if (BaseResp.ErrCode.ERR_USER_CANCEL == code) {
                    callback.onResult(Callback2.CANCEL, null, null);
                } else if (BaseResp.ErrCode.ERR_AUTH_DENIED == code) {
                    callback.onResult(Callback2.ERROR, "-1", "授权失败");
                } else if (BaseResp.ErrCode.ERR_SENT_FAILED == code) {
                    callback.onResult(Callback2.ERROR, "-1", "发送失败");
                } else if (BaseResp.ErrCode.ERR_UNSUPPORT == code) {
                    callback.onResult(Callback2.ERROR, "-1", "不支持此操作");
                } else if (BaseResp.ErrCode.ERR_OK == code) {
                    callback.onResult(Callback2.SUCCESS, null, null);
                }
            } else {
                callback.onResult(Callback2.ERROR, "-1", "未知错误");
            }
            callback = null;
        }
    }

    public abstract void init();

    public abstract void dispose();

    public abstract void release();

    public abstract void shareLink(String url, String title, String desc, String imgUrl, boolean isDirectSend);

    public abstract void shareImage(String imgUrl, boolean isDirectSend);

    /**
     * errcode and errmsg are filled only for ERROR; other statuses pass null or empty strings.
     */
    public interface Callback2 {

        int SUCCESS = 1;
        int CANCEL = 2;
        int ERROR = 3;

        void onResult(int status, String errcode, String errmsg);

    }
}
