/*
 * Shows the system message list inside a host activity for a logged-in user. run closes the
 * activity when there is no cookie. Otherwise it requests no-title and progress window features,
 * picks orientation from the "screen_orientation" extra and installs a SysMessageControl by
 * reflection. The control creates a SystemMessageWindow in onCreateControl. The first window focus
 * change then calls loadSystemMessages, which initializes the window, loads data and broadcasts
 * that there is no new system message; the initialized flag keeps that to once per launcher.
 */
package com.qihoo.gamecenter.sdk.support.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.SystemMessageWindow;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// 打开系统消息界面
public class SysMessageLauncher implements LoginDasReporter.IntentRunner {

    private static final String TAG = "SysMessageLayer";

    /**
     * Set at the end of loadSystemMessages so later focus changes skip the load.
     */
    private boolean initialized = false;
    private Activity activity;
    private Intent intent;
    private SystemMessageWindow sysMessageWindow;
    /**
     * Defaults to portrait; set from the intent in run and passed to the window's constructor.
     */
    private boolean landscape = false;

    @Override
    public void run(ActivityContainer actContainer, Intent intent) {
        activity = (Activity) actContainer;
        this.intent = intent;
        // 未登录
        if (TextUtils.isEmpty(CurrentUser.getCookie())) {
            final String tag = "SysMessageLayer";
            Log.d(tag, "请登录后使用此功能");
            activity.finish();
            return;
        }
        
        // Window features must be requested before content is set; here that happens in run, and
        // the content is set later in onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);

        if (null != this.intent) {
            // getBooleanExtra returns false when the extra is missing, so portrait is the
            // fallback.
            this.landscape = this.intent.getBooleanExtra("screen_orientation", false);
        }
        SupportUtils.setOrientation(landscape, activity);
        
        try {
            Method m = activity.getClass().getDeclaredMethod("setActivityControl", ActivityContainer.class);
            m.invoke(activity, new SysMessageControl(actContainer));
        } catch (SecurityException e) {
            SdkLogger.logError(TAG, e.toString());
        } catch (NoSuchMethodException e) {
            SdkLogger.logError(TAG, e.toString());
        } catch (IllegalArgumentException e) {
            SdkLogger.logError(TAG, e.toString());
        } catch (IllegalAccessException e) {
            SdkLogger.logError(TAG, e.toString());
        } catch (InvocationTargetException e) {
            SdkLogger.logError(TAG, e.toString());
        }
    }

    private void loadSystemMessages() {
        // Focus can change many times; only the first call does the work.
        if (initialized) {
            return;
        }
        // sysMessageWindow is created in onCreateControl, so this relies on that having run first.
        sysMessageWindow.init();

        // 需要打开的消息
        String expandMsg = this.intent.getStringExtra("sysmsg_list_expand_msg");
        sysMessageWindow.setExpandMsg(expandMsg);

        // 加载数据
        sysMessageWindow.loadData();

        // 通知无最新系统消息
        Intent i = new Intent("action_no_new_system_message");
        i.putExtra("packagename", activity.getPackageName());
        activity.sendBroadcast(i);
        
        initialized = true;
    }

    private class SysMessageControl extends BaseActivityControl {

        public SysMessageControl(ActivityContainer activityContainer) {
            super(activityContainer);
        }

        @Override
        public void onBackPressedControl() {
            SdkLogger.logDebug(TAG, "onBackPressedControl");
            super.onBackPressedControl();
        }

        @Override
        public void onCreateControl(Bundle saveInstanceState) {
            super.onCreateControl(saveInstanceState);
            SdkLogger.logDebug(TAG, "onCreateControl Entry!");
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }
            sysMessageWindow = new SystemMessageWindow(
                    activity,
                    new SystemMessageWindow.WindowCallback() {

                        @Override
                        public void onClose() {
                            SdkLogger.logDebug(TAG, "onWindowCloseClick Entry!");
                            // Closing the window finishes the whole activity.
                            activity.finish();
                        }
                    }
                    , landscape);
            activity.setContentView(sysMessageWindow);
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            if (null != sysMessageWindow) {
                sysMessageWindow.onDestroy();
            }
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            // Any focus change, gained or lost, calls loadSystemMessages, which ignores every call
            // after the first.
            super.onWindowFocusChangedControl(hasFocus);
            loadSystemMessages();
        }
    }
}
