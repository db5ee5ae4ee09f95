/*
 * Opens the customer-service screen inside a host activity. run closes the activity when there is
 * no login cookie or no network. Otherwise it sets orientation from the current configuration,
 * paints the window white and installs a CustomerServiceControl by reflection. That control builds
 * a CServiceMainLayout in onCreateControl through initLayout and forwards back, pause, resume,
 * destroy and activity results to it. The layout lives in the launcher field mainLayout, which
 * initLayout, attachLayout and the control share.
 */
package com.qihoo.gamecenter.sdk.support.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.support.cservice.CServiceMainLayout;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// 打开客服中心
public class CustomerServiceLauncher implements LoginDasReporter.IntentRunner {
    /**
     * Given to the layout's file chooser; results with this code are routed to the layout's upload
     * callbacks.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;
	private static final String TAG = "CustomerService";
	private Activity activity;
	private Intent intent;
	
	private CServiceMainLayout mainLayout;
	@Override
	public void run(ActivityContainer actContainer, Intent intent) {
	    this.intent = intent;
	    activity = (Activity)actContainer;
	    
        //未登录时直接关闭
        if (TextUtils.isEmpty(CurrentUser.getCookie())){
            final String tag = "CustomerService";
            Log.d(tag, "请登录后使用此功能");
            activity.finish(); 
            return;
        }
        
        //无网络时提示并关闭
        if (!NetworkUtils.isNetworkAvailable(activity)){
        	ToastHelper.showToast(activity, 
					StringResources.getString(StringResources.StringKey.network_not_connected), 
					Toast.LENGTH_SHORT, Gravity.BOTTOM);
        	activity.finish(); 
            return;
        }
        
        // The flag is true only when the current configuration is landscape.
        SupportUtils.setOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, activity);
		
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        
		try {
			// getDeclaredMethod only sees methods declared on the activity's own class; any
			// reflection failure is logged and no control is installed, so no layout is ever
			// built.
			Method m = activity.getClass().getDeclaredMethod("setActivityControl", ActivityContainer.class);
		    
		    final CustomerServiceControl mainLayer = new CustomerServiceControl(actContainer);
		    m.invoke(activity, mainLayer);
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
	
    private void initLayout(){

        // Reached only through onCreateControl, after run has set activity and intent.
        mainLayout = new CServiceMainLayout(activity, intent);
        mainLayout.setFileChooserActivityCode(FILE_CHOOSER_REQUEST_CODE);
        attachLayout();
    }

    private void attachLayout() {
        // The layout fills the content area in both directions.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        activity.setContentView(mainLayout, params);
    }
    
    private class CustomerServiceControl extends BaseActivityControl {

        public CustomerServiceControl(ActivityContainer activityContainer) {
            super(activityContainer);
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            // First pass: a successful result with data is resolved to a file path through the
            // MediaStore DATA column. Request code 8193 goes to onSeletedAttachment, 8194 goes to
            // onFeedbackAttachmentSelected, and other codes only read the cursor, which is closed
            // in finally either way.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    Cursor cursor = activity.getContentResolver().query(uri, new String[] {MediaStore.Files.FileColumns.DATA}, null, null, null);
                    if (cursor != null) {
                        try {
                            int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                            // moveToFirst is false on an empty result and index is -1 when the
                            // column is missing; either case skips both attachment calls.
                            if (cursor.moveToFirst() && index >= 0) {
                                String filePath = cursor.getString(index);
                                if (requestCode == 8193) {
                                    mainLayout.onSeletedAttachment(filePath);
                                } else if (requestCode == 8194) {
                                    mainLayout.onFeedbackAttachmentSelected(filePath);
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                }
            }

            // Second pass, separate from the first: for the chooser code the Uri goes to the
            // single-Uri callback if set, else to the array callback, and the used one is cleared.
            // The result code is not checked here, so with null data the single callback gets null
            // and the array callback gets a one-element array holding null.
            if(FILE_CHOOSER_REQUEST_CODE == requestCode){
                if (mainLayout != null) {
                    ValueCallback<Uri> mUploadMessage = mainLayout.getUploadtMsg();
                    ValueCallback<Uri[]> mUploadMessage2 = mainLayout.getUploadtMsg2();
                    if(null != mUploadMessage) {
                        SdkLogger.logDebug(TAG, "5.0以下调用");
                        mUploadMessage.onReceiveValue(data == null? null : data.getData());
                        mainLayout.setUploadMsg(null);
                    }else if(null != mUploadMessage2) {
                        SdkLogger.logDebug(TAG, "5.0及以上调用");
                        mUploadMessage2.onReceiveValue(new Uri[] { data == null ? null : data.getData() });
                        mainLayout.setUploadMsg2(null);
                    }
                }
            }
        }

        @Override
        public void onBackPressedControl() {
            SdkLogger.logDebug(TAG, "onBackPressedControl");
            // With no layout, back is ignored; otherwise the activity closes only when the
            // layout's goBack returns false.
            if (null != mainLayout) {
    			if (!mainLayout.goBack()){
    				activity.finish();
    			}
    		}
            
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            initLayout();
        }

        @Override
        public void onDestroyControl() {
        	super.onDestroyControl();
            if (null != mainLayout) {
    			mainLayout.onDestory();
    		}
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
            if (null != mainLayout) {
            	mainLayout.onPause();
    		}
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            if (null != mainLayout) {
            	mainLayout.onResume();
    		}
        }
    }
}
