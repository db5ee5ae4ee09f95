package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.RealNameQueryUtils;
import com.qihoo.gamecenter.sdk.common.utils.RealNameStore;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.login.plugin.modules.RealNameRegisterLayer;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.RealNameRegisterUtils;
import com.qihoo.http.AuthClient;
import com.qihoo.http.request.model.HttpCallback;
import com.qihoo.http.request.model.HttpData;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Real-name screen (260): hosts RealNameRegisterView and does what its buttons ask. A submit
 * goes to AuthClient.AUTH_V2_URL; the answer (or a cancel) is written into the activity's intent
 * as RealNameRegisterLayer.RESULT_ERRNO/ERRMSG/ERRDATA, which the layer hands to the caller when
 * the activity closes.
 */
public class RealNameRegisterMainLayout extends LinearLayout {

    private static final String TAG = "RealNameRegisterMain";

    public interface CloseListener {
        void close();
    }

    public interface OperationListener {
        /** auto is true for the call made when the listener is set (hint texts, no user input). */
        void submitRealName(String name, String idcard, boolean auto);

        void queryFcm(String from);

        void onSwitchAccounts();
    }

    private final Activity activity;
    private final Intent intent;
    private final String from;
    private final RealNameRegisterView registerView;
    private boolean submitting;

    public RealNameRegisterMainLayout(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        String realNameFrom = RealNameStore.getRealNameFrom(intent);
        this.from = realNameFrom == null ? "" : realNameFrom;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The close button is offered unless the caller forces the check (real-name before pay
        // or after login).
        boolean closeShow = !"login_after".equals(from) && !"pay_before".equals(from);
        registerView = new RealNameRegisterView(activity, closeShow, from);
        addView(registerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        registerView.setCloseListener(new CloseListener() {
            @Override
            public void close() {
                finishWith("-1", "取消实名制", null);
            }
        });
        registerView.setOperationListener(new OperationListener() {
            @Override
            public void submitRealName(String name, String idcard, boolean auto) {
                if (!auto) {
                    submit(name, idcard);
                }
            }

            @Override
            public void queryFcm(String queryFrom) {
                RealNameRegisterUtils.queryAntiAddiction(RealNameRegisterMainLayout.this.activity, queryFrom,
                        CurrentUser.getAccessToken(), CurrentUser.getQid(), new IDispatcherCallback() {
                            @Override
                            public void onFinished(String data) {
                                finishWith("0", "", data);
                            }
                        });
            }

            @Override
            public void onSwitchAccounts() {
                Intent i = new Intent();
                i.putExtra("function_code", 258);
                i.putExtra("is_in_sdk_call", true);
                i.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", true));
                LoginModuleUtils.invokeSdkActivity(RealNameRegisterMainLayout.this.activity, i, null);
                finishWith("-1", "切换账号", null);
            }
        });
    }

    /**
     * The form itself has nothing to go back to: the layer records the cancel.
     */
    public boolean onBackPressed() {
        return false;
    }

    private void submit(String name, String idcard) {
        if (submitting) {
            return;
        }
        submitting = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("qid", CurrentUser.getQid());
        params.put("access_token", CurrentUser.getAccessToken());
        params.put("realname", name);
        params.put("idcard", idcard);
        params.put("idcard_check_type", from);
        AuthClient.plainRequest(AuthClient.AUTH_V2_URL, params, null, new HttpCallback() {
            @Override
            public void onResult(final HttpData data) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitting = false;
                        onSubmitResult(data);
                    }
                });
            }
        });
    }

    private void onSubmitResult(HttpData data) {
        String body = data == null ? null : (data.isSuccess() ? data.result : data.errorBody);
        JSONObject json = null;
        try {
            json = TextUtils.isEmpty(body) ? null : new JSONObject(body);
        } catch (Exception e) {
            SdkLogger.logError(TAG, "bad answer", e);
        }
        if (json == null) {
            ToastHelper.showShortToast(activity, "实名认证失败，请检查网络后重试");
            return;
        }
        int errno = json.optInt("errno", json.optInt("error_code", -1));
        String errmsg = json.optString("errmsg", json.optString("error_msg", ""));
        if (errno == 0) {
            RealNameRegisterUtils.refreshRealNameStatus(activity);
            // the callers read error_code and content.ret[0].status (the query result's shape)
            JSONObject d = json.optJSONObject("data") == null ? new JSONObject() : json.optJSONObject("data");
            finishWith("0", errmsg, RealNameQueryUtils.buildResult(0, errmsg, d.optString("qid"), d.optString("status")));
        } else {
            ToastHelper.showShortToast(activity, TextUtils.isEmpty(errmsg) ? "实名认证失败" : errmsg);
        }
    }

    private void finishWith(String errno, String errmsg, String errdata) {
        Intent ait = activity.getIntent();
        ait.putExtra(RealNameRegisterLayer.RESULT_ERRNO, errno);
        ait.putExtra(RealNameRegisterLayer.RESULT_ERRMSG, errmsg);
        ait.putExtra(RealNameRegisterLayer.RESULT_ERRDATA, errdata);
        activity.setIntent(ait);
        activity.finish();
    }
}
