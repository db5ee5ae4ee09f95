/*
 * Runs a set of post-login jobs when handed an intent. handle sets the stat library's user id,
 * prefetches messages for the current qid and orientation, syncs login status to the float window
 * and starts system-message polling. Only when the plugin is not working or its main version is
 * below 900 does it also start the bulletin and horse-lamp managers. It then fetches share
 * switches and may clear processes. Last, it tries to open a plugin UI and report the plugin
 * user's qid, each guarded so that a failure is only logged.
 */
package com.qihoo.gamecenter.sdk.support.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.account.ApkPluginUser;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.HorseLampInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.IndividualBulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.IndividualHorselampManager;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageMgr;
import com.qihoo.gamecenter.sdk.support.settings.SettingsManager;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareSwitchFetcher;
import com.qihoo.gamecenter.sdk.suspend.floatsettings.FloatPrefs;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.stat.QHStatDo;
import com.qihoo360.mobilesafe.clearsdkwrapper.ProcessClearWrapper;

public class PrefetchTask implements LoginDasReporter.IntentHandler {

	private static final String TAG = "Prefetch";

	@Override
	public void handle(final Context context, final Intent intent,
			final IDispatcherCallback cb) {
		SdkLogger.logDebug(TAG, "begin prefetch task... ");
		
		//设置名称和游戏识别码给qhstatlib提供上报
		QHStatDo.set360Qid(CurrentUser.getQid(), "YOUR_QHSTAT_APP_KEY");

		// Landscape is read from the current configuration of the given context.
		boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// cb is passed only to prefetchMessage; handle itself never calls it.
		SupportConfig.prefetchMessage(context, CurrentUser.getQid(), isLandscape, cb);
		
        SettingsManager.getInstance(context.getApplicationContext()).syncLoginStatusToFloatWindow(true);
        
        // 登录后开启系统消息扫描
        SystemMessageMgr.getInstance(context).startQuerySysMsg();
        // 插件不可用或插件版本低于900时，直接开启赛事公告查询
        if(!ApkPluggingManager.apkPluginIsWork() || ApkPluggingManager.getInstance().getMainPluginV() < 900) {
		    CompetitionBulletinManager.getInstance().afterLogin(true, "登陆后");
		    CompetitionBulletinInitializer.getInstance().onLoginFinished(true);
		    HorseLampInitializer.getInstance().onInitAfterLogin(true);

		    IndividualBulletinManager.getInstance().startBulletin();
		    IndividualHorselampManager.getInstance().startHorselamp();
        }

		ShareSwitchFetcher skr = new ShareSwitchFetcher();
		skr.fetchSwitches(context);

		// The float settings' auto speed-up.
		clearProcessesIfNeeded(context);

		// Any exception here is logged and not rethrown, so the reporting below still runs.
		try {
			ApkPluggingManager.openShiMingZhiUi(intent);
		} catch (Exception e1) {
			SdkLogger.logError(TAG, "openShiMingZhiUi error: ", e1);
		}
		// Throwable rather than Exception is caught, so even errors from the plugin user lookup or
		// report do not leave handle.
		try {
			String qid = ApkPluginUser.getQid();
			DebugHelper.reportError(qid);
			SdkLogger.logDebug("qdas_ad", "login success:" + qid);
		}catch (Throwable ex){
			SdkLogger.logDebug("qdas_ad", "login success e:" + ex.toString());
		}
	}

	/**
	 * Boots a process cleaner only when the float settings' auto option is on and SupportConfig
	 * allows memory clearing; any Throwable is printed and logged, so handle continues after it.
	 */
	private void clearProcessesIfNeeded(Context context) {
		try {
			if (FloatPrefs.getAutoJiasu(context)) {
				if (SupportConfig.shouldShowMemoryClear(context)) {

					ProcessClearWrapper processClearWrapper = new ProcessClearWrapper(context.getApplicationContext());
					processClearWrapper.boot();

				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			SdkLogger.logError(TAG, "processClear error: ", e);
		}
	}
}
