/*
 * Holds only public static final constants, with no methods or state: parameter key names,
 * dash-terminated numeric code prefixes, the numbers one to five as ints, the digits one to six as
 * strings, and dash and pipe separators. Every value is a compile-time constant, so Java copies it
 * into each class that reads it, and a changed value reaches those classes only after they are
 * recompiled. No constant here is built from another.
 */
package com.qihoo.gamecenter.sdk.login.params;

public class LoginParams {
	
	// KEY
	public static final String KEY_APPKEY = "appkey";
	/**
	 * Key names are exact, case-sensitive strings with mixed casing ("mid" beside "DChannel" and
	 * "Screensize"), so a map or JSON lookup must use these constants rather than retyped text.
	 */
	public static final String KEY_MID = "mid";
	public static final String KEY_UID = "uid";
	public static final String KEY_DCHANNEL = "DChannel";
	public static final String KEY_ANDROID_MODEL = "AndroidModel";  
	public static final String KEY_SCREEN_SIZE = "Screensize";
	public static final String KEY_NET_TYPE = "NetType"; 
	public static final String KEY_SYS_VERSION = "SysVersion";
	public static final String KEY_ANDROID_ID = "AndroidID";
	public static final String KEY_SDK_VERSION = "SdkVersion";
	
	/**
	 * Each CODE_ value is its number followed by a dash, so appending text gives a tagged string,
	 * e.g. CODE_13 + "x" is "13-x". Numbers below ten keep a leading zero, so "09-" is not what
	 * String.valueOf(9) + SEPARATOR_DASH builds ("9-").
	 */
	public static final String CODE_09 = "09-";
	public static final String CODE_10 = "10-";
	public static final String CODE_11 = "11-";
	public static final String CODE_12 = "12-";
	public static final String CODE_13 = "13-";
	public static final String CODE_14 = "14-";
	/**
	 * Declaration order does not follow numeric order (43 and 44 sit between 14 and 15); nothing
	 * in this class depends on order, so find a code by its name or value, never by its position.
	 */
	public static final String CODE_43 = "43-";
	public static final String CODE_44 = "44-";
	public static final String CODE_15 = "15-";
	public static final String CODE_16 = "16-";
	public static final String CODE_17 = "17-";
	public static final String CODE_45 = "45-";
	public static final String CODE_46 = "46-";
	
	/**
	 * INT_1 to INT_5 equal their names as plain ints, so comparing one with STR_1 to STR_6 needs a
	 * conversion, e.g. String.valueOf(INT_3) gives STR_3's "3".
	 */
	public static final int INT_1 = 1;		
	public static final int INT_2 = 2;		
	public static final int INT_3 = 3;		
	public static final int INT_4 = 4;		
	public static final int INT_5 = 5;		
	public static final String STR_1 = "1";		
	public static final String STR_2 = "2";		
	public static final String STR_3 = "3";		
	public static final String STR_4 = "4";
	public static final String STR_5 = "5";
	public static final String STR_6 = "6";
	/**
	 * SEPARATOR_DASH is the character that ends every CODE_ value, so splitting "45-abc" on it
	 * yields "45" and "abc"; SEPARATOR_PIPE is a regex metacharacter, so String.split needs it
	 * quoted, e.g. split("\\|") or Pattern.quote.
	 */
	public static final String SEPARATOR_DASH = "-";		
	public static final String SEPARATOR_PIPE = "|";

	public static final String CODE_18 = "18-";
	public static final String CODE_19 = "19-";
	public static final String CODE_20 = "20-";
	public static final String CODE_21 = "21-";
	public static final String CODE_22 = "22-";
	public static final String CODE_23 = "23-";
	
	public static final String CODE_24 = "24-";
	public static final String CODE_25 = "25-";
	public static final String CODE_26 = "26-";
	public static final String CODE_27 = "27-";
	
	public static final String CODE_28 = "28-";
	public static final String CODE_29 = "29-";
	public static final String CODE_30 = "30-";
	public static final String CODE_31 = "31-";
	public static final String CODE_32 = "32-";
	
	public static final String CODE_33 = "33-";
	public static final String CODE_34 = "34-";
	public static final String CODE_35 = "35-";
	
