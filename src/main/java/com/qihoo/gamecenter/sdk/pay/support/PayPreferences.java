/*
 * Keeps the pay module's small persistent settings as static save/get pairs that delegate to
 * PrefsHelper under fixed key constants. Some keys are built per call by appending a qid or a
 * version code, which gives one stored value per user or per version. A name with a lifetime is
 * kept as a JSON object holding the name and its expiry time. The two pay-type list keys carry
 * PayTypeUtils.versionSuffix and are read and written by PayTypeUtils, not by this class.
 */
package com.qihoo.gamecenter.sdk.pay.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPreferences {
	
	private static final String TAG = "PayPreferenceUtils";
      
    
	private static final String lastModifiedKey = "last_modified_v105";
	private static final String paySuccessStatusKey = "pay_success_status_key";    
	private static final String payMoneyKey = "pay_money_key";  
    private static final String stateParamSaveInKey = "state_param_save_in";  
    private static final String userResetVerifyLimitKey = "user_reset_verify_limit";
    public static final String stateParamSaveOutKey = "state_param_save_out";
    
    
    public static final String isMemoryPasswordKey = "is_memory_password_key";
    
    /**
     * Both list keys end with PayTypeUtils.versionSuffix. PayTypeUtils uses the qiku key for
     * verified users and the other key otherwise, so the two kinds of user never share a cached
     * list.
     */
    public static final String qikuPayTypesKey = "com.qihoo.gamecenter.sdk.pay.qiku.types"+ PayTypeUtils.versionSuffix;
	public static final String payTypesKey = "com.qihoo.gamecenter.sdk.pay.types"+PayTypeUtils.versionSuffix;
	
    public static final String userExperienceKey = "user_experience_key"; 
    public static final String isAskInstallAccountCenterKey = "is_ask_install_account_center";
   
    
    
    private static SharedPreferences sharedPreferences;
    
    
    public static final String separator = "|";
    public static final String accountCookieAction = "com.qihoo.gamecenter.sdk.account.cookie";
	public static final String accountNoneAction = "com.qihoo.gamecenter.sdk.account.none";
	public static final String accountExistAction = "com.qihoo.gamecenter.sdk.account.exist";
	
    public static final String explainActionPrefix = "com.qihoo.gamecenter.sdk.pay.explain."; 
 
  
    //存钱key:    支付宝代扣开关
    public static final String aliPayDaiKouCheckedStatusKey = "ali_pay_dai_kou_checked_status";
    //存储key：支付宝代扣弹框是否已经弹出过，弹出后改为true
    public static final String aliPayDaiKouIsFirstCheckedKey = "ali_pay_dai_kou_is_first_checked";
    
    
    
    
   
    public static String getPaySuccessStatus(Context context){
        return PrefsHelper.getStringWithDefault(context,paySuccessStatusKey, "");
    }
  
    public static void savePaySuccessStatus(Context context,String accountStatus){
        PrefsHelper.putString(context,paySuccessStatusKey, accountStatus);
    }
    
     
    public static long getLastModified(Context context){
        return PrefsHelper.getLong(context,lastModifiedKey);
    }
    
    public static void saveLastModified(Context context,long timestamp){
        PrefsHelper.putLong(context,lastModifiedKey, timestamp);
    }
    
    /**
     * The amount is stored as the caller's text and is parsed only on read, so savePayMoney
     * accepts any string and DeviceUtils.parseAmount decides what number it becomes.
     */
    public static long getPayMoney(Context context){
        return DeviceUtils.parseAmount(PrefsHelper.getString(context,payMoneyKey));
    }
    
    public static void savePayMoney(Context context,String payMoeny){
        PrefsHelper.putString(context,payMoneyKey, payMoeny);
    }
    
    public static void saveUserResetVerifyLimit(Context context,long limit){
    	PrefsHelper.putLong(context,userResetVerifyLimitKey, limit);
    }
    
    public static long getUserResetVerifyLimit(Context context){
        // Falls back to 20000 until saveUserResetVerifyLimit has stored a value.
        return PrefsHelper.getLongWithDefault(context,userResetVerifyLimitKey, 20000L);
    }
  
    public static void clearStateParamIn(Context context){
        // Clears by overwriting the key with an empty string rather than removing it.
        PrefsHelper.putString(context,stateParamSaveInKey,"");
    }
    
    /**
     * Synchronized on the class, so concurrent saves of the out parameter are serialized; the
     * getters are not synchronized.
     */
    public static synchronized void saveStateParamOut(Context context,String stateParam){
        PrefsHelper.putString(context,stateParamSaveOutKey, stateParam);
    }
    
    public static String getStateParamIn(Context context){
        return PrefsHelper.getStringWithDefault(context,stateParamSaveInKey, null);
    }
    
  
    public static String getStateParamOut(Context context){
        return PrefsHelper.getStringWithDefault(context,stateParamSaveOutKey, null);
    }
    
   
    public static boolean isUserExperienceEnabled(Context context) {
    	// Defaults to true, so the feature counts as enabled until saveUserExperienceEnabled
    	// stores false.
    	return PrefsHelper.getBooleanWithDefault(context, userExperienceKey, true);
    }
    
  
    public static void saveUserExperienceEnabled(Context context, boolean isJoin) {
		PrefsHelper.putBoolean(context, userExperienceKey, isJoin);
	}
    
    /**
     * 保存支付宝代扣弹框是否已弹出过
     * 
     */
    public static void saveAliPayDaiKouFirstChecked(Context context ,String qid ,boolean isFirstCheckedDaiKou){
    	// The qid is appended directly to the key, so each user gets a separate flag; for qid
    	// "123" the key is ali_pay_dai_kou_is_first_checked123.
    	PrefsHelper.putBoolean(context,aliPayDaiKouIsFirstCheckedKey+qid, isFirstCheckedDaiKou);    
    }
    
    public static boolean isAliPayDaiKouFirstChecked(Context context,String qid) {
    	return PrefsHelper.getBooleanWithDefault(context, aliPayDaiKouIsFirstCheckedKey+qid, false);
    }
    

    /**
     * 保存名称及其过期时间
     * 
     */
    public static void saveExpiringName(Context context, String nameKey,String name,long now){
    	JSONObject jsonObject = new JSONObject();
    	try {
    		jsonObject.put("name", name);
    		// The expiry is now plus 180000 in whatever unit the caller's now uses. With
    		// milliseconds that is three minutes; for example, now 1000 gives expires 181000.
    		jsonObject.put("expires", now + 180000L);
    		PrefsHelper.putString(context,nameKey, jsonObject.toString());
    	} catch (JSONException e) {
			SdkLogger.logError(TAG, e.toString());
    	}
    }
    
	 /**
     * 获取未过期的名称，已过期时返回null
     * 
     */
    public static String getExpiringName(Context context, String nameKey,long now){
        JSONObject jsonObject = JsonUtil2.parseJsonObject(PrefsHelper.getString(context,nameKey));
	    // The check is strict: with expires 181000, now 180999 returns the name and now 181000
	    // returns null. A stored object without expires reads as 0, so it counts as expired for
	    // any positive now.
	    if (now < jsonObject.optLong("expires")) {
		    return jsonObject.optString("name");
	    }
	    return null; 
    }
    
    /**
     * 保存是否支付宝代扣 
     */
    public static void saveAliPayDaiKouChecked(Context context ,String qid ,boolean isCheckedDaiKou){
    	// Uses the same per-qid key scheme as the first-checked flag; a user with no saved value
    	// reads false in isAliPayDaiKouChecked.
    	PrefsHelper.putBoolean(context,aliPayDaiKouCheckedStatusKey+qid, isCheckedDaiKou);
    }
    
    public static boolean isAliPayDaiKouChecked(Context context,String qid) {
    	return PrefsHelper.getBooleanWithDefault(context, aliPayDaiKouCheckedStatusKey+qid, false);
    }
    
    /**
     * 取消安装提示
     * @param isAsk
     */
    public static void saveAskInstallAccountCenter(Context context,boolean isAsk){
    	PrefsHelper.putBoolean(context,isAskInstallAccountCenterKey, isAsk);
    }
    
    /**
     * 取消当前版本安装框
     * isAsk 是否需要弹框
     * versionCode 缓存中存储版本号
     */
    public static void saveAskInstallAccountCenterForVersion(Context context,boolean isAsk,int versionCode){
    	// Negative version codes are ignored. For version 12 the flag is stored under
    	// is_ask_install_account_center12, which is separate from the unsuffixed flag used by
    	// saveAskInstallAccountCenter.
    	if (versionCode >= 0) {
    		PrefsHelper.putBoolean(context, isAskInstallAccountCenterKey + versionCode, isAsk);
    	}
    }
    
    /**
     * 判断当前版本是否要弹安装框
     * @param versionCode 当前判断的版本号
     */
    public static boolean isAskInstallAccountCenterForVersion(Context context,int versionCode) {
    	// Only positive version codes are looked up, so 0 or below answers false without reading
    	// storage. A positive version that was never saved defaults to true, meaning ask.
    	if (versionCode > 0) {
    		return PrefsHelper.getBooleanWithDefault(context, isAskInstallAccountCenterKey + versionCode, true);
    	}
    	return false;
    }
    
    /**
     * 通过sharedpreference获取支付安装提示中的key
     */
    public static boolean isAskInstallAccountCenter(Context context){
        return PrefsHelper.getBooleanWithDefault(context, isAskInstallAccountCenterKey, true);
    }
}
