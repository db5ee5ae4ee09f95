/*
 * Builds and fires the Intents for the mobile-binding and password-setting pages, so callers pass
 * typed arguments instead of filling extras themselves. Every method puts the SetMPProcessModel
 * under "set_mp_process_model" and starts the target from the given Activity. Four methods target
 * QcoinActivity and choose the page by putting its class name under "pagetype"; startWapVerify
 * instead opens WapAct through RootActivity.createIntent and WapAct.getIntent.
 */
package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.BindMobileAct;
import com.zentero.qcoinpay.main.BindMobileSmsAct;
import com.zentero.qcoinpay.main.BlankAct;
import com.zentero.qcoinpay.main.MimaSetAct;
import com.zentero.qcoinpay.main.WapAct;

/**
 * 统一启动Activty，主要是封装Intent.
 * 
 */
public class ActivityLauncher {

    /**
     * Opens BindMobileSmsAct inside QcoinActivity with only the phone number and process model;
     * startBindMobileSmsWithLabel is the variant that also carries return, password and label
     * flags.
     */
    public static void startBindMobileSms(Activity from, String phoneNum,
            SetMPProcessModel p) {
        Intent intent = new Intent(from, QcoinActivity.class);
        intent.putExtra("pagetype", BindMobileSmsAct.class.getName());
        intent.putExtra("phone_num", phoneNum);
        intent.putExtra("set_mp_process_model", p);
        from.startActivity(intent);
    }

    public static void startWapVerify(Activity from, SetMPProcessModel p,
            boolean if_set_password, String title, String url) {
        // The base Intent comes from RootActivity.createIntent and is then passed to
        // WapAct.getIntent together with the title, the url, the BlankAct.VerifyMailboxCallback
        // class and the string "Client".
        Intent target = RootActivity.createIntent(from, WapAct.class);
        target = WapAct.getIntent(target, title, url,
                BlankAct.VerifyMailboxCallback.class,"Client");
        // Extras are unmarshalled with the class loader that defines SetMPProcessModel, so the
        // model put below can be read back on the receiving side.
        target.setExtrasClassLoader(SetMPProcessModel.class.getClassLoader());
        target.putExtra("wap_pass_param", true);
        target.putExtra("set_mp_process_model", p);
        target.putExtra("if_set_password", if_set_password);
        from.startActivity(target);
    }

    /**
     * 跳转到绑定短信页面，额外传递返回绑定手机、设置密码及页面标签等参数
     * 
     * @param from
     * @param phoneNum
     * @param p
     * @param ifSetPassword
     * @param bindMobileSmsLabel
     */
    public static void startBindMobileSmsWithLabel(Activity from,
            String phoneNum, SetMPProcessModel p, boolean ifSetPassword,
            String bindMobileSmsLabel) {
        Intent intent = new Intent(from, QcoinActivity.class);
        intent.putExtra("pagetype", BindMobileSmsAct.class.getName());
        intent.putExtra("phone_num", phoneNum);
        intent.putExtra("set_mp_process_model", p);
        // These two flags are the String "Y", not booleans, so the receiver has to read them with
        // getStringExtra.
        intent.putExtra("backto_bindmb", "Y");
        intent.putExtra("if_uc_code", "Y");
        intent.putExtra("if_set_password", ifSetPassword);
        intent.putExtra("bind_mobile_sms_label", bindMobileSmsLabel);
        from.startActivity(intent);
    }

    /**
     * 跳转到绑定手机页面
     * 
     * @param from
     * @param p
     * @param ifSetPassword
     * @param bindMobileLabel
     * @param bindMobileSmsLabel
     */
    public static void startBindMobile(Activity from, SetMPProcessModel p,
            boolean ifSetPassword, String bindMobileLabel,
            String bindMobileSmsLabel) {
        // Carries labels for both the bind-mobile page and the SMS page, alongside the password
        // flag.
        Intent intent = new Intent(from, QcoinActivity.class);
        intent.putExtra("pagetype", BindMobileAct.class.getName());
        intent.putExtra("set_mp_process_model", p);
        intent.putExtra("if_set_password", ifSetPassword);
        intent.putExtra("bind_mobile_label", bindMobileLabel);
        intent.putExtra("bind_mobile_sms_label", bindMobileSmsLabel);
        from.startActivity(intent);

    }

    /**
     * 跳转到设置密码界面
     * 
     * @param activity
     * @param p
     * @param vctoken
     */
    public static void startSetPassword(Activity activity,
            SetMPProcessModel p, String vctoken) {
        Intent intent = new Intent(activity, QcoinActivity.class);
        intent.putExtra("pagetype", MimaSetAct.class.getName());
        intent.putExtra("set_mp_process_model", p);
        // The token extra is added only when it is non-null and non-empty, so the receiver finds
        // no extra at all rather than an empty string.
        if (!TextUtils.isEmpty(vctoken)) {
            intent.putExtra("verify_code_token", vctoken);
        }

        activity.startActivity(intent);
    }
}
