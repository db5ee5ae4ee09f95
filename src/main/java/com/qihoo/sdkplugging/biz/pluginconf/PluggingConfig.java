/*
 * Parses the plugin configuration JSON into a PluggingConfig holding the plugin download list,
 * sidebar tabs, link whitelist, authentication and UI switches, and the flags that decide whether
 * login and pay run inside the plugin. Two parsers fill the same fields from different key sets:
 * getPluginConfigFromString_From620 reads snake_case keys, and getPluginConfigFromString_End610
 * reads camelCase keys with 0/1 integers for flags. Each parser starts from a fresh instance, so
 * an absent key leaves either the parser's fallback or the field initializer in place. Both
 * parsers return null on empty input or on any thrown error. getPluginConfigFromLocal reparses the
 * last stored string through the From620 parser and falls back to a default instance instead of
 * null.
 */
package com.qihoo.sdkplugging.biz.pluginconf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.resource.EventNames;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.sdkplugging.common.PluggingUtils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件配置
 */
public class PluggingConfig {
	/**
	 * Default for both mLoginLogTimeout and mPayLogTimeout, used when the parsed JSON has no
	 * timeout key.
	 */
	public static final int LOGIN_PAY_TIMEOUT = 5000;
	public static final  String PUSH_SEP_STRING = "#";
	
	public int mDefaultSidebar = 2;
	public String mNetConfString = null;
	/**
	 * Records where mNetConfString came from: each parser stores its strFrom argument here, and
	 * getPluginConfigFromLocal passes 2.
	 */
	public int mNetConfStrFrom = 1;
	public String mHmyFileName = null;
	/**
	 * The initializer 3 survives only in an instance that was never parsed, because both parsers
	 * assign 0 when the authentication key is missing.
	 */
	public int mSmzConf = 3;
	public int mPaySmzConfig = 0;
	/**
	 * Only From620 changes this, and only when register_guest_pay_login is present; otherwise it
	 * stays true.
	 */
	public boolean mGuestPayForceLogin = true;
	
	public boolean mRegisterISPSimUp = false;
	
	public boolean mForceBindPhone = false;
	public String mISPAutoLoginArg = null;
	public String mIspaulnCtAppkey = null;
	public String mIspaulnCtAppId = null;
	public String mIspaulnCmAppkey = null;
	public String mIspaulnCmAppId = null;
	/**下载插件列表**/
	public ArrayList<DownLoadPluginItem> mDownPluginList = new ArrayList<DownLoadPluginItem>();
	
	/**悬浮窗图标*/
	public MainPluginTabItem mEnterImage = new MainPluginTabItem();
	
	public ArrayList<MainPluginTabItem> mTabItemList = new ArrayList<MainPluginTabItem>();
	public ArrayList<MainPluginTabItem> mMoreTabItemList = new ArrayList<MainPluginTabItem>();
	
	/**H5链接白名单**/
	public ArrayList<String> mNetHttpList = new ArrayList<String>();
	
	/**获取设备手机号条件**/
	public boolean mCanGetPhoneNum = true;
	
	/**是否显示悬浮窗**/
	public boolean mCanShowFloatWnd = true;
	
	/**推送异常机型列表**/
	public ArrayList<String> mPushUnusualModelList = new ArrayList<String>();
	
	/**
	 * Bit masks tested against the ab_test / abTest value: bit 1 selects login in plugin and bit 2
	 * selects pay in plugin.
	 */
	private static final int DO_PAY_IN_PLUGIN = 2;
	private static final int DO_LOGIN_IN_PLUGIN = 1;
	
	/**判断充值逻辑是否交给插件处理  0：不使用 1:使用*/
	public int mDoPayInPlugin = 1;
	/**判断正式登录逻辑是否交给插件处理  0：不使用 1:使用*/
	public int mDoLoginInPlugin = 1;
	/**实名认证流程是否放到插件 0：不使用 1:使用*/
	public int mDoRealNameInPlugin = 1;
	
	public boolean mPersonal_hide_float = true;
	public boolean mPersonal_switch_account = true;
	
	public boolean mPersonal_security_center = true;
	public String mPersonal_security_center_link = "";

	public int mActivity_occasion = 0;
	
