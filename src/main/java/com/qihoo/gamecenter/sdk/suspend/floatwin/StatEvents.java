/*
 * Holds the names of the statistic events recorded inside the floating window and sends them
 * through StatBroadcast. Every name is PREFIX plus a suffix, so CLICK_BBS, for example, is
 * "360FloatSdk_click_bbs". Callers pass one of these strings, a package name and a Context to
 * reportEvent, which hands all three on to StatBroadcast.sendStatEvent. The constants are
 * compile-time strings, so the class keeps no state and needs no call order.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwin;

import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.check.StatBroadcast;

/**
 * 悬浮框内的统计点
 */
public class StatEvents {

	// 所有事件名称前缀
	public static final String PREFIX = "360FloatSdk_";

	/**
	 * The six *_PREFIX names end in an underscore and are not complete events on their own. They
	 * form a full name only once a suffix is appended: SHOW_PREFIX + "gift" gives
	 * "360FloatSdk_show_gift", the same string as SHOW_GIFT.
	 */
	public static final String SHOW_PREFIX = PREFIX + "show_";
	public static final String CLICK_PREFIX = PREFIX + "click_";
	public static final String FULI_SHOW_PREFIX = PREFIX + "fuli_show_";
	public static final String FULI_CLICK_PREFIX = PREFIX + "fuli_click_";
	public static final String SHOWICON_PREFIX = PREFIX + "showicon_";
	public static final String SHOW_AFTER_CLICK_PREFIX = PREFIX + "show_after_click_";

	public static final String HONGBAO_CHECKED = PREFIX + "hongbao_checked";
	public static final String SKIN_CHECKED = PREFIX + "skin_checked";
	public static final String SKIN_CONFIGED = PREFIX + "skin_configed";
	public static final String HONGBAO_CLICKED = PREFIX + "hongbao_clicked";
	public static final String HONGBAO_SHOW_RESULT = PREFIX
			+ "hongbao_show_result";
	// 悬浮框设置页面关闭开关统计点
	public static final String SETTING_CLOSE_HONGBAO = PREFIX
			+ "setting_close_hongbao";
	public static final String SETTING_CLOSE_SPEEDUP = PREFIX
			+ "setting_close_speedup";
	public static final String SETTING_CLOSE_LOGIN = PREFIX
			+ "setting_close_login";

	public static final String HONGBAO_SHOWED = PREFIX + "hongbao_showed";
	public static final String GUIDE_DIALOG_SHOWED = PREFIX
			+ "guid_dialog_showed";
	public static final String GUIDE_DIALOG_CLICK_OPEN = PREFIX
			+ "guid_dialog_click_open";
	/**
	 * This name also ends in an underscore, so like the prefixes above it needs a suffix before it
	 * is a full event name.
	 */
	public static final String GUIDE_DIALOG_CLICK_CANCEL_PREFIX = PREFIX
			+ "guid_dialog_click_cancel_";
	public static final String GUIDE_DIALOG_STEP_CLICKED = PREFIX
			+ "guid_dialog_step_clicked";
	public static final String GUIDE_DIALOG_STEP_SHOW = PREFIX
			+ "guid_dialog_step_show";

	public static final String CLICK_BBS = PREFIX + "click_bbs";

	public static final String CLICK_GIFT = PREFIX + "click_gift";

	public static final String CLICK_FRIENDS = PREFIX + "click_friends";

	public static final String CLICK_SHARE = PREFIX + "click_share";

	public static final String CLICK_MSG = PREFIX + "click_msg";

	public static final String CLICK_SERVICE = PREFIX + "click_service";

	public static final String CLICK_PAYSALE = PREFIX + "click_paysale";

	public static final String CLICK_GOLD = PREFIX + "click_gold";

	public static final String CLICK_VIP = PREFIX + "click_vip";

	public static final String CLICK_ACTIVITIES = PREFIX + "click_activities";

	public static final String CLICK_OFFICIAL_WEBSITE = PREFIX
			+ "click_official_website";

	public static final String CLICK_STRATEGY = PREFIX + "click_strategy";

	public static final String CLICK_TAB_VIP = PREFIX + "click_tab_vip";

	/**
	 * The SHOW_* names mirror the CLICK_* names above, feature by feature, so a feature's display
	 * and its clicks are reported under matching keys.
	 */
	public static final String SHOW_BBS = PREFIX + "show_bbs";

	public static final String SHOW_GIFT = PREFIX + "show_gift";

	public static final String SHOW_FRIENDS = PREFIX + "show_friends";

	public static final String SHOW_SHARE = PREFIX + "show_share";

	public static final String SHOW_MSG = PREFIX + "show_msg";

	public static final String SHOW_SERVICE = PREFIX + "show_service";

	public static final String SHOW_PAYSALE = PREFIX + "show_paysale";

	public static final String SHOW_GOLD = PREFIX + "show_gold";

	public static final String SHOW_VIP = PREFIX + "show_vip";

	public static final String SHOW_ACTIVITIES = PREFIX + "show_activities";

	public static final String SHOW_OFFICIAL_WEBSITE = PREFIX
					+ "show_official_website";

	public static final String SHOW_STRATEGY = PREFIX + "show_strategy";

	// 悬浮框中点击更多的时候统计一下
	public static final String CLICK_MORE = PREFIX + "click_more";

	public static final String CLICK_VIEW = PREFIX + "click_view";

	public static final String CLICK_MYGIFTS_MORE = PREFIX
			+ "click_mygifts_more";

	/**
	 * The _NEW variants are separate strings, so they are counted apart from the plain
	 * mygifts_more events.
	 */
	public static final String CLICK_MYGIFTS_MORE_NEW = PREFIX
			+ "click_mygifts_more_new";

	public static final String SHOW_MYGIFTS_MORE = PREFIX
			+ "show_mygifts_more";

	public static final String SHOW_MYGIFTS_MORE_NEW = PREFIX
			+ "show_mygifts_more_new";

	public static final String CLICK_MYGIFTS_USENOTE = PREFIX
			+ "click_mygifts_usenote";

	// 进入登陆个人中心已登录状态
	public static final String LOGINED_PERSONAL = PREFIX + "logined_personal";

	// 进入登陆个人中心未登录状态
	public static final String UNLOGINED_PERSONAL = PREFIX + "unlogined_personal";

	public static final String PROFILE_LOGIN_CLICK = PREFIX
			+ "profile_login_click";

	// 福利界面登录入口
	public static final String FULI_LOGIN_CLICK = PREFIX + "fuli_login_click";

	// 个人中心界面登录成功
	public static final String PERSONAL_LOGIN_SUCCEED = PREFIX
			+ "personal_login_succeed";

	// 个人中心界面登录失败
	public static final String PERSONAL_LOGIN_FAILED = PREFIX
			+ "personal_login_failed";

	/**
	 * 调用统计点
	 */
	public static void reportEvent(final String event, final String pkgname, Context context) {
		// The argument order changes here: reportEvent takes (event, pkgname), but sendStatEvent
		// receives (pkgname, event). Callers of reportEvent must not swap the two themselves.
		StatBroadcast.sendStatEvent(pkgname, event, context);
	}

}
