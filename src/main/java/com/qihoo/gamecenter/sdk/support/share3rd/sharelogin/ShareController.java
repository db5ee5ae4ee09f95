/*
 * Starts a third-party share for one screen, using the share settings carried by the Intent passed
 * to setIntent. setIntent must run first, because startShare and both report methods read their
 * extras from it. startShare picks a Weixin, QQ or clipboard sharer from the type and hands it the
 * link or image. The lifecycle hooks forward QQ activity results, schedule a Weixin-friends
 * failure timeout on resume, and release the sharer and cancel that timeout on destroy. Both
 * report methods send the same share fields to QHStatAgent as a "called" or "result" event.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sharelogin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.share3rd.BaseSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.CopySharer;
import com.qihoo.gamecenter.sdk.support.share3rd.QQSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

public class ShareController {

    /**
     * Replaced by the intent's share_type in startShare, which may be null. It keeps the
     * "share_default" value only until the first share.
     */
    private String shareType = "share_default";

    private Context context;

    private String appKey;

    private Intent intent;

    /**
     * Set from outside the class and cleared on every onResume. When it is still false on resume,
     * no share was in progress since the last resume.
     */
    public boolean shareStarted = false;

    private Handler handler;

    private BaseSharer sharer;

    public String getShareType() {
        return shareType;
    }


    /**
     * Reports failure code 3 through the current sharer's callback. It is posted only from
     * onResume and removed in onDestroy.
     */
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            if (sharer.getCallback() != null) {
                sharer.getCallback().onResult(3, "-1", "分享失败");
            }

        }
    };
    public static final String LOCAL_SLOT_PREFIX = "sdklocalslot:";

    public ShareController(Context context) {
        this.context = context;
        handler = new Handler();
    }

    /**
     * Runs at the top of startShare, before the key and type are stored. On the first call,
     * share_key is therefore empty and share_type is "share_default"; on later calls both come
     * from the previous share.
     */
    public void reportShareCalled(){
        HashMap<String, String> params = new HashMap<String, String>();

        String is_from_webview = intent.getStringExtra("share_from");
        String is_share_type_defalut = intent.getStringExtra("share_type_defalut");
        String share_method = intent.getStringExtra("share_method");
        String share_pic = intent.getStringExtra("share_pic");
        String share_url = intent.getStringExtra("share_url");
        String share_title = intent.getStringExtra("share_title");
        String share_desc = intent.getStringExtra("share_desc");
        String share_icon = intent.getStringExtra("share_icon");

        // Each null extra becomes "", so the event map never holds null values.
        params.put("is_from_webview", is_from_webview==null?"":is_from_webview);
        params.put("is_share_type_defalut", is_share_type_defalut==null?"":is_share_type_defalut);
        params.put("share_type", shareType==null?"":shareType);
        params.put("share_method", share_method==null?"":share_method);
        params.put("share_key", appKey==null?"":appKey);
        params.put("share_title", share_title==null?"":share_title);
        params.put("share_desc", share_desc==null?"":share_desc);
        params.put("share_url", share_url==null?"":share_url);
        params.put("share_icon", share_icon==null?"":share_icon);
        params.put("share_img", share_pic==null?"":share_pic);
        QHStatAgent.onEvent(context, "360sdk_social_share_called", params);
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    // 分享
    public void startShare(String key, BaseSharer.Callback2 callback) {
        reportShareCalled();
        this.appKey = key;

        // This local shadows the field. The field is updated a few lines below, once the type has
        // been read.
        String shareType = intent.getStringExtra("share_type");

        String share_method = intent.getStringExtra("share_method");
        String share_pic = intent.getStringExtra("share_pic");
        String share_url = intent.getStringExtra("share_url");
        String share_title = intent.getStringExtra("share_title");
        String share_desc = intent.getStringExtra("share_desc");
        String share_icon = intent.getStringExtra("share_icon");

        this.shareType = shareType;

        // Set true only for the two "_friends" types and passed through unchanged to shareLink and
        // shareImage.
        boolean isTimeLine = false;

        if ("share2_wx_timeline".equals(shareType)) {
            sharer = WeixinSharer.getOrCreate(context, key, callback);
        } else if ("share2_wx_friends".equals(shareType)) {
            sharer = WeixinSharer.getOrCreate(context, key, callback);
            isTimeLine = true;
        } else if ("share2_qq_qzone".equals(shareType)) {
            sharer = QQSharer.getInstance(context, key, callback);
        } else if ("share2_qq_friends".equals(shareType)) {
            sharer = QQSharer.getInstance(context, key, callback);
            isTimeLine = true;
        } else if ("share2_clip_board".equals(shareType)) {
            sharer = CopySharer.getInstance(context, key, callback);
        } else {
            // 其他分享类型暂不支持
            if (callback != null) {
                callback.onResult(3, "-1", "分享类型有误");
            }
            return;
        }

        // share_type_img and share_type_local_img take the same path. Both pass share_pic to
        // shareImage.
        if ("share_type_url".equals(share_method)) {
            sharer.shareLink(share_url, share_title, share_desc, share_icon,isTimeLine);
        } else if ("share_type_img".equals(share_method)) {
            sharer.shareImage(share_pic,isTimeLine);
        } else if ("share_type_local_img".equals(share_method)) {
            sharer.shareImage(share_pic,isTimeLine);
        } else {
            // Unknown types and unknown methods both report code 3 with "-1". A sharer may already
            // have been obtained when the method check fails.
            if (callback != null) {
                callback.onResult(3, "-1", "分享方式有误");
            }
            return;
        }

    }

    /**
     * The timeout applies only to share2_wx_friends. shareType can hold that value only after
     * startShare has assigned sharer, so sharer is non-null here.
     */
    public void onResume(Context mContainer) {
        SdkLogger.logVerbose("jw", "resume:" + shareType + ",start share:" + shareStarted);
        if(!TextUtils.isEmpty(shareType) && !shareStarted && "share2_wx_friends".equals(shareType)){
            if (sharer.getCallback() != null) {
                // If no share start has been recorded, a failure is reported 3000 ms later unless
                // onDestroy cancels it first.
                handler.postDelayed(timeoutTask, 3000);
            }
        }
        shareStarted = false;

    }
    
    /**
     * The QQ instance is looked up again rather than taken from the sharer field. Results are
     * ignored for every other share type.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 只有QQ分享需要转发onActivityResult
        if (QQSharer.getExistingInstance() != null
                && ("share2_qq_qzone".equals(getShareType()) || "share2_qq_friends".equals(getShareType()))) {
            QQSharer.getExistingInstance().onActivityResult(requestCode, resultCode, data);
        }

    }

    public void onDestroy() {
        if (sharer != null){
            sharer.release();
        }
        
        // Removing the callbacks prevents the timeout from reporting through a sharer that has
        // already been released.
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }


    /**
     * Unlike reportShareCalled, a missing share_from or share_type_defalut is reported as "0"
     * here, not "". The result code and message are stored exactly as passed.
     */
    public void reportShareResult(String result_code, String result_msg){
        HashMap<String, String> params = new HashMap<String, String>();

        String is_from_webview = intent.getStringExtra("share_from");
        String is_share_type_defalut = intent.getStringExtra("share_type_defalut");
        String share_method = intent.getStringExtra("share_method");
        String share_pic = intent.getStringExtra("share_pic");
        String share_url = intent.getStringExtra("share_url");
        String share_title = intent.getStringExtra("share_title");
        String share_desc = intent.getStringExtra("share_desc");
        String share_icon = intent.getStringExtra("share_icon");

        params.put("is_from_webview", is_from_webview==null?"0":is_from_webview);
        params.put("is_share_type_defalut", is_share_type_defalut==null?"0":is_share_type_defalut);
        params.put("share_type", shareType==null?"":shareType);
        params.put("share_method", share_method==null?"":share_method);
        params.put("share_key", appKey==null?"":appKey);
        params.put("share_title", share_title==null?"":share_title);
        params.put("share_desc", share_desc==null?"":share_desc);
        params.put("share_url", share_url==null?"":share_url);
        params.put("share_icon", share_icon==null?"":share_icon);
        params.put("share_img", share_pic==null?"":share_pic);
        params.put("share_result_code", result_code);
        params.put("share_result_msg", result_msg);
        QHStatAgent.onEvent(context, "360sdk_social_share_result", params);
    }
}