	public int mLoginLogTimeout = LOGIN_PAY_TIMEOUT;
	public int mPayLogTimeout = LOGIN_PAY_TIMEOUT;

	/**是否启用隐私政策*/
	public boolean isPrivacyPolicy = false;
	/**隐私政策版本号*/
	public String privacy_policy_version = null;
	
	/**SOCKET IP列表*/
	public ArrayList<String> mSocketIpArray = new ArrayList<String>();
	
	/**
	 * Sidebar tab ids that open a web page; the parsers drop a tab with one of these ids when its
	 * url is empty.
	 */
	public static final int SUB_LOCKER_VIEW_ID_WEBVIEW_1 = 8;
	public static final int SUB_LOCKER_VIEW_ID_WEBVIEW_2 = 9;
	public static final int SUB_LOCKER_VIEW_ID_WEBVIEW_3 = 10;
	/**
	 * The parsers discard any sidebar tab whose id is greater than this; zero and negative ids are
	 * not filtered.
	 */
	public static final int SUB_LOCKER_MAX_VIEW_ID = 23;
	
	/**
	 * 下载插件元素
	 */
	public static class DownLoadPluginItem {
		/**模块ID**/
		public int pluginId = 0;
		/**模块版本**/
		public int pluginVersion = 0;
		/**插件下载URL**/
		public String downloadUrl = "";
		/**插件MD5**/
		public String md5 = "";
		/**是否升级*/
		public boolean isUpgrade = false;
		/** 插件是否关闭*/
		public boolean isClose = false;
		/**是否在初始化时预加载*/
		public boolean isPreLoad = false;
		/** 当前下载升级的状态码*/
		public int upgradeStatus = 0;
		/** 是否进行插件安全校验 */
		public int signCheck = 0;
		/** 是否强制更新*/
		public boolean isForceUpdate = false;
		/** 强制更新重试次数*/
		public int forceDownCtns = 0;
	}
	
	/**侧边栏标签项*/
	public static class MainPluginTabItem {
		public int tabId  = 0;
		public String tabName = null;
		public String imageUrl = "";
		public String imageUrlSel = "";
		public Drawable netImage = null;
		public Drawable netSelImage = null;
		public int defaultImage = 0;
		public int defaultSelImage = 0;
		public int bigDefaultImage = 0;
		public int bigDefaultSelImage = 0;
		/**
		 * From620 maps the boolean red_point to 1 or 0, while End610 copies the integer redPoint
		 * as is, so only End610 can store values above 1.
		 */
		public int redPointCtns = 0;
		
		public String openUrl = null;
		public boolean urlFullScreen = false;
		public String roomId = null;
		
		@Override
		public String toString() {
			return "MainPluginTabItem [tabId=" + tabId + ", tabName=" + tabName
					+ ", imageUrl=" + imageUrl + ", imageUrlSel=" + imageUrlSel
					+ ", netImage=" + netImage + ", netSelImage=" + netSelImage
					+ ", defaultImage=" + defaultImage + ", defaultSelImage="
					+ defaultSelImage + ", bigDefaultImage=" + bigDefaultImage
					+ ", bigDefaultSelImage=" + bigDefaultSelImage
					+ ", redPointCtns=" + redPointCtns + ", openUrl="
					+ openUrl + ", urlFullScreen=" + urlFullScreen
					+ ", roomId=" + roomId + "]";
		}
	}
	
