/*
 * The contract for the SDK's HTTP calls: GETs and form POSTs that return a string, in variants
 * that take a des key, a cookie array or a single cookie string, plus file uploads and two special
 * GETs. HttpAgentImpl implements it, and callers get it through HttpAgentImpl.getInstance.
 */
package com.qihoo.gamecenter.sdk.common.config;

import java.util.HashMap;

public interface HttpAgent {

	public String get(String urlString);

	public String post(HashMap<String, String> params, String urlString);

	public String getWithDesKey(String urlString, String desKey);
	
	public String getWithDesKeyAndCookieArray(String urlString, String desKey, String[] lastCookieStrs);
	
	public String postWithDesKey(HashMap<String, String> params, String urlString, String desKey);

	public String getWithTrust(final String urlString, final boolean trustAllCer);
	
	/**
	 * mode takes one of HttpAgentImpl's MODE_ constants, which decide how a 302 redirect is turned
	 * into JSON.
	 */
	public String getLoginInfo(final String urlString, final int mode, final boolean trustAllCer);
		
	public String uploadFile(final String url, final String filePath, final String fileKey);

    public String uploadHeadShot(String url, String filePath);

    public String getWithCookieArray(String urlString, final String[] lastCookieStrings);
    
    public String postWithCookieArray(final HashMap<String, String> params, final String urlString, final String[] lastCookieStrings);
    
    public String postWithDesKeyAndCookie(HashMap<String, String> params, String urlString, String desKey, String lastCookieString);

    public String getWithCookieString(String urlString, String desKey, String lastCookieStr);
    
    public String postWithDesKeyAndCookieArray(HashMap<String, String> params, String urlString, String desKey, String[] lastCookieStrings);
    
}
