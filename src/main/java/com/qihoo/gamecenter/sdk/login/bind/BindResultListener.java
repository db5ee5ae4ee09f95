/*
 * Callback that receives a bind outcome as a string map.
 */
package com.qihoo.gamecenter.sdk.login.bind;

import java.util.Map;

public interface BindResultListener {

	public abstract void onResult(Map<String, String> result);
}
