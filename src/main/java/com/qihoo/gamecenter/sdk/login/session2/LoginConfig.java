/*
 * Holds the login module's fixed strings, endpoints, feature flags and mutable text sizes. Each
 * endpoint and SANDBOX is chosen once, during class initialization, from QhSdkToggle's sandbox
 * flag, so changing that flag later does not switch them. The text sizes start as raw defaults and
 * are replaced with scaled values by the first initDimens call. Later calls do nothing, so the
 * first Activity passed in fixes the scale, and code that reads the sizes before then sees the
 * unscaled numbers.
 */
package com.qihoo.gamecenter.sdk.login.session2;

import android.app.Activity;

import com.qihoo.gamecenter.debug.QhSdkToggle;

/**
 * 本地设置
 */
public class LoginConfig {

	public static final String APP_PREFIX = "lanbevan";

	/**
	 * 编码方式
	 */
	public static final String ENCODING = "UTF-8";

	/**
	 * Each default here is also passed as a literal to initDimens, so scaling is applied once, to
	 * the base value.
	 */
	public static float TEXT_SIZE_24 = 24;
	public static float TEXT_SIZE_22 = 22;
	public static float TEXT_SIZE_20 = 20;
	public static float TEXT_SIZE_18 = 18;
	public static float TEXT_SIZE_17 = 17;
	public static float TEXT_SIZE_16_7 = 16.7F;
	public static float TEXT_SIZE_16 = 16;
	public static float TEXT_SIZE_13_3 = 13.3F;
	public static float TEXT_SIZE_12 = 12;
	public static float TEXT_SIZE_14 = 14;
	public static float TEXT_SIZE_15 = 15;
	public static float TEXT_SIZE_14_7 = 14.7F;
	public static float TEXT_SIZE_36 = 36;

	/**
	 * 开放接口URL
	 */
	public static final String OPEN_API_URL = "https://openapi.example";

	public static final String PROMO_PAGE_URL = "http://img.example/images/v2/wan/gamezone/day/2011/10/13/wcn/index.htm";

	/** 好友关系URL */
	public static final String RELATION_URL = QhSdkToggle.getInstance()
			.isSandBox() ? "http://relation.test.gamebox.example/11"
			: "http://relation.gamebox.example/11";

	/** 游戏盒子接口地址 */
	public static final String GAMEBOX_API_URL = QhSdkToggle.getInstance()
			.isSandBox() ? "http://api.test.gamebox.example/10"
			: "http://api.gamebox.example/10";

	/** 个人信息URL */
	public static final String USER_INFO_URL = QhSdkToggle.getInstance()
			.isSandBox() ? "http://relation.test.gamebox.example/9/user/me"
			: "http://relation.gamebox.example/9/user/me";

	/** mobilem域名 */
	public static final String BAOHE_URL = QhSdkToggle.getInstance()
			.isSandBox() ? "http://test1.baohe.mobilem.example"
			: "http://gc.mobilem.example";

	/**
	 * 是否为沙箱环境
	 */
	public static final boolean SANDBOX = QhSdkToggle.getInstance().isSandBox();

	public static boolean enabled = false;

	/**
	 * 社交和充值标记
	 */
	public static final boolean SOCIAL_ENABLED = "SOCIAL_PAY".toUpperCase()
			.contains("SOCIAL");
	/**
	 * Both flags test the fixed string "SOCIAL_PAY", which contains "SOCIAL" and "PAY", so both
	 * are true.
	 */
	public static final boolean PAY_ENABLED = "SOCIAL_PAY".toUpperCase()
			.contains("PAY");

	/**
	 * 我的礼包地址
	 */
	public static final String GIFT_URL = QhSdkToggle.getInstance()
			.isSandBox() ? "http://next.test.gamebox.example/6/tui/minegamegift?diyorder=1&from=dtchajian&pname="
			: "http://next.gamebox.example/6/tui/minegamegift?diyorder=1&from=dtchajian&pname=";

	/**
	 * Width breakpoints run in descending order, from 720 to 320.
	 */
	public static final int WIDTH_BREAKPOINT_720 = 720;
	public static final int WIDTH_BREAKPOINT_600 = 600;
	public static final int WIDTH_BREAKPOINT_480 = 480;
	public static final int WIDTH_BREAKPOINT_320 = 320;

	/**
	 * One-shot guard that makes initDimens effective only once per class load.
	 */
	private static boolean dimensInitialized = false;

	public static void initDimens(final Activity context) {

		if (!dimensInitialized) {
			// The guard is set before any scaling, so if scaleFontSize throws, later calls still
			// skip and the remaining sizes keep their defaults.
			dimensInitialized = true;
			TEXT_SIZE_24 = LoginModuleUtils.scaleFontSize(context, 24);
			TEXT_SIZE_22 = LoginModuleUtils.scaleFontSize(context, 22);
			TEXT_SIZE_20 = LoginModuleUtils.scaleFontSize(context, 20);
			TEXT_SIZE_18 = LoginModuleUtils.scaleFontSize(context, 18);
			TEXT_SIZE_17 = LoginModuleUtils.scaleFontSize(context, 17);
			TEXT_SIZE_16_7 = LoginModuleUtils.scaleFontSize(context, 16.7F);
			TEXT_SIZE_16 = LoginModuleUtils.scaleFontSize(context, 16);
			TEXT_SIZE_13_3 = LoginModuleUtils.scaleFontSize(context, 13.3F);
			TEXT_SIZE_12 = LoginModuleUtils.scaleFontSize(context, 12);
			TEXT_SIZE_14 = LoginModuleUtils.scaleFontSize(context, 14);
			TEXT_SIZE_15 = LoginModuleUtils.scaleFontSize(context, 15);
			TEXT_SIZE_14_7 = LoginModuleUtils.scaleFontSize(context, 14.7F);
			TEXT_SIZE_36 = LoginModuleUtils.scaleFontSize(context, 36);

		}
	}

}