	/**
	 * Returns the live whitelist list, not a copy, so a caller that modifies it changes this
	 * config.
	 */
	public ArrayList<String> getHookWhilteList(){
		return mNetHttpList;
	}
	
	
	/**
	 * 获取本地存储的上次初始化插件数据
	 * @param context
	 * @return
	 */
	public static PluggingConfig getPluginConfigFromLocal(Context context){
		// Reads the raw JSON string saved from the last initialization. This method never returns
		// null, because both failure paths below return a default instance.
		String netDataStr = PluggingUtils.getPluginNetDataToLocal(context);
		if(TextUtils.isEmpty(netDataStr)) {
			SdkLogger.logDebug("ApkPluggingManager", "本地没有存储上次初始化插件网络数据");
			StatReporter.reportEvent(context, EventNames.LOCAL_CONF_UNAVAILABLE, null);
			return new PluggingConfig();	
		}
		
		// Stored data is always parsed with the snake_case parser and tagged with source 2.
		PluggingConfig localPlugging = PluggingConfig.getPluginConfigFromString_From620(netDataStr, 2);
		if(localPlugging == null) {
			SdkLogger.logDebug("ApkPluggingManager", "本地存储的上次初始化插件网络数据是错误的");
			StatReporter.reportEvent(context, EventNames.LOCAL_CONF_UNAVAILABLE, null);
			return new PluggingConfig();	
		}
		
		//本地配置中的插件不标记为升级
		if(localPlugging.mDownPluginList != null && localPlugging.mDownPluginList.size() > 0){
			// Every cached plugin gets isUpgrade set to false, so an upgrade flag saved with the
			// old response does not carry over into this load.
			for(int i = 0; i < localPlugging.mDownPluginList.size(); i ++){
				DownLoadPluginItem downItem = localPlugging.mDownPluginList.get(i);
				if(downItem != null){
					downItem.isUpgrade = false;
				}
			}
		}
		
		// The loaded event carries the whole raw config string under conf_str.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("conf_str", localPlugging.mNetConfString);
		StatReporter.reportEvent(context, EventNames.LOCAL_CONF_LOADED, map);
		
		SdkLogger.logDebug("ApkPluggingManager", "从本地存储的上次初始化插件网络数据中解析出了插件配置");
		return localPlugging;
	}
	
