/*
 * Abstract request base: subclasses must handle a ServerResponse, and may override the GET and
 * POST parameter hooks, which return the map unchanged by default.
 */
package com.qihoo.gamecenter.sdk.common.net.request;

import java.util.Map;

public abstract class BaseRequest {
	public abstract void onResponse(ServerResponse response);
	public Map<String,String> preparePostParams(Map<String,String> postParasMap){
		return postParasMap;
	}
	public Map<String,String> prepareGetParams(Map<String,String> getParasMap){
		return getParasMap;
	}
	public void getBody(){};
}
