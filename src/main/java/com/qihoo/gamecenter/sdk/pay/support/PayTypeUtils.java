/*
 * Converts the list of pay methods between PayType2 objects and cached JSON, and supplies a
 * built-in default list. savePayTypes filters the list against defaultPayTypes, serializes it and
 * stores it under a key chosen by whether the current user is verified. loadPayTypes and
 * loadSavedPayTypes read that same key back through parsePayTypes, and loadPayTypes falls back to
 * the defaults when nothing is cached. parsePayTypes also stores recharge options, skips a list
 * whose last_modified is unchanged, hides some methods from verified users, and drops ZFB_DAIKOU
 * when zfb is absent.
 */
package com.qihoo.gamecenter.sdk.pay.support;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtil2;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.task2.GetPayTypeTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayTypeUtils {
	private static final String TAG = "PayTypeUtils";
	/**
	 * Appended to both pay-type keys in PayPreferences, so with a different suffix, lists stored
	 * under the old keys are no longer read.
	 */
	public static final String versionSuffix = "_v105";
	/**
	 * Holds the recharge options that parsePayTypes joins with #.
	 */
	public static final String qihuBinumsKey = "qihubinums";
	private static GetPayTypeTask payTypeStore;
	
	

	 /**
     * 保存支付类型
     */
	public static void savePayTypes(Context context, List<PayType2> payTypes){
		// The old entry is removed first. A null or empty list therefore leaves nothing cached,
		// and loadPayTypes then falls back to defaultPayTypes.
		String payTypeKey = CurrentUser.isVerified() ? PayPreferences.qikuPayTypesKey : PayPreferences.payTypesKey;
        PrefsHelper.removeStore(context, payTypeKey);
        if (payTypes == null){
        	return;
        }

        String json = payTypesToJsonString(payTypes);
        if (!TextUtils.isEmpty(json)){
            PrefsHelper.putString(context,
                    CurrentUser.isVerified() ? PayPreferences.qikuPayTypesKey : PayPreferences.payTypesKey, json);
        }
	}

    public static List<PayType2> loadSavedPayTypes(final Context context, Intent intent) {
        String payTypeKey = CurrentUser.isVerified() ? PayPreferences.qikuPayTypesKey : PayPreferences.payTypesKey;
        String json = PrefsHelper.getString(context, payTypeKey);
        // Unlike loadPayTypes, this returns null rather than the defaults when nothing is cached.
        return !TextUtils.isEmpty(json) ? parsePayTypes(context,json) : null;
    }

	public static List<PayType2> loadPayTypes(final Context context, Intent intent){
        String payTypeKey = CurrentUser.isVerified() ? PayPreferences.qikuPayTypesKey : PayPreferences.payTypesKey;
        String json = PrefsHelper.getString(context, payTypeKey);
		// When nothing is cached the defaults are returned without parsing. A cached string goes
		// through parsePayTypes, so a cached empty records array yields null here.
		return TextUtils.isEmpty(json) ?
                defaultPayTypes() : parsePayTypes(context, json);
	}
      
    public static boolean isPayTypeEnabled(String payTypeName) {
    	return false;
    }


	private static JSONObject payTypeToJson(PayType2 payType){
		if (payType == null){
			return null;
		}
		JSONObject jo = new JSONObject();
		try {
			// These field names must match the ones read in parsePayTypes so that a cached list
			// round-trips. Options and banks are written only when their arrays are non-empty.
			jo.put("bank_code", payType.getBankCode());
			jo.put("name", payType.getPayTypeName());
			jo.put("money_type", payType.getMoneyType());
			jo.put("rate", payType.getRate());
			jo.put("tpl", payType.getTpl());
			jo.put("min_money", payType.getMinMoney());
			jo.put("max_money", payType.getMaxMoney());
			jo.put("tip", payType.getTip());
			jo.put("action_text", payType.getActionText());
			jo.put("more_tip", payType.getMoreTips());
			jo.put("coupon_switch", payType.getUseCoupon());
			jo.put("qcoin_switch", payType.getUseQihooBi());
			jo.put("default_money", payType.getDefaultMoney());
			
			String[] options = payType.getOptions();
			if (options != null && options.length > 0){
				JSONArray optionsArray = new JSONArray();
				for (String option : options){
					if (!TextUtils.isEmpty(option)){
						optionsArray.put(option);
					}
				}
				jo.put("options", optionsArray);
			}
			String[] banks = payType.getBanks();
			if (banks != null && banks.length > 0){
				JSONArray banksArray = new JSONArray();
				for (String bank : banks){
					if (!TextUtils.isEmpty(bank)){
						// Banks are held as code~name strings, and only entries that split into
						// exactly two parts are kept: "B01~First" becomes {code, name}, while
						// "A~B~C" or a string without ~ is dropped.
						String[] codeNames = bank.split("~");
						if (codeNames.length == 2){
							JSONObject bankObject = new JSONObject();
							bankObject.put("code", codeNames[0]);
							bankObject.put("name", codeNames[1]);
							banksArray.put(bankObject);
						}
					}
				}
				jo.put("banks", banksArray);
			}
			return jo;
		} catch (JSONException e) {
            SdkLogger.logError(TAG, e.toString());
		}
        // Reached only when a put fails; the method then returns null and payTypesToJsonString
        // leaves this method out.
        return null;
	}
	
	
	/**
	 * 将支付列表转换为缓存用的JSON字符串
	 */
	private static String payTypesToJsonString(List<PayType2> payTypeList){
		
		if (payTypeList == null || payTypeList.isEmpty()){
			return null;
		}
		
		List<PayType2> defaultPayTypes = defaultPayTypes();
		JSONArray ar = new JSONArray();
		for (PayType2 payType : payTypeList){
			//如果支付方式在默认支付方式列表defaultPayTypes里面有，这在把支付方式加入到存入的列表中
			//防止把不在sdk支付方式列表中的加入
			if(defaultPayTypes.contains(payType)){
				JSONObject jsonObject = payTypeToJson(payType);
				if (jsonObject != null){
					ar.put(jsonObject);
				}
			}
		}
		
		JSONObject rootObject = new JSONObject();
		try {
			// These header values make parsePayTypes accept the cache: error_code 0 passes its
			// check, and last_modified 0 forces the records to be parsed.
			rootObject.put("last_modified", "0");
			rootObject.put("error_code", "0");
			rootObject.put("records", ar);
		} catch (JSONException e) {
            SdkLogger.logWarn(TAG, e.toString());
			return null;
		}
		return rootObject.toString();
	}

	
	
	 /**
     * 解析支付方式数据
     */
	public static ArrayList<PayType2> parsePayTypes(final Context context, String json){
		ArrayList<PayType2> payTypes = new ArrayList<PayType2>();
		JSONObject jRoot = JsonUtil2.parseJsonObject(json);
		if (jRoot == null) return payTypes;
        	        
		// A missing error_code reads as -1, so JSON without it yields an empty list.
		int errorCode = jRoot.optInt("error_code", -1);
		if (errorCode != 0){
			return payTypes; 
		}
		
		long lastModifie = jRoot.optLong("last_modified");
		//取qihuBinums
		JSONObject recharge = jRoot.optJSONObject("recharge");
		if(recharge!=null){
			JSONArray optionsArray = recharge.optJSONArray("options");
		
			if (optionsArray != null ) {
		
				String qihuBinums = "";
				// Each option is followed by #, so options ["100","500"] are stored as 100#500#.
				// The value is replaced whenever a recharge options array is present, even an
				// empty one, which stores an empty string.
				for (int i = 0; i < optionsArray.length(); i++) {
					qihuBinums += optionsArray.optString(i);
					qihuBinums += "#";
				}
				PrefsHelper.putString(context,qihuBinumsKey, qihuBinums);
			}
		}
		
		
		JSONArray jArray = jRoot.optJSONArray("records");
		// Missing or empty records give null, not an empty list.
		if (jArray == null || jArray.length() == 0) return null;
		
        //如果当前缓存的支付方式修改时间与保存的不一致 ，则从新获取列表
		if (lastModifie == 0 || lastModifie != PayPreferences.getLastModified(context)){
			if (jArray != null && jArray.length() > 0){
				for (int i=0, len=jArray.length(); i<len; i++){
					JSONObject jObj = jArray.optJSONObject(i);
					PayType2 payType = new PayType2();
										
					payType.setBankCode(jObj.optString("bank_code").trim()); 
					payType.setPayTypeName(jObj.optString("name"));
					payType.setMoneyType(jObj.optInt("money_type"));
					payType.setMinMoney(jObj.optInt("min_money")); 
					payType.setMaxMoney(jObj.optInt("max_money"));
					payType.setTip(jObj.optString("tip"));
					payType.setActionText(jObj.optString("action_text"));
					payType.setTpl(jObj.optString("tpl"));
					payType.setMoreTips(jObj.optInt("more_tip", 0));
					// rate should be a numeric string. When it is "" or other text, the rate is left
					// unset.
					try {
						payType.setRate(Float.valueOf(jObj.optString("rate")));
					} catch (NumberFormatException e) {
						SdkLogger.logWarn(TAG, e.toString());
					}
					payType.setDefaultMoney(jObj.optInt("default_money")); 
					payType.setUseCoupon(jObj.optInt("coupon_switch")); //表示是否支持卡券的开关
					payType.setUseQihooBi(jObj.optInt("qcoin_switch")); //表示是否支持360币的开关
					
					SdkLogger.logDebug(TAG,"parse payType_name+couponswitch:"+jObj.optString("name")+jObj.optInt("coupon_switch"));
					
					JSONArray optionsJsonArray = jObj.optJSONArray("options");
					if (optionsJsonArray != null){
						int optionsLen = optionsJsonArray.length();
						if (optionsLen > 0){
							List<String> optionsList = new ArrayList<String>();
							for (int j=0; j< optionsLen; j++){
								String option = optionsJsonArray.optString(j);
								if (!TextUtils.isEmpty(option)){
									optionsList.add(option);
								}
							}
							payType.setOptions(optionsList.toArray(new String[optionsList.size()]));
						}
					}
					
					JSONArray banksJsonArray = jObj.optJSONArray("banks");
					if (banksJsonArray != null){
						int banksLen = banksJsonArray.length();
						if (banksLen > 0){
							List<String> banksList = new ArrayList<String>();
							for (int j=0; j<banksLen; j++){
								JSONObject bankObject = banksJsonArray.optJSONObject(j);
								if (bankObject != null){
									String code = bankObject.optString("code");
									String name = bankObject.optString("name");
									if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(name)){
										banksList.add(code + "~" + name);
									}
								}
							}
							
							payType.setBanks(banksList.toArray(new String[banksList.size()]));
						}
					}
					//已实名用户屏蔽360币和游戏充值卡
					if(CurrentUser.isVerified() && ("360bi".equalsIgnoreCase(payType.getBankCode())||"MOBILE_CARD".equalsIgnoreCase(payType.getBankCode()))) {
							continue;
					}
					payTypes.add(payType);
				}
				if (lastModifie != 0){
					PayPreferences.saveLastModified(context,lastModifie);
				}
			}
		}
		

		// ZFB_DAIKOU is offered only alongside zfb; see hasRequiredPayTypes.
		if(!hasRequiredPayTypes(payTypes)) {
			return removePayTypesByName(payTypes,"ZFB_DAIKOU");
		}
		
		return payTypes;
	}
	
	private static ArrayList<PayType2> removePayTypesByName(
			ArrayList<PayType2> resouce, String payName) {
		// Removes entries in place through the iterator, so the list passed in is changed and
		// returned. Bank codes are compared ignoring case.
		Iterator<PayType2> iterator = resouce.iterator(); 
		while (iterator.hasNext()){ 
			PayType2 p = iterator.next(); 
			if (p.getBankCode().equalsIgnoreCase(payName)) {
				iterator.remove();
			}
		}
		return resouce; 
	}

	private static boolean hasRequiredPayTypes(ArrayList<PayType2> payTypes) {
		boolean hasDaikou = false, hasZfb = false;
		for (PayType2 payType : payTypes) {
			String code = payType.getBankCode();
			if (code.equalsIgnoreCase("ZFB_DAIKOU")) {
				hasDaikou = true;
			}
			if (code.equalsIgnoreCase("zfb")) {
				hasZfb = true;
			}
		}

		// False only when ZFB_DAIKOU is present and zfb is not. Codes [ZFB_DAIKOU, MOBILE_WEIXIN]
		// give false, while [ZFB_DAIKOU, ZFB] or [MOBILE_WEIXIN] give true.
		return !hasDaikou || hasZfb;
	}
     
    /**
	 * 默认支付列表。
     */
	private static List<PayType2> defaultPayTypes(){
		
		// Builds a fresh list on every call: BANK_QUICKPAY, zfb, ZFB_DAIKOU and MOBILE_WEIXIN
		// always, then MOBILE_CARD and 360bi only for unverified users.
		List<PayType2> payTypes = new ArrayList<PayType2>();
			
		String multiples[] = {"500","1000","2000","5000","10000","20000","50000","100000"};
		PayType2 bankQuickPay = new PayType2("BANK_QUICKPAY", "银行卡", 0, 100, 500000,
				null, "立即支付", 1.0f, "360bi", multiples, null, 0, 5000, 1,1);
		payTypes.add(bankQuickPay);

		String zfbMultiples[] = {"500","1000", "2000", "5000", "10000", "20000","50000","100000"};
		PayType2 zfbPay = new PayType2("zfb", "支付宝", 0, 100, 10000000,
				"确认无误后去支付宝付款", "去支付宝付款", 1.0f, "360bi", zfbMultiples, null, 0, 5000, 1,1);
		payTypes.add(zfbPay);
		
		String zfbDkMultiples[] = {"500","1000", "2000", "5000", "10000", "20000","50000","100000"};
		PayType2 zfbDkPay = new PayType2("ZFB_DAIKOU", "支付宝代扣", 0, 100, 6000,
				"开通支付宝小额免密支付，享受免密便捷支付体验。", "确认开通并付款", 1.0f, "ZFBDK", zfbDkMultiples, null, 0, 5000,0,0);
		payTypes.add(zfbDkPay);
		
	    String weixinMultiples[] = {"500","1000", "2000", "5000", "10000", "20000","50000","100000"};
		PayType2 mobileWeixin = new PayType2("MOBILE_WEIXIN", "微信", 0, 100, 300000,
		      "确认无误后去微信付款", "去微信付款", 1.0f, "360bi", weixinMultiples, null, 0, 5000,1,1);
		payTypes.add(mobileWeixin);
		
		//判断实名用户是否支持游戏充值卡和360币
		if(!CurrentUser.isVerified()) {
			String cardMultiples[] = {"1000","2000", "3000", "5000", "10000", "30000","50000"};
			PayType2 mobileCard = new PayType2("MOBILE_CARD", "充值卡", 0, 100, 50000,
			      "所选面值与卡实际面值不符时，卡内余额将充入360币", "立即付款", 1.0f, "CARD", cardMultiples, null, 1, 5000,0,0);
			payTypes.add(mobileCard);
			
			String bi360Multiples[] = { "500","1000","2000","5000","10000","20000","50000","100000"};
			PayType2 p360bi = new PayType2("360bi", "360币", 1, 100, 9999900,
					"若余额不足，请去电脑上充值：https://pay.360.cn", "用360币支付", 1.0f, "360bi", bi360Multiples, null, 0, 5000,1,1);
			payTypes.add(p360bi);
		}
		
		return payTypes; 
	}

    public static boolean containsPayType(String accountType,
			List<PayType2> resourceInfos) {
		boolean isContains = false;
		// Matches bank codes ignoring case and stops at the first hit; a null list gives false.
		if(resourceInfos == null) return false;
		for(PayType2 resourceInfo : resourceInfos){
			if(resourceInfo.getBankCode().equalsIgnoreCase(accountType)){
				isContains = true;
				break;
			}
		}
		return isContains;
	}

	public static String payTypeNameForFunction(int function){
		// Maps 1035 to zfb and 1036 to MOBILE_WEIXIN; any other function code gives an empty
		// string.
		switch (function) {
			case 1035:
				return "zfb";
			case 1036:
				return "MOBILE_WEIXIN";
			default:
				return "";
		}
	}

}
