/*
 * Hosts SDK screens in one Activity whose framework callbacks are each forwarded to a swappable
 * ActivityContainer controller. By default that controller is the activity itself, which reaches
 * the real Activity behavior through the matching *Control method that calls super. onCreate first
 * works on the launching Intent: float-box JSON in the "params" extra is turned into extra fields
 * on that same Intent, payment function codes may be handed to the APK plugin, and function code
 * 2050 may quit through the plugin, each of these finishing the activity at once. Otherwise the
 * Intent goes to SocialDispatcher and then to the controller's onCreateControl. The Intent kept in
 * mIntent is shared later by execCallback, which records pay statistics before calling the
 * registered callback, and by onDestroy.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.GameCountUtils;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.ThrottledClickListener;
import com.qihoo.gamecenter.sdk.common.resource.EventNames;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DebugLog;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;
import com.qihoo.gamecenter.sdk.suspend.check.FloatWindowManager;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * SDK 功能的容器 Activity，各生命周期回调都转发给 mControlInterface 处理
 * </p>
 * 
 */
public class ContainerActivity extends Activity implements ActivityCallback, ActivityContainer {
	private static final String TAG = "ContainerActivity";

	/**
	 * Controller that receives every forwarded callback. It starts as this, so each forward lands
	 * in this class's *Control method and then in super. A replacement that never calls back into
	 * the *Control methods keeps the Activity base implementation from running, and for lifecycle
	 * methods such as onCreate or onResume Android then throws SuperNotCalledException.
	 */
	private ActivityContainer mControlInterface = this;
	
	/**
	 * Launching Intent, set in onCreate before parseFloatInfo runs, because parseFloatInfo writes
	 * extras into it. It is null until then, and onNewIntent does not replace it, so execCallback
	 * and onDestroy read the extras of the first Intent.
	 */
	private Intent mIntent = null;

