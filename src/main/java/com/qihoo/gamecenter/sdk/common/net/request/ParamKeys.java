/*
 * Holds shared constants for request parameters: numbered key prefixes, small int codes with
 * matching digit strings, two separators, and names for device and user fields. Each numbered key
 * is its number followed by a dash, the same text as SEPARATOR_DASH, so a key can be joined
 * straight to a value. There are no methods or state. Every member is a compile-time constant,
 * which javac inlines into callers, so changing a value needs those callers to be recompiled.
 */
package com.qihoo.gamecenter.sdk.common.net.request;

public class ParamKeys {

	/**
	 * Same text as KEY_126_ALT further down. Comparing the strings cannot tell the two apart, and
	 * a map keyed by both holds a single entry.
	 */
	public static final String KEY_126 = "126-";

	/**
	 * Each CODE_n equals its suffix. VALUE_1 to VALUE_5 below hold the same numbers as text, while
	 * VALUE_6 has no int counterpart here.
	 */
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;

	/**
	 * SEPARATOR_PIPE is a regex metacharacter. Passed unescaped to String.split, it splits between
	 * every character instead of at the pipes.
	 */
	public static final String SEPARATOR_PIPE = "|";
	public static final String SEPARATOR_DASH = "-";

	/**
	 * Single-digit strings, so Integer.parseInt(VALUE_3) gives CODE_3 and none of them can fail to
	 * parse or overflow.
	 */
	public static final String VALUE_1 = "1";
	public static final String VALUE_2 = "2";
	public static final String VALUE_3 = "3";
	public static final String VALUE_4 = "4";
	public static final String VALUE_5 = "5";
	public static final String VALUE_6 = "6";
    /**
     * 渠道
     */
    public static final String D_CHANNEL = "DChannel";
    /**
     * SDK版本
     */
    public static final String SDK_VERSION = "SdkVersion";
    /**
     * 屏幕尺寸
     */
    public static final String SCREEN_SIZE = "Screensize";
    /**
     * 手机型号
     */
    public static final String ANDROID_MODEL = "AndroidModel";
    /**
     * android系统版本
     */
    public static final String SYS_VERSION = "SysVersion";
    /**
     * 网络类型
     */
    public static final String NET_TYPE = "NetType";
    /**
     * 机器id
     */
    public static final String ANDROID_ID = "AndroidID";

    /**
     * 机器ID
     */
    public static final String MID = "mid";
    /**
     * 用户ID
     */
    public static final String UID = "uid";
    /**
     * 游戏的appkey
     */
    public static final String APP_KEY = "appkey";

