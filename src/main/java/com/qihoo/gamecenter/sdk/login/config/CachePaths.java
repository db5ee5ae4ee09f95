/*
 * Builds cache directory paths from the SDK storage location, resolved once when the class loads,
 * with cover and avatar subdirectories beneath it.
 */
package com.qihoo.gamecenter.sdk.login.config;

import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;

public class CachePaths {
	public static final String CACHE_DIR = ".cache/";
	public static final String CACHE_DIR_ENCRYPTED = LoginModuleUtils
			.getSdkStoragePath(CACHE_DIR);

	public static final String COVER_DIR = CACHE_DIR_ENCRYPTED + "/cover/";
	
	public static final String AVATAR_DIR = CACHE_DIR_ENCRYPTED + "/avatars/";
}
