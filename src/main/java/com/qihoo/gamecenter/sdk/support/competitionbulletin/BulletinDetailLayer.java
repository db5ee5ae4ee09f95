/*
 * Hosts the bulletin detail page inside a container activity. run() sets up the window and
 * orientation, then installs a DetailControl that receives the activity's lifecycle callbacks.
 * onCreateControl builds a BulletinDetailWindow from the intent extras and sets it as the content.
 * The first window focus change checks the URL extra and either closes the page or calls
 * window.init(). Back presses and destruction are forwarded to that same window, and the layer and
 * its inner control share the activity, intent, orientation and window fields.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter.IntentRunner;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

public class BulletinDetailLayer implements IntentRunner {

    public static final String FRAME_PIC_KEY = "frame_pic";
    public static final String CLS_NORMAL_KEY = "cls_normal";
    public static final String CLS_PRESS_KEY = "cls_press";
    public static final String URL_KEY = "url";
    public static final String HIDE_BOTTOM_BAR_KEY = "hide_bottom_bar";
    public static final String ACTIVITY_ID_KEY = "activityid";

    private static final String TAG = "BulletinDetailLayer";
    private Activity activity;
    private Intent intent;
    /**
     * Ensures validateAndInit runs on the first focus change only, whether focus was gained or
     * lost; it is set even when validation has finished the activity.
     */
    private boolean inited = false;
    private boolean landscape = false; //是否是横向的

    /**
     * Created in onCreateControl; the back, destroy and focus handlers use it, so they depend on
     * onCreateControl having run first.
     */
    BulletinDetailWindow window;

    @Override
    public void run(ActivityContainer container, Intent intent) {
        activity = (Activity) container;
        this.intent = intent;
        // Window features have to be requested before content is set, and that happens later in
        // onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);

        if (this.intent != null) {
            // A missing extra or a null intent leaves the page in portrait (false).
            this.landscape = this.intent.getBooleanExtra("screen_orientation", false);
        }
        SupportUtils.setOrientation(landscape, activity);

        // If the activity does not implement ActivityCallback the cast throws, the error is logged
        // and no control is installed, so none of the handlers below run.
        try {
            ActivityCallback ac = (ActivityCallback) activity;
            ac.setActivityControl(new DetailControl(container));
        } catch (Throwable e) {
            SdkLogger.logError(TAG, "error on set control", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private class DetailControl extends BaseActivityControl {

        public DetailControl(ActivityContainer container) {
            super(container);
        }

        @Override
        public void onBackPressedControl() {
            // A true result means the window handled the back press itself, so the activity is not
            // finished.
            if(window.procBackPress()){
                return ;
            }
            window.onFinish(1);
            super.onBackPressedControl();
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            if(!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }
            window = new BulletinDetailWindow(activity, intent.getStringExtra(FRAME_PIC_KEY),
                    intent.getStringExtra(CLS_NORMAL_KEY), intent.getStringExtra(CLS_PRESS_KEY),
                    intent.getStringExtra(URL_KEY), intent.getBooleanExtra(HIDE_BOTTOM_BAR_KEY, false),
                    landscape, intent.getStringExtra("from"));
            activity.setContentView(window);
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            window.onDestroy();
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            if (inited) {
                return;
            }
            validateAndInit();
            inited = true;
        }
    }

    private void validateAndInit() {
        //校验参数
        String url = intent.getStringExtra(URL_KEY);
        // Catches both a missing extra (null) and an empty string; the page closes with a toast
        // and window.init() is never called.
        if(TextUtils.isEmpty(url)){
            ToastHelper.showShortToast(activity, "参数错误，得到的url为空");
            activity.finish();
            return ;
        }

        window.init();
    }

}
