/*
 * Stores per-target share switches, one tip text per slot and an app id in plugin preferences, and
 * refreshes them from the server. The static getters only read the stored values, and the switches
 * default to true until a fetch has saved them. fetchSwitches runs the request on a new background
 * thread, so the caller returns immediately. The getters see new values only after that thread
 * writes them.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ShareSwitchFetcher
{
	private static final String TAG = "ShareSwitchFetcher";

	/**
	 * The default of true keeps the target on before any successful fetch.
	 */
	public static boolean isWeixinTimelineEnabled(Context context)
	{
		return PluginPrefs.getPluginBoolean(context, "share_switch_weixintimeline", true);
	}

	public static boolean isWeixinFriendsEnabled(Context context)
	{
		return PluginPrefs.getPluginBoolean(context, "share_switch_weixinfriends", true);
	}

	public static boolean isSinaWeiboEnabled(Context context)
	{
		return PluginPrefs.getPluginBoolean(context, "share_switch_sinaweibo", true);
	}

	public static boolean isSmsEnabled(Context context)
	{
		return PluginPrefs.getPluginBoolean(context, "share_switch_sms", true);
	}

	public static boolean isCopyEnabled(Context context)
	{
		return PluginPrefs.getPluginBoolean(context, "share_switch_copy", true);
	}

	public static String getWeixinAppId(Context context)
	{
		return PluginPrefs.getPluginString(context, "share_weixin_appid");
	}

	public static String getShareTipText(Context context, String shareType)
	{
		// A null or empty type reads the "default" slot, which matches a server tip saved under
		// the key "default".
		String slot = TextUtils.isEmpty(shareType) ? "default" : shareType;
		return PluginPrefs.getPluginString(context, "share_tip_text__" + slot);
	}

	public void fetchSwitches(final Context context)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				SdkLogger.logDebug("ShareSwitchFetcher", "begin fetch share switch...");

				// appid and nonce go into the first parameter list, and access_token and sdkver go
				// into the second. The second list is passed for two arguments of buildFullUrl.
				// DesKey is the per-request key that later decodes the reply.
				String url = LoginConfig.GAMEBOX_API_URL + "/user/getsharewayswitch?";

				String appid = AppInfo.readChannelFromApk(context);

				String nonce = LoginModuleUtils.generateUuid();

				List params = new ArrayList();
				params.add(new LoginModuleUtils.NameValuePair("appid", appid));
				params.add(new LoginModuleUtils.NameValuePair("nonce", nonce));

				String access_token = CookieUtils.getUserName();

				List noEncryptParams = new ArrayList();
				noEncryptParams.add(new LoginModuleUtils.NameValuePair("access_token", access_token));

				String sdkver = LoginModuleUtils.getSdkBuildNumber();
				noEncryptParams.add(new LoginModuleUtils.NameValuePair("sdkver", sdkver));

				String DesKey = LoginModuleUtils.generateShortRandomId();

				String finalUrl = LoginModuleUtils.buildFullUrl(url, params, noEncryptParams, noEncryptParams, DesKey);

				SdkLogger.logDebug("ShareSwitchFetcher", "appid=" + appid);
				SdkLogger.logDebug("ShareSwitchFetcher", "nonce=" + nonce);

				// A null or empty response skips all saving and leaves earlier stored values
				// untouched.
				String result = ServerAgentWrap.fetch(context, finalUrl);

				SdkLogger.logDebug("ShareSwitchFetcher", "result=" + result);

				if (!TextUtils.isEmpty(result))
				{
					String data = LoginModuleUtils.decryptBase64Data(result, DesKey);
					SdkLogger.logDebug("ShareSwitchFetcher", "server_ret: ", data);

					try
					{
						JSONObject json = new JSONObject(data);

						// A missing errno reads as -1, so only an explicit 0 leads to any saving.
						int errno = json.optInt("errno", -1);
						if (errno == 0)
						{
							JSONObject dataObj = json.getJSONObject("data");

							JSONObject switchObj = dataObj.getJSONObject("shareWays");

							// Each switch is on only for the integer 1. A missing field or any
							// other value saves false; for example, "copy":0 and an absent copy
							// key both disable copy.
							int weixin_timeline = switchObj.optInt("weixin_timeline", 0);
							boolean isWeixinTimelineEnabled = weixin_timeline == 1;

							int weixin_friends = switchObj.optInt("weixin_friends", 0);
							boolean isWeixinFriendsEnabled = weixin_friends == 1;

							int sina_weibo = switchObj.optInt("sina_weibo", 0);
							boolean isSinaWeiboEnabled = sina_weibo == 1;

							int sms = switchObj.optInt("sms", 0);
							boolean isSmsEnabled = sms == 1;

							int copy = switchObj.optInt("copy", 0);
							boolean isCopyEnabled = copy == 1;

							// The five switches are saved before shareWords and wxid are read, so
							// a later parse error still leaves them stored. A missing data or
							// shareWays object throws before any of the switches is saved.
							PluginPrefs.savePluginBoolean(context, "share_switch_weixintimeline", isWeixinTimelineEnabled);

							PluginPrefs.savePluginBoolean(context, "share_switch_weixinfriends", isWeixinFriendsEnabled);

							PluginPrefs.savePluginBoolean(context, "share_switch_sinaweibo", isSinaWeiboEnabled);

							PluginPrefs.savePluginBoolean(context, "share_switch_sms", isSmsEnabled);

							PluginPrefs.savePluginBoolean(context, "share_switch_copy", isCopyEnabled);

							JSONObject shareWords = json.getJSONObject("data").optJSONObject("shareWords");
							if (shareWords != null)
							{
								// Each non-empty key with non-empty text is stored under
								// share_tip_text__ plus the key, which is the same name
								// getShareTipText builds. Keys absent from the reply keep their
								// old text.
								Iterator iterator = shareWords.keys();
								if (iterator != null)
								{
									while (iterator.hasNext())
									{
										String key = iterator.next().toString();
										if (!TextUtils.isEmpty(key))
										{
											String tipText = shareWords.optString(key);
											if (!TextUtils.isEmpty(tipText))
											{
												SdkLogger.logDebug("ShareSwitchFetcher", new Object[] { "==> slot: ", key, " tip: ", tipText });
												PluginPrefs.savePluginString(context, "share_tip_text__" + key, tipText);
											}
										}
									}
								}

							}

							// A missing wxid saves the empty string, which overwrites any earlier
							// app id.
							String weixin_appid = json.getJSONObject("data").optString("wxid", "");
							PluginPrefs.savePluginString(context, "share_weixin_appid", weixin_appid);
						}
					}
					catch (Throwable ex)
					{
						SdkLogger.logError("ShareSwitchFetcher", "parse share switch data error!", ex);
						ex.printStackTrace();
					}

					// This line sits after the try block, so it is logged even when parsing failed
					// or errno was not 0.
					SdkLogger.logDebug("ShareSwitchFetcher", "fetch share switch fine!");
				}
			}
		}).start();
	}
}
