/*
 * Keeps the floating window's menu configuration in one shared instance and turns it into menu
 * entries for the UI. setFloatInfos stores the server configuration. initFloatConf records the
 * context and the MenuListCallback, then loadFloatConf and showFloatMenu build the menu from
 * server entries when the stored configuration has gates, or from a built-in local list otherwise.
 * showFloatMenu passes the entries to FloatWindowManager and to the callback, reporting a show
 * event for each. Icon downloads run on a lazily created two-thread executor until
 * shutdownExecutor is called.
 */
package com.qihoo.gamecenter.sdk.suspend.floatinfo;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.suspend.check.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.check.LaunchInfo;
import com.qihoo.gamecenter.sdk.suspend.model.entity.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.floatinfo.FloatInfoRequest.FloatInfos;
import com.qihoo.gamecenter.sdk.suspend.floatinfo.FloatInfoRequest.FloatItem;
import com.qihoo.gamecenter.sdk.suspend.floatwin.StatEvents;
import com.qihoo.gamecenter.sdk.suspend.floatwin.FloatLog;
import com.qihoo.gamecenter.sdk.suspend.floatwin.result.image.DownloadCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwin.result.image.DownloadImageTask;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuCallback.MenuData;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuListCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浮窗配置类：读取浮窗配置、下载浮窗图标。
 */
public class FloatInitConf {

	/**
	 * Created on the first downloadImage call; once shut down it is never recreated, so later
	 * downloads are dropped.
	 */
	private ScheduledExecutorService executor;
	public static String cachedPackName;
	/**
	 * Set only by initFloatConf; until then it is null, which also removes the third local entry
	 * and passes null to the stat reports.
	 */
	private Context context;
	private MenuListCallback floatIconCallback;
	public static int defaultShowMode = 1;

	private static FloatInitConf instance;
	public static final String TAG = "FloatInitConf";
	/**
	 * Null until setFloatInfos is called; while null, the window is shown and the local menu is
	 * used.
	 */
	private FloatInfos floatInfos = null; // 功能配置信息

	private FloatInitConf() {

	}

	/**
	 * Creates the instance lazily on the first call and returns the same one afterwards.
	 */
	public static FloatInitConf getInstance() {
		if (instance == null) {
			instance = new FloatInitConf();
		}
		return instance;
	}

	public static void release() {
	}

