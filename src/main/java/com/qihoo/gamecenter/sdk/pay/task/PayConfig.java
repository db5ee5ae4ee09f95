/*
 * Holds process-wide payment switches in static fields. parseConfig sets them from a server config
 * JSON, and the setters change single values; SetPayPassword, for example, stores hasMobilePwd
 * after a successful set. parseConfig changes nothing unless error_code is 0. In that case it also
 * writes the bind-card result into AliPayQuickOrderTask, replacing that cache even when the config
 * has no bind_cards object.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayConfig {

    private final static String TAG = "PayConfig";

    private static boolean sSmsPayEnable = false; // 短信支付开关
    /**
     * Read once when the class loads; no method here changes it.
     */
    private static boolean sSandBox = QhSdkToggle.getInstance().isSandBox();

    /**
     * This default of 20000 is also the fallback parseConfig uses when credit_verify_amount is
     * missing.
     */
    private static int sCreditVerifyAmount = 20000;
    private static boolean sShouldRefreshMultiBind = true;
    private static boolean sMobilePwdOn = false;
    private static boolean sMobilePwdLimit = false;
    /**
     * Starts at 0; SetPayPassword stores 1 once the server reports state 300.
     */
    private static int hasMobilePwd = 0;
    private static int hasQCoinPwd = 0;

    public static int getCreditVerifyAmount() {
        return sCreditVerifyAmount;
    }

    public static int getHasQCoinPwd() {
        return hasQCoinPwd;
    }

    public static boolean isMobilePwdLimit() {
        return sMobilePwdLimit;
    }

    public static int getHasMobilePwd() {
        return hasMobilePwd;
    }

    public static boolean shouldRefreshMultiBindValue() {
        return sShouldRefreshMultiBind;
    }

    public static boolean isMobilePwdOn() {
        return sMobilePwdOn;
    }

    public static boolean isSandBox() {
        return sSandBox;
    }

    public static boolean isSmsPayEnable() {
        return sSmsPayEnable;
    }
    
    public static void setMobilePwdLimit(boolean isOpen) {
        sMobilePwdLimit = isOpen;
    }

    public static void setHasQCoinPwd(int hasSetQCoinPwd) {
        hasQCoinPwd = hasSetQCoinPwd;
    }

    public static void setHasMobilePwd(int isOpen) {
        hasMobilePwd = isOpen;
    }
    public static void setCreditVerifyAmount(int amount){
        sCreditVerifyAmount = amount;
    }


    public static void parseConfig(String data){
        SdkLogger.logDebug(TAG, "data:" + data);
        try {
            // Null or empty data returns without changing any field.
            if (TextUtils.isEmpty(data))
                return;
            JSONObject result = new JSONObject(data);
            // A missing error_code defaults to -1, so such data is ignored entirely.
            int errCode = result.optInt("error_code", -1);
            if (errCode == 0) {
                int canUseSmsInt = result.optInt("can_use_sms", 0);
                // Only the exact value 1 enables SMS pay; a missing key gives 0 and disables it.
                sSmsPayEnable = canUseSmsInt == 1;
                SdkLogger.logDebug(TAG, "sSmsPayEnable=", sSmsPayEnable);
                sCreditVerifyAmount = result.optInt("credit_verify_amount", 20000);
                SdkLogger.logDebug(TAG, "sCreditVerifyAmount=", sCreditVerifyAmount);
                // A missing credit_reload_multi defaults to 1, so multi-bind refresh stays on.
                sShouldRefreshMultiBind = result.optInt("credit_reload_multi", 1) == 1;
                SdkLogger.logDebug(TAG, "sShouldRefreshMultiBind=", sShouldRefreshMultiBind);

                // The four password fields change only when module_config.switch.mobilepwd exists.
                // Inside that object, any missing key reads as 0 through optInt and turns its
                // switch off.
                JSONObject moduleConfig = result.optJSONObject("module_config");
                if(moduleConfig!=null){
                	JSONObject switchObject = moduleConfig.optJSONObject("switch");
                	if(switchObject != null){
                		JSONObject mobilepwd = switchObject.optJSONObject("mobilepwd");
                		if(mobilepwd != null){
                			sMobilePwdOn = mobilepwd.optInt("is_on") == 1;
                			sMobilePwdLimit = mobilepwd.optInt("limit_switch") == 1;
                			hasMobilePwd = mobilepwd.optInt("hasmobilepwd");
                			hasQCoinPwd = mobilepwd.optInt("hasqcoinpwd");
                		}
                	}
                }

                JSONArray array;
                int length;
                JSONObject bindCardsObj = result.optJSONObject("bind_cards");
                ArrayList<OrderRequestTask> cards = null;
                // Without bind_cards, the flag stays false and cards stays null, so the calls
                // below clear the cached cards.
                boolean bindQuerySucc = false;

                if (bindCardsObj != null) {
                    bindQuerySucc = bindCardsObj.optInt("succ", 0) == 1;
                    array = bindCardsObj.optJSONArray("cards");

                    if (array != null) {
                        length = array.length();
                        cards = new ArrayList<OrderRequestTask>(length);
                        for (int i = 0; i < length; i++) {
                            // Entries for which fromJson returns null are skipped, so the list can
                            // be shorter than the array.
                            OrderRequestTask card = OrderRequestTask.fromJson(array.optJSONObject(i));
                            if (card != null) {
                                cards.add(card);
                                SdkLogger.logDebug(TAG, card.toString());
                            }
                        }
                    }
                }

                SdkLogger.logDebug(TAG, "sBindQuerySucc=", bindQuerySucc);
                // The flag is set before the list, and a null list clears the cache.
                AliPayQuickOrderTask.setBindQuerySucc(bindQuerySucc);
                AliPayQuickOrderTask.setBindCards(cards);
            }
        } catch (JSONException e) {
            SdkLogger.logError(TAG, e.toString());
        }

    }


}