	/**
	 * Returns true only when the Intent carries function code 1025, 1035 or 1036, isRecharge is
	 * false, the APK plugin is working and the plugin reports runInHaiMaYun. In that case the
	 * Intent and the callback looked up by callback_id are handed to the plugin's work activity.
	 * Every other case, including a null Intent or any exception, returns false so onCreate
	 * continues in the host.
	 */
	private static boolean doErWeiMaPayInPlugin(Intent intent) {
		if (null == intent) {
			return false;
		}
		try {
			int functionCode = intent.getIntExtra("function_code", 0);
			if (functionCode == 1025 ||
					1035 == functionCode ||
					1036 == functionCode) {
				DebugLog.log("hm 进入支付环节，支付方式为：" + functionCode);
				boolean isRecharge = intent.getBooleanExtra("isRecharge", false);
				SdkLogger.logVerbose("jw", "isRecharge:" + isRecharge);
				// A recharge request is never sent to the plugin here, even when every later check
				// would pass.
				if (isRecharge) {
					return false;
				}
		        if(ApkPluggingManager.apkPluginIsWork()) {
		        	DebugLog.log("插件工作中，使用插件逻辑判断是否使用二维码支付");
		        	
					boolean isInHaiMaYun = ApkPluggingManager.runInHaiMaYun();
					if (isInHaiMaYun) {
						DebugLog.log("使用插件中的二维码支付功能进行支付");
						IDispatcherCallback callback = CallbackRegistry
								.get(intent.getLongExtra(
										"callback_id", 0));
						ApkPluggingManager.getInstance().
							doCpExcute_ErWeiMaPay(ApkPluggingManager.getInstance().getWorkActivity(), intent, callback);
						return true;
					} else {
						SdkLogger.logDebug("haimayun", "插件工作中，插件判断当前没有运行在海马云，不能使用二维码支付");
					}
		        } else {
					SdkLogger.logDebug("haimayun", "插件没有工作，使用母体进行支付");
		        }
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Used by onCreate only when isDoPayWithPlugin() holds. For the same three function codes it
	 * sends the payment to the plugin whenever the plugin is working, without the recharge or
	 * runInHaiMaYun checks of doErWeiMaPayInPlugin. It returns true exactly when the payment was
	 * handed off; a thrown exception yields false, leaving the payment to the host.
	 */
	private boolean doPayInPlugin(Intent intent) {
		if (null == intent) {
			return false;
		}
		try {
			int functionCode = intent.getIntExtra("function_code", 0);
			if (functionCode == 1025 ||
					1035 == functionCode ||
					1036 == functionCode) {
				
				// With SDK_NEW_VERSION_CODE at 810 or above and the pay_start toggle not set for
				// the host, the Intent must pass checkIntentForActivity against this activity. If
				// it fails, false is returned before the plugin is considered.
				if(SDKVersion.SDK_NEW_VERSION_CODE >= 810 &&
						!QhSdkToggle.getInstance().isDanjiInHost("pay_start")) {
					if(!DeviceUtils.checkIntentForActivity(intent, this)) {
						return false;
					}
				}
				
		        if(ApkPluggingManager.apkPluginIsWork()) {
		        	{
		        		IDispatcherCallback callback = CallbackRegistry.get(intent.getLongExtra("callback_id", 0));
		        		ApkPluggingManager.getInstance().doCpExcute_ErWeiMaPay(ApkPluggingManager.getInstance().getWorkActivity(), intent, callback);
		        	}
		        	return true;
		        }
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Records payment statistics for a result string before execCallback delivers it. Empty or
	 * null json records nothing, as does a function code without the 0x400 bit or a result that is
	 * not valid JSON.
	 */
	private void jsonPayData(Intent intent, String json) {
		if(TextUtils.isEmpty(json)) {
			return;
		}
		int functionCode = intent.getIntExtra("function_code", 0);
		
		// Concatenating with "" turns a missing extra into the text "null" rather than a null
		// reference. When the split yields two or more pieces only the first is kept, e.g. "a#b"
		// becomes "a"; a single piece keeps the whole value only if isValidSource accepts it,
		// otherwise it becomes empty.
		String order_source = "" + intent.getStringExtra("order_source_real");
	    String[] rets = order_source.split("#");
	    if (rets.length >= 2) {
	    	order_source = rets[0];
        } else if ((rets.length == 1) && (DeviceUtils.isValidSource(order_source))) { 
        	
        } else {
        	order_source = "";
        }
		
		// Tests bit 0x400 (1024): 1025, 1035 and 1036 all have it, so their results are counted,
		// while 2049 (0x801) does not and is skipped.
		if ((functionCode & 0x400 ) == 1024) {
			
			boolean isSucc;
			int erCode;
			String errExplain;
			
			try {
				JSONObject jo = new JSONObject(json);
				// optInt returns 0 for a missing error_code, so a JSON object without that key is
				// counted as a success.
				erCode = jo.optInt("error_code");
				errExplain = jo.optString("error_msg");
				if (erCode == 0) {
					isSucc = true;
				} else {
					isSucc = false;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
			// Each reporting call sits in its own try, so a failure there ends only that block and
			// the method still returns normally to execCallback.
			if (isSucc) {
				try {
					StatReporter.reportEvent(this, EventNames.PAY_SUCCESS);
					ThrottledClickListener.report(this,
							true, null,
							true, true, null);
				} catch (Exception e) {
				}
				try {
					// A pay count or open count equal to 1 marks a first success, and each fires
					// its own extra event; both can fire for the same payment.
					long times = GameCountUtils.getPayCount(this);
					if (times == 1) {
						DebugHelper.reportEvent(this, EventNames.FIRST_PAY_SUCCESS, null);
					}
					times = GameCountUtils.getOpenCount(this);
					if (times == 1) {
						DebugHelper.reportEvent(this, EventNames.FIRST_OPEN_PAY_SUCCESS, null);
					}
				} catch (Exception e) {
				}
			} else {
				try {
					// The failure report carries erCode, errExplain and the trimmed order_source;
					// ThrottledClickListener gets code and message joined with '&', e.g. code 5
					// and message "x" give "5&x".
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("erCode", "" + erCode);
					params.put("errExplain", errExplain);
					params.put("order_source", order_source);
					StatReporter.reportEvent(this, EventNames.PAY_FAILED, params);
					ThrottledClickListener
							.report(this, true,
									null, true, false, "" + erCode + "&"
											+ errExplain);
				} catch (Exception e) {
				}
			}
		
		}
	}
	
	/**
	 * Reads function_code, url, sms, share_slot and share_id from the "params" object, adjusts the
	 * function code and writes the result into mIntent, so mIntent must be set first. Returns
	 * false when the code is unrecognized or a required url is empty, which makes onCreate finish.
	 * Malformed JSON or a missing params object leaves funcode at 0, which also returns false
	 * through the default branch.
	 */
	private boolean parseFloatInfo(String jsonStr) {
        JSONObject jsonObject = null ;
        JSONObject params = null ;
        String url = "" ;
        int funcode = 0;
        String sms = "";
        String shareSlot="";
        String shareId="";
        try {
            jsonObject = new JSONObject(jsonStr);
            params = jsonObject.optJSONObject("params");
            if(params != null) {
                funcode = params.optInt("function_code") ;
                url = params.optString("url");
                sms = params.optString("sms");
                shareSlot = params.optString("share_slot");
                shareId = params.optString("share_id");
                params.optString("topnid");
            }
        } catch (JSONException e) {
            SdkLogger.logError("", TAG, e.toString());
        }

        SdkLogger.logDebug("", TAG, "json: funcode:", funcode, " url:", url);

        boolean needUrl = false ;
        switch(funcode) {

        // 257 starts a separate SDK activity with a fresh Intent and an empty callback, finishes
        // this activity and returns true, so onCreate skips its finish-on-failure branch; mIntent
        // is left unchanged.
        case 257:
            Intent intent = new Intent();
            boolean screen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            intent.putExtra("screen_orientation", screen);
            intent.putExtra("is_in_sdk_call", true);
            intent.putExtra("function_code", funcode);

            LoginModuleUtils.invokeSdkActivity(this, intent, new IDispatcherCallback() {

                @Override
                public void onFinished(String data) {
                }
            });
            finish();
            return true;
        // 这几个功能号统一转为 2049 打开，且必须带 url
        case 2061:
        case 2062:
        case 2063:
            // needUrl makes the check after the switch return false on an empty url, e.g. 2062
            // without a url fails while 2062 with one continues as 2049.
            funcode = 2049 ;
            needUrl = true ;
            break;
        // 2073 keeps its own code, requires a url before anything is written, and sets
        // hide_bottom_bar.
        case 2073:
            if( TextUtils.isEmpty(url) ) {
                return false ;
            }
            mIntent.putExtra("url", url);
            mIntent.putExtra("hide_bottom_bar", true);
            break;

        // 2057 is rewritten to 2049 only when a url is present; without one it stays 2057 and
        // still succeeds, because needUrl stays false.
        case 2057:
        	if( !TextUtils.isEmpty(url) ) {
            	funcode = 2049 ;
                needUrl = true ;
            }
            break;

        case 2069:
            // Only non-empty share_slot and share_id values are copied onto mIntent.
            if( !TextUtils.isEmpty(shareSlot) ) {
                mIntent.putExtra("share_slot", shareSlot);
            }
            if( !TextUtils.isEmpty(shareId) ) {
                mIntent.putExtra("share_id", shareId);
            }
        	//此处不 break，继续向下
        case 1029:
        case 1030:
        case 1031:
        case 1033:
        case 2049:
        case 2059:
        case 2068:
        case 2081:
            // These codes pass through unchanged and need no url.
            needUrl = false ;
            break;

        default:
            SdkLogger.logWarn("", TAG, "Unrecognized function code: ", funcode);
            return false ;
        }

        if( needUrl && TextUtils.isEmpty(url) ) {
            return false ;
        }

        // Common extras written for every accepted code except 257. function_code holds the
        // possibly rewritten value, which onCreate reads back right after this method returns, and
        // page_url is written even when url is empty.
        boolean screenOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mIntent.putExtra("screen_orientation", screenOrientation);
        mIntent.putExtra("is_in_sdk_call", true);
        mIntent.putExtra("function_code", funcode);
        mIntent.putExtra("page_url", url);
        mIntent.putExtra("sms", sms);
        
        return true ;
    }
	
    public void setActivityControl(ActivityContainer control) {
    	// Null is ignored, so the controller is never null. Swapping it after onCreate affects
    	// only the callbacks that follow.
    	if (null != control) {
    		mControlInterface = control;
    	}
    }
    /**
     * Forwarding pair: the override hands the event to the controller, and dispatchKeyEventControl
     * is the route back to the Activity base behavior. Every override and *Control pair below
     * follows this same pattern.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mControlInterface.dispatchKeyEventControl(event);
    }

    public boolean dispatchKeyEventControl(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return mControlInterface.dispatchTouchEventControl(event);
    }

    public boolean dispatchTouchEventControl(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Delivers a result string to the callback registered under the Intent's callback_id,
     * recording pay statistics through jsonPayData first. Nothing happens when no callback is
     * registered; any exception, including a null mIntent before onCreate, is swallowed and the
     * callback is then not called.
     */
    public void execCallback(String result) {
        try {
        	long callbackId = mIntent.getLongExtra("callback_id", 0L);
			IDispatcherCallback callback = CallbackRegistry.get(callbackId);
            if (callback != null) {
            	jsonPayData(mIntent, result);
				callback.onFinished(result);
            }
        } catch (Exception e) {
        }

    }

    /**
     * onCreate shows the float icon at its start; this hides it after super.finish, and a failure
     * to hide it does not stop finishing.
     */
    public void finish() {
        super.finish();
        try {
        FloatWindowManager.getInstance().showFloatIcon(false);
        } catch (Exception e) {
        }
    }

    /**
     * Queries are routed as well, so a controller can answer getRequestedOrientation or
     * hasWindowFocus itself instead of asking the framework.
     */
    public int getRequestedOrientation() {
        return mControlInterface.getRequestedOrientationControl();
    }

    public int getRequestedOrientationControl() {
        return super.getRequestedOrientation();
    }

    public boolean hasWindowFocus() {
        return mControlInterface.hasWindowFocusControl();
    }

    public boolean hasWindowFocusControl() {
        return super.hasWindowFocus();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	mControlInterface.onActivityResultControl(requestCode, resultCode, intent);
    }
    
    public void onActivityResultControl(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    protected void onApplyThemeResource(android.content.res.Resources.Theme theme, int resid, boolean first) {
    	mControlInterface.onApplyThemeResourceControl(theme, resid, first);
    }

    public void onApplyThemeResourceControl(android.content.res.Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
    }

    public void onAttachedToWindow() {
    	mControlInterface.onAttachedToWindowControl();
    }

    public void onAttachedToWindowControl() {
        super.onAttachedToWindow();
    }

    public void onBackPressed() {
    	mControlInterface.onBackPressedControl();
    }

    public void onBackPressedControl() {
        super.onBackPressed();
    }

    protected void onChildTitleChanged(Activity activity, CharSequence charsequence) {
    	mControlInterface.onChildTitleChangedControl(activity, charsequence);
    }

    public void onChildTitleChangedControl(Activity activity, CharSequence charsequence) {
        super.onChildTitleChanged(activity, charsequence);
    }

    public void onConfigurationChanged(Configuration configuration) {
    	mControlInterface.onConfigurationChangedControl(configuration);
    }

    public void onConfigurationChangedControl(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public void onContentChanged() {
    	mControlInterface.onContentChangedControl();
    }

    public void onContentChangedControl() {
        super.onContentChanged();
    }

    public boolean onContextItemSelected(MenuItem menuitem) {
        return mControlInterface.onContextItemSelectedControl(menuitem);
    }

    public boolean onContextItemSelectedControl(MenuItem menuitem) {
        return super.onContextItemSelected(menuitem);
    }

    public void onContextMenuClosed(Menu menu) {
    	mControlInterface.onContextMenuClosedControl(menu);
    }

    public void onContextMenuClosedControl(Menu menu) {
        super.onContextMenuClosed(menu);
    }

    /**
     * Order matters: the float icon is shown, mIntent is set, float-box params are parsed into it,
     * and only then is function_code read, so codes rewritten by parseFloatInfo are the ones
     * routed. Every early exit still calls super.onCreate before finish, because Android requires
     * the base onCreate to run. On the normal path super.onCreate happens only inside the
     * controller's onCreateControl.
     */
    protected void onCreate(Bundle savedInstanceState) {
    	SdkLogger.logDebug("", "ContainerActivity", "onCreate Entry!");
    	try {
    		FloatWindowManager.getInstance().showFloatIcon(true);
        } catch (Exception e) {
        }
    	Intent intent = getIntent();
    	mIntent = intent;
    	int functionCode;
		try {
			// Reading an extra makes Android unpack the Intent's extras; if they cannot be
			// unpacked, the Throwable branch below finishes the activity.
			String jsonStr = intent.getStringExtra("try");

			jsonStr = intent.getStringExtra("params");
			if( !TextUtils.isEmpty(jsonStr) ) {
	            SdkLogger.logDebug("", TAG, "floatbox params = " + jsonStr);
			    if( !parseFloatInfo(jsonStr) ) {
			        super.onCreate(savedInstanceState);
			        finish();
			        return ;
			    }
			}
			functionCode = intent.getIntExtra("function_code", 0);
		} catch (Throwable e) {
			// null is passed instead of savedInstanceState, so no saved state is restored on this
			// failure path.
			super.onCreate(null);
			finish();
			return;
		}
		boolean hasSavedInstanceState = savedInstanceState != null;
		// Stored on the shared Intent, so later readers of mIntent can see whether this launch
		// restores saved state.
		intent.putExtra("has_saved_instance_state", hasSavedInstanceState);
		SdkLogger.logDebug("", TAG, "ContainerActivity onCreate() called, hasSavedInstanceState = ", hasSavedInstanceState);
		
		// 如果是二维码支付，则在插件中处理，所以这里直接退出
		if (doErWeiMaPayInPlugin(intent)) {
			super.onCreate(savedInstanceState);
			finish();
			return ;
		}
		
		if (ApkPluggingManager.getInstance().isDoPayWithPlugin()) {
			// 支付交给插件处理时，这里直接退出
			if (doPayInPlugin(intent)) {
				super.onCreate(savedInstanceState);
				finish();
				return ;
			}
		}
		
		// 2050 goes to doQuitAtPlugin only when isPluginCanWork; otherwise it continues down the
		// normal path like any other code.
		if (2050 == functionCode) {
			if(ApkPluggingManager.getInstance().isPluginCanWork()) {
				super.onCreate(savedInstanceState);
				ApkPluggingManager.getInstance().doQuitAtPlugin(intent);
				finish();
				return ;
			}
		}
		
		// Runs before super.onCreate, which happens in onCreateControl, and receives the same
		// Intent that parseFloatInfo may have extended.
		new SocialDispatcher().startOutSDK(this, functionCode, mIntent);
    	try {
    		Window win = getWindow();
			// A failure to set fullscreen is only printed; creation continues.
			win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		} catch (Exception e) {
			e.printStackTrace();
		}    	
    	// With the default controller this is the only super.onCreate call on the normal path.
    	mControlInterface.onCreateControl(savedInstanceState);
    }

    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
    	mControlInterface.onCreateContextMenuControl(contextmenu, view, contextmenuinfo);
    }

    public void onCreateContextMenuControl(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
    }

    public void onCreateControl(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    public CharSequence onCreateDescription() {
        return mControlInterface.onCreateDescriptionControl();
    }

    public CharSequence onCreateDescriptionControl() {
        return super.onCreateDescription();
    }

    protected Dialog onCreateDialog(int id) {
        return mControlInterface.onCreateDialogControl(id);
    }

    public Dialog onCreateDialogControl(int id) {
        return super.onCreateDialog(id);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return mControlInterface.onCreateOptionsMenuControl(menu);
    }

    public boolean onCreateOptionsMenuControl(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return mControlInterface.onCreatePanelMenuControl(featureId, menu);
    }

    public boolean onCreatePanelMenuControl(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    public View onCreatePanelView(int featureId) {
        return mControlInterface.onCreatePanelViewControl(featureId);
    }

    public View onCreatePanelViewControl(int featureId) {
        return super.onCreatePanelView(featureId);
    }

    public boolean onCreateThumbnail(Bitmap bitmap, Canvas canvas) {
        return mControlInterface.onCreateThumbnailControl(bitmap, canvas);
    }

    public boolean onCreateThumbnailControl(Bitmap bitmap, Canvas canvas) {
        return super.onCreateThumbnail(bitmap, canvas);
    }

    public View onCreateView(String name, Context context, AttributeSet attributeset) {
        return mControlInterface.onCreateViewControl(name, context, attributeset);
    }

    public View onCreateViewControl(String name, Context context, AttributeSet attributeset) {
        return super.onCreateView(name, context, attributeset);
    }

    protected void onDestroy() {
    	// The controller's destroy handling, which for the default controller is super.onDestroy,
    	// runs before the optional callback below.
    	mControlInterface.onDestroyControl();
        try {
        	if( mIntent != null ) {
        		// When the Intent asks for it, the caller's callback gets an empty JSON object on
        		// destroy. No pay statistics are recorded for that object.
        		boolean mustExecuteCallback = mIntent.getBooleanExtra("must_execute_callback", false);
        		if( mustExecuteCallback ) {
        			IDispatcherCallback callback = CallbackRegistry.get(mIntent.getLongExtra("callback_id", 0L));
        			if (callback != null) {
        				callback.onFinished("{}");
        			}
        		}
        	}
        } catch (Exception e) {
        }
        
        SdkLogger.logDebug("", "ContainerActivity", "onDestroy");
    }

    public void onDestroyControl() {
        super.onDestroy();
    }

    public void onDetachedFromWindow() {
    	mControlInterface.onDetachedFromWindowControl();
    }

    public void onDetachedFromWindowControl() {
        super.onDetachedFromWindow();
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        return mControlInterface.onKeyDownControl(keyCode, keyevent);
    }

    public boolean onKeyDownControl(int keyCode, KeyEvent keyevent) {
        return super.onKeyDown(keyCode, keyevent);
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent keyevent) {
        return mControlInterface.onKeyLongPressControl(keyCode, keyevent);
    }

    public boolean onKeyLongPressControl(int keyCode, KeyEvent keyevent) {
        return super.onKeyLongPress(keyCode, keyevent);
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent keyevent) {
        return mControlInterface.onKeyMultipleControl(keyCode, repeatCount, keyevent);
    }

    public boolean onKeyMultipleControl(int keyCode, int repeatCount, KeyEvent keyevent) {
        return super.onKeyMultiple(keyCode, repeatCount, keyevent);
    }

    public boolean onKeyUp(int keyCode, KeyEvent keyevent) {
        return mControlInterface.onKeyUpControl(keyCode, keyevent);
    }

    public boolean onKeyUpControl(int keyCode, KeyEvent keyevent) {
        return super.onKeyUp(keyCode, keyevent);
    }

    public void onLowMemory() {
        mControlInterface.onLowMemoryControl();
    }

    public void onLowMemoryControl() {
        super.onLowMemory();
    }

    public boolean onMenuItemSelected(int featureId, MenuItem menuitem) {
        return mControlInterface.onMenuItemSelectedControl(featureId, menuitem);
    }

    public boolean onMenuItemSelectedControl(int featureId, MenuItem menuitem) {
        return super.onMenuItemSelected(featureId, menuitem);
    }

    public boolean onMenuOpened(int featureId, Menu menu) {
        return mControlInterface.onMenuOpenedControl(featureId, menu);
    }

    public boolean onMenuOpenedControl(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * The new Intent goes to the controller but is not stored in mIntent, so callback_id and the
     * other extras used later still come from the launching Intent.
     */
    protected void onNewIntent(Intent intent) {
		try {
			// 读取一次 extra，若 Intent 无法解析则改用原来的 Intent
			String jsonStr = intent.getStringExtra("try");
		} catch (Throwable e) {
			intent = mIntent;
		}
    	mControlInterface.onNewIntentControl(intent);
    }

    public void onNewIntentControl(Intent intent) {
        super.onNewIntent(intent);
    }

    public boolean onOptionsItemSelected(MenuItem menuitem) {
        return mControlInterface.onOptionsItemSelectedControl(menuitem);
    }

    public boolean onOptionsItemSelectedControl(MenuItem menuitem) {
        return super.onOptionsItemSelected(menuitem);
    }

    public void onOptionsMenuClosed(Menu menu) {
    	mControlInterface.onOptionsMenuClosedControl(menu);
    }

    public void onOptionsMenuClosedControl(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    public void onPanelClosed(int featureId, Menu menu) {
    	mControlInterface.onPanelClosedControl(featureId, menu);
    }

    public void onPanelClosedControl(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    protected void onPause() {
    	// Like every lifecycle forward, this depends on the controller reaching onPauseControl; if
    	// it does not, super.onPause is never called.
    	mControlInterface.onPauseControl();
    }

    public void onPauseControl() {
        super.onPause();
    }

    protected void onPostCreate(Bundle bundle) {
    	mControlInterface.onPostCreateControl(bundle);
    }

    public void onPostCreateControl(Bundle bundle) {
        super.onPostCreate(bundle);
    }

    protected void onPostResume() {
    	mControlInterface.onPostResumeControl();
    }

    public void onPostResumeControl() {
        super.onPostResume();
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
    	mControlInterface.onPrepareDialogControl(id, dialog);
    }

    public void onPrepareDialogControl(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return mControlInterface.onPrepareOptionsMenuControl(menu);
    }

    public boolean onPrepareOptionsMenuControl(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return mControlInterface.onPreparePanelControl(featureId, view, menu);
    }

    public boolean onPreparePanelControl(int featureId, View view, Menu menu) {
        return super.onPreparePanel(featureId, view, menu);
    }

    protected void onRestart() {
    	mControlInterface.onRestartControl();
    }

    public void onRestartControl() {
        super.onRestart();
    }

    protected void onRestoreInstanceState(Bundle bundle) {
    	mControlInterface.onRestoreInstanceStateControl(bundle);
    }

    public void onRestoreInstanceStateControl(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    protected void onResume() {
    	mControlInterface.onResumeControl();
    }

    public void onResumeControl() {
        super.onResume();
    }

    public Object onRetainNonConfigurationInstance() {
        return mControlInterface.onRetainNonConfigurationInstanceControl();
    }

    public Object onRetainNonConfigurationInstanceControl() {
        return super.onRetainNonConfigurationInstance();
    }

    protected void onSaveInstanceState(Bundle bundle) {
    	// The Bundle filled here is what Android hands back to onCreate as savedInstanceState on
    	// recreation, which onCreate then records as has_saved_instance_state, provided the
    	// controller reaches super.
    	mControlInterface.onSaveInstanceStateControl(bundle);
    }

    public void onSaveInstanceStateControl(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    public boolean onSearchRequested() {
        return mControlInterface.onSearchRequestedControl();
    }

    public boolean onSearchRequestedControl() {
        return super.onSearchRequested();
    }

    protected void onStart() {
    	mControlInterface.onStartControl();
    }

    public void onStartControl() {
        super.onStart();
    }

    protected void onStop() {
    	mControlInterface.onStopControl();
    }

    public void onStopControl() {
        super.onStop();
    }

    protected void onTitleChanged(CharSequence charsequence, int color) {
    	mControlInterface.onTitleChangedControl(charsequence, color);
    }

    public void onTitleChangedControl(CharSequence charsequence, int color) {
        super.onTitleChanged(charsequence, color);
    }

    public boolean onTouchEvent(MotionEvent motionevent) {
        // Touches pass through the controller twice when the base dispatch reaches this method:
        // once in dispatchTouchEvent and again here.
        return mControlInterface.onTouchEventControl(motionevent);
    }

    public boolean onTouchEventControl(MotionEvent motionevent) {
        return super.onTouchEvent(motionevent);
    }

    public boolean onTrackballEvent(MotionEvent motionevent) {
        return mControlInterface.onTrackballEventControl(motionevent);
    }

    public boolean onTrackballEventControl(MotionEvent motionevent) {
        return super.onTrackballEvent(motionevent);
    }

    public void onUserInteraction() {
    	mControlInterface.onUserInteractionControl();
    }

    public void onUserInteractionControl() {
        super.onUserInteraction();
    }

    protected void onUserLeaveHint() {
    	mControlInterface.onUserLeaveHintControl();
    }

    public void onUserLeaveHintControl() {
        super.onUserLeaveHint();
    }

    public void onWindowAttributesChanged(WindowManager.LayoutParams layoutparams) {
    	mControlInterface.onWindowAttributesChangedControl(layoutparams);
    }

    public void onWindowAttributesChangedControl(WindowManager.LayoutParams layoutparams) {
        super.onWindowAttributesChanged(layoutparams);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    	mControlInterface.onWindowFocusChangedControl(hasFocus);
    }

    public void onWindowFocusChangedControl(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void overridePendingTransition(int enterAnim, int exitAnim) {
    	// Even this non-lifecycle call goes through the controller, so a replacement controller
    	// decides whether the requested transition animations are applied.
    	mControlInterface.overridePendingTransitionControl(enterAnim, exitAnim);
    }

    public void overridePendingTransitionControl(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }
}
