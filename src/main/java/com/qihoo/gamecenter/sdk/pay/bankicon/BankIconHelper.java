/*
 * Turns a bank type code into a drawable by reading a public int field on GSR named after the code
 * and loading that resource id, falling back to DEFAULT_ICON_ID when the field or its drawable is
 * missing.
 */
package com.qihoo.gamecenter.sdk.pay.bankicon;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.qihoo.gamecenter.sdk.common.drawable.GSR;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 银行图标辅助类
 */
public class BankIconHelper {

	private static final int DEFAULT_ICON_ID = 1073741833;

	/**
	 * When bankType contains any non-letter character, null is returned and nothing is loaded; the
	 * pattern also accepts an empty string.
	 */
	public static Drawable getBankIcon(Context ctx, String bankType) {
		Drawable ret = null;
		Pattern p = Pattern.compile("[a-zA-Z]*");
		Matcher m = p.matcher(bankType);
		if (m.matches()) {
			ResourceLoader res = ResourceLoader.getInstance(ctx);
			if(res != null ) {
				ret = res.loadDrawable(getBankIconId(bankType));
				if (ret == null ) {
					ret = res.loadDrawable(DEFAULT_ICON_ID);
				}
			}
		}
		return ret;
	}

	/**
	 * For example " ICBC" is trimmed and lowercased into the field name bank_icon_icbc; any
	 * reflection failure, including a missing field, yields DEFAULT_ICON_ID.
	 */
	public static int getBankIconId(String bankType) {
		String field = "bank_icon_" +bankType.trim().toLowerCase();
		try {
			Field declaredField = GSR.class.getField(field);
			return declaredField.getInt(declaredField);
		} catch (Exception e) {
			return DEFAULT_ICON_ID;
		}

	}

}
