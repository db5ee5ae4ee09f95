/*
 * Places a coin payment order by posting a signed parameter set built from the Intent extras, the
 * login cookies and device data. doInBackground does all the work: it packs the Q and T cookies
 * into JSON and encrypts it as pay_info1, then fills a sorted map with order, coupon and
 * password-token fields. It signs that map, appends m2, qdas_m2 and oaid afterwards, and posts a
 * copy through the OkHttpExecuter created in the constructor. The intent it reads is declared in
 * the HybridCipher superclass and set through its constructor.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.crypto.HybridCipher;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtil2;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.palmpay.PayInfoHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayTypeCodes;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * 360币支付下单任务
 *
 */
public class CoinOrderTask extends HybridCipher {

	/**
	 * Kept for the device, preference and app lookups in doInBackground.
	 */
	private Context context;
	private OkHttpExecuter httpClient;
	private static final String TAG = "QiHooCoinOrderTask";
	
	public CoinOrderTask(Context context, Intent intent) {
		super(context, intent);
		this.context = context;
		this.httpClient = new OkHttpExecuter(context);
	}
	/**
	 * Builds, signs and posts the coin order synchronously on the calling thread, and returns what
	 * post returns.
	 */
	@Override
	protected String doInBackground(String... params) {
		String url = "https://mgame.360.cn/internal/mobile_pay.json";
		Map<String, Object> mapCookies =new HashMap<String, Object>();
		// Index 0 is used as the Q cookie and index 1 as the T cookie. An entry that is missing or
		// empty is simply left out of the JSON.
		String[] sCookie= CurrentUser.getCookieArray();
		//cookie Q
		if (!TextUtils.isEmpty(sCookie[0])) {
			// substring(2) drops the first two characters, so a value such as "Q=abc" is sent as
			// "abc".
			mapCookies.put("Q", sCookie[0].substring(2));
		}
        //cookie T
		if (!TextUtils.isEmpty(sCookie[1])) {
    		mapCookies.put("T", sCookie[1].substring(2));
        }
		String cookies=JsonUtil2.mapToJsonString(mapCookies);
        // Only the key names are logged, never the cookie values.
        SdkLogger.logDebug(TAG, "The QT cookie keys = ", mapCookies.keySet());
        // The cookie JSON leaves this method only in encrypted form, as pay_info1.
        String cookie_encrypt = CryptoManager.getInstance().encrypt(cookies);
        
        Map<String, String> payMap = new TreeMap<String, String>();
        payMap.put("access_token", intent.getStringExtra("access_token"));
        payMap.put("amount", intent.getStringExtra("pay_amount"));
        payMap.put("app_ext1", intent.getStringExtra("app_ext_1"));
        payMap.put("app_ext2", intent.getStringExtra("app_ext_2"));
        payMap.put("qone_ext1", intent.getStringExtra("qone_ext1"));
        payMap.put("qone_ext2", intent.getStringExtra("qone_ext2"));
        payMap.put("qone_ext3", intent.getStringExtra("qone_ext3"));
        payMap.put("app_key", DeviceUtils.getAppKey(context));
        payMap.put("app_order_id", intent.getStringExtra("app_order_id"));
        payMap.put("app_uid", intent.getStringExtra("app_user_id"));
        payMap.put("app_uname", intent.getStringExtra("app_user_name"));
        payMap.put("bank_code", "MOBILE_QCOIN");
        payMap.put("notify_uri", intent.getStringExtra("notify_uri"));
        payMap.put("platform_id", "2");
        payMap.put("pay_mode", "21");
        payMap.put("product_id", intent.getStringExtra("product_id"));
        payMap.put("product_name", intent.getStringExtra("product_name"));
        payMap.put("sign_type", "md5");
        payMap.put("user_id", intent.getStringExtra("qihoo_user_id"));
        payMap.put("src", DeviceUtils.getChannel(context));
        payMap.put("sign_attr", "1");
        payMap.put("ret_orderid", "1");
        payMap.put("pay_info1", cookie_encrypt);
        payMap.put("crypt_type", "rsa");
        // Coupon, coin amount and payment-token values come straight from the Intent extras.
        // Absent extras become null values in the map.
        payMap.put("coupon_code", intent.getStringExtra("coupon_id"));
        payMap.put("coupon_amount", intent.getStringExtra("coupon_amount"));
        payMap.put("qcoin_amount", intent.getStringExtra("qihoo_amount"));
        payMap.put("yaphonepwd_token", intent.getStringExtra("pay_token"));

        
        // Same 1 or 0 mapping of CurrentUser.isVerified() as the card task, reached here through
        // the boolean's string form.
        String is_qiku = String.valueOf(CurrentUser.isVerified());
        is_qiku = is_qiku.equals("true") ? "1" : "0";
        payMap.put("is_qiku", is_qiku);
        payMap.put("channel", AppInfo.getAppId(context));

        SdkLogger.logDebug(TAG, "yaphonepwd_token set:" + !TextUtils.isEmpty(intent.getStringExtra("pay_token")));
        SdkLogger.logDebug(TAG, "qcoin_amount:" + intent.getStringExtra("qihoo_amount"));
        //支付密码开关关闭且360币密码开关打开时，传has_qcoinpwd字段
        int pay_pwd_enable = PrefsHelper.getInt(context, "pay_pwd_switch");
        // Both switches are read from PrefsHelper. Any other combination, including both switches
        // on, sends no has_qcoinpwd key.
        int qcoin_pwd_enable = PrefsHelper.getInt(context, "qcoin_pwd_switch");
        if(pay_pwd_enable == 0 && qcoin_pwd_enable == 1) {
            payMap.put("has_qcoinpwd", "1");
        }
        //添加device_info
        String deviceInfo = DeviceUtils.getDeviceInfo(context);
        if (!TextUtils.isEmpty(deviceInfo)) {
            payMap.put("device_info", deviceInfo);
        }
        //风控信息
        String quickInfo = PayInfoHelper.buildQuickInfo(context);
        if (!TextUtils.isEmpty(quickInfo)) {
            payMap.put("quick_info", quickInfo);
        }

        //风控信息
        String riskControl = PayInfoHelper.buildRiskControl(context);
        if(!TextUtils.isEmpty(riskControl)){
            payMap.put("risk_control", riskControl);
        }

        // st is added only in sandbox mode, and before signing, so it is covered by the signature
        // there.
        if (QhSdkToggle.getInstance().isSandBox()){
            payMap.put("st", PayTypeCodes.encodeUiWithElapsed("1"));
        }

        // Sign
        DeviceUtils.signParams(payMap, DeviceUtils.getDeviceIdMid(context));
        // Add M2ID
        payMap.put("m2", DeviceUtils.getM2(context));
        // Like m2, these are put after signing and so are outside the signed set. A failure in
        // either lookup is swallowed and both keys are left out.
        try {

            String qdas_m2 = QhOaidUtils.getQdasM2(context);
            SdkLogger.logDebug("qh_oaid", "7qdasM2=",qdas_m2);
            String oadi = QhOaidUtils.getOaidFromSdk();
            SdkLogger.logDebug("qh_oaid", "7oadi=",oadi);

            if (TextUtils.isEmpty(qdas_m2)) {
                qdas_m2 = "";
            }
            if (TextUtils.isEmpty(oadi)) {
                oadi = "";
            }
            payMap.put("qdas_m2", qdas_m2);
            payMap.put("oaid", oadi);
        }catch (Exception e){

        }

        // The post gets a HashMap copy, so the key order is no longer the sorted order used while
        // building and signing. Each value is logged as "<set>" so that values stay out of the
        // log.
        Map<String,String> map=new HashMap<String, String>();
        for(Map.Entry<String,String> entry:payMap.entrySet()){
            if(entry!=null){
                SdkLogger.logDebug(TAG,entry.getKey(),"=","<set>");
                map.put(entry.getKey(),entry.getValue());
            }
        }

        // Logs the url and the key names only.
        SdkLogger.logDebug(TAG, url + "?", "?", payMap.keySet());

        // The url is passed with a trailing "?" plus the map; post receives both.
        return httpClient.post(url+"?",map);
	}

}
