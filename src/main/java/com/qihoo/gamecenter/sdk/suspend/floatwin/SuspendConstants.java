/*
 * Groups the floating window's constants into nested holder classes. FloatCodes holds intent extra
 * keys, function and request codes, feature keys and state flags. Defaults holds an empty string,
 * and ExtraKeys holds the short keys for client and app identity values. One user-facing prompt is
 * also defined. All values are compile-time constants, which Java inlines into callers, so
 * changing one means recompiling every class that uses it.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwin;

/**
 * 所有悬浮框的常量定义
 */
public class SuspendConstants {

  public static class FloatCodes {

    public static final int REQUEST_CODE_BASE = 90000;

    public static final String PARAMS_KEY = "params";
    public static final String FUNCTION_CODE_KEY = "function_code";
    public static final String SCREEN_ORIENTATION_KEY = "screen_orientation";
    public static final String URL_KEY = "url";
    /**
     * This is an alias of FUNCTION_CODE_KEY, so either name reads the same "function_code" extra.
     */
    public static final String FUNCTION_CODE_EXTRA = FUNCTION_CODE_KEY;
    public static final int FUNC_CODE_1 = 0x801;
    public static final int FUNC_CODE_2 = 0x80B;
    /**
     * 0x801 + 8 is 0x809 (2057), which falls between FUNC_CODE_1 and FUNC_CODE_2 (0x80B).
     */
    public static final int FUNC_CODE_3 = 0x801 + 8;
    public static final int FUNC_CODE_4 = 0x80D;
    public static final int FUNC_CODE_5 = 0x80E;
    public static final int FUNC_CODE_6 = 0x814;
    public static final int FUNC_CODE_7 = 0x815;
    public static final int FUNC_CODE_8 = 0x821;

    /**
     * Sixteen consecutive request codes run from 0x100 through 0x10F (256 to 271), and each is
     * unique within this block.
     */
    public static final int REQUEST_CODE_1 = 0x100;
    public static final int REQUEST_CODE_2 = 0x101;
    public static final int REQUEST_CODE_3 = 0x102;
    public static final int REQUEST_CODE_4 = 0x103;
    public static final int REQUEST_CODE_5 = 0x104;
    public static final int REQUEST_CODE_6 = 0x105;
    public static final int REQUEST_CODE_7 = 0x106;
    public static final int REQUEST_CODE_8 = 0x107;
    public static final int REQUEST_CODE_9 = 0x108;
    public static final int REQUEST_CODE_10 = 0x109;
    public static final int REQUEST_CODE_11 = 0x10a;
    public static final int REQUEST_CODE_12 = 0x10b;
    public static final int REQUEST_CODE_13 = 0x10c;
    public static final int REQUEST_CODE_14 = 0x10d;
    public static final int REQUEST_CODE_15 = 0x10e;
    public static final int REQUEST_CODE_16 = 0x10f;

    public static final String FLOAT_GUIDES = "float_guides";
    public static final String ALARM_CLOCK = "alarm_clock";
    public static final String FLOAT_HOTGAME = "float_hotgame";
    public static final String FLOAT_SETTING = "float_setting";
    public static final String FLOAT_GIFT = "float_gift";
    public static final String FLOAT_SPEEDUP = "float_speedup";
    public static final String FLOAT_MINE = "float_mine";
    public static final String FLOAT_MSG = "float_msg";
    public static final String FLOAT_INVITE = "float_invite";
    public static final String FLOAT_LIST = "float_list";
    public static final String FLOAT_SHARE = "float_share";
    public static final String FLOAT_PERSONAL = "float_personal";
    public static final String FLOAT_QINJIA = "float_qinjia";
    public static final String FLOAT_LIVE = "float_live";
    public static final String FLOAT_ACTIVITY = "float_activity";
    public static final String FLOAT_WALLET = "float_wallet";
    public static final String FLOAT_BOARD = "float_board";
    public static final String FLOAT_MYGIFT_MORE = "float_mygift_more";

    public static final String WALLET = "wallet";
    public static final String GIFT = "gift";
    public static final String SERVICE = "service";
    public static final String ACTIVITY = "activity";
    public static final String GOLD = "gold";
    public static final String VMALL = "vmall";
    public static final String BBS = "bbs";
    public static final String WEBVIEW = "webview";
    public static final String FLOAT_BBS = "float_bbs";
    public static final String FRIEND = "friend";
    public static final String OFFICIAL_SITE = "officialsite";
    public static final String STRATEGY = "strategy";

    /**
     * FUNC_CODE_9, 10, 11 and 13 have the same values as FUNC_CODE_1, 2, 3 and 7 (0x801, 0x80B,
     * 0x809, 0x815), and FUNC_CODE_14 equals REQUEST_CODE_2 (0x101). Equal constants cannot both
     * be case labels in one switch, and a received value cannot tell them apart.
     */
    public static final int FUNC_CODE_9 = 0x801;
    public static final int FUNC_CODE_10 = 0x80B;
    public static final int FUNC_CODE_11 = 0x801 + 8;
    public static final int FUNC_CODE_12 = 0x20F;
    public static final int FUNC_CODE_13 = 0x815;
    public static final int FUNC_CODE_14 = 0x101;
    public static final int FUNC_CODE_15 = 0x819;
    public static final int FUNC_CODE_16 = 0x81A;
    public static final int FUNC_CODE_17 = 0x81B;
    
    /**
     * The class is named as a fully qualified string, so the activity is referenced without a
     * compile-time dependency on its class.
     */
    public static final String CONTAINER_ACTIVITY_CLASS = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";

    /**
     * Only two states are named: STATE_ON is 1 and STATE_NONE is -2.
     */
    public static final int STATE_ON = 1;
    public static final int STATE_NONE = -2;
  }

  public static class Defaults {

    public static final String EMPTY = "";
  }

  public static class ExtraKeys {

    /**
     * The field names differ from the stored key strings, so lookups must use these constants
     * rather than spelling out the field names.
     */
    public static final String clientId = "fQid";
    public static final String clientType = "fQt";
    public static final String loginPackageName = "loginPkgname";
    public static final String localVersion = "qlocalVersion";
    public static final String localPackageName = "qlocalPackname";
    public static final String appKey = "QHOPENSDK_APPKEY";
    public static final String appId = "QHOPENSDK_APPID";
  }

  /**
   * User-facing prompt saying that many gift packs and vouchers are waiting, and asking the user
   * to turn on floating window display in settings.
   */
  public static final String MESSAGE = "海量礼包代金券在等待，详情请在设置中打开：显示【悬浮窗】";
}