	/**
	 * 从网络获取的数据解析中配置
	 * @param netDataStr
	 * @param strFrom
	 * @return
	 */
	public static PluggingConfig getPluginConfigFromString_From620(String netDataStr, int strFrom) {
		// Null or empty input yields null rather than a default config, which is how
		// getPluginConfigFromLocal detects a bad cache.
		if (netDataStr == null || netDataStr.length() <= 0) {
			return null;
		}
		PluggingConfig pluginConf = null;
		try {
			pluginConf = new PluggingConfig();
			// A malformed string throws here and lands in the catch block, so callers get null
			// rather than a partly filled config.
			JSONObject pluginConfObj = new JSONObject(netDataStr);			
			//下载插件
			JSONArray pluginsData = pluginConfObj.optJSONArray("plugin");	
			if(pluginsData != null && pluginsData.length() > 0) {
				for (int i = 0; i < pluginsData.length(); ++i) {
					JSONObject content = pluginsData.optJSONObject(i);
					if (content == null) {
						continue;
					}
					DownLoadPluginItem item = new DownLoadPluginItem();
					item.md5 = content.optString("plugin_md5");
					item.pluginId = content.optInt("module_id", 0);
					item.downloadUrl = content.optString("plugin_url");
					item.pluginVersion = content.optInt("version", 0);	
					item.isUpgrade = content.optBoolean("is_upgrade", false);
					// The status is inverted into isClose, and a missing plugin_status counts as
					// false, so a plugin entry without that key is marked closed.
					item.isClose = !content.optBoolean("plugin_status", false);
					item.signCheck = content.optInt("sign_check", 0);
					// Defaults to true here, whereas End610 treats a missing isPreLoad as false.
					item.isPreLoad = content.optBoolean("is_preLoad", true);
					item.isForceUpdate = content.optBoolean("force_upgrade", false);
					item.forceDownCtns = content.optInt("force_upgrade_try_times", 0);
					pluginConf.mDownPluginList.add(item);
				}
			}
			
			JSONArray tabsData = pluginConfObj.optJSONArray("side_bar");	
			boolean moreTabExist = false;
			if(tabsData != null && tabsData.length() > 0) {
				// The lists are replaced only when side_bar has entries; otherwise the empty
				// initializer lists remain.
				pluginConf.mTabItemList = new ArrayList<MainPluginTabItem>();
				pluginConf.mMoreTabItemList = new ArrayList<MainPluginTabItem>();

				for (int i = 0; i < tabsData.length(); ++i) {
					JSONObject content = tabsData.optJSONObject(i);
					if (content == null) {
						continue;
					}
					MainPluginTabItem item = new MainPluginTabItem();
					item.tabId = content.optInt("type", 0);
					item.imageUrl = content.optString("normal_image");
					item.imageUrlSel = content.optString("select_image");
					item.tabName = content.optString("name");
					item.openUrl = content.optString("url");
					item.redPointCtns = content.optBoolean("red_point", false) ? 1: 0;
					item.urlFullScreen = content.optBoolean("is_full_screen", false);
					item.roomId = content.optString("roomId");
					
					/*多余id 过滤*/
					if(item.tabId > SUB_LOCKER_MAX_VIEW_ID){
						continue;
					}
					/*webview 类型没有链接则过滤*/
					if((item.tabId == SUB_LOCKER_VIEW_ID_WEBVIEW_1 
						|| item.tabId == SUB_LOCKER_VIEW_ID_WEBVIEW_2
						|| item.tabId == SUB_LOCKER_VIEW_ID_WEBVIEW_3) 
							&& (item.openUrl == null 
								|| item.openUrl.length() <= 0)){
						continue;
					}
					
					// A tab whose name equals this literal always goes to the main list, even past
					// the five-tab cap, and every accepted tab after it goes to the more list.
					if(!TextUtils.isEmpty(item.tabName) && item.tabName.equals("更多")){
						pluginConf.mTabItemList.add(item);
						moreTabExist = true;
						continue;
					}
					
					if(moreTabExist){
						pluginConf.mMoreTabItemList.add(item);
					}
					else{
						// Before the marker tab appears, the first five accepted tabs fill the
						// main list and the rest overflow. For example, seven tabs A to G with no
						// marker put A to E in mTabItemList and F, G in mMoreTabItemList. With the
						// marker third, A, B and the marker are main and the other four are more.
						// Tabs dropped by the id filters do not count toward the five.
						if (pluginConf.mTabItemList.size() >= 5) {
							pluginConf.mMoreTabItemList.add(item);
						} else {
							pluginConf.mTabItemList.add(item);
						}
					}
				}
			}			
			
			//网络H5链接白名单
			JSONArray whiteListArray = pluginConfObj.optJSONArray("link_white_list");	
			if(whiteListArray != null && whiteListArray.length() > 0) {
				for (int i = 0; i < whiteListArray.length(); ++i) {
					// Empty entries are skipped, while duplicates are kept.
					String httpStr = whiteListArray.optString(i);
					if(httpStr != null && httpStr.length() > 0){
						pluginConf.mNetHttpList.add(httpStr);
					}					
				}
			}
			
			// Missing keys give 0 here, not the field initializers 3 and 0.
			pluginConf.mSmzConf = pluginConfObj.optInt("authentication_login", 0);
			pluginConf.mPaySmzConfig = pluginConfObj.optInt("authentication_pay", 0);
			if(pluginConfObj.has("register_guest_pay_login")){
				pluginConf.mGuestPayForceLogin = pluginConfObj.optBoolean("register_guest_pay_login", false);
			}
			// Only a present key overrides the initializer 1.
			if(pluginConfObj.has("realname_plugin_switch")){
				pluginConf.mDoRealNameInPlugin = pluginConfObj.optInt("realname_plugin_switch", 1);
			}
			
			SdkLogger.logDebug("main_query_antandition", "云控字段展示：pluginConf.mGuestPayForceLogin:"
														+ pluginConf.mGuestPayForceLogin 
														+ ",pluginConf.mDoRealNameInPlugin:" 
														+ pluginConf.mDoRealNameInPlugin);
			
			//运营商自动登录配置
			JSONObject spIspAutoLoginObj = JsonUtils.optJSONObject(pluginConfObj, "isp_autologin_arg");
			pluginConf.mIspaulnCtAppId = JsonUtils.optString(spIspAutoLoginObj, "ispauln_ct_appid");
			pluginConf.mIspaulnCtAppkey = JsonUtils.optString(spIspAutoLoginObj, "ispauln_ct_appkey");
			pluginConf.mIspaulnCmAppId = JsonUtils.optString(spIspAutoLoginObj, "ispauln_cm_appid");
			pluginConf.mIspaulnCmAppkey = JsonUtils.optString(spIspAutoLoginObj, "ispauln_cm_appkey");

			// A missing activity_occasion gives 1, unlike the field initializer 0.
			pluginConf.mActivity_occasion = pluginConfObj.optInt("activity_occasion", 1);
			pluginConf.mPersonal_hide_float = pluginConfObj.optBoolean("personal_hide_float", true);
			pluginConf.mPersonal_switch_account = pluginConfObj.optBoolean("personal_switch_account", true);
			
			pluginConf.mPersonal_security_center = pluginConfObj.optBoolean("personal_security_center", true);
			// The fallback link applies only when the key is absent.
			pluginConf.mPersonal_security_center_link = pluginConfObj.optString("personal_security_center_link", "http://account.example/profile/accountCheck?src=mpc_yxhezi_and_#appid#&show_index=0&hide_back=1");
			
			pluginConf.mEnterImage.imageUrl = pluginConfObj.optString("float_icon");
			pluginConf.mCanShowFloatWnd = pluginConfObj.optBoolean("float_switch", true);
			pluginConf.mDefaultSidebar = pluginConfObj.optInt("default_sidebar", 2);
			pluginConf.mHmyFileName = pluginConfObj.optString("haima_cloud");
			pluginConf.mLoginLogTimeout = pluginConfObj.optInt("loginL_log_time", LOGIN_PAY_TIMEOUT);
			pluginConf.mPayLogTimeout = pluginConfObj.optInt("pay_log_time", LOGIN_PAY_TIMEOUT);
			
			/*隐私政策*/
			pluginConf.isPrivacyPolicy = pluginConfObj.optBoolean("privacy_policy", false);
			// The explicit null fallback keeps a missing version as null rather than an empty
			// string.
			pluginConf.privacy_policy_version = pluginConfObj.optString("privacy_policy_version",null);

			//插件化开关
			if(pluginConfObj.has("ab_test")){
				// The switch fields change only when ab_test is present; without it both stay at
				// 1. For example, 3 sets login and pay to 1, 1 sets login 1 and pay 0, 2 sets
				// login 0 and pay 1, and 0 sets both to 0.
				int abValue = pluginConfObj.optInt("ab_test", 0x03);
				if(abValue == 0x00) {
					pluginConf.mDoLoginInPlugin = 0x00;
					pluginConf.mDoPayInPlugin = 0x00;
				}
				
				if((abValue & DO_LOGIN_IN_PLUGIN) == DO_LOGIN_IN_PLUGIN) {
					pluginConf.mDoLoginInPlugin = 0x01;
				}
				else{
					pluginConf.mDoLoginInPlugin = 0x00;
				}
				
				if((abValue & DO_PAY_IN_PLUGIN) == DO_PAY_IN_PLUGIN) {
					pluginConf.mDoPayInPlugin = 0x01;
				}
				else{
					pluginConf.mDoPayInPlugin = 0x00;
				}
			}
			SdkLogger.logDebug("pluginConf.mDoPayInPlugin", pluginConf.mDoPayInPlugin, "");
			SdkLogger.logDebug("pluginConf.mDoLoginInPlugin", pluginConf.mDoLoginInPlugin);
			
			// When the key exists, its array is used even if it is empty; only an absent key adds
			// the two built-in model names.
			if(pluginConfObj.has("push_phone_model")) {
				JSONArray pushPhoneModel = pluginConfObj.optJSONArray("push_phone_model");	
				if(pushPhoneModel != null && pushPhoneModel.length() > 0) {
					for (int i = 0; i < pushPhoneModel.length(); ++i) {
						String modelStr = pushPhoneModel.optString(i);
						if(modelStr != null && modelStr.length() > 0){
							pluginConf.mPushUnusualModelList.add(modelStr);
						}					
					}
				}	
			}
			else {
				pluginConf.mPushUnusualModelList.add("OPPO R9");
				pluginConf.mPushUnusualModelList.add("mha-al00");
			}			
		
			SdkLogger.logDebug("socket_ips", "INIT RESULT:"+pluginConfObj.toString());
			// Only From620 reads socket addresses; End610 leaves mSocketIpArray empty.
			if(pluginConfObj.has("socket_ips")) {
				JSONArray socketIps = pluginConfObj.optJSONArray("socket_ips");	
				if(socketIps != null && socketIps.length() > 0) {
					for (int i = 0; i < socketIps.length(); ++i) {
						String sktIp = socketIps.optString(i);
						if(sktIp != null && sktIp.length() > 0){
							pluginConf.mSocketIpArray.add(sktIp);
						}					
					}
				}	
			}
			
			// These are set last, so only a fully parsed config carries the source tag and the raw
			// string that getPluginConfigFromLocal reports.
			pluginConf.mNetConfStrFrom = strFrom;
			pluginConf.mNetConfString = netDataStr;
		} 
		catch (Throwable e) {
			SdkLogger.logError("getPluginConfigFromString_From620", e.toString());
			e.printStackTrace();	
			ApkPluggingManager.setInitErrorInfo("JSON解析异常-1：【"+netDataStr+"】【"+e.toString()+"】");
			return null;
		}
		return pluginConf;
	}
	
