package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.session2.InsdkVersion;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.RegisterUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Register-by-name screen (259): title bar over the RegisterName form. A registration goes to the
 * passport server (CommonAccount.register); on success the new account goes back to the login
 * screen as result 101 with login_name, login_pwd and login_type.
 */
public class RegisterMainLayout extends LinearLayout {

    public interface OperaListener {
        /** op: "to_back_by_titlebar" (data: "" or, after a registration, [account, pwd, type, qid]), "to_view_protocal" (data: the page). */
        void onOperation(String op, Object data, Object extra);

        void onRegister(String name, String pwd, String vcode, String sc, ResultListener listener);
    }

    public interface ResultListener {
        /** result: "http_error_code" ("0" when the server answered) and "result" (its JSON). */
        void onResult(boolean needCancel, Map<String, String> result);
    }

    public interface UserExperienceListener {
        void onUserExperienceChecked(boolean checked);
    }

    private final Activity activity;
    private final Intent intent;
    private final String insdkVer;
    /** The password the player typed for the last registration (the server's echo is already hashed). */
    private String typedPwd;

    public RegisterMainLayout(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        this.insdkVer = InsdkVersion.getInsdkVersion(intent);
        setOrientation(VERTICAL);

        OperaListener listener = new OperaListener() {
            @Override
            public void onOperation(String op, Object data, Object extra) {
                if ("to_back_by_titlebar".equals(op)) {
                    if (data instanceof List && ((List<?>) data).size() >= 3) {
                        List<?> account = (List<?>) data;
                        Intent result = new Intent();
                        result.putExtra("login_name", String.valueOf(account.get(0)));
                        result.putExtra("login_pwd", typedPwd);
                        result.putExtra("login_type", String.valueOf(account.get(2)));
                        RegisterMainLayout.this.activity.setResult(101, result);
                    }
                    RegisterMainLayout.this.activity.finish();
                } else if ("to_view_protocal".equals(op)) {
                    LoginModuleUtils.openHtmlPage(RegisterMainLayout.this.activity,
                            RegisterMainLayout.this.intent.getBooleanExtra("screen_orientation", true),
                            StringResources.getString(StringResources.StringKey.page_title_contract), String.valueOf(data));
                }
            }

            @Override
            public void onRegister(String name, String pwd, String vcode, String sc, ResultListener rl) {
                typedPwd = pwd;
                register(name, pwd, vcode, sc, rl);
            }
        };

        RegisterTitleBar titleBar = new RegisterTitleBar(activity, insdkVer);
        titleBar.setTitle(StringResources.StringKey.page_title_reg);
        titleBar.setOperationListener(listener);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        RegisterName registerName = new RegisterName(activity, insdkVer,
                intent.getBooleanExtra("screen_orientation", true));
        registerName.setOperationListener(listener);
        registerName.setAccount(intent.getStringExtra("register_name"));
        addView(registerName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        registerName.initStates();
    }

    /**
     * Back leaves the screen (the layer's default), nothing to step back to inside it.
     */
    public boolean onBackPressed() {
        return false;
    }

    private void register(final String name, final String pwd, final String vcode, final String sc,
            final ResultListener rl) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String url = RegisterUtils.getRegisterUrl(activity, name, pwd, vcode, sc, insdkVer);
                return url == null ? null : ServerAgentWrap.fetch(activity, url);
            }

            @Override
            protected void onPostExecute(String resp) {
                Map<String, String> result = new HashMap<String, String>();
                result.put("http_error_code", resp == null ? "-1" : "0");
                result.put("result", resp);
                if (rl != null) {
                    rl.onResult(false, result);
                }
            }
        }.execute();
    }
}