	public static final String CODE_36 = "36-";
	public static final String CODE_37 = "37-";
	public static final String CODE_38 = "38-";
	public static final String CODE_39 = "39-";
	public static final String CODE_40 = "40-";
	public static final String CODE_41 = "41-";
	public static final String CODE_42 = "42-";
	public static final String CODE_47 = "47-";
	public static final String CODE_48 = "48-";
	public static final String CODE_49 = "49-";
	public static final String CODE_50 = "50-";
	public static final String CODE_51 = "51-";
	public static final String CODE_52 = "52-";
	public static final String CODE_53 = "53-";
	public static final String CODE_56 = "56-";
	public static final String CODE_57 = "57-";
	public static final String CODE_58 = "58-";
	public static final String CODE_59 = "59-";
	public static final String CODE_60 = "60-";
	public static final String CODE_61 = "61-";
	public static final String CODE_62 = "62-";
	public static final String CODE_63 = "63-";
	public static final String CODE_64 = "64-";
	
	public static final String CODE_65 = "65-";
	public static final String CODE_66 = "66-";
	public static final String CODE_67 = "67-";
	
	public static final String CODE_68 = "68-";
	public static final String CODE_69 = "69-";
	public static final String CODE_70 = "70-";
	public static final String CODE_71 = "71-";
	public static final String CODE_72 = "72-";
	public static final String CODE_73 = "73-";
	public static final String CODE_74 = "74-";
	public static final String CODE_75 = "75-";
	public static final String CODE_76 = "76-";
	public static final String CODE_77 = "77-";
	
	public static final String CODE_78 = "78-";
	public static final String CODE_79 = "79-";
	
	public static final String CODE_80 = "80-";
	public static final String CODE_81 = "81-";
	public static final String CODE_82 = "82-";
	public static final String CODE_83 = "83-";
	public static final String CODE_84 = "84-";
	
	/**
	 * CODE_97 is declared ahead of CODE_89 and CODE_90; as above, placement carries no meaning.
	 */
	public static final String CODE_97 = "97-";
	
	public static final String CODE_89 = "89-";
	
	public static final String CODE_90 = "90-";
	
	public static final String CODE_91 = "91-";
	public static final String CODE_92 = "92-";
	public static final String CODE_93 = "93-";
	public static final String CODE_94 = "94-";
	public static final String CODE_95 = "95-";
	
	public static final String CODE_98 = "98-";
	public static final String CODE_99 = "99-";
	/**
	 * From 100 upward a code is four characters ("100-") instead of three ("99-"), so code that
	 * strips a prefix should look for the dash, not cut a fixed width.
	 */
	public static final String CODE_100 = "100-";
	
	public static final String CODE_101 = "101-";
	public static final String CODE_102 = "102-";
	public static final String CODE_103 = "103-";
	public static final String CODE_104 = "104-";
	public static final String CODE_105 = "105-";
	public static final String CODE_106 = "106-";
	public static final String CODE_107 = "107-";
	public static final String CODE_108 = "108-";
	public static final String CODE_109 = "109-";
	public static final String CODE_110 = "110-";
	public static final String CODE_111 = "111-";
	public static final String CODE_112 = "112-";
	public static final String CODE_113 = "113-";
	
	public static final String CODE_114 = "114-";
	public static final String CODE_115 = "115-";
	public static final String CODE_116 = "116-";
	
	public static final String CODE_117 = "117-";
	public static final String CODE_118 = "118-";
	public static final String CODE_119 = "119-";
	public static final String CODE_120 = "120-";
	public static final String CODE_121 = "121-";
	
	/**
	 * CODE_126_A and CODE_126_B hold the same text, "126-", so a string comparison cannot tell
	 * which of the two produced a value.
	 */
	public static final String CODE_126_A = "126-";
	public static final String CODE_122 = "122-";
	public static final String CODE_123 = "123-";
	
	public static final String CODE_124 = "124-";
	public static final String CODE_125 = "125-";
	
	public static final String CODE_126_B = "126-";
	public static final String CODE_127 = "127-";
	public static final String CODE_128 = "128-";
	public static final String CODE_129 = "129-";
	public static final String CODE_130 = "130-";
	public static final String CODE_131 = "131-";
	public static final String CODE_132 = "132-";
	public static final String CODE_133 = "133-";
	public static final String CODE_134 = "134-";
	public static final String CODE_135 = "135-";
	public static final String CODE_136 = "136-";
	public static final String CODE_137 = "137-";
	public static final String CODE_138 = "138-";
	public static final String CODE_139 = "139-";
}
