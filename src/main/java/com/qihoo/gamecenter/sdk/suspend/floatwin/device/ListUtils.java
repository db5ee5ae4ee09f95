package com.qihoo.gamecenter.sdk.suspend.floatwin.device;

import java.util.List;

public class ListUtils {

	/** True for a null or an empty list. */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
