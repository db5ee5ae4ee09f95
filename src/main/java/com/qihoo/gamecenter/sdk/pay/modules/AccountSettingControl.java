/*
 * Installs a lifecycle controller into the container activity that shows the account settings
 * view. run keeps the activity and launch intent in fields, and the inner AccountControl, which
 * receives the activity's lifecycle calls, builds an AccountSettingMainContentView in
 * onCreateControl and routes back presses and resumes to it. onResumeControl and
 * onBackPressedControl read contentView, so they rely on onCreateControl having run first.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.AccountSettingMainContentView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AccountSettingControl implements LoginDasReporter.IntentRunner {

    private static final String TAG = "Account";
    private Activity activity;
    private AccountSettingMainContentView contentView;
    private Intent intent;

    @Override
    public void run(ActivityContainer container, Intent intent) {
        activity = (Activity) container;
        this.intent = intent;
        try {
            // getDeclaredMethod sees only methods declared on the activity's own runtime class,
            // not inherited ones; any reflection failure is just logged and no controller is
            // installed.
            Method method = this.activity.getClass().getDeclaredMethod("setActivityControl", new Class[]{ActivityContainer.class});
            method.invoke(this.activity, this.new AccountControl(container));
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

    private class AccountControl extends BaseActivityControl {

        public AccountControl(ActivityContainer container) {
            super(container);
        }

        @Override
        public void onActivityResultControl(int rquestCode, int resultCode, Intent data) {
            super.onActivityResultControl(rquestCode, resultCode, data);
            SdkLogger.logDebug(TAG, "onActivityResult");
        }

        @Override
        public void onBackPressedControl() {
            // The content view gets the first chance: when its onBackPressed returns true, the
            // default back handling is skipped.
            if (!contentView.onBackPressed()) {
                super.onBackPressedControl();
            }
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // Restored state is merged into the stored launch intent so the rebuilt view sees
            // those extras too.
            if (savedInstanceState != null) {
                intent.putExtras(savedInstanceState);
            }
            contentView = new AccountSettingMainContentView(activity, intent);
            activity.setContentView(contentView);
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
        }

        @Override
        public void onNewIntentControl(Intent intent) {
            super.onNewIntentControl(intent);
            if (intent == null) {
                return;
            }
            int action_code = intent.getIntExtra("action_code", -1);
            // For action codes 4010201 and 4009911, any loading or pay dialog is closed, then this
            // activity finishes and the new intent is started in its place.
            if (action_code == 4010201 || action_code == 4009911) {
                LoadingDialogManager.INSTANCE.dismiss();
                if (PayDialog.getCurrentDialog() != null) {
                    PayDialog.getCurrentDialog().dismiss();
                }
                activity.finish();
                activity.startActivity(intent);
            }
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
        }

        @Override
        public void onResumeControl() {
            // The content view is resumed before the base class handling runs.
            contentView.onResume();
            super.onResumeControl();
        }
    }

}
