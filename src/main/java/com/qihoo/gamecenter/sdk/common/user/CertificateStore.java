package com.qihoo.gamecenter.sdk.common.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * HTTPS certificates the server hands out (HttpsCerUpdateTask), kept in a private preferences
 * file with their version and the time of the last update. One update a day is enough.
 */
public class CertificateStore {
	private static final String PREFS_NAME = "sdk_https_certificates";
	private static final String KEY_VERSION = "version";
	private static final String KEY_UPDATE_TIME = "update_time";
	private static final String CERT_PREFIX = "cert_";
	private static final long UPDATE_INTERVAL_MS = 24L * 60 * 60 * 1000;

	private static final CertificateStore INSTANCE = new CertificateStore();

	public static CertificateStore getInstance() {
		return INSTANCE;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * "" before the first update.
	 */
	public String getVersion(Context context) {
		return prefs(context).getString(KEY_VERSION, "");
	}

	/**
	 * Stores the version the server answered and marks the update as done now.
	 */
	public void setVersion(Context context, String version) {
		prefs(context).edit().putString(KEY_VERSION, version)
				.putLong(KEY_UPDATE_TIME, System.currentTimeMillis()).apply();
	}

	public void saveCertificate(Context context, String name, String certificate) {
		prefs(context).edit().putString(CERT_PREFIX + name, certificate).apply();
	}

	public boolean isUpdateNeeded(Context context) {
		long last = prefs(context).getLong(KEY_UPDATE_TIME, 0L);
		return System.currentTimeMillis() - last >= UPDATE_INTERVAL_MS;
	}
}
