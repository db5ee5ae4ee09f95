package com.qihoo.gamecenter.sdk.common.drawable;

/**
 * Ids of the bank icons in the SDK's picture pack, looked up by name ("bank_icon_" + bank code in
 * lower case) through reflection (pay.bankicon.BankIconHelper).
 */
public class GSR {
	public static final int bank_icon_icbc = 0x40000A00;
	public static final int bank_icon_abc = 0x40000A01;
	public static final int bank_icon_ccb = 0x40000A02;
	public static final int bank_icon_boc = 0x40000A03;
}
