/*
 * Supplies the user-facing explanation text for each payment type, cached in preferences under a
 * key built from its bank code. getPayExplain reads the cached text. If nothing is stored yet, it
 * takes the text from a built-in default table and writes the whole table to preferences on a
 * background thread. Each lookup also starts a PayGuideTask, whose "guide" field, when present,
 * overwrites the cached text through saveExplain. The text returned by a call is the one read
 * before that refresh, so refreshed text shows up on the following call. saveExplain is the single
 * write path, so every stored value passes its empty check and carriage-return stripping.
 */
package com.qihoo.gamecenter.sdk.pay.support;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.task.BaseTaskTermination;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.config.OperationChanges;
import com.qihoo.gamecenter.sdk.pay.task2.PayGuideTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayExplainUtils {

	private static final String LOG_TAG = "PayExplainDbUtils";

	/**
	 * Calls getPayExplain only for its logged result. That call still has side effects: it starts
	 * the guide task and may persist the defaults.
	 */
	public static void logPayExplain(Context context, Intent intent,
			final PayType2 payType, final OperationChanges operationChanges) {

		String explain = getPayExplain(context, intent, payType);
		SdkLogger.logDebug(LOG_TAG, "getPayExplain explain=", explain);
	}

	public static void saveExplain(Context context, PayType2 payType) {

		String key = buildExplainKey(payType.getBankCode());
		String value = payType.getExplain();

		// An empty key or value writes nothing, so an earlier stored explanation is never replaced
		// by blank text.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			return;
		}
		// Removes every run of carriage returns and keeps the newlines, so "a\r\nb" is stored as
		// "a\nb".
		value = value.replaceAll("\\r+", "");
		PrefsHelper.putString(context, key, value);
	}

	public static String getPayExplain(Context context, Intent intent,
			final PayType2 payType) {

		String key = buildExplainKey(payType.getBankCode());

		String explain = PrefsHelper.getString(context, key);
		// Fall back to the built-in explanations when none is stored yet.
		if (TextUtils.isEmpty(explain)) {
			// The whole default table is built on a miss, and the requested entry is taken from it
			// by the same key format used for storage.
			Map<String, PayType2> explainMap = createDefaultExplains();
			explain = explainMap.get(key).getExplain();
			saveAllExplains(context, explainMap);
		}

		// This task starts on every lookup, whether or not the explanation came from the cache.
		new PayGuideTask(context, intent, payType.getBankCode()).startTask(new BaseTaskTermination() {
			@Override
			public void onTerminated(String s, Context context) {
				// The raw result s is passed to setResponse before getResponseContent is read, and
				// that content may be null.
				setResponse(s);
				JSONObject jsonObject = getResponseContent();
				if (jsonObject != null) {
					String guide = jsonObject.optString("guide");
					if (!TextUtils.isEmpty(guide)) {
						// The guide is wrapped as a new PayType2 with the same bank code, so
						// saveExplain stores it under the same key and later lookups return it
						// instead of the default.
						saveExplain(context, new PayType2(payType.getBankCode(),
								payType.getPayTypeName(), guide));
					}
				}
			}
		});

		return explain;
	}

	private static void saveAllExplains(final Context context, final Map<String, PayType2> explains) {
		// Preferences are written off the calling thread. Any exception is logged and stops the
		// remaining writes without reaching the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (PayType2 payType2 : explains.values()) {
						saveExplain(context, payType2);
					}
				} catch (Exception e) {
					SdkLogger.logError(LOG_TAG, e.toString());
				}
			}
		}).start();
	}

	/**
	 * Builds default explanations for eleven bank codes, each keyed by buildExplainKey so lookups
	 * in getPayExplain line up with stored keys.
	 */
	private static Map<String, PayType2> createDefaultExplains() {
		Map<String, PayType2> explains = new HashMap<String, PayType2>();
		PayType2 payType = new PayType2("zfb", "支付宝", "如检测您本地未安装支付宝，则自动为您安装");
		explains.put(buildExplainKey(payType.getBankCode()), payType);

		payType = new PayType2("360bi", "360币", "•1元人民币兑换1个币；\n•若360币余额不足，请到https://pay.360.cn/ 为您的账户进行充值");
		explains.put(buildExplainKey(payType.getBankCode()), payType);

		payType = new PayType2("SZX_CARD", "移动充值卡",
				"•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n"

				+ "•支持全国卡 \n"

				+ "•支持如下地方卡：\n"

				+ "广州地方卡（卡号17位，卡密18位）\n"

				+ "江苏地方卡（卡号16位，卡密17位）\n"

				+ "浙江地方卡（卡号10位，卡密8位）\n"

				+ "辽宁地方卡（卡号16位，卡密21位） \n"

				+ "福建地方卡（卡号16位，卡密17位）\n"

				+ "除此之外，其它地方卡均不支持 \n"

				+ "•不支持其它运营商发行的增值业务卡，例如彩铃卡等");

		explains.put(buildExplainKey(payType.getBankCode()), payType);

		payType = new PayType2("LT_CARD", "联通一卡付",
				"•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n"

				+ "•支持全国卡（卡号15位，卡密19位）\n"

				+ "•不支持其它运营商发行的增值业务卡，例如彩铃卡等");

		explains.put(buildExplainKey(payType.getBankCode()), payType);

		payType = new PayType2("DX_CARD", "电信充值卡",
				"•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n"

				+ "•仅支持全国通用的中国电信充值付费卡（卡号19位，卡密18位）\n"

				+ "•不支持地方卡 "

				+ "•不支持其它运营商发行的增值业务卡，例如彩铃卡等");

		explains.put(buildExplainKey(payType.getBankCode()), payType);

		payType = new PayType2("JCARD", "骏网卡", "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！");
		explains.put(buildExplainKey(payType.getBankCode()), payType);

		payType = new PayType2("QIHUCARD", "360币卡",
				"•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n"

				+ "•请确保您的360币卡面值足以支付订单总额，否则将付款失败。\n"

				+ "•使用360币卡付款后产生的余额会直接存入您的360币账户。"

		);

		explains.put(buildExplainKey(payType.getBankCode()), payType);

		// This entry joins the mobile, Unicom and Telecom card notes into one text with numbered
		// sections.
		payType = new PayType2("MOBILE_CARD", "手机充值卡",
				"1.移动充值卡说明\n"
				+ "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！ \n"

				+ "•支持全国卡 \n"

				+ "•支持如下地方卡：\n"

				+ "广州地方卡（卡号17位，卡密18位）\n"

				+ "江苏地方卡（卡号16位，卡密17位）\n"

				+ "浙江地方卡（卡号10位，卡密8位）\n"

				+ "辽宁地方卡（卡号16位，卡密21位）\n"

				+ "福建地方卡（卡号16位，卡密17位）\n"

				+ "除此之外，其它地方卡均不支持\n"

				+ "•不支持其它运营商发行的增值业务卡，例如彩铃卡等\n"

				+ "\n"
				+ "2.联通充值卡说明 \n"

				+ "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n"

				+ "•支持全国卡（卡号15位，卡密19位）\n"

				+ "•不支持其它运营商发行的增值业务卡，例如彩铃卡等\n"

				+ "\n"
				+ "3.电信充值卡说明 \n"

				+ "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n"

				+ "•仅支持全国通用的中国电信充值付费卡（卡号19位，卡密18位）\n"

				+ "•不支持地方卡\n"

				+ "•不支持其它运营商发行的增值业务卡，例如彩铃卡等\n"

			);

		explains.put(buildExplainKey(payType.getBankCode()), payType);

		payType = new PayType2("MOBILE_PAYPALM", "储蓄卡",
				"•第一次使用储蓄卡支付需要输入您的：银行卡号、身份证号、姓名、手机号码，仅需设置一次，下次可直接支付。\n"
				+ "•当订单金额大于1000元时，建议您使用其它支付方式。");
		explains.put(buildExplainKey(payType.getBankCode()), payType);

		payType = new PayType2("MOBILE_UNPAY", "银行卡支付",
				"•使用银联支付需要输入您的银行卡号（信用卡、借记卡、储值卡）、银行预留手机号、短信校验码、银行卡密码等必要信息。\n"
				+ "•当订单金额大于2000元时，建议您使用其它支付方式。\n"
				+ "•每月最高支付限额为5000元，若超过该限额请您更换其它支付方式。");
		explains.put(buildExplainKey(payType.getBankCode()), payType);

		payType = new PayType2("MOBILE_CREDIT", "信用卡支付",
				"•使用信用卡支付需要输入您的银行卡号（信用卡、借记卡、储值卡）、银行预留手机号、短信校验码、银行卡密码等必要信息。\n"
				+ "•当订单金额大于2000元时，建议您使用其它支付方式。\n"
				+ "•每月最高支付限额为5000元，若超过该限额请您更换其它支付方式。");
		explains.put(buildExplainKey(payType.getBankCode()), payType);

		return explains;
	}

	private static String buildExplainKey(String bankCode) {
		// Prefixes the bank code with a fixed namespace, so "zfb" becomes
		// "com.qihoo.gamecenter.sdk.pay.explain.zfb". String.concat throws on a null bank code.
		return "com.qihoo.gamecenter.sdk.pay.explain.".concat(bankCode);
	}
}
