/*
 * Runs a real-name registration screen for a logged-in user and reports its outcome as JSON. run
 * exits early, finishing the activity without installing the control, when there is no login
 * cookie or no network. Otherwise it sets orientation and window features and installs
 * RealNameRegisterControl through reflection. The control lays out RealNameRegisterMainLayout in a
 * scroll view, and on back it writes cancel details into the intent extras. When the activity is
 * destroyed and the call was not internal, onDestroyControl reads those extras back from the
 * activity's intent, turns them into JSON with buildResult and passes it to the activity callback.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameRegisterMainLayout;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class RealNameRegisterLayer implements LoginDasReporter.IntentRunner {
    private static final String TAG = "RealNameRegister";
    private Activity activity;
    private Intent intent;
    private Bundle extras;

    private RealNameRegisterMainLayout mainLayout;
    private LinearLayout rootLayout;
    private boolean landscape;

    /**
     * The three RESULT keys carry strings, errno included, from the back handler to
     * onDestroyControl.
     */
    public static final String RESULT_ERRMSG = "result_errmsg";
    public static final String RESULT_ERRDATA = "result_errdata";
    public static final String RESULT_ERRNO = "result_errno";

    @Override
    public void run(ActivityContainer container, Intent intent) {
        SdkLogger.logDebug("TRACE_ACCOUNT", "实名注册接口开始>>>FUNCTION_CODE=" +
                intent.getIntExtra("function_code", -1));
        this.activity = (Activity) container;
        this.intent = intent;
        this.extras = intent.getExtras();
        String cookie = CurrentUser.getCookie();
        // Without a cookie the activity closes and no control is installed, so none of this
        // class's control callbacks run.
        if (TextUtils.isEmpty(cookie)) {
            Log.d(TAG, "请登录后使用实名注册接口");
            activity.finish();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastHelper.showToast(activity, StringResources.getString(StringResources.StringKey.network_not_connected), Toast.LENGTH_SHORT, Gravity.BOTTOM);
            activity.finish();
            return;
        }
        landscape = this.extras.getBoolean("screen_orientation", true);
        LoginModuleUtils.setLandscapeOrientation(landscape, activity);
        // Both window features are requested here, before onCreateControl calls setContentView, as
        // Android requires.
        this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);

        try { // 用try来保证，正常的代码不要放在try里面，这样不容易查看堆栈
            // Looks the method up on the activity's own class with getDeclaredMethod; any lookup
            // or invoke failure is only logged.
            Method setContronlMethod = activity.getClass().getDeclaredMethod("setActivityControl", ActivityContainer.class);
            setContronlMethod.invoke(activity, new RealNameRegisterControl(container));
        } catch (Exception e) {
            SdkLogger.logError(TAG, "set control in run error!", e);
        }
    }

    /**
     * Returns errdata re-serialized when it parses as a JSON object, and errno and errmsg are then
     * dropped; otherwise it returns {"error_code":errno,"error_msg":errmsg}. For example, errno
     * "-1", errmsg the back-press text and errdata the same plain text give
     * {"error_code":"-1","error_msg":...}. With all three null, org.json's put drops null values,
     * so the result is "{}".
     */
    private String buildResult (String errno, String errmsg, String errdata) {
        String res;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error_code", errno);
            jsonObject.put("error_msg", errmsg);
            JSONObject jsData = null;
            try {
                // A failed parse, including plain text, leaves jsData null and selects the error
                // object.
                jsData = new JSONObject(errdata);
            } catch (Exception e) {
            }
            if (jsData != null) {
                res = jsData.toString();
            } else {
                res = jsonObject.toString();
            }
        } catch (Exception e) {
            res = null;
        }
        return res;
    }

    private class RealNameRegisterControl extends BaseActivityControl {
        public RealNameRegisterControl(ActivityContainer container) {
            super(container);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            rootLayout = new LinearLayout(activity);
            rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            rootLayout.setGravity(Gravity.CENTER);
            activity.setContentView(rootLayout);

            // The form is fixed at 280 dp wide and sized by its content in height; the scroll view
            // lets it scroll when it is taller than the screen.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(activity, 280), LinearLayout.LayoutParams.WRAP_CONTENT);
            mainLayout = new RealNameRegisterMainLayout(activity, intent);
            mainLayout.setLayoutParams(layoutParams);

            ScrollView sv = new ScrollView(activity);
            sv.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            sv.addView(mainLayout);
            rootLayout.addView(sv);
            // Keeps the keyboard hidden at start and resizes the window when it opens, so the
            // scroll view still fits the visible area.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
        }

        @Override
        public void onBackPressedControl() {
            // A true return means the form handled back itself, and the screen stays open.
            if (mainLayout.onBackPressed()) {
                return;
            }
            intent.putExtra(RESULT_ERRDATA, "点击返回键取消实名制");
            intent.putExtra(RESULT_ERRNO, "-1");
            intent.putExtra(RESULT_ERRMSG, "点击返回键取消实名制");
            // The extras are written to this intent and set on the activity, so onDestroyControl
            // can read them back from activity.getIntent().
            activity.setIntent(intent);
            super.onBackPressedControl();
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            // When is_internal_invoke is true, no result is reported here.
            boolean internalInvoke = intent.getBooleanExtra("is_internal_invoke", false);
            if (!internalInvoke) {
                Intent ait = activity.getIntent();
                // Any extra that was never set is null here; see buildResult for what that yields.
                String errdata = ait.getStringExtra(RESULT_ERRDATA);
                String errno = ait.getStringExtra(RESULT_ERRNO);
                String errmsg = ait.getStringExtra(RESULT_ERRMSG);
                String finalData = buildResult(errno, errmsg, errdata);
                SdkLogger.logDebug("fw_smtest", "1111111111 finalData:" + finalData);
                ((ActivityCallback) activity).execCallback(finalData);
                activity.finish();
            }
            SdkLogger.logDebug("TRACE_ACCOUNT", "实名注册接口结束<<<FUNCTION_CODE=" +
                    intent.getIntExtra("function_code", -1));
        }
    }
}
