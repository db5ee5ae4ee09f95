/*
 * Receives the built menu entries together with launch and float information once they are ready.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import com.qihoo.gamecenter.sdk.suspend.check.LaunchInfo;
import com.qihoo.gamecenter.sdk.suspend.floatinfo.FloatInfoRequest.FloatInfos;

import java.util.List;

public interface MenuListCallback {
	void onMenuListReady(List<MenuCallback.MenuData> dataList, LaunchInfo launchInfo, FloatInfos floatInfos);
}
