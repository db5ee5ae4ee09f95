/*
 * Runnable posted to the UI thread that shows one horse-lamp notice and can then trigger an info
 * update. HorselampActionCallback reads its package-level fields when the user taps.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.support.horselamp.ui.HorseLampWindowManager;

import java.util.HashMap;

class ShowHorselampTask implements Runnable {
    final IndividualHorselampManager manager;
    final IndividualUserHorseLampInfo info;
    final Activity activity;
    final HashMap lampMap;
    final boolean shouldUpdate;

    ShowHorselampTask(IndividualHorselampManager manager,
                      IndividualUserHorseLampInfo info,
                      Activity activity,
                      HashMap lampMap,
                      boolean shouldUpdate) {
        this.manager = manager;
        this.info = info;
        this.activity = activity;
        this.lampMap = lampMap;
        this.shouldUpdate = shouldUpdate;
    }

    @Override
    public void run() {
        if (info.getHorseLampInfo() != null) {
            String url = info.getHorseLampInfo().directUrl;
		    // Installed before show, so taps on the new notice reach this task's data.
		    HorseLampWindowManager.getInstance(activity).setCallback(new HorselampActionCallback(this, url));

            HorseLampWindowManager.getInstance(activity).show(
                    activity,
                    "lamp",
                    info.getHorseLampInfo().description,
                    info.getHorseLampInfo().title,
                    BulletinHelper.isLampUrl(url));

			StatReporter.reportEvent(activity, "360sdk_horselamp_show",lampMap);
        }
        // The update runs even when there is no lamp info to show.
        if (shouldUpdate) {
            IndividualUserHorseLampHelper.updateIndividualUserHorselampInfo(activity, false);
        }
    }
}
