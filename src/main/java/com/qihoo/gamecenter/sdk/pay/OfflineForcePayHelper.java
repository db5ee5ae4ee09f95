/*
 * Shows a payment password screen inside a host activity and passes its result on to the current
 * plugin. run receives the container, keeps it as an Activity and reflectively installs
 * PwdDialogControl as the container's control. The container's lifecycle then calls
 * onCreateControl, which builds the password view and makes it the activity's content. The close
 * button finishes the activity, while one pay action sends an error code and message as JSON to
 * the plugin and then finishes it.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.component.PayPwdInputorView;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class OfflineForcePayHelper implements LoginDasReporter.IntentRunner {

    /**
     * Set in run and read later by the control's callbacks, so run has to happen before the
     * container creates the control's UI.
     */
    private Activity activity;

    @Override
    public void run(ActivityContainer container, Intent intent) {
        // The cast requires the container to be an Activity; otherwise a ClassCastException is
        // thrown before the try block.
        this.activity = (Activity) container;
        // getDeclaredMethod searches only the runtime class itself, not its superclasses. If the
        // method is missing or the call fails, the error is logged and no password screen is
        // installed.
        try {
            // The container activity exposes its control setter only by name
            Method m = this.activity.getClass().getDeclaredMethod("setActivityControl", ActivityContainer.class);
            m.invoke(this.activity, new PwdDialogControl(container));
        } catch (Exception e) {
            SdkLogger.logVerbose("jw", "pwd dialog control not installed:" + e);
        }
    }

    private class PwdDialogControl extends BaseActivityControl {

        public PwdDialogControl(ActivityContainer activity) {
            super(activity);
        }

        /**
         * Left empty so the back key does not leave the screen. Only the close button or the
         * handled pay action finishes it.
         */
        @Override
        public void onBackPressedControl() {}

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // Landscape picks one layout mode value for PayPwdInputorView, and every other
            // orientation picks the other.
            int mode = OfflineForcePayHelper.this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 65281 : 65282;
            PayPwdInputorView pwdView = new PayPwdInputorView(OfflineForcePayHelper.this.activity, mode);
            // The UI is built before the listeners are attached and before the view becomes the
            // content.
            pwdView.createAllUI();
            pwdView.closeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OfflineForcePayHelper.this.activity.finish();
                }
            };
            pwdView.setPayAction(new ViewActionListener() {
                @Override
                public void doAction(int action, View view, Object... args) {
                    // Only this action code is handled. Arguments 0 and 1 are read as the error
                    // code and the message, and any other action is ignored.
                    if (action == 65315) {
                        int errorCode = DeviceUtils.getArg(0, args, Integer.class).intValue();
                        String errorMsg = DeviceUtils.getArg(1, args, String.class);
                        JSONObject obj = new JSONObject();
                        // A failed put is swallowed, so the JSON that is sent may be missing
                        // fields.
                        try {
                            obj.put("err_code", errorCode);
                            obj.put("err_msg", errorMsg);
                        } catch (Exception e) {}
                        SdkLogger.logVerbose("jw", "pwd dialog json:" + obj.toString());
                        // Sends the JSON text under command 20 to the current plugin before the
                        // activity closes.
                        ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(20, obj.toString());
                        OfflineForcePayHelper.this.activity.finish();
                    }
                }
            });
            OfflineForcePayHelper.this.activity.setContentView(pwdView);
        }
    }
}
