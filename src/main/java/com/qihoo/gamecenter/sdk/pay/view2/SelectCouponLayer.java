/*
 * Hosts a coupon picker in an SDK container activity and hands the chosen coupon back to the
 * caller. run stores the activity and intent and installs a SelectCouponControl without setting
 * orientation. onCreateControl instead passes a screen mode, taken from the intent's
 * screen_orientation flag, to the CouponListView it builds. Back writes the selected record into
 * the result intent. A login-expiry action code dismisses open dialogs and restarts the activity
 * with the new intent.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.PayType;

public class SelectCouponLayer implements LoginDasReporter.IntentRunner {
    private static final String TAG = "SelectCouponLayer";
	private Activity activity;
	private Intent intent;
	private CouponListView couponList;
	private int screenMode;
	
	private class SelectCouponControl extends BaseActivityControl {
		public SelectCouponControl(ActivityContainer container) {
			super(container);
		}
		
		@Override
		public void onBackPressedControl(){
            // With a selected record, the result carries its code, amount and minimum; with none,
            // coupon_id and coupon_amount are empty strings and coupon_limit is left out. Result
            // code 0 is RESULT_CANCELED, so callers read the extras.
            PayType qiwalletRecord = couponList.getQiHooWalletRecord();
            Intent intent = new Intent();
            if (qiwalletRecord!=null){
                intent.putExtra("coupon_id", qiwalletRecord.getCode());
                intent.putExtra("coupon_amount", qiwalletRecord.getMoney());
                intent.putExtra("coupon_limit", qiwalletRecord.getMinMoney());
            }else {
                intent.putExtra("coupon_id", "");
                intent.putExtra("coupon_amount", "");
            }

            activity.setResult(0,intent);
			super.onBackPressedControl();
		}
		
		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			
			activity.getWindow().setBackgroundDrawable(null);
			// A landscape request picks 65282, otherwise 65281; the value is only handed to
			// couponList.initialize.
			screenMode = isLandscapeRequested()?65282:65281;
			couponList = new CouponListView(activity, intent);
			couponList.initialize(screenMode);
			activity.setContentView(couponList);
		}
		
		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
		}

        @Override
        public void onNewIntentControl(Intent intent) {
            // The base handler runs first here, even for a null intent.
            super.onNewIntentControl(intent);
            if(intent==null)
                return;

            final int code = intent.getIntExtra("action_code", -1);
            if (code==4010201||code == 4009911) {
                // Clears the loading dialog and any current PayDialog before finishing, then
                // restarts the activity with the same intent that carried the code.
                LoadingDialogManager.INSTANCE.dismiss();
                PayDialog current = PayDialog.getCurrentDialog();
                if (current != null) {
                    PayDialog.getCurrentDialog().dismiss();
                }
                activity.finish();
                activity.startActivity(intent);
            }
        }

        @Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
		}
	}
	
	protected final boolean isLandscapeRequested() {
		// A missing screen_orientation extra counts as landscape, because the default is true.
		return intent.getBooleanExtra("screen_orientation", true);
	}
	
	@Override
	public void run(ActivityContainer activityContainer, Intent intent) {
		activity = ((Activity)activityContainer);
		this.intent = intent;
		
		try {
			((ActivityCallback)activity).setActivityControl(new SelectCouponControl(activityContainer));
		} catch (Throwable e) {
            SdkLogger.logError(TAG, "error on set control", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
	
}
