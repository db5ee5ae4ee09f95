/*
 * Builds and posts a quick-pay order request whose bank code is fixed to the withholding type.
 * doInBackground reads the current user's two cookie strings and puts them into a small JSON
 * object. It encrypts that object through CryptoManager. It then places the result beside order
 * fields taken mostly from the launching Intent's extras, plus device and channel data and
 * optional token, coupon, risk and sandbox entries. The sorted map is signed with the device id
 * and posted to the orderUrl given to the constructor, and the response string becomes the task
 * result.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.crypto.HybridCipher;
import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtil2;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.palmpay.PayInfoHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayTypeCodes;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class AliPayQuickOrderTask extends HybridCipher {
    private static final String TAG = "ALiPayQuickOrderTask";

    private Context context;

    private Intent intent;
    /**
     * When true, the coupon and coin-offset fields are never added, whatever the Intent carries.
     */
    private boolean isRecharge;
    /**
     * Endpoint the signed map is posted to; this class builds no URL of its own.
     */
    private String orderUrl;
    private OkHttpExecuter http;
    public AliPayQuickOrderTask(Context ctx, Intent intent, boolean isRecharge, String orderUrl) {
        super(ctx, intent);
        this.isRecharge = isRecharge;
        this.context = ctx;
        this.intent = intent;
        this.http = new OkHttpExecuter(ctx);
        this.orderUrl = orderUrl;
    }

    @Override
    protected String doInBackground(String... params) {

        // getCookieArray must return at least two entries: index 0 feeds "Q" and index 1 feeds
        // "T". Each non-empty entry loses its first two characters to substring(2), so it must be
        // at least two characters long.
        String[] qtStr = CurrentUser.getCookieArray();

        Map<String, Object> map = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(qtStr[0])) {
            map.put("Q", qtStr[0].substring(2));
        }
        if (!TextUtils.isEmpty(qtStr[1])) {
            map.put("T", qtStr[1].substring(2));
        }

        // Empty entries were skipped above, so Q or T may be absent from the JSON that gets
        // encrypted.
        String cookieJson = JsonUtil2.mapToJsonString(map);

        String payInfo1 = CryptoManager.getInstance().encrypt(cookieJson);

        // A TreeMap keeps keys in sorted order for signing. It also accepts null values, so any
        // missing extra below goes in as a null entry rather than failing.
        TreeMap<String, String> con = new TreeMap<String, String>();
        con.put("access_token", intent.getStringExtra("access_token"));// 授权码
        con.put("amount", intent.getStringExtra("pay_amount"));// 支付金额
        con.put("daikou_token", intent.getStringExtra("daikou_token"));// 绑定到银行卡的代扣签约令牌
        con.put("app_ext1", intent.getStringExtra("app_ext_1"));// 游戏自定义扩展字段
        con.put("app_ext2", intent.getStringExtra("app_ext_2"));// 游戏自定义扩展字段
        con.put("qone_ext1", intent.getStringExtra("qone_ext1"));
        con.put("qone_ext2", intent.getStringExtra("qone_ext2"));
        con.put("qone_ext3", intent.getStringExtra("qone_ext3"));
        con.put("app_key", DeviceUtils.getAppKey(context));// 游戏标识
        con.put("app_order_id", intent.getStringExtra("app_order_id"));      // 游戏订单号
        con.put("app_uid", intent.getStringExtra("app_user_id"));
        con.put("app_uname", intent.getStringExtra("app_user_name"));// 游戏用户名称
        con.put("bank_code", "ZFB_DAIKOU");       // 支付宝代扣
        con.put("notify_uri", intent.getStringExtra("notify_uri"));      // 游戏回调URI
        // The return URI ends with the host app's own package name, so the result redirect targets
        // this app.
        con.put("return_uri", "qihooonlinepay://" + context.getPackageName());    // 360支付结果回跳URI
        con.put("platform_id", "10");		// 平台ID

        con.put("pay_mode", "21");

        con.put("product_id", intent.getStringExtra("product_id"));// 商品ID
        con.put("product_name", intent.getStringExtra("product_name"));// 商品名称
        con.put("sign_type", "md5");
        con.put("user_id", intent.getStringExtra("qihoo_user_id"));    //360用户id
        con.put("order_source", intent.getStringExtra("order_source_real"));// 订单来源
        con.put("src", DeviceUtils.getChannel(context));

        con.put("sign_attr", "1");
        con.put("ret_orderid", "1");
        con.put("pay_info1", payInfo1);// 加密后的QT cookie
        con.put("crypt_type", "rsa");

        String paytoken = intent.getStringExtra("token_id");
        String ordertoken = intent.getStringExtra("order_token");
        // Both tokens are added only when present, so requests without them carry no empty keys.
        if (!TextUtils.isEmpty(paytoken)) {
            con.put("token_id", paytoken);
        }

        if (!TextUtils.isEmpty(ordertoken)) {
            con.put("order_token", ordertoken);
        }

        // Coupon and coin offsets are sent only when all four conditions hold: a bank_code extra
        // is present, the amount is not zero per isZeroAmount, this is not a recharge, and the
        // order_source extra is not "1".
        if (!TextUtils.isEmpty(intent.getStringExtra("bank_code"))
                && !PayUtilsHelper.isZeroAmount(DeviceUtils.fileExists(intent.getStringExtra("pay_amount")))
                && isRecharge == false
                && !"1".equals(intent.getStringExtra("order_source"))) {
            con.put("coupon_code", intent.getStringExtra("coupon_id"));// 优惠券号码
            con.put("coupon_amount", intent.getStringExtra("coupon_amount"));// 卡券抵消金额
            // The coin amount and its password token travel together, and only when the boolean
            // extra is true; it defaults to false when absent.
            if (intent.getBooleanExtra("use_qihoobi", false)) {
                con.put("qcoin_amount", intent.getStringExtra("qihoo_amount"));// 360币抵消金额
                con.put("yaphonepwd_token", intent.getStringExtra("pay_token"));// 360币密码
            }
        }
        con.put("is_qiku", CurrentUser.isVerified() ? "1" : "0");
        con.put("channel", AppInfo.getAppId(context));

        SdkLogger.logDebug(TAG, "qcoin_amount:" + intent.getStringExtra("qihoo_amount"));
        con.put("has_qcoinpwd", "0");
        con.put("is_sign_pay", intent.getStringExtra("is_sign_pay"));

        // The device, quick and risk blocks are optional: each is added only when its helper
        // returns a non-empty string.
        String extParams = DeviceUtils.getDeviceInfo(context);
        if (!TextUtils.isEmpty(extParams)) {
            con.put("device_info", extParams);
        }

        String quickInfo = PayInfoHelper.buildQuickInfo(context);
        if (!TextUtils.isEmpty(quickInfo)) {
            con.put("quick_info", quickInfo);
        }

        String qhSafe = PayInfoHelper.buildRiskControl(context);
        if (!TextUtils.isEmpty(qhSafe)) {
            con.put("risk_control", qhSafe);
        }

        // The st entry exists only in sandbox mode, so production signatures never cover it.
        if (QhSdkToggle.getInstance().isSandBox()){
            con.put("st", PayTypeCodes.encodeUiWithElapsed("1"));
        }

        // Signing must come after every put, since a key added later could not be part of the
        // signature. The return value is ignored here, so the map itself is what gets posted.
        DeviceUtils.signParams(con, DeviceUtils.getDeviceIdMid(context));
        return http.post(orderUrl, con);
    }
}
