/*
 * Shows the quit screen inside a host activity. run stores the saved quit activity id in
 * eventParams and installs a QuitControl by reflection. The control's onCreateControl builds a
 * full-size QuitView and reports a show event to both stat channels using those params. A back
 * press goes through the view before the default handling.
 */
package com.qihoo.gamecenter.sdk.support.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.stat.QHStatDo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class QuitLauncher implements LoginDasReporter.IntentRunner {

    private static final String TAG = "Quit";
    private Activity activity;
    private Intent intent;
    /**
     * Filled in run before the control exists, and read when onCreateControl reports the show
     * event.
     */
    private HashMap<String, String> eventParams = new HashMap<String, String>();

    @Override
    public void run(ActivityContainer actContainer, Intent intent) {
        activity = (Activity) actContainer;
        this.intent = intent;
        // Read from prefs on each run; put replaces any earlier value under the same key.
        eventParams.put("activityId", PrefsHelper.getString(activity, "quit_show_activity_id"));
        try {
            // Only a setActivityControl declared on the activity's own class is found; any
            // reflection failure is logged and no quit view is built.
            Method m = activity.getClass().getDeclaredMethod("setActivityControl", ActivityContainer.class);
            m.invoke(activity, new QuitControl(actContainer));
        } catch (SecurityException e) {
            SdkLogger.logError(TAG, e.toString());
        } catch (NoSuchMethodException e) {
            SdkLogger.logError(TAG, e.toString());
        } catch (IllegalArgumentException e) {
            SdkLogger.logError(TAG, e.toString());
        } catch (IllegalAccessException e) {
            SdkLogger.logError(TAG, e.toString());
        } catch (InvocationTargetException e) {
            SdkLogger.logError(TAG, e.toString());
        }
    }

    private class QuitControl extends BaseActivityControl {

        private QuitView quitView;

        public QuitControl(ActivityContainer activityContainer) {
            super(activityContainer);
        }

        @Override
        public void onCreateControl(Bundle saveInstanceState) {
            super.onCreateControl(saveInstanceState);
            // Without a background picture extra the window background is cleared.
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }
            quitView = new QuitView(activity, intent);
            quitView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            activity.setContentView(quitView);
            QHStatDo.event("360sdk_quit_show",null);
            StatReporter.reportEvent(activity, "360sdk_quit_show",eventParams);
        }

        @Override
        public void onBackPressedControl() {
            // Relies on onCreateControl having created quitView. The view records the action and
            // is told to finish with code 0 and a close reason before the base class handles back.
            quitView.addAction();
            quitView.onFinish(activity, 0, "返回键/X关闭");
            super.onBackPressedControl();
        }
    }
}