	/**
	 * Builds the fallback menu used when the server sent no gates: speedup and personal always,
	 * plus a board entry only after initFloatConf has set the context. Each entry gets the given
	 * package name, and the first two carry extra JSON whose function code matches
	 * FloatItem.getFunctionCode for the same key.
	 */
	public List<FloatMenuItem> getLocalConfigEntities(final String packname) {
		FloatLog.log(TAG, "getLocalConfigEntity");

		List<FloatMenuItem> configEntities = new ArrayList<FloatMenuItem>();

		FloatMenuItem configEntity1 = new FloatMenuItem();
		configEntity1.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		configEntity1.setKey("float_speedup");
		try {
			JSONObject obj = new JSONObject();
			obj.put("sms", "");
			obj.put("app_name", "");
			obj.put("url", "");
			obj.put("function_code", 2068);
			configEntity1.setExtraJson(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		configEntity1.setTitle("加速");
		configEntity1.setCount(264);
		configEntity1.setSubTitle("加速");
		configEntity1.setPkgName(packname);
		configEntity1.setPackName(packname);
		configEntity1.setFloatId(67109239);
		configEntities.add(configEntity1);

		FloatMenuItem configEntity2 = new FloatMenuItem();
		configEntity2.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		configEntity2.setKey("float_personal");
		try {
			JSONObject obj = new JSONObject();
			obj.put("sms", "");
			obj.put("app_name", "");
			obj.put("url", "");
			obj.put("function_code", 2081);
			configEntity2.setExtraJson(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		configEntity2.setTitle("福利");
		configEntity2.setCount(269);
		configEntity2.setSubTitle("福利");
		configEntity2.setPkgName(packname);
		configEntity2.setPackName(packname);
		configEntity2.setFloatId(67109234);
		configEntities.add(configEntity2);

		if (context != null) {
			FloatMenuItem configEntity3 = new FloatMenuItem();
			configEntity3.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
			configEntity3.setKey("float_board");
			configEntity3.setTitle("活动");
			configEntity3.setCount(261);
			configEntity3.setSubTitle("活动");
			configEntity3.setPkgName(packname);
			configEntity3.setPackName(packname);
			configEntity3.setFloatId(67109230);
			configEntities.add(configEntity3);
		}

		return configEntities;
	}

	/**
	 * 是否登录已准备好：用户信息完整
	 */
	boolean isLoginReady() {
		String cookie = CookieUtils.getCookie();
		String userName = CookieUtils.getUserName();
		String nickName = CookieUtils.getNickname();
		// True only when the cookie, user name and nickname are all non-empty.
		boolean ret = !TextUtils.isEmpty(cookie) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(nickName);

		return ret;
	}

	/**
	 * Defaults to showing when no configuration is stored; with one, only a positive showFloat
	 * shows the window, so the -1 parse default hides it.
	 */
	public boolean shouldShowFloat() {
		boolean ret = true;
		if (floatInfos != null)
			ret = (floatInfos.showFloat > 0);
		return ret;
	}

	public boolean isServerConfigEmpty() {
		// True for no stored configuration or an empty gate list; getFloatMenuItems uses this to
		// choose the local list.
		if (floatInfos == null || floatInfos.gates == null || floatInfos.gates.size() <= 0) {
			return true;
		} else {
			return false;
		}
	}

	public void shutdownExecutor() {
		if (executor != null && !executor.isShutdown()) {
			executor.shutdown();
		}
	}

	/**
	 * 预加载图片
	 */
	public void preloadImages(final ArrayList<String> iconUrl) {
		// Null or empty URLs are skipped; the others are queued using the context stored by
		// initFloatConf.
		final int cnt = iconUrl.size();
		for (int i = 0; i < cnt; i++) {
			if (!TextUtils.isEmpty(iconUrl.get(i))) {
				downloadImage(iconUrl.get(i), context);
			}
		}
	}

	/**
	 * Converts up to five valid gates into menu entries in server order, skipping null items and
	 * empty keys; returns null when no configuration is stored. Each entry's extra JSON holds the
	 * function code and the target URL.
	 */
	public List<FloatMenuItem> getServerConfigEntities(final String packname) {
		List<FloatItem> gates;
		if ( null != floatInfos) {
			FloatLog.log(TAG, "getServerConfigEntity");

			List<FloatMenuItem> configEntities = new ArrayList<FloatMenuItem>();
			gates = floatInfos.gates;
			if (gates == null) {
				return null;
			}

			for (FloatItem floatItem : gates) {

				if (floatItem == null || !floatItem.isValid())
					continue;

				FloatMenuItem configEntity = new FloatMenuItem();
				configEntity.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
				configEntity.setKey(floatItem.key);
				configEntity.setTarget(floatItem.target); // 不是显示的图标URL，仅用于展开WEB网页

				configEntity.setSubTitle(floatItem.typeCn);
				configEntity.setPkgName(packname);
				configEntity.setPackName(packname);
				configEntity.setFloatId(floatItem.getFloatId());
				configEntity.setIconUrl(floatItem.iconUrl);
				try {
					JSONObject obj = new JSONObject();
					obj.put("function_code",floatItem.getFunctionCode());
					obj.put("url", floatItem.target);
					configEntity.setExtraJson(obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				configEntities.add(configEntity);

				// 最多5个气泡
				if (configEntities.size() >= 5)
					break;
			}
			return configEntities;
		} else {
			return null;
		}
	}

	/**
	 * 获取浮窗菜单项，服务器配置为空时走默认配置项
	 */
	public List<FloatMenuItem> getFloatMenuItems(final String packname) {
		if (isServerConfigEmpty()) {
			return getLocalConfigEntities(packname);
		} else {
			return getServerConfigEntities(packname);
		}
	}

	/**
	 * 入口：加载配置
	 */
	public void initFloatConf(final Context context, final LaunchInfo pbean, final MenuListCallback callback) {
		// Returns without storing anything if any argument is missing or the package name is
		// empty, so showFloatMenu will later find no callback.
		if (context == null || pbean == null || TextUtils.isEmpty(pbean.getPkgName())
				|| callback == null) {
			return;
		}
		floatIconCallback = callback;
		this.context = context;
		loadFloatConf(context, pbean);
	}

	/**
	 * 读取浮窗信息：主要是显示哪些气泡
	 */
	public void loadFloatConf(final Context context, final LaunchInfo pbean) {

		if (pbean != null) {
			FloatLog.log(TAG, "[loadFloatConf] pbean.getPkgname() = " + pbean.getPkgName());
		}

		// The result code is fixed at 1 here, so only the other conditions inside showFloatMenu
		// can stop the menu.
		if (shouldShowFloat()) {
			FloatLog.log(TAG, "[loadFloatConf] isShow:true");
			showFloatMenu(1, pbean, context);
		} else {
			FloatLog.log(TAG, "[loadFloatConf] isShow:false");
		}
	}

	/**
	 * 显示浮窗菜单
	 * 
	 * @param resultCode
	 *            处理结果，1 表示成功
	 * @param pbean
	 *            启动信息
	 * @param context
	 *            上下文
	 */
	public void showFloatMenu(final int resultCode, final LaunchInfo pbean, final Context context) {
		// Needs the callback from initFloatConf, result code 1 and a package name; after that, the
		// window manager must also report the float as showing.
		if (null == floatIconCallback || 1 != resultCode
				|| pbean == null || TextUtils.isEmpty(pbean.getPkgName())) {
			FloatLog.log(TAG, "Server result code:" + resultCode);
			return;
		}
		if (!FloatWindowManager.getInstance().isFloatShowing()) {
			FloatLog.log(TAG, "in localMenuItem need show ui is false!");
			return;
		}
		List<MenuData> menuDatas = new ArrayList<MenuCallback.MenuData>();
		List<FloatMenuItem> menuItems = getFloatMenuItems(pbean.getPkgName());
		// Entries keyed float_setting are left out of the callback data but stay in the list given
		// to setSettingList.
		tags: for (int i = 0; i < menuItems.size(); i++) {
			FloatMenuItem item = menuItems.get(i);

			item.setPkgName(pbean.getPkgName());
			if ("float_setting".equals(item.getKey())) {
				continue tags;
			}

			MenuData menuData = new MenuData();
			menuData.iconType = item.getIconType();
			// The title slot carries the icon URL, not a caption; the caption goes into subTitle.
			menuData.title = item.getIconUrl();
			menuData.count = item.getCount();
			menuData.extra = item;
			menuData.subTitle = item.getSubTitle();
			FloatLog.log(TAG, "menuItem.key:" + menuData.iconType + "------------menuItem.text="
					+ menuData.subTitle);
			menuData.position = item.getPosition();
			menuDatas.add(menuData);
			// One stat event per shown entry, named after its key.
			StatEvents.reportEvent("360FloatSdk_show_" + item.getKey(), item.getPkgName(),this.context);
		}
		FloatWindowManager.getInstance().setSettingList(menuItems);
		if (floatIconCallback != null) {
			floatIconCallback.onMenuListReady(menuDatas, pbean, floatInfos);
		}
	}

	/**
	 * Reports success only for result code 0 with a non-empty local path.
	 */
	DownloadCallback imageCallback = new DownloadCallback() {
		@Override
		public boolean onResult(final String localPath, final String url, final int resultCode) {

			if (resultCode == 0 && !TextUtils.isEmpty(localPath)) {
				return true;
			} else {
				return false;
			}
		}
	};

	// 下载图片
	public void downloadImage(String imgUrl, final Context context) {
		// The pool runs at most two downloads at once and is created on first use.
		if (executor == null) {
			executor = Executors.newScheduledThreadPool(2);
		}
		if (!executor.isShutdown()) {
			executor.submit(new DownloadImageTask(context, imgUrl, imageCallback));
		}
	}

	/**
	 * Stores the parsed server configuration; it only affects show decisions and menus built after
	 * this call.
	 */
	public void setFloatInfos(FloatInfos infos) {
		this.floatInfos = infos;
	}

}
