/*
 * Named code points for the fullwidth forms of ASCII punctuation, digits and capital letters A to
 * F. Each value is the ASCII code plus 0xFEE0, so '"' (0x22) maps to 0xff02. Callers can compare a
 * char against these constants, or use the contiguous runs for arithmetic.
 */
package com.qihoo.gamecenter.sdk.pay.support;

// Code points of the fullwidth forms of ASCII characters.
public final class FullWidthChars {

	public static final int QUOTATION_MARK  = 0xff02;
	public static final int NUMBER_SIGN     = 0xff03;
	public static final int DOLLAR_SIGN     = 0xff04;
	public static final int PERCENT_SIGN    = 0xff05;
	public static final int AMPERSAND       = 0xff06;
	public static final int APOSTROPHE      = 0xff07;
	public static final int LEFT_PARENTHESIS  = 0xff08;
	public static final int ASTERISK        = 0xff0a;
	public static final int PLUS_SIGN       = 0xff0b;
	public static final int DIGIT_NINE      = 0xff19;
	public static final int COMMA           = 0xff0c;
	public static final int HYPHEN_MINUS    = 0xff0d;
	public static final int FULL_STOP       = 0xff0e;
	public static final int SOLIDUS         = 0xff0f;
	/**
	 * The digits run contiguously from here, so fullwidth digit d is DIGIT_ZERO + d; for example
	 * 0xff10 + 5 = 0xff15, which is DIGIT_FIVE.
	 */
	public static final int DIGIT_ZERO      = 0xff10;
	public static final int DIGIT_ONE       = 0xff11;
	public static final int DIGIT_TWO       = 0xff12;
	public static final int DIGIT_THREE     = 0xff13;
	public static final int DIGIT_FOUR      = 0xff14;
	public static final int DIGIT_FIVE      = 0xff15;
	public static final int DIGIT_SIX       = 0xff16;
	public static final int DIGIT_SEVEN     = 0xff17;
	public static final int DIGIT_EIGHT     = 0xff18;
	public static final int FULLWIDTH_DIGIT_NINE = 0xff19;
	public static final int AT_SIGN         = 0xff20;
	/**
	 * The letters follow the same offset: 'A' is 0x41, and 0x41 + 0xFEE0 = 0xff21.
	 */
	public static final int CAPITAL_A       = 0xff21;
	public static final int CAPITAL_B       = 0xff22;
	public static final int CAPITAL_C       = 0xff23;
	public static final int CAPITAL_D       = 0xff24;
	public static final int CAPITAL_E       = 0xff25;
	public static final int CAPITAL_F       = 0xff26;
}
