package com.qihoo.gamecenter.sdk.common;

public class SystemPropertyUtil {

	/**
	 * -1 is both the default for an absent key and the failure value, so callers cannot tell the
	 * two apart.
	 */
	public static int getSystemPropertyInt(final String key) {
		java.lang.reflect.Method get;
		try {
			get = Class.forName("android.os.SystemProperties").getMethod("getInt", String.class, int.class);

			int property = (Integer) get.invoke(null, key, -1);

			return property;

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 通过反射读取 SystemProperties 中的值，失败时返回 null
	 *
	 * @param key
	 * @return
	 */
	public static String getSystemProperty(String key) {

		String qdutdid = null;

		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			java.lang.reflect.Method m = systemProperties.getMethod("get", String.class);
			// get is a static method, so no instance is passed to invoke. A null
			// result only comes from a failed reflective call.
			qdutdid = (java.lang.String) m.invoke(null, key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return qdutdid;

	}

}