	/**
	 * Parses the camelCase layout into the same result type as From620, but flags arrive as 0/1
	 * integers and several keys differ. It has no marker tab and does not read privacy, realname,
	 * guest pay, carrier, personal-center, activity or socket fields, so those keep their field
	 * initializers.
	 */
	public static PluggingConfig getPluginConfigFromString_End610(String netDataStr, int strFrom) {
		if (netDataStr == null || netDataStr.length() <= 0) {
			return null;
		}
		
		PluggingConfig pluginConf = null;
		try {
			pluginConf = new PluggingConfig();
			JSONObject pluginConfObj = new JSONObject(netDataStr);			
			//下载插件
			JSONArray pluginsData = pluginConfObj.optJSONArray("plugin");	
			if(pluginsData != null && pluginsData.length() > 0) {
				for (int i = 0; i < pluginsData.length(); ++i) {
					JSONObject content = pluginsData.optJSONObject(i);
					if (content == null) {
						continue;
					}
					DownLoadPluginItem item = new DownLoadPluginItem();
					item.md5 = content.optString("md5");
					item.pluginId = content.optInt("moduleId", 0);
					item.downloadUrl = content.optString("url");
					item.pluginVersion = content.optInt("version", 0);	
					// Only the integer 1 counts as true for these flags; any other value, or a
					// missing key, gives false.
					item.isUpgrade = content.optInt("isUpgrade", 0) == 1;
					item.isClose = content.optInt("isClose", 0) == 1;
					item.signCheck = content.optInt("signCheck", 0);
					item.isPreLoad = content.optInt("isPreLoad", 0) == 1;
					pluginConf.mDownPluginList.add(item);
				}
			}
			
			// The key here is sidebar, not side_bar.
			JSONArray tabsData = pluginConfObj.optJSONArray("sidebar");	
			if(tabsData != null && tabsData.length() > 0) {
				for (int i = 0; i < tabsData.length(); ++i) {
					JSONObject content = tabsData.optJSONObject(i);
					if (content == null) {
						continue;
					}
					MainPluginTabItem item = new MainPluginTabItem();
					item.tabId = content.optInt("type", 0);
					item.imageUrl = content.optString("normalImage");
					item.imageUrlSel = content.optString("selectedImage");
					item.tabName = content.optString("name");
					item.openUrl = content.optString("url");
					item.redPointCtns = content.optInt("redPoint", 0);
					item.urlFullScreen = content.optInt("isFullScreen", 0) == 1;
					item.roomId = content.optString("roomId");
					
					/*多余id 过滤*/
					if(item.tabId > SUB_LOCKER_MAX_VIEW_ID){
						continue;
					}
					/*webview 类型没有链接则过滤*/
					if((item.tabId == SUB_LOCKER_VIEW_ID_WEBVIEW_1 
						|| item.tabId == SUB_LOCKER_VIEW_ID_WEBVIEW_2
						|| item.tabId == SUB_LOCKER_VIEW_ID_WEBVIEW_3) 
							&& (item.openUrl == null 
								|| item.openUrl.length() <= 0)){
						continue;
					}
					
					// A plain cap: the first five accepted tabs are main and the rest go to the
					// more list, with no special tab name.
					if (pluginConf.mTabItemList.size() < 5) {
						pluginConf.mTabItemList.add(item);
					} else {
						pluginConf.mMoreTabItemList.add(item);
					}
				}
			}			
			
			//网络H5链接白名单
			JSONArray whiteListArray = pluginConfObj.optJSONArray("linkWhiteList");	
			if(whiteListArray != null && whiteListArray.length() > 0) {
				for (int i = 0; i < whiteListArray.length(); ++i) {
					String httpStr = whiteListArray.optString(i);
					if(httpStr != null && httpStr.length() > 0){
						pluginConf.mNetHttpList.add(httpStr);
					}					
				}
			}
			
			pluginConf.mSmzConf = pluginConfObj.optInt("authentication", 0);
			pluginConf.mPaySmzConfig = pluginConfObj.optInt("payAuthentication", 0);
			// Only this parser sets mCanGetPhoneNum. A missing isGetNumber turns it false, while
			// an unparsed instance keeps true.
			pluginConf.mCanGetPhoneNum = pluginConfObj.optInt("isGetNumber", 0) == 1;
			pluginConf.mEnterImage.imageUrl = pluginConfObj.optString("suspensionIcon");
			// A missing isDisplaySuspension defaults to 1, so the float window stays shown.
			pluginConf.mCanShowFloatWnd = pluginConfObj.optInt("isDisplaySuspension", 1) == 1;
			pluginConf.mDefaultSidebar = pluginConfObj.optInt("defaultSidebar", 2);
			pluginConf.mHmyFileName = pluginConfObj.optString("htmlGameFile");
			pluginConf.mLoginLogTimeout = pluginConfObj.optInt("loginLogTime", LOGIN_PAY_TIMEOUT);
			pluginConf.mPayLogTimeout = pluginConfObj.optInt("payLogTime", LOGIN_PAY_TIMEOUT);
			
			//插件化开关
			if(pluginConfObj.has("abTest")){
				// Uses the same bit decoding as From620, read from the abTest key.
				int abValue = pluginConfObj.optInt("abTest", 0x03);
				if(abValue == 0x00) {
					pluginConf.mDoLoginInPlugin = 0x00;
					pluginConf.mDoPayInPlugin = 0x00;
				}
				
				if((abValue & DO_LOGIN_IN_PLUGIN) == DO_LOGIN_IN_PLUGIN) {
					pluginConf.mDoLoginInPlugin = 0x01;
				}
				else{
					pluginConf.mDoLoginInPlugin = 0x00;
				}
				
				if((abValue & DO_PAY_IN_PLUGIN) == DO_PAY_IN_PLUGIN) {
					pluginConf.mDoPayInPlugin = 0x01;
				}
				else{
					pluginConf.mDoPayInPlugin = 0x00;
				}
			}
			
			SdkLogger.logDebug("pluginConf.mDoPayInPlugin", pluginConf.mDoPayInPlugin, "");
			SdkLogger.logDebug("pluginConf.mDoLoginInPlugin", pluginConf.mDoLoginInPlugin);
			
			if(pluginConfObj.has("pushPhoneModel")) {
				JSONArray pushPhoneModel = pluginConfObj.optJSONArray("pushPhoneModel");	
				if(pushPhoneModel != null && pushPhoneModel.length() > 0) {
					for (int i = 0; i < pushPhoneModel.length(); ++i) {
						String modelStr = pushPhoneModel.optString(i);
						if(modelStr != null && modelStr.length() > 0){
							pluginConf.mPushUnusualModelList.add(modelStr);
						}					
					}
				}	
			}
			else {
				pluginConf.mPushUnusualModelList.add("OPPO R9");
				pluginConf.mPushUnusualModelList.add("mha-al00");
			}			
		
			pluginConf.mNetConfStrFrom = strFrom;
			pluginConf.mNetConfString = netDataStr;
		} 
		catch (Throwable e) {
			SdkLogger.logError("getPluginConfigFromString_End610", e.toString());
			e.printStackTrace();
			// The "-2" marker in the error text tells this failure apart from the From620 parser's
			// "-1".
			ApkPluggingManager.setInitErrorInfo("JSON解析异常-2：【"+netDataStr+"】【"+e.toString()+"】");
			return null;
		}
		return pluginConf;
	}

}