    /**
     * Numbered prefixes are not declared in numeric order (09 to 14, then 43 and 44, then 15), so
     * find a key by name, not by position. Some numbers never appear: 54, 55, 85 to 88 and 96.
     */
    public static final String KEY_09 = "09-";
    public static final String KEY_10 = "10-";
    public static final String KEY_11 = "11-";
    public static final String KEY_12 = "12-";
    public static final String KEY_13 = "13-";
    public static final String KEY_14 = "14-";
    public static final String KEY_43 = "43-";
    public static final String KEY_44 = "44-";
    public static final String KEY_15 = "15-";
    public static final String KEY_16 = "16-";
    public static final String KEY_17 = "17-";
    public static final String KEY_45 = "45-";
    public static final String KEY_46 = "46-";
    public static final String KEY_18 = "18-";
    public static final String KEY_19 = "19-";
    public static final String KEY_20 = "20-";
    public static final String KEY_21 = "21-";
    public static final String KEY_22 = "22-";
    public static final String KEY_23 = "23-";
    public static final String KEY_24 = "24-";
    public static final String KEY_25 = "25-";
    public static final String KEY_26 = "26-";
    public static final String KEY_27 = "27-";
    public static final String KEY_28 = "28-";
    public static final String KEY_29 = "29-";
    public static final String KEY_30 = "30-";
    public static final String KEY_31 = "31-";
    public static final String KEY_32 = "32-";
    public static final String KEY_33 = "33-";
    public static final String KEY_34 = "34-";
    public static final String KEY_35 = "35-";
    public static final String KEY_36 = "36-";
    public static final String KEY_37 = "37-";
    public static final String KEY_38 = "38-";
    public static final String KEY_39 = "39-";
    public static final String KEY_40 = "40-";
    public static final String KEY_41 = "41-";
    public static final String KEY_42 = "42-";
    /**
     * KEY_80 to KEY_82 sit between KEY_42 and KEY_47 rather than in numeric place.
     */
    public static final String KEY_80 = "80-";
    public static final String KEY_81 = "81-";
    public static final String KEY_82 = "82-";
    public static final String KEY_47 = "47-";
    public static final String KEY_48 = "48-";
    public static final String KEY_49 = "49-";
    public static final String KEY_50 = "50-";
    public static final String KEY_51 = "51-";
    public static final String KEY_52 = "52-";
    public static final String KEY_53 = "53-";
    public static final String KEY_56 = "56-";
    public static final String KEY_57 = "57-";
    public static final String KEY_58 = "58-";
    public static final String KEY_59 = "59-";
    /**
     * From here on, 127 to 131 alternate with 60 to 64, and KEY_77 lies between KEY_64 and KEY_65.
     */
    public static final String KEY_127 = "127-";
    public static final String KEY_60 = "60-";
    public static final String KEY_128 = "128-";
    public static final String KEY_61 = "61-";
    public static final String KEY_129 = "129-";
    public static final String KEY_62 = "62-";
    public static final String KEY_130 = "130-";
    public static final String KEY_63 = "63-";
    public static final String KEY_131 = "131-";
    public static final String KEY_64 = "64-";
    public static final String KEY_77 = "77-";
    public static final String KEY_65 = "65-";
    public static final String KEY_66 = "66-";
    public static final String KEY_67 = "67-";
    public static final String KEY_68 = "68-";
    public static final String KEY_69 = "69-";
    public static final String KEY_70 = "70-";
    public static final String KEY_71 = "71-";
    public static final String KEY_72 = "72-";
    public static final String KEY_73 = "73-";
    public static final String KEY_74 = "74-";
    public static final String KEY_75 = "75-";
    public static final String KEY_76 = "76-";
    public static final String KEY_78 = "78-";
    public static final String KEY_79 = "79-";
    public static final String KEY_83 = "83-";
    public static final String KEY_84 = "84-";
    public static final String KEY_89 = "89-";
    public static final String KEY_97 = "97-";
    public static final String KEY_98 = "98-";
    public static final String KEY_99 = "99-";
    public static final String KEY_90 = "90-";
    public static final String KEY_91 = "91-";
    public static final String KEY_92 = "92-";
    public static final String KEY_93 = "93-";
    public static final String KEY_94 = "94-";
    public static final String KEY_95 = "95-";
    /**
     * KEY_136 to KEY_139 are declared ahead of the 100 block, not after KEY_135.
     */
    public static final String KEY_136 = "136-";
    public static final String KEY_137 = "137-";
    public static final String KEY_138 = "138-";
    public static final String KEY_139 = "139-";

    /**
     * This run covers 100 to 135 except 127 to 131, which are declared above among the 60s.
     */
    public static final String KEY_100 = "100-";
    public static final String KEY_101 = "101-";
    public static final String KEY_102 = "102-";
    public static final String KEY_103 = "103-";
    public static final String KEY_104 = "104-";
    public static final String KEY_105 = "105-";
    public static final String KEY_106 = "106-";
    public static final String KEY_107 = "107-";
    public static final String KEY_108 = "108-";
    public static final String KEY_109 = "109-";
    public static final String KEY_110 = "110-";
    public static final String KEY_111 = "111-";
    public static final String KEY_112 = "112-";
    public static final String KEY_113 = "113-";
    public static final String KEY_114 = "114-";
    public static final String KEY_115 = "115-";
    public static final String KEY_116 = "116-";
    public static final String KEY_117 = "117-";
    public static final String KEY_118 = "118-";
    public static final String KEY_119 = "119-";
    public static final String KEY_120 = "120-";
    public static final String KEY_121 = "121-";
    public static final String KEY_122 = "122-";
    public static final String KEY_123 = "123-";
    public static final String KEY_124 = "124-";
    public static final String KEY_125 = "125-";
    /**
     * Equal to KEY_126. Both are string literals and therefore interned, so the two fields refer
     * to the same String object.
     */
    public static final String KEY_126_ALT ="126-";
    public static final String KEY_132 = "132-";
    public static final String KEY_133 = "133-";
    public static final String KEY_134 = "134-";
    public static final String KEY_135 = "135-";
}
