/*
 * Handles taps on a horse-lamp notice, reading the activity, stat map and manager from the
 * ShowHorselampTask that installed it. A notice tap reports a click and then routes the url; a
 * close tap reports and closes.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.support.gameunion.GameUnionHelper;
import com.qihoo.gamecenter.sdk.support.horselamp.ui.HorseLampWindowManager;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;

import java.util.HashMap;

class HorselampActionCallback implements HorseLampWindowManager.HorseLampCallback {
    private final ShowHorselampTask task;
    private final String url;
    
    HorselampActionCallback(ShowHorselampTask task, String url) {
        this.task = task;
        this.url = url;
    }
    
	@Override
	public void onNoticeClick() {
		// Reported with the task's lampMap before any routing, so the click is counted even when
		// nothing opens.
		StatReporter.reportEvent(task.activity, "360sdk_horselamp_url_click",task.lampMap);
		HashMap statParams = new HashMap<String,String>();
		statParams.put("from", "IndividualHorselampManager");
		statParams.put("url",!TextUtils.isEmpty(url) ? url : "");
		statParams.put("lampid",String.valueOf(task.info.getHorseLampInfo().lampId));
		// A special url that is also a lamp url returns without closing the lamp. Any other
		// special url opens nothing and only closes it.
		if (BulletinHelper.isSpecialUrl(url)) {
			if (BulletinHelper.isLampUrl(url)) {
				return;
			}
		} else {
            /*判断是否拉起联运插件*/
            if(GameUnionHelper.handleGameUnionUrl(task.activity, url)){
                HashMap<String, String> sMap = new HashMap<String,String>();
                sMap.put("url",url);
                sMap.put("from", "IndividualHorselampManager");
                StatReporter.reportEvent(task.activity, "360sdk_support_gameunion_plugin_call", sMap);
                 /*拉起插件后即关闭跑马灯逻辑*/
                task.manager.onHorselampClose();
                return;
            }
			Intent clickIntent = new Intent();
			boolean isLandscape = task.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			clickIntent.putExtra("screen_orientation", isLandscape);
			ActivityLauncher.launch(task.activity, clickIntent, url, "huodong");
		}
		task.manager.onHorselampClose();
	}
	
	@Override
	public void onCloseClick() {
		StatReporter.reportEvent(task.activity,"360sdk_horselamp_close_click",task.lampMap);
		task.manager.onHorselampClose();
	}
}
