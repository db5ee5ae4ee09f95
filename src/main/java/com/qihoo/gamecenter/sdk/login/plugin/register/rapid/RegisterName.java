/*
 * Builds and drives a sign-up page for choosing an account name and password. The page includes a
 * captcha row that appears on demand and a contract checkbox that must be ticked before
 * submitting. The constructor runs initialize, which loads mResource, and then initUI, which
 * assembles the view tree and wires the text watchers, focus listeners and buttons. Typing posts
 * length checks to WeakRegisterHandler, and focusing the password field triggers asyncCheckName to
 * ask the server whether the name is free. Submitting runs local checks in register() and hands
 * the values to mOperationListener.onRegister, which answers through onResult. onResult maps the
 * server errno to a tip, a captcha request or success. All tips go through showTips and hideTips,
 * which keep a single overlay in mTipsLayer, and mNeedVerify, mVerify_sc, mIsEmailReg and the last
 * taken name are shared across these paths.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.LoginDasReporter2;
import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.http.PassportUrlBuilder;
import android.util.Base64;
import com.qihoo.gamecenter.sdk.common.utils.ConfigUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.session2.InsdkVersion;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;
import com.qihoo.gamecenter.sdk.login.session2.RegisterUtils;
import com.qihoo.gamecenter.sdk.login.task.BaseTaskTermination;
import com.qihoo.gamecenter.sdk.login.task.GetVerifyTask;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogDrawables;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.CustomDialog;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.RegisterPageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the page view itself, answering registration results through onResult, colour changes
 * through onUserExperienceChecked, and page lifecycle through getView, initStates and clearStates.
 * Only the three-argument constructor builds the layout. The attribute-set constructor leaves
 * every view field null.
 */
public class RegisterName extends FrameLayout implements RegisterMainLayout.ResultListener, RegisterMainLayout.UserExperienceListener, RegisterPageView {

	/**
	 * The constructor casts its Context to Activity and throws ClassCastException otherwise. The
	 * Activity is needed for the window soft-input mode, the intent read by the captcha task,
	 * finish() in the contract dialog, and every dialog and toast.
	 */
	private Activity mContainer;
	/**
	 * Passed unchanged to the offline-toast helper and to every CustomDialog this page creates.
	 */
	private String mInSDKVer;
	private static final String TAG = "RegisterName";
	
	/**
	 * The message what codes that the text watchers post to WeakRegisterHandler. Each field
	 * removes its own pending code before posting, so at most one check per field waits in the
	 * queue.
	 */
	private static final int NAME_HANDLER_FLAG = 100; //用户名输入框处理标志
	private static final int PWD_HANDLER_FLAG = 101; //密码输入框处理标志
	
	//用户名和密码允许输入字符的长度常量
	private static final int NAME_EMAIL_MAX_LENGTH = 100;
	/**
	 * Plain names may be 2 to 14 characters. Names the email check accepts may be up to
	 * NAME_EMAIL_MAX_LENGTH (100), which is also the hard input filter on the name field.
	 */
	private static final int NAME_CONTENT_MAX_LENGTH = 14;
	private static final int NAME_CONTENT_MIN_LENGTH = 2;
	/**
	 * Passwords must be 6 to 20 characters. 20 is also the LengthFilter on the password field, so
	 * typing stops there.
	 */
	private static final int PASSWORD_CONTENT_MAX_LENGTH = 20;
	private static final int PASSWORD_CONTENT_MIN_LENGTH = 6;
	
	/**
	 * The vertical column holding, in order, the name row, the password row, the show-password and
	 * contract row, the hidden captcha row and the register button.
	 */
	private LinearLayout mRootContainer;
	/**
	 * Added directly to this view and holding mRootContainer. Tip blocks are added as later
	 * children, so they draw over the form rather than shifting it.
	 */
	private FrameLayout mTipsLayer;
	/**
	 * mTipsView is the tip block currently shown, or null. mRefNameBox and mRefPwdBox are the name
	 * and password rows, used as anchors so a tip sits just above the row it refers to.
	 */
	private View mTipsView, mRefNameBox, mRefPwdBox;
	private CustEditText mEditorName, mEditorPwd, mEditorVerify;
	/**
	 * clearImg1 empties the name field and clearImg2 empties the password field. mVerify displays
	 * the captcha bitmap fetched by getVerify.
	 */
	private ImageView clearImg1, clearImg2, mVerify;
	private TextView mUserExperienceTxt, mVerifyTxt;
	/**
	 * Receives onRegister after register() passes its checks, and onOperation for the contract
	 * view and for a successful sign-up. When it is null, register() stops after its checks and
	 * success falls back to a dialog.
	 */
	private RegisterMainLayout.OperaListener mOperationListener;
	/**
	 * register() refuses to submit while this box is unchecked. Its starting state comes from
	 * ConfigUtils.isSwitchEnabled.
	 */
	private ImageCheckBox mProtocolCheck;
	
	//标识当前注册账号是否为邮箱
	private boolean mIsEmailReg = false;
	
	//是否需要验证码
	private boolean mNeedVerify = false;
	/**
	 * The "sc" value returned with the latest captcha image. register() sends it with the typed
	 * code only while mNeedVerify is true, and clearStates resets it to an empty string.
	 */
	private String mVerify_sc;
	/**
	 * Hidden at build time and by clearStates. It is shown when the server answers errno 5010 or
	 * 5011, either to the name check or to the registration.
	 */
	private LinearLayout mVerifyContainer;
	
	//资源加载器
	private ResourceLoader mResource;
	
	//横竖屏标志量
	private boolean mLandscape = true;
	
	//最近一次被占用的用户名，用来做过滤性检测
	private String mStrLastUsedRegName = null;
	/**
	 * Set together with mStrLastUsedRegName when the server reports the name as taken (1037).
	 * checkUserName then rejects the same name locally for 3 minutes without another request.
	 */
	private long mLastUsedRegNameTS = 0L;
	
	/**
	 * Created during field initialisation, which runs on the constructing thread. The watchers
	 * post to it with sendMessage, not a delayed send, so each length check runs on a later pass
	 * of that thread's loop.
	 */
	private Handler mHandler = new WeakRegisterHandler(this);

	/**
	 * The inflation constructor only calls super. It does not run initialize or initUI, so a view
	 * made this way has no children and null fields.
	 */
	public RegisterName(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * A static class holding the page through a WeakReference, so queued messages do not keep a
	 * discarded page reachable.
	 */
	private static class WeakRegisterHandler extends Handler {
		
		private WeakReference<RegisterName> registerRef;
		
		public WeakRegisterHandler(RegisterName regist) {
			registerRef = new WeakReference<RegisterName>(regist);
		}

		@Override
		public void handleMessage(Message msg) {
			// Re-reads the page on every message. The checks below show a tip only when the length
			// is out of range and do nothing otherwise.
			RegisterName regist = registerRef.get();
			int flag = msg.what;
			if (flag == NAME_HANDLER_FLAG) { //用户名输入框处理
				// msg.obj is the CharSequence handed over by the name watcher. Example: typing "a"
				// gives length 1, below NAME_CONTENT_MIN_LENGTH (2), so the too-short tip appears
				// above the name row. "ab" shows nothing.
				int numLength = String.valueOf(msg.obj).length();
				if (numLength > NAME_EMAIL_MAX_LENGTH) {
					regist.showTips(String.format(StringResources.getString(StringKey.reg_name_too_long), NAME_EMAIL_MAX_LENGTH), regist.getRefNameBox());
				} else if (numLength < NAME_CONTENT_MIN_LENGTH) {
					regist.showTips(String.format(StringResources.getString(StringKey.reg_name_too_short), NAME_CONTENT_MIN_LENGTH), regist.getRefNameBox());
				} 
			} else if (flag == PWD_HANDLER_FLAG) { //密码输入框处理
				// Example: "abc" gives length 3, below PASSWORD_CONTENT_MIN_LENGTH (6), so the
				// password too-short tip appears above the password row. Eight characters show
				// nothing.
				int numLength = String.valueOf(msg.obj).length();
				if (numLength > PASSWORD_CONTENT_MAX_LENGTH) {
					regist.showTips(String.format(StringResources.getString(StringKey.reg_pwd_too_long), PASSWORD_CONTENT_MAX_LENGTH), regist.getRefPwdBox());
				} else if (numLength < PASSWORD_CONTENT_MIN_LENGTH) {
					regist.showTips(String.format(StringResources.getString(StringKey.reg_pwd_too_short), PASSWORD_CONTENT_MIN_LENGTH), regist.getRefPwdBox());
				} 
			}
		}
	
	}
	
	/**
	 * The constructor that builds the page. landscape is stored in mLandscape and logged.
	 */
	public RegisterName(Context container, String inVer, boolean landscape) {
		super(container);
		
		mContainer = (Activity) container;
		mInSDKVer = inVer;
		mLandscape = landscape;
		
		SdkLogger.logDebug(TAG, "current orintation is " + mLandscape);
		
		// initialize must run first because initUI loads icons and backgrounds through mResource.
		// Reversing these calls would hit a null mResource.
		initialize();
		initUI();
	}
	
	/**
	 * Called each time the password field gains focus. It runs the local name rules first, which
	 * show their own tip on failure, and asks the server only when they pass and the network is
	 * reachable.
	 */
	private void asyncCheckName(final String strAccount, final String inVer) {
		boolean invalidCheck = checkUserName(strAccount);
		
		// When either test fails, no task starts, and setUserInputImpOptions is not refreshed
		// either.
		if (invalidCheck && LoginModuleUtils.isNetworkReachable(mContainer)) {
			new AsyncTask<Void, Void, String>() {
				
				@Override
				protected String doInBackground(final Void... params) {
					// Builds the query parameters: the method name, the typed account, and type
					// "1" for a name the email check accepted or "4" otherwise.
					HashMap<String, String> urlExtraParams = new HashMap<String, String>();
					urlExtraParams.put("method", "CommonAccount.checkAccountExist");
					urlExtraParams.put("account", strAccount);
					// mIsEmailReg was just set by checkUserName on the UI thread before this task
					// started, so the type sent matches the name being checked.
					if (mIsEmailReg) {
						urlExtraParams.put("type", "1");
					} else {
						urlExtraParams.put("type", "4");
					}
					SdkLogger.logDebug(TAG, "asyncCheckName params = " + urlExtraParams);
					
					// The parameters are signed with the device's from-code and turned into a
					// request URL, and ServerAgentWrap.fetch returns the response body as a
					// string.
					String fetchUrl = PassportUrlBuilder.buildSignedQuery(urlExtraParams, 
							DeviceUtils.getFromCode(mContainer));
					SdkLogger.logDebug(TAG, "asyncCheckName url = " + fetchUrl);
					
					return ServerAgentWrap.fetch(mContainer, fetchUrl);
				}
	
				@Override
				protected void onPostExecute(final String result) {
					SdkLogger.logInfo(TAG, "Async Check result: ++++++++++++++++ " + result);
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jo = new JSONObject(result);
							// optInt yields 0 when "errno" is absent. A reply without an error
							// code therefore matches none of the branches and leaves the page
							// unchanged.
							int errno = jo.optInt("errno");
							SdkLogger.logInfo(TAG, "Async Check: " + errno);
							// The server wants a captcha. The row is shown, a new image is
							// fetched, and the tip is anchored to the captcha row. The request
							// itself gets no answer about the name.
							if (errno == 5010) { //需要验证码
								mNeedVerify = true;
								mVerifyContainer.setVisibility(View.VISIBLE);
								getVerify();
								showTips(StringResources.getString(StringKey.reg_verify_need), mVerifyContainer);
							} else if (errno == 225) {
								showTips(StringResources.getString(StringKey.reg_name_invalid), mRefNameBox);
							} else if (errno == 1037) {
								mStrLastUsedRegName = mEditorName.getText().toString();
								if (!TextUtils.isEmpty(mStrLastUsedRegName)) { //获取时间戳
									mLastUsedRegNameTS = System.currentTimeMillis();
								}
								showTips(StringResources.getString(StringKey.reg_name_used), mRefNameBox);
							}
						} catch (JSONException e) {
							SdkLogger.logError(TAG, "check name result error!", e);
						}
					}
					
					// Runs for every response, empty or not, so the keyboard action buttons follow
					// any change the 5010 branch made to mNeedVerify.
					setUserInputImpOptions();
				}
				
			}.execute();
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, which shows its tip at the
	 * password row. The order is empty, shorter than 6, longer than 20, then weak by either
	 * helper. Example: "12345" fails as too short, and an 8-character password reaches the two
	 * weakness checks.
	 */
	private boolean checkPassword(String password) {
		SdkLogger.logDebug(TAG, "to check password");
		if (TextUtils.isEmpty(password)) {
			showTips(StringResources.getString(StringKey.reg_pwd_empty), mRefPwdBox);
			return false;
		} else if (password.length() < PASSWORD_CONTENT_MIN_LENGTH) {
			showTips(String.format(StringResources.getString(StringKey.reg_pwd_too_short), PASSWORD_CONTENT_MIN_LENGTH), mRefPwdBox);
			return false;
		} else if (password.length() > PASSWORD_CONTENT_MAX_LENGTH) {
			showTips(String.format(StringResources.getString(StringKey.reg_pwd_too_short), PASSWORD_CONTENT_MAX_LENGTH), mRefPwdBox);
			return false;
		} else if (RegisterUtils.isWeakPassword(password) || LoginModuleUtils.isWeakPassword(password)) {
			showTips(StringResources.getString(StringKey.reg_pwd_poor), mRefPwdBox);
			return false;
		}
		return true;
	}
	
	/**
	 * Used by WeakRegisterHandler, which reaches the page only through its weak reference, to
	 * anchor name tips.
	 */
	public View getRefNameBox() {
		return mRefNameBox;
	}
	
	/**
	 * Anchor for password tips raised by WeakRegisterHandler.
	 */
	public View getRefPwdBox() {
		return mRefPwdBox;
	}
	
	//客户端检测用户名是否合法
	private boolean checkUserName(String username) {
		// Checks run in order, and the first failure shows its tip and makes the result false. The
		// order is recently taken, empty, shorter than 2, digits only, a reserved prefix, then
		// email length or plain length. Only after those come the Chinese-character and
		// character-set checks. A name the email check accepts skips everything after its own
		// 100-character limit.
		boolean validCheck = true;
		
		// Reset on every call so a previous email entry cannot leave the flag set for a plain
		// name. The server check and the success data both read this flag.
		mIsEmailReg = false;
		SdkLogger.logDebug(TAG, "to check username +++++++ " + username);
		//先判断用户名是不是最近被使用过的无效用户名
		if (!TextUtils.isEmpty(mStrLastUsedRegName) && mStrLastUsedRegName.equals(username) && // 3分钟内的不允许使用
				    (System.currentTimeMillis() - mLastUsedRegNameTS <= 3 * 60 * 1000)) {
			// The window is 3 * 60 * 1000 = 180000 ms. Example: a name reported taken at time T is
			// rejected here until T + 180000 ms, after which it is checked normally again.
			showTips(StringResources.getString(StringKey.reg_account_used), mRefNameBox);
			validCheck = false;
		} else if (TextUtils.isEmpty(username)) {
			showTips(StringResources.getString(StringKey.reg_name_empty), mRefNameBox);
			validCheck = false;
		} else if (username.length() < NAME_CONTENT_MIN_LENGTH) {
			showTips(String.format(StringResources.getString(StringKey.reg_name_too_short), NAME_CONTENT_MIN_LENGTH), mRefNameBox);
			validCheck = false;
		} else if (TextUtils.isDigitsOnly(username)) {
			showTips(StringResources.getString(StringKey.reg_name_only_digit), mRefNameBox);
			validCheck = false;
		} else if (username.toUpperCase(Locale.getDefault()).startsWith("360U")) {
			showTips(StringResources.getString(StringKey.reg_name_start_360U), mRefNameBox);
			validCheck = false;
		} else if (RegisterUtils.isEmail(username)) {
			// Example: a 120-character address accepted by RegisterUtils.isEmail fails with the
			// mail-too-long tip. A 40-character one passes and sets mIsEmailReg.
			mIsEmailReg = true;
			if (username.length() > NAME_EMAIL_MAX_LENGTH) {
				showTips(String.format(StringResources.getString(StringKey.reg_mail_too_long), NAME_EMAIL_MAX_LENGTH), mRefNameBox);
				validCheck = false;
			}
		} else if (username.length() > NAME_CONTENT_MAX_LENGTH) {
			showTips(String.format(StringResources.getString(StringKey.reg_name_too_long), NAME_CONTENT_MAX_LENGTH), mRefNameBox);
			validCheck = false;
		} else if (!mIsEmailReg && RegisterUtils.containsChineseByRegex(username)) {
			showTips(StringResources.getString(StringKey.reg_name_have_chinese), mRefNameBox);
			validCheck = false;
		} else if (!mIsEmailReg && !RegisterUtils.isAlphanumericUnderscore(username)) {
			showTips(StringResources.getString(StringKey.reg_name_with_special), mRefNameBox);
			validCheck = false;
		} 
		
		return validCheck;
	}
	
	/**
	 * Starts a fresh captcha task each time, passing the Activity's intent. The image and its "sc"
	 * arrive in VerifyImageCallback.
	 */
	private void getVerify() {
		new GetVerifyTask(mContainer, mContainer.getIntent()).startTask(new VerifyImageCallback());
	}
	
	/**
	 * Completion handler for GetVerifyTask. It calls the base onTerminated first and then reads
	 * the response through getContentString.
	 */
	private class VerifyImageCallback extends BaseTaskTermination {
		@Override
		public void onTerminated(String taskIdentity, Context container) {
			super.onTerminated(taskIdentity, container);
			
			// An empty response leaves the previous image and sc in place.
			String content = getContentString();
			if (!TextUtils.isEmpty(content)) {
				JSONObject jsonObject = null;
				Bitmap verifyBmp = null;
				try {
					jsonObject = new JSONObject(content);
					// The sc is stored before the image is decoded, so it is already updated even
					// if no bitmap can be built from the response.
					mVerify_sc = jsonObject.optString("sc");
					
					// The "bitmap" field holds Base64 text, which is turned into raw bytes and
					// then into a Bitmap. BitmapFactory returns null when the bytes are not an
					// image.
					byte[] verDataDecoded = Base64.decode(jsonObject.optString("bitmap"), 23);
					verifyBmp = BitmapFactory.decodeByteArray(verDataDecoded, 0, verDataDecoded.length);
				} catch (JSONException e) {
					SdkLogger.logError(TAG, "decode verify bmp error!", e);
				}
				
				// A null bitmap leaves the old captcha or the placeholder background on screen.
				if (verifyBmp != null) {
					SdkLogger.logInfo(TAG, "size: " + verifyBmp.getWidth() + " | " + verifyBmp.getHeight());
					mVerify.setImageBitmap(verifyBmp);
				}
			}
		}
	}
	
	/**
	 * Called when either editor loses focus, so a clear button is visible only beside the focused
	 * field.
	 */
	private void hideAllClearBtn() { // 隐藏所有的清空按钮
		clearImg1.setVisibility(View.GONE);
		clearImg2.setVisibility(View.GONE);
	}
	
	/**
	 * Removes the single current tip block from the overlay and forgets it. Safe to call when no
	 * tip is showing.
	 */
	private void hideTips() {
		if (mTipsView != null) {
			mTipsLayer.removeView(mTipsView);
			mTipsView = null;
		}
	}
	
	//isUserName为true时隐藏用户名输入框的清空按钮，否则隐藏密码输入框的清空按钮
	private void hideUserNameClearBtn(boolean isUserName) {
		// The name focus listener passes false and the password focus listener passes true. Each
		// listener then re-hides its own button when its field is empty.
		if (isUserName) { // 隐藏用户名输入框的清空按钮，显示密码输入框的清空按钮
			clearImg1.setVisibility(GONE);
			clearImg2.setVisibility(VISIBLE);
		} else { // 显示用户名输入框的清空按钮，隐藏密码输入框的清空按钮
			clearImg1.setVisibility(VISIBLE);
			clearImg2.setVisibility(GONE);
		}
	}
	
	/**
	 * Builds the right-hand part of the bottom row: a 16dp contract checkbox followed by a
	 * clickable contract label. It also applies the current user-experience colour.
	 */
	private LinearLayout initProtocalAndExperienceView() {
		final LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContainer, 16), DeviceUtils.dpToPx(mContainer, 16));
		LinearLayout protContainer = new LinearLayout(mContainer);
		protContainer.setOrientation(LinearLayout.HORIZONTAL);
		mProtocolCheck = new ImageCheckBox(mContainer);
		// The checkbox starts ticked only when the config switch is on. Otherwise the user must
		// tick it before register() proceeds.
		if (ConfigUtils.isSwitchEnabled(mContainer)) {
			mProtocolCheck.setChecked(true);
		} else {
			mProtocolCheck.setChecked(false);
		}
		mProtocolCheck.setLayoutParams(checkParams);
		protContainer.addView(mProtocolCheck);
		
		TextView protocalView = new TextView(mContainer);
		protocalView.setText(StringResources.getString(StringKey.reg_user_contract));
		protocalView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// Without a listener the click does nothing. With one, the full contract is handed
				// over as an inline HTML string under the "to_view_protocal" operation.
				if (mOperationListener != null) {
					String content_protocol =   
					        "<html xmlns=\"http://www.w3.org/TR/REC-html40\"><head><link rel=File-List href=\"Acme\u7528\u6237\u670d\u52a1\u534f\u8bae.files/filelist.xml\"></head><body lang=ZH-CN link=blue vlink=purple style='tab-interval:21.0pt;text-justify-trim:punctuation'><div class=WordSection1 style='layout-grid:15.6pt'>" +   
					        "<p style='line-height:18.0pt'><span style='font-size:9.0pt;color:#666666'>\u8bf7\u52a1\u5fc5\u8ba4\u771f\u9605\u8bfb\u548c\u7406\u89e3\u672c\u300a\u7528\u6237\u670d\u52a1\u534f\u8bae\u300b\uff08\u4ee5\u4e0b\u7b80\u79f0\u300a\u534f\u8bae\u300b\uff09\u4e2d\u89c4\u5b9a\u7684\u6240\u6709\u6743\u5229\u548c\u9650\u5236\u3002\u9664\u975e\u60a8\u63a5\u53d7\u672c\u300a\u534f\u8bae\u300b\u6761\u6b3e\uff0c\u5426\u5219\u60a8\u65e0\u6743\u6ce8\u518c\u3001\u767b\u5f55\u6216\u4f7f\u7528\u672c\u534f\u8bae\u6240\u6d89\u53ca\u7684\u76f8\u5173\u670d\u52a1\u3002\u60a8\u4e00\u65e6\u6ce8\u518c\u3001\u767b\u5f55\u3001\u4f7f\u7528\u6216\u4ee5\u4efb\u4f55\u65b9\u5f0f\u4f7f\u7528\u672c\u300a\u534f\u8bae\u300b\u6240\u6d89\u53ca\u7684\u76f8\u5173\u670d\u52a1\u7684\u884c\u4e3a\u5c06\u89c6\u4e3a\u5bf9\u672c\u300a\u534f\u8bae\u300b\u7684\u63a5\u53d7\uff0c\u5373\u8868\u793a\u60a8\u540c\u610f\u63a5\u53d7\u672c\u300a\u534f\u8bae\u300b\u5404\u9879\u6761\u6b3e\u7684\u7ea6\u675f\u3002\u5982\u679c\u60a8\u4e0d\u540c\u610f\u672c\u300a\u534f\u8bae\u300b\u4e2d\u7684\u6761\u6b3e\uff0c\u8bf7\u4e0d\u8981\u6ce8\u518c\u3001\u767b\u5f55\u6216\u4f7f\u7528\u672c\u300a\u534f\u8bae\u300b\u76f8\u5173\u670d\u52a1\u3002\u672c\u300a\u534f\u8bae\u300b\u662f\u7528\u6237\u4e0e\u793a\u4f8bAcme\u96c6\u56e2\uff08\u4e0b\u79f0\u201c\u793a\u4f8b<span lang=EN-US>Acme</span>\u201d\uff09\u4e4b\u95f4\u7684\u6cd5\u5f8b\u534f\u8bae\u3002<span lang=EN-US><o:p></o:p></span></span></p>" +   
					        "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>1.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u670d\u52a1\u5185\u5bb9</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>1.1</span><span class=GramE><span style='font-size:9.0pt;color:#666666'>\u793a\u4f8b</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'>Acme</span><spanstyle='font-size:9.0pt;color:#666666'>\u4e3a<span lang=EN-US>Acme</span>\u5b89\u5168\u4e2d\u5fc3\u7f51\u7ad9\uff08\u7f51\u5740\uff1a</span><spanlang=EN-US><a href=\"http://www.acme.example/\" target=\"_blank\"><span style='font-size:9.0pt;color:#000099'>www.acme.example</span></a></span><span style='font-size:9.0pt;color:#666666'>\uff0c\u4ee5\u4e0b\u7b80\u79f0\u201c<span lang=EN-US>Acme</span>\u201d\uff09\u7684\u6240\u6709\u8005\u53ca\u7ecf\u8425\u8005\uff0c\u5b8c\u5168\u6309\u7167\u5176\u53d1\u5e03\u7684\u670d\u52a1\u6761\u6b3e\u548c\u64cd\u4f5c\u89c4\u5219\u63d0\u4f9b\u57fa\u4e8e\u4e92\u8054\u7f51\u4ee5\u53ca\u79fb\u52a8\u4e92\u8054\u7f51\u7684\u76f8\u5173\u670d\u52a1\uff08\u4ee5\u4e0b\u7b80\u79f0\u201c\u7f51\u7edc\u670d\u52a1\u201d\uff09<spanlang=EN-US>Acme</span>\u7f51\u7edc\u670d\u52a1\u7684\u5177\u4f53\u5185\u5bb9\u7531<span lang=EN-US>Acme</span>\u6839\u636e\u5b9e\u9645\u60c5\u51b5\u63d0\u4f9b\uff0c\u5305\u62ec\u4f46\u4e0d\u9650\u4e8e\u6211\u7684<spanlang=EN-US>Acme</span>\u7b49\u3002<span class=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>1.2</span>\u60a8\u4e00\u65e6\u6ce8\u518c\u6210\u529f\u6210\u4e3a\u7528\u6237\uff0c\u60a8\u5c06\u5f97\u5230\u4e00\u4e2a\u5bc6\u7801\u548c\u8d26\u53f7\uff0c\u60a8\u9700\u8981\u5bf9\u81ea\u5df1\u5728\u5e10\u6237\u4e2d\u7684\u6240\u6709\u6d3b\u52a8\u548c\u4e8b\u4ef6\u8d1f\u5168\u8d23\u3002\u5982\u679c\u7531\u4e8e\u60a8\u7684\u8fc7\u5931\u5bfc\u81f4\u60a8\u7684\u8d26\u53f7\u548c\u5bc6\u7801\u8131\u79bb\u60a8\u7684\u63a7\u5236\uff0c\u5219\u7531\u6b64\u5bfc\u81f4\u7684\u9488\u5bf9\u60a8\u3001<spanlang=EN-US>Acme</span>\u6216\u4efb\u4f55\u7b2c\u4e09\u65b9\u9020\u6210\u7684\u635f\u5bb3\uff0c\u60a8\u5c06\u627f\u62c5\u5168\u90e8\u8d23\u4efb\u3002<span lang=EN-US><br>1.3</span>\u7528\u6237\u7406\u89e3\u5e76\u63a5\u53d7\uff0c\u793a\u4f8b<span lang=EN-US>Acme</span>\u4ec5\u63d0\u4f9b\u76f8\u5173\u7684\u7f51\u7edc\u670d\u52a1\uff0c\u9664\u6b64\u4e4b\u5916\u4e0e\u76f8\u5173\u7f51\u7edc\u670d\u52a1\u6709\u5173\u7684\u8bbe\u5907\uff08\u5982\u4e2a\u4eba\u7535\u8111\u3001\u624b\u673a\u3001\u53ca\u5176\u5b83\u4e0e\u63a5\u5165\u4e92\u8054\u7f51\u6216\u79fb\u52a8\u4e92\u8054\u7f51\u6709\u5173\u7684\u88c5\u7f6e\uff09\u53ca\u6240\u9700\u7684\u8d39\u7528\uff08\u5982\u4e3a\u63a5\u5165\u4e92\u8054\u7f51\u800c\u652f\u4ed8\u7684\u7535\u8bdd\u8d39\u53ca\u4e0a\u7f51\u8d39\u3001\u4e3a\u4f7f\u7528\u79fb\u52a8\u7f51\u800c\u652f\u4ed8\u7684\u624b\u673a\u8d39\uff09\u5747\u5e94\u7531\u7528\u6237\u81ea\u884c\u8d1f\u62c5\u3002<spanlang=EN-US><o:p></o:p></span></span></p>" +   
					        "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>2.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u7528\u6237\u4f7f\u7528\u89c4\u5219</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>2.1</span><span style='font-size:9.0pt;color:#666666'>\u7528\u6237\u5728\u7533\u8bf7<span class=GramE>\u4f7f\u7528\u793a\u4f8b</span><spanlang=EN-US>Acme</span>\u7f51\u7edc\u670d\u52a1\u65f6\uff0c\u5fc5\u987b<span class=GramE>\u5411\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u63d0\u4f9b\u51c6\u786e\u7684\u4e2a\u4eba\u8d44\u6599\uff0c\u5982\u4e2a\u4eba\u8d44\u6599\u6709\u4efb\u4f55\u53d8\u52a8\uff0c\u5fc5\u987b\u53ca\u65f6\u66f4\u65b0\u3002\u56e0\u7528\u6237\u63d0\u4f9b\u4e2a\u4eba\u8d44\u6599\u4e0d\u51c6\u786e\u3001\u4e0d\u771f\u5b9e\u800c\u5f15\u53d1\u7684\u4e00\u5207\u540e\u679c\u7531\u7528\u6237\u627f\u62c5\u3002<spanlang=EN-US><br>2.2</span>\u7528\u6237\u4e0d\u5e94\u5c06\u5176<span class=GramE>\u8d26\u53f7</span>\u3001\u5bc6\u7801\u8f6c\u8ba9\u3001\u51fa\u501f\u6216\u4ee5\u4efb\u4f55\u8131\u79bb\u7528\u6237\u63a7\u5236\u7684\u5f62\u5f0f\u4ea4\u7531\u4ed6\u4eba\u4f7f\u7528\u3002\u5982\u7528\u6237\u53d1\u73b0\u5176<spanclass=GramE>\u8d26\u53f7</span>\u906d\u4ed6\u4eba\u975e\u6cd5\u4f7f\u7528\uff0c\u5e94\u7acb\u5373<span class=GramE>\u901a\u77e5\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u3002\u56e0\u9ed1\u5ba2\u884c\u4e3a\u6216\u7528\u6237\u7684\u4fdd\u7ba1\u758f\u5ffd\u5bfc\u81f4<spanclass=GramE>\u8d26\u53f7</span>\u3001\u5bc6\u7801\u906d\u4ed6\u4eba\u975e\u6cd5\u4f7f\u7528\uff0c<span class=GramE>\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u4e0d\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\u3002<spanlang=EN-US><br>2.3</span>\u7528\u6237\u5e94\u5f53\u4e3a\u81ea\u8eab\u6ce8\u518c<span class=GramE>\u5e10\u6237</span>\u4e0b\u7684\u4e00\u5207\u884c\u4e3a\u8d1f\u8d23\uff0c\u56e0\u7528\u6237\u884c\u4e3a\u800c\u5bfc\u81f4\u7684\u7528\u6237\u81ea\u8eab\u6216\u5176\u5b83\u4efb\u4f55\u7b2c\u4e09\u65b9\u7684\u4efb\u4f55\u635f\u5931\u6216\u635f\u5bb3\uff0c<spanclass=GramE>\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u4e0d\u627f\u62c5\u8d23\u4efb\u3002<span lang=EN-US><br>2.4</span>\u7528\u6237\u7406\u89e3\u5e76\u63a5\u53d7\u6211<span class=GramE>\u559c\u6b22\u7f51</span>\u63d0\u4f9b\u7684\u670d\u52a1\u4e2d\u53ef\u80fd\u5305\u62ec\u5e7f\u544a\uff0c\u7528\u6237\u540c\u610f\u5728\u4f7f\u7528\u8fc7\u7a0b\u4e2d<spanclass=GramE>\u663e\u793a\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u548c\u7b2c\u4e09<span class=GramE>\u65b9\u4f9b\u5e94</span>\u5546\u3001\u5408\u4f5c\u4f19\u4f34\u63d0\u4f9b\u7684\u5e7f\u544a\u3002<spanlang=EN-US><br>2.5</span>\u7528\u6237\u5728<span class=GramE>\u4f7f\u7528\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u7f51\u7edc\u670d\u52a1\u8fc7\u7a0b\u4e2d\uff0c\u5fc5\u987b\u9075\u5faa\u4ee5\u4e0b\u539f\u5219\uff1a<spanlang=EN-US><br>2.5.1</span>\u9075\u5b88\u4e2d\u56fd\u6709\u5173\u7684\u6cd5\u5f8b\u548c\u6cd5\u89c4\uff1b<span lang=EN-US><br>2.5.2</span>\u9075\u5b88\u6240\u6709\u4e0e\u7f51\u7edc\u670d\u52a1\u6709\u5173\u7684\u7f51\u7edc\u534f\u8bae\u3001\u89c4\u5b9a\u548c\u7a0b\u5e8f\uff1b<span lang=EN-US><br>2.5.3</span>\u4e0d\u5f97\u4e3a\u4efb\u4f55\u975e\u6cd5\u76ee\u7684\u800c\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u7cfb\u7edf\uff1b<span lang=EN-US><br>2.5.4</span>\u4e0d\u5f97<span class=GramE>\u5229\u7528\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u7f51\u7edc\u670d\u52a1\u7cfb\u7edf\u8fdb\u884c\u4efb\u4f55\u53ef\u80fd\u5bf9\u4e92\u8054\u7f51\u6216\u79fb\u52a8<spanclass=GramE>\u7f51\u6b63\u5e38</span>\u8fd0\u8f6c\u9020\u6210\u4e0d\u5229\u5f71\u54cd\u7684\u884c\u4e3a\uff1b<span lang=EN-US><br>2.5.5</span>\u4e0d\u5f97<span class=GramE>\u5229\u7528\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u63d0\u4f9b\u7684\u7f51\u7edc\u670d\u52a1\u4e0a\u4f20\u3001\u5c55\u793a\u6216\u4f20\u64ad\u4efb\u4f55\u865a\u5047\u7684\u3001\u9a9a\u6270\u6027\u7684\u3001\u4e2d\u4f24\u4ed6\u4eba\u7684\u3001\u8fb1\u9a82\u6027\u7684\u3001\u6050\u5413\u6027\u7684\u3001\u5eb8\u4fd7\u6deb\u79fd\u7684\u6216\u5176\u5b83\u4efb\u4f55\u975e\u6cd5\u7684\u4fe1\u606f\u8d44\u6599\uff1b<spanlang=EN-US><br>2.5.6</span>\u4e0d\u5f97<span class=GramE>\u4fb5\u72af\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u548c\u5176\u5b83\u4efb\u4f55\u7b2c\u4e09\u65b9\u7684\u4e13\u5229\u6743\u3001\u8457\u4f5c\u6743\u3001\u5546\u6807\u6743\u3001\u540d\u8a89\u6743\u6216\u5176\u5b83\u4efb\u4f55\u5408\u6cd5\u6743\u76ca\uff1b<spanlang=EN-US><br>2.5.7</span>\u4e0d\u5f97<span class=GramE>\u5229\u7528\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u7f51\u7edc\u670d\u52a1\u7cfb\u7edf\u8fdb\u884c\u4efb\u4f55<spanclass=GramE>\u4e0d\u5229\u4e8e\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u7684\u884c\u4e3a\uff1b<span lang=EN-US><br>2.5.8</span>\u5982\u53d1\u73b0\u4efb\u4f55\u975e\u6cd5\u4f7f\u7528\u7528\u6237<span class=GramE>\u8d26\u53f7</span>\u6216<span class=GramE>\u8d26\u53f7</span>\u51fa\u73b0\u5b89\u5168\u6f0f\u6d1e\u7684\u60c5\u51b5\uff0c\u5e94\u7acb\u5373<spanclass=GramE>\u901a\u544a\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u3002<span lang=EN-US><br>2.6</span>\u5982\u7528\u6237\u5728\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u65f6\u8fdd\u53cd\u4efb\u4f55\u4e0a\u8ff0\u89c4\u5b9a\uff0c<span class=GramE>\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u6216\u5176\u6388\u6743\u7684\u4eba\u6709\u6743\u8981\u6c42\u7528\u6237\u6539\u6b63\u6216\u76f4\u63a5\u91c7\u53d6\u4e00\u5207\u5fc5\u8981\u7684\u63aa\u65bd\uff08\u5305\u62ec\u4f46\u4e0d\u9650\u4e8e\u66f4\u6539\u6216\u5220\u9664\u7528\u6237\u6536\u85cf\u7684\u5185\u5bb9\u7b49\u3001\u6682\u505c\u6216\u7ec8\u6b62\u7528\u6237\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u7684\u6743\u5229\uff09\u4ee5\u51cf\u8f7b\u7528\u6237\u4e0d\u5f53\u884c\u4e3a\u9020\u6210\u7684\u5f71\u54cd\u3002<spanlang=EN-US><o:p></o:p></span></span></p>" +   
					        "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>3.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u670d\u52a1\u53d8\u66f4\u3001\u4e2d\u65ad\u6216\u7ec8\u6b62</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>3.1</span><span style='font-size:9.0pt;color:#666666'>\u9274\u4e8e\u7f51\u7edc\u670d\u52a1\u7684\u7279\u6b8a\u6027\uff0c\u7528\u6237<spanclass=GramE>\u540c\u610f\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u6709\u6743\u6839\u636e\u4e1a\u52a1\u53d1\u5c55\u60c5\u51b5\u968f\u65f6\u53d8\u66f4\u3001\u4e2d\u65ad\u6216\u7ec8\u6b62\u90e8\u5206\u6216\u5168\u90e8\u7684\u7f51\u7edc\u670d\u52a1\u800c\u65e0\u9700\u901a\u77e5\u7528\u6237\uff0c\u4e5f\u65e0\u9700\u5bf9\u4efb\u4f55\u7528\u6237\u6216\u4efb\u4f55\u7b2c\u4e09\u65b9\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff1b<spanlang=EN-US><br>3.2</span>\u7528\u6237\u7406\u89e3\uff0c<span class=GramE>\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u9700\u8981\u5b9a\u671f\u6216\u4e0d\u5b9a\u671f\u5730\u5bf9\u63d0\u4f9b\u7f51\u7edc\u670d\u52a1\u7684\u5e73\u53f0\uff08\u5982\u4e92\u8054\u7f51\u7f51\u7ad9\u3001\u79fb\u52a8\u7f51\u7edc\u7b49\uff09\u6216\u76f8\u5173\u7684\u8bbe\u5907\u8fdb\u884c\u68c0\u4fee\u6216\u8005\u7ef4\u62a4\uff0c\u5982\u56e0\u6b64\u7c7b\u60c5\u51b5\u800c\u9020\u6210\u7f51\u7edc\u670d\u52a1\u5728\u5408\u7406\u65f6\u95f4\u5185\u7684\u4e2d\u65ad\uff0c<spanclass=GramE>\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u65e0\u9700\u4e3a\u6b64\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff0c<span class=GramE>\u4f46\u793a\u4f8b</span><spanlang=EN-US>Acme</span>\u5e94\u5c3d\u53ef\u80fd\u4e8b\u5148\u8fdb\u884c\u901a\u544a\u3002<span class=apple-converted-space><spanlang=EN-US>&nbsp;</span></span><span lang=EN-US><br>3.3</span>\u5982\u53d1\u751f\u4e0b\u5217\u4efb\u4f55\u4e00\u79cd\u60c5\u5f62\uff0c<span class=GramE>\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u6709\u6743\u968f\u65f6\u4e2d\u65ad\u6216\u7ec8\u6b62\u5411\u7528\u6237\u63d0\u4f9b\u672c\u300a\u534f\u8bae\u300b\u9879\u4e0b\u7684\u7f51\u7edc\u670d\u52a1\uff08\u5305\u62ec\u6536\u8d39\u7f51\u7edc\u670d\u52a1\uff09\u800c\u65e0\u9700\u5bf9\u7528\u6237\u6216\u4efb\u4f55\u7b2c\u4e09\u65b9\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff1a<spanlang=EN-US><br>3.3.1</span>\u7528\u6237\u63d0\u4f9b\u7684\u4e2a\u4eba\u8d44\u6599\u4e0d\u771f\u5b9e\uff1b<span lang=EN-US><br>3.3.2</span>\u7528\u6237\u8fdd\u53cd\u672c\u300a\u534f\u8bae\u300b\u4e2d\u89c4\u5b9a\u7684\u4f7f\u7528\u89c4\u5219\u3002<span lang=EN-US><o:p></o:p></span></span></p>" +   
					        "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>4.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u77e5\u8bc6\u4ea7\u6743</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>4.1 Acme</span><span style='font-size:9.0pt;color:#666666'>\u63d0\u4f9b\u7684\u7f51\u7edc\u670d\u52a1\u4e2d\u5305\u542b\u7684\u4efb\u4f55\u6587\u672c\u3001\u56fe\u7247\u3001\u56fe\u5f62\u3001\u97f3\u9891\u548c<spanlang=EN-US>/</span>\u6216\u89c6\u9891\u8d44\u6599\u5747\u53d7\u7248\u6743\u3001\u5546\u6807\u548c<span lang=EN-US>/</span>\u6216\u5176\u5b83\u8d22\u4ea7\u6240\u6709\u6743\u6cd5\u5f8b\u7684\u4fdd\u62a4\uff0c\u672a\u7ecf\u76f8\u5173\u6743\u5229\u4eba\u540c\u610f\uff0c\u4e0a\u8ff0\u8d44\u6599\u5747\u4e0d\u5f97\u7528\u4e8e\u4efb\u4f55\u5546\u4e1a\u76ee\u7684\u3002<spanlang=EN-US><br>4.2 Acme</span>\u4e3a\u63d0\u4f9b\u7f51\u7edc\u670d\u52a1\u800c\u4f7f\u7528\u7684\u4efb\u4f55\u8f6f\u4ef6\uff08\u5305\u62ec\u4f46\u4e0d\u9650\u4e8e\u8f6f\u4ef6\u4e2d\u6240\u542b\u7684\u4efb\u4f55<span class=GramE>\u56fe\u8c61</span>\u3001\u7167\u7247\u3001\u52a8\u753b\u3001\u5f55\u50cf\u3001\u5f55\u97f3\u3001\u97f3\u4e50\u3001\u6587\u5b57\u548c\u9644\u52a0\u7a0b\u5e8f\u3001\u968f\u9644\u7684\u5e2e\u52a9\u6750\u6599\uff09\u7684\u4e00\u5207\u6743\u5229\u5747\u5c5e\u4e8e\u8be5\u8f6f\u4ef6\u7684\u8457\u4f5c\u6743\u4eba\uff0c\u672a\u7ecf\u8be5\u8f6f\u4ef6\u7684\u8457\u4f5c\u6743\u4eba\u8bb8\u53ef\uff0c\u7528\u6237\u4e0d\u5f97\u5bf9\u8be5\u8f6f\u4ef6\u8fdb\u884c\u53cd\u5411\u5de5\u7a0b\uff08<spanlang=EN-US>reverse engineer</span>\uff09\u3001\u53cd\u5411\u7f16\u8bd1\uff08<span lang=EN-US>decompile</span>\uff09\u6216\u53cd\u6c47\u7f16\uff08<spanlang=EN-US>disassemble</span>\uff09\u3002<span lang=EN-US><o:p></o:p></span></span></p>" +   
					        "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>5.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u9690\u79c1\u4fdd\u62a4</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>5.1</span><span style='font-size:9.0pt;color:#666666'>\u4fdd\u62a4\u7528\u6237\u9690\u79c1<span class=GramE>\u662f\u793a\u4f8b</span><spanlang=EN-US>Acme</span>\u7684\u4e00\u9879\u57fa\u672c\u653f\u7b56\uff0c<span class=GramE>\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u4fdd\u8bc1\u4e0d\u5bf9\u5916\u516c\u5f00\u6216\u5411\u7b2c\u4e09\u65b9\u63d0\u4f9b\u5355\u4e2a\u7528\u6237\u7684\u6ce8\u518c\u8d44\u6599\u53ca\u7528\u6237\u5728\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u65f6\u5b58\u50a8<spanclass=GramE>\u5728\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u7684\u975e\u516c\u5f00\u5185\u5bb9\uff0c\u4f46\u4e0b\u5217\u60c5\u51b5\u9664\u5916\uff1a<spanlang=EN-US><br>5.1.1</span>\u4e8b\u5148\u83b7\u5f97\u7528\u6237\u7684\u660e\u786e\u6388\u6743\uff1b<span lang=EN-US><br>5.1.2</span>\u6839\u636e\u6709\u5173\u7684\u6cd5\u5f8b\u6cd5\u89c4\u8981\u6c42\uff1b<span lang=EN-US><br>5.1.3</span>\u6309\u7167\u76f8\u5173\u653f\u5e9c\u4e3b\u7ba1\u90e8\u95e8\u7684\u8981\u6c42\uff1b<span lang=EN-US><br>5.1.4</span>\u4e3a\u7ef4\u62a4\u793e\u4f1a\u516c\u4f17\u7684\u5229\u76ca\uff1b<span lang=EN-US><br>5.1.5</span>\u4e3a<span class=GramE>\u7ef4\u62a4\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u7684\u5408\u6cd5\u6743\u76ca\u3002<spanlang=EN-US><br>5.2</span><span class=GramE>\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u53ef\u80fd\u4f1a\u4e0e\u7b2c\u4e09\u65b9\u5408\u4f5c\u5411\u7528\u6237\u63d0\u4f9b\u76f8\u5173\u7684\u7f51\u7edc\u670d\u52a1\uff0c\u5728\u6b64\u60c5\u51b5\u4e0b\uff0c\u5982\u8be5\u7b2c\u4e09\u65b9\u540c\u610f\u627f\u62c5<spanclass=GramE>\u4e0e\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u540c\u7b49\u7684\u4fdd\u62a4\u7528\u6237\u9690\u79c1\u7684\u8d23\u4efb\uff0c<spanclass=GramE>\u5219\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u6709\u6743\u5c06\u7528\u6237\u7684\u6ce8\u518c\u8d44\u6599\u7b49\u63d0\u4f9b\u7ed9\u8be5\u7b2c\u4e09\u65b9\u3002<spanclass=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>5.3</span>\u5728\u4e0d\u900f\u9732\u5355\u4e2a\u7528\u6237\u9690\u79c1\u8d44\u6599\u7684\u524d\u63d0\u4e0b\uff0c<span class=GramE>\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u6709\u6743\u5bf9\u6574\u4e2a\u7528\u6237\u6570\u636e\u5e93\u8fdb\u884c\u5206\u6790\u5e76\u5bf9\u7528\u6237\u6570\u636e\u5e93\u8fdb\u884c\u5546\u4e1a\u4e0a\u7684\u5229\u7528\u3002<spanclass=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>5.4</span><span class=GramE>\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u5236\u5b9a\u4e86\u4ee5\u4e0b\u56db\u9879\u9690\u79c1\u6743\u4fdd\u62a4\u539f\u5219\uff0c\u6307\u5bfc\u6211\u4eec\u5982\u4f55\u6765\u5904\u7406\u4ea7\u54c1\u4e2d\u6d89\u53ca\u5230\u7528\u6237\u9690\u79c1\u6743\u548c\u7528\u6237\u4fe1\u606f\u7b49\u65b9\u9762\u7684\u95ee\u9898\uff1a<spanlang=EN-US><br></span>\uff08<span lang=EN-US>1</span>\uff09 \u5229\u7528\u6211\u4eec\u6536\u96c6\u7684\u4fe1\u606f\u4e3a\u7528\u6237\u63d0\u4f9b\u6709\u4ef7\u503c\u7684\u4ea7\u54c1\u548c\u670d\u52a1\u3002<span lang=EN-US><br></span>\uff08<span lang=EN-US>2</span>\uff09 \u5f00\u53d1\u7b26\u5408\u9690\u79c1\u6743\u6807\u51c6\u548c\u9690\u79c1\u6743\u60ef\u4f8b\u7684\u4ea7\u54c1\u3002<span lang=EN-US><br></span>\uff08<span lang=EN-US>3</span>\uff09 \u5c06\u4e2a\u4eba\u4fe1\u606f\u7684\u6536\u96c6\u900f\u660e\u5316\uff0c\u5e76\u7531\u6743\u5a01\u7b2c\u4e09\u65b9\u76d1\u7763\u3002<span lang=EN-US><br></span>\uff08<span lang=EN-US>4</span>\uff09 \u5c3d\u6700\u5927\u7684\u52aa\u529b\u4fdd\u62a4\u6211\u4eec\u638c\u63e1\u7684\u4fe1\u606f\u3002<span lang=EN-US><br></span>\u60a8\u53ef<span class=GramE>\u901a\u8fc7\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u5b89\u5168\u4e2d\u5fc3\u7f51\u7ad9\u67e5\u770b\u6211\u4eec\u6709\u5173\u9690\u79c1\u4fdd\u62a4\u7684\u8be6\u7ec6\u5185\u5bb9\uff0c\u7f51\u5740\u4e3a\uff1a</span><spanlang=EN-US><a href=\"http://www.acme.example/privacy/index.html\" target=\"_blank\"><spanstyle='font-size:9.0pt;color:#000099'>http://www.acme.example/privacy/index.html</span></a></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><o:p></o:p></span></p>" +   
					        "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>6.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u514d\u8d23\u58f0\u660e</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>6.1</span><span class=GramE><span style='font-size:9.0pt;color:#666666'>\u793a\u4f8b</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'>Acme</span><span class=GramE><spanstyle='font-size:9.0pt;color:#666666'>\u4e0d</span></span><span style='font-size:9.0pt;color:#666666'>\u62c5\u4fdd\u7f51\u7edc\u670d\u52a1\u4e00\u5b9a\u80fd\u6ee1\u8db3\u7528\u6237\u7684\u8981\u6c42\uff0c\u4e5f<span class=GramE>\u4e0d</span>\u62c5\u4fdd\u7f51\u7edc\u670d\u52a1\u4e0d\u4f1a\u4e2d\u65ad\uff0c\u5bf9\u7f51\u7edc\u670d\u52a1\u7684\u53ca\u65f6\u6027\u3001\u5b89\u5168\u6027\u3001\u51c6\u786e\u6027\u4e5f\u90fd\u4e0d\u4f5c\u62c5\u4fdd\u3002<spanlang=EN-US><br>6.2</span><span class=GramE>\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u4e0d\u4fdd\u8bc1\u4e3a\u5411\u7528\u6237\u63d0\u4f9b\u4fbf\u5229\u800c\u8bbe\u7f6e\u7684\u5916\u90e8\u94fe\u63a5\u7684\u51c6\u786e\u6027\u548c\u5b8c\u6574\u6027\uff0c\u540c\u65f6\uff0c\u5bf9\u4e8e\u8be5\u7b49\u5916\u90e8\u94fe\u63a5\u6307\u5411\u7684<spanclass=GramE>\u4e0d\u7531\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u5b9e\u9645\u63a7\u5236\u7684\u4efb\u4f55\u7f51\u9875\u4e0a\u7684\u5185\u5bb9\uff0c<spanclass=GramE>\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u4e0d\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\u3002<span lang=EN-US><br>6.3</span>\u5bf9\u4e8e\u56e0\u7535\u4fe1\u7cfb\u7edf\u6216\u4e92\u8054\u7f51\u7f51\u7edc\u6545\u969c\u3001\u8ba1\u7b97\u673a\u6545\u969c\u6216\u75c5\u6bd2\u3001\u4fe1\u606f\u635f\u574f\u6216\u4e22\u5931\u3001\u8ba1\u7b97\u673a\u7cfb\u7edf\u95ee\u9898\u6216\u5176\u5b83\u4efb\u4f55\u4e0d\u53ef\u6297\u529b\u539f\u56e0\u800c\u4ea7\u751f\u635f\u5931\uff0c<spanclass=GramE>\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u4e0d\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff0c\u4f46\u5c06\u5c3d\u529b\u51cf\u5c11\u56e0\u6b64\u800c\u7ed9\u7528\u6237\u9020\u6210\u7684\u635f\u5931\u548c\u5f71\u54cd\u3002<spanlang=EN-US><o:p></o:p></span></span></p>" +   
					        "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>7.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u6cd5\u5f8b\u53ca\u4e89\u8bae\u89e3\u51b3</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>7.1</span><span style='font-size:9.0pt;color:#666666'>\u672c\u534f\u8bae\u9002\u7528\u4e2d\u534e\u4eba\u6c11\u5171\u548c\u56fd\u6cd5\u5f8b\u3002<spanlang=EN-US><br>7.2</span>\u56e0\u672c\u534f\u8bae\u5f15\u8d77\u7684\u6216\u4e0e\u672c\u534f\u8bae\u6709\u5173\u7684\u4efb\u4f55\u4e89\u8bae\uff0c\u5404\u65b9\u5e94\u53cb\u597d\u534f\u5546\u89e3\u51b3\uff1b\u534f\u5546\u4e0d\u6210\u7684\uff0c\u4efb\u4f55\u4e00\u65b9\u5747\u53ef\u5c06\u6709\u5173\u4e89\u8bae\u63d0\u4ea4\u81f3\u5317\u4eac\u4ef2\u88c1\u59d4\u5458\u4f1a\u5e76\u6309\u7167\u5176\u5c4a\u65f6\u6709\u6548\u7684\u4ef2\u88c1\u89c4\u5219\u4ef2\u88c1\uff1b\u4ef2\u88c1\u88c1\u51b3\u662f\u7ec8\u5c40\u7684\uff0c\u5bf9\u5404\u65b9\u5747\u6709\u7ea6\u675f\u529b\u3002<spanlang=EN-US><o:p></o:p></span></span></p>" +   
					        "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>8.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u5176\u5b83\u6761\u6b3e</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>8.1</span><span style='font-size:9.0pt;color:#666666'>\u5982\u679c\u672c\u534f\u8bae\u4e2d\u7684\u4efb\u4f55\u6761\u6b3e\u65e0\u8bba\u56e0\u4f55\u79cd\u539f\u56e0\u5b8c\u5168\u6216\u90e8\u5206\u65e0\u6548\u6216\u4e0d\u5177\u6709\u6267\u884c\u529b\uff0c\u6216\u8fdd\u53cd\u4efb\u4f55\u9002\u7528\u7684\u6cd5\u5f8b\uff0c\u5219\u8be5\u6761\u6b3e\u88ab\u89c6\u4e3a\u5220\u9664\uff0c\u4f46\u672c\u534f\u8bae\u7684\u5176\u4f59\u6761\u6b3e\u4ecd\u5e94\u6709<spanclass=GramE>\u6548</span>\u5e76\u4e14\u6709\u7ea6\u675f\u529b\u3002<span lang=EN-US><br>8.2</span><span class=GramE>\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u6709\u6743\u968f\u65f6\u6839\u636e\u6709\u5173\u6cd5\u5f8b\u3001\u6cd5\u89c4\u7684\u53d8\u5316\u4ee5\u53ca\u516c\u53f8\u7ecf\u8425\u72b6\u51b5\u548c\u7ecf\u8425\u7b56\u7565\u7684\u8c03\u6574\u7b49\u4fee\u6539\u672c\u534f\u8bae\uff0c\u800c\u65e0\u9700\u53e6\u884c\u5355\u72ec\u901a\u77e5\u7528\u6237\u3002\u4fee\u6539\u540e\u7684\u534f\u8bae\u4f1a\u5728<spanlang=EN-US>Acme</span>\u5b89\u5168\u4e2d\u5fc3\u7f51\u7ad9\uff08</span><span lang=EN-US><a href=\"http://www.acme.example/\"target=\"_blank\"><span style='font-size:9.0pt;color:#000099'>www.acme.example</span></a></span><spanstyle='font-size:9.0pt;color:#666666'>\uff09\u4e0a\u516c\u5e03\u3002\u7528\u6237\u53ef\u968f\u65f6\u901a\u8fc7<span lang=EN-US>Acme</span>\u5b89\u5168\u4e2d\u5fc3\u7f51\u7ad9\u6d4f\u89c8\u6700\u65b0\u670d\u52a1\u534f\u8bae\u6761\u6b3e\u3002\u5f53\u53d1\u751f\u6709\u5173\u4e89\u8bae\u65f6\uff0c\u4ee5\u6700\u65b0\u7684\u534f\u8bae\u6587\u672c\u4e3a\u51c6\u3002\u5982\u679c\u4e0d<spanclass=GramE>\u540c\u610f\u793a\u4f8b<span lang=EN-US>Acme</span>\u5bf9</span>\u672c\u534f\u8bae\u76f8\u5173\u6761\u6b3e\u6240\u505a\u7684\u4fee\u6539\uff0c\u7528\u6237\u6709\u6743\u505c\u6b62\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u3002\u5982\u679c\u7528\u6237\u7ee7\u7eed\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\uff0c\u5219\u89c6\u4e3a\u7528\u6237<spanclass=GramE>\u63a5\u53d7\u793a\u4f8b<span lang=EN-US>Acme</span>\u5bf9</span>\u672c\u534f\u8bae\u76f8\u5173\u6761\u6b3e\u6240\u505a\u7684\u4fee\u6539\u3002<spanlang=EN-US><br>8.3</span><span class=GramE>\u793a\u4f8b</span><span lang=EN-US>Acme</span>\u5728\u6cd5\u5f8b\u5141\u8bb8\u6700\u5927\u8303\u56f4\u5bf9\u672c\u534f\u8bae\u62e5\u6709\u89e3\u91ca\u6743\u4e0e\u4fee\u6539\u6743\u3002<spanlang=EN-US><o:p></o:p></span></span></p>" +   
					        "<p class=MsoNormal><span lang=EN-US><o:p>&nbsp;</o:p></span></p></div></body></html>";
					// The null third argument is passed as-is to onOperation for this operation.
					mOperationListener.onOperation("to_view_protocal", content_protocol, null);
				}
			}
		});
		// The label uses 13.3dp text in a dark yellow, set apart from the black field labels.
		protocalView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_13_3);
		final int dark_yellow_color = Color.parseColor("#b8680c");
		protocalView.setTextColor(dark_yellow_color);
		protContainer.addView(protocalView, wrapParams);
		
		// Applies the colour for the user-experience preference stored in PluginPrefs at build
		// time. initStates applies it again later.
		onUserExperienceChecked(PluginPrefs.isUserExperienceEnabled(mContainer));
		
		return protContainer;
	}
	
	/**
	 * 初始化具体UI界面
	 * 
	 */
	private void initUI() {
		// The view tree is this → mTipsLayer → mRootContainer → rows. mTipsLayer must be in place
		// before showTips is first used, because tip blocks are added to it.
		mTipsLayer = new FrameLayout(mContainer);
		addView(mTipsLayer);
		// A 5dp vertical margin, applied through cParam to the bottom row and to the captcha row.
		final int landscapeMargin_8 = DeviceUtils.dpToPx(mContainer, 5);
		final LinearLayout.LayoutParams cParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		cParam.setMargins(0, landscapeMargin_8, 0, landscapeMargin_8);
		final int landscapeMargin_15 = DeviceUtils.dpToPx(mContainer, 16);
		mRootContainer = new LinearLayout(mContainer);
		mRootContainer.setOrientation(LinearLayout.VERTICAL);
		// 16dp padding on the left, top and right of the form. There is no bottom padding because
		// the button carries its own 15dp bottom margin.
		mRootContainer.setPadding(landscapeMargin_15, landscapeMargin_15, landscapeMargin_15, 0);
		mTipsLayer.addView(mRootContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Both input rows are 47dp tall. The password row also gets a 5dp bottom margin.
		final int landscapeMargin_4 = DeviceUtils.dpToPx(mContainer, 47);
		final LinearLayout.LayoutParams container_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, landscapeMargin_4);
		container_param.setMargins(0, 0, 0, landscapeMargin_8);
		final LinearLayout.LayoutParams container2_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, landscapeMargin_4);
		// The -1 bottom margin pulls the password row up by one pixel so the two input backgrounds
		// overlap instead of leaving a gap.
		container2_param.setMargins(0, 0, 0, -1);
		final LinearLayout container2 = new LinearLayout(mContainer);
		// A zero width with weight 1 lets the editor take whatever width is left between the label
		// and the clear button.
		final LinearLayout.LayoutParams child_param = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		child_param.weight = 1;
		final LinearLayout.LayoutParams child_param2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		final LinearLayout nameContainer = container2;
		// The name row doubles as the tip anchor. showTips reads its top edge within
		// mRootContainer.
		mRefNameBox = nameContainer;
		nameContainer.setOrientation(LinearLayout.HORIZONTAL);
		nameContainer.setBackgroundDrawable(DialogDrawables.getInputBackground(mContainer));
		final int landscapePadding_4 = DeviceUtils.dpToPx(mContainer, 5);
		final int landscapePadding_2 = DeviceUtils.dpToPx(mContainer, 4);
		final int landscapePadding_3 = DeviceUtils.dpToPx(mContainer, 2);
		nameContainer.setPadding(landscapePadding_4, landscapePadding_2,
				0, landscapePadding_3);
		nameContainer.setGravity(Gravity.CENTER_VERTICAL);
		mRootContainer.addView(nameContainer, container2_param);
		final TextView label = new TextView(mContainer);
		label.setTextColor(0xff000000);
		label.setText(StringResources.getString(StringKey.pay_login_user_name_tip));
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		nameContainer.addView(label, child_param2);
		// The name editor has black text, a light grey hint, no background of its own, 10dp left
		// padding and a single line.
		mEditorName = new CustEditText(mContainer);
		mEditorName.setContentDescription("360reg_accAndpwd_acc");
		mEditorName.setTextColor(0xff000000);
		mEditorName.setHintTextColor(0xffcccccc);
		mEditorName.setHint(StringResources
				.getString(StringKey.reg_name_hint));
		mEditorName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		mEditorName.setBackgroundColor(0x00000000);
		mEditorName.setPadding(DeviceUtils.dpToPx(mContainer, 10), 0,
				0, 0);
		mEditorName.setSingleLine();
		nameContainer.addView(mEditorName, child_param);
		// 清空button
		final int landscapeMargin_= DeviceUtils.dpToPx(mContainer, 8);
		clearImg1 = new ImageView(mContainer);
		// The clear icon starts hidden. The name watcher and focus listener show it only while the
		// field has text.
		mResource.setImageResource(clearImg1, 1073741926);
		clearImg1.setVisibility(View.GONE);
		clearImg1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mEditorName.setText("");
			}
		});
		final LinearLayout.LayoutParams clearImgParam1 = new LinearLayout.LayoutParams(
				DeviceUtils.dpToPx(mContainer, 34), DeviceUtils.dpToPx(mContainer, 34));
		nameContainer.addView(clearImg1, clearImgParam1);
		clearImg1.setPadding(landscapeMargin_, landscapeMargin_, landscapeMargin_, landscapeMargin_);
		// Input beyond 100 characters is cut off by the filter, which matches the email maximum.
		// Plain names longer than 14 are left for checkUserName to reject.
		final InputFilter[] fs = new InputFilter[1];
		fs[0] = new InputFilter.LengthFilter(NAME_EMAIL_MAX_LENGTH);
		mEditorName.setFilters(fs);
		mEditorName.enableAddTextWatcher();
		mEditorName.confirmEnableAdd();
		mEditorName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s,
					final int start, final int before, final int count) {
				// Drops any name check still queued, so only the newest text is checked.
				mHandler.removeMessages(NAME_HANDLER_FLAG);
				if (!TextUtils.isEmpty(s)) { // 输入长度过多或过少直接提示
					// An empty field posts no message and hides the clear button. Any other text
					// queues a length check and shows the button.
					Message tmpMsg = mHandler.obtainMessage(NAME_HANDLER_FLAG, s);
					mHandler.sendMessage(tmpMsg);
					clearImg1.setVisibility(View.VISIBLE);
				} else {
					clearImg1.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// && binds tighter than ||, so the tip is hidden when the field is empty or holds
				// 2 to 100 characters. Example: "a" keeps the too-short tip, and "abc" removes
				// whatever tip is showing, including one about another field.
				if (TextUtils.isEmpty(s) || s.length() <= NAME_EMAIL_MAX_LENGTH && 
						                                 s.length() >= NAME_CONTENT_MIN_LENGTH) { //长度合法时移除提示
					mHandler.removeMessages(NAME_HANDLER_FLAG);
					hideTips();
				} 
			}
		});

		final LinearLayout container3 = new LinearLayout(mContainer);
		// The password row is the anchor for password tips, both from the handler and from
		// checkPassword and onResult.
		mRefPwdBox = container3;
		container3.setOrientation(LinearLayout.HORIZONTAL);
		container3.setBackgroundDrawable(DialogDrawables.getInputBackground(mContainer));
		container3.setPadding(DeviceUtils.dpToPx(mContainer, 5),
				DeviceUtils.dpToPx(mContainer, 4), 0, DeviceUtils.dpToPx(mContainer, 2));
		container3.setGravity(Gravity.CENTER_VERTICAL);
		mRootContainer.addView(container3, container_param);
		final TextView label2 = new TextView(mContainer);
		label2.setTextColor(0xff000000);
		label2.setText(StringResources.getString(StringKey.pay_login_user_pwd_tip));
		label2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		container3.addView(label2, child_param2);
		mEditorPwd = new CustEditText(mContainer);
		mEditorPwd.setTextColor(0xff000000);
		mEditorPwd.setContentDescription("360reg_accAndpwd_pwd");
		mEditorPwd.setSingleLine();
		mEditorPwd.setHintTextColor(0xffcccccc);
		// The hint is filled with the 6 and 20 limits so it states the allowed range.
		mEditorPwd.setHint(String.format(StringResources.getString(StringKey.reg_pwd_hint), 
				             					PASSWORD_CONTENT_MIN_LENGTH, PASSWORD_CONTENT_MAX_LENGTH));
		mEditorPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		mEditorPwd.setBackgroundColor(0x00000000);
		// TYPE_CLASS_TEXT with the password variation masks the typed characters. The
		// show-password row switches this later.
		mEditorPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mEditorPwd.setPadding(DeviceUtils.dpToPx(mContainer, 10), 0,
				0, 0);
		mEditorPwd.enableSetOnEditorActionListener();
		mEditorPwd.confirmEnableSetEditor();
		// Lets Done or Enter on the password field submit. See onEditorActionListener.
		mEditorPwd.setOnEditorActionListener(onEditorActionListener);
		container3.addView(mEditorPwd, child_param);
		clearImg2 = new ImageView(mContainer);
		// The same resource id as the name clear button, applied here as a background rather than
		// an image.
		mResource.setViewBackground(clearImg2, 1073741926);
		clearImg2.setVisibility(View.GONE);
		clearImg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mEditorPwd.setText("");
			}
		});
		final LinearLayout.LayoutParams clearImgParam2 = new LinearLayout.LayoutParams(
				DeviceUtils.dpToPx(mContainer, 34), DeviceUtils.dpToPx(mContainer, 34));
		container3.addView(clearImg2, clearImgParam2);
		clearImg2.setPadding(landscapeMargin_, landscapeMargin_, landscapeMargin_, landscapeMargin_);
		
		final InputFilter[] fs2 = new InputFilter[1];
		// Typing stops at 20 characters, so the handler's too-long branch is not reached from the
		// keyboard.
		fs2[0] = new InputFilter.LengthFilter(PASSWORD_CONTENT_MAX_LENGTH);
		mEditorPwd.setFilters(fs2);
		mEditorPwd.enableAddTextWatcher();
		mEditorPwd.confirmEnableAdd();
		mEditorPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s,
					final int start, final int before, final int count) {
				// Same pattern as the name field: drop the queued check, then queue one for
				// non-empty text and toggle the clear button.
				mHandler.removeMessages(PWD_HANDLER_FLAG);
				if (!TextUtils.isEmpty(s)) {
					Message tmpMsg = mHandler.obtainMessage(PWD_HANDLER_FLAG, s);
					mHandler.sendMessage(tmpMsg);
					clearImg2.setVisibility(View.VISIBLE);
				} else {
					clearImg2.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The tip is hidden for an empty field or 6 to 19 characters. Example: 8
				// characters hide it, while 4 characters and a full 20 leave it showing.
				if (TextUtils.isEmpty(s) || (s.length() < PASSWORD_CONTENT_MAX_LENGTH && 
						                     s.length() >= PASSWORD_CONTENT_MIN_LENGTH)) {
					mHandler.removeMessages(PWD_HANDLER_FLAG);
					hideTips();
				} 
				
				if (!TextUtils.isEmpty(s)) {
					// RegisterUtils.truncateAtNonAscii returns replacement text or null. Only a
					// non-null result is written back.
					final Editable tmpE = RegisterUtils.truncateAtNonAscii(s);
					if (tmpE != null) {
						// setText triggers this watcher again with the replacement text. The
						// cursor is then moved to the end so typing continues after the kept part.
						mEditorPwd.setText(tmpE);
						mEditorPwd.setSelection(tmpE.length()); // 调整光标到末尾
					}
				}
			}
		});
		
		// The bottom row places the show-password toggle on the left and the contract part on the
		// right.
		RelativeLayout bottomContainer = new RelativeLayout(mContainer);
		
		LinearLayout container4 = new LinearLayout(mContainer);
		container4.setOrientation(LinearLayout.HORIZONTAL);
		container4.setGravity(Gravity.CENTER_VERTICAL);
		final int landscapeMargin_16 = DeviceUtils.dpToPx(mContainer, 16);
		final LinearLayout.LayoutParams param_box_select = new LinearLayout.LayoutParams(landscapeMargin_16, landscapeMargin_16);
		//选择框
		ImageCheckBox box = new ImageCheckBox(mContainer);
		box.setContentDescription("360reg_accAndpwd_showpwd");
		box.setChecked(false);
		box.setLayoutParams(param_box_select);
		box.setClickable(false);
		//激活状态与父容器一致
		box.setDuplicateParentStateEnabled(true);
		container4.addView(box);
		// text
		final LinearLayout.LayoutParams param_text_select = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final TextView showPwd = new TextView(mContainer);
		showPwd.setLayoutParams(param_text_select);
		showPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		showPwd.setText(StringResources
				.getString(StringKey.reg_show_pwd));
		showPwd.setTextColor(0xff000000);
		showPwd.setClickable(false);
		showPwd.setDuplicateParentStateEnabled(true);
		container4.addView(showPwd);
		
		// 添加监听
		container4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// The box is toggled first and its new state picks the input type: visible
				// password when checked, masked otherwise, always with TYPE_CLASS_TEXT.
				box.setChecked(!box.isChecked());
				boolean checked = box.isChecked();
				SdkLogger.logInfo(TAG, "Show Password -> " + checked);
				int inType = (checked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						: InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_CLASS_TEXT;
				mEditorPwd.setInputType(inType);
				final Editable text = mEditorPwd.getText();
				// Changing the input type can move the cursor, so it is put back at the end of the
				// password text.
				if (text instanceof Spannable) {
					Selection.setSelection(text, text.length());
					
					// This branch also hides the name field's clear button.
					clearImg1.setVisibility(View.GONE);
				}
			}
		});
		
		final RelativeLayout.LayoutParams param_left = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The toggle is pinned to the left edge and the contract part to the right edge of the
		// same row.
		param_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		bottomContainer.addView(container4, param_left);
		
		//用户协议
		final RelativeLayout.LayoutParams param_right = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		bottomContainer.addView(initProtocalAndExperienceView(), param_right);
		
		mRootContainer.addView(bottomContainer, cParam);
		
		//验证码
		LinearLayout verifyContainer = new LinearLayout(mContainer);
		// The captcha row sits between the bottom row and the button and takes cParam's 5dp
		// margins.
		verifyContainer.setOrientation(LinearLayout.HORIZONTAL);
		mVerifyContainer = verifyContainer;
		mRootContainer.addView(mVerifyContainer, cParam);
		// Hidden at start. The two captcha branches show it when errno is 5010 or 5011.
		mVerifyContainer.setVisibility(View.GONE);
		LinearLayout mVerifyBox = new LinearLayout(mContainer);
		mVerifyBox.setBackgroundDrawable(DialogDrawables.getInputBackground(mContainer));
		mVerifyBox.setPadding(DeviceUtils.dpToPx(mContainer, 5),
				DeviceUtils.dpToPx(mContainer, 4),
				DeviceUtils.dpToPx(mContainer, 3),
				DeviceUtils.dpToPx(mContainer, 2));
		// The code box takes the remaining width and the image box on its right keeps its natural
		// width.
		mVerifyContainer.addView(mVerifyBox, child_param);
		TextView verifyLabel = new TextView(mContainer);
		verifyLabel.setTextColor(0xff000000);
		verifyLabel.setText(StringResources.getString(StringKey.pay_security_code_tip));
		verifyLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_13_3);
		mVerifyBox.addView(verifyLabel, child_param2);
		mEditorVerify = new CustEditText(mContainer);
		mEditorVerify.setContentDescription("360reg_accAndpwd_verify");
		mEditorVerify.setTextColor(0xff000000);
		mEditorVerify.setSingleLine();
		mEditorVerify.setHint(StringResources.getString(StringKey.pay_security_code_hint_tip));
		mEditorVerify.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_13_3);
		mEditorVerify.setBackgroundColor(0x00000000);
		mEditorVerify.enableSetFocusChangeListener();
		mEditorVerify.confirmEnableSetFocus();
		// Focusing the captcha field removes any tip, including the captcha-required tip that
		// brought the field into view.
		mEditorVerify.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideTips();
				}
			}
		});
		mEditorVerify.enableAddTextWatcher();
		mEditorVerify.confirmEnableAdd();
		mEditorVerify.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s,
					final int start, final int before, final int count) {
				
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit to the captcha code hides the current tip, whatever field it refers to.
				hideTips();
			}
		});
		mVerifyBox.addView(mEditorVerify, child_param);
		
		// A vertical stack of the captcha image and a hint text below it. A tap anywhere in it
		// clears the typed code and requests a new image.
		LinearLayout verifyImageBox = new LinearLayout(mContainer);
		verifyImageBox.setOrientation(LinearLayout.VERTICAL);
		verifyImageBox.setGravity(Gravity.CENTER);
		mVerifyContainer.addView(verifyImageBox, child_param2);
		mVerify = new ImageView(mContainer);
		// A placeholder background shown until VerifyImageCallback sets a real bitmap. The image
		// is fixed at 94×34dp.
		mResource.setViewBackground(mVerify, 1073742096);
		final LinearLayout.LayoutParams verParam = new LinearLayout.LayoutParams(
				DeviceUtils.dpToPx(mContainer, 94), DeviceUtils.dpToPx(mContainer, 34));
		verifyImageBox.setPadding(DeviceUtils.dpToPx(mContainer, 4), 0, 0, 0);
		verifyImageBox.addView(mVerify, verParam);
		mVerifyTxt = new TextView(mContainer);
		mVerifyTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_13_3);
		mVerifyTxt.setText(StringResources.getString(StringKey.pay_click_security_code_tip));
		mVerifyTxt.setGravity(Gravity.CENTER);
		mVerifyTxt.setTextColor(0xffcccccc);
		verifyImageBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mEditorVerify.setText("");
				getVerify();
			}
		});
		verifyImageBox.addView(mVerifyTxt, child_param2);
	
		// The register button fills the width at 47dp tall, with 5dp above and 15dp below.
		final LinearLayout.LayoutParams btnParam =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						DeviceUtils.dpToPx(mContainer, 47));
		btnParam.setMargins(0, DeviceUtils.dpToPx(mContainer, 5), 0,
				DeviceUtils.dpToPx(mContainer, 15));
		//按钮
		CustButton register_button = new CustButton(mContainer);
		register_button.setContentDescription("360reg_accAndpwd_regist");
		register_button.setText(StringResources.getString(StringKey.reg_btn));
		register_button.enableSetOnClickListener();
		register_button.confirmEnableSet();
		register_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// 注册处理
				register();
			}
		});
		register_button.setTextColor(0xffffffff);
		register_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_13_3);
		// Background drawables for the button's states, loaded by resource id through mResource.
		mResource.setViewBackgroundStates(register_button, 
				-1073741644, 
				-1073741643, 
				0);
		register_button.setPadding(DeviceUtils
				.dpToPx(mContainer, 7), DeviceUtils.dpToPx(mContainer,
				13), DeviceUtils.dpToPx(mContainer, 7),
				DeviceUtils.dpToPx(mContainer, 13));
		
		mRootContainer.addView(register_button, btnParam);
		
		// mNeedVerify is still false at this point, so the name field gets Next and the password
		// field gets Done.
		setUserInputImpOptions();
		
		mEditorName.enableSetFocusChangeListener();
		mEditorName.confirmEnableSetFocus();
		mEditorName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				if (hasFocus) {
					// On focus the window is asked to show the soft keyboard, and the keyboard is
					// then opened for the name field.
					mContainer.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					LoginModuleUtils.showSoftInput(mContainer, mEditorName);
					
					String tmpStr = String.valueOf(mEditorName.getText());
					// An empty name field drops any tip when focused. A field with text keeps its
					// tip.
					if (TextUtils.isEmpty(tmpStr)) {
						hideTips();
					}
					// Shows the name clear button and hides the password one. The button is then
					// hidden again when the name is empty.
					hideUserNameClearBtn(false);
					if (TextUtils.isEmpty(mEditorName.getText().toString())) {
						clearImg1.setVisibility(View.GONE);
					}
				} else {
					// On focus loss both clear buttons are hidden.
					hideAllClearBtn();
				}
			}
		});
		
		mEditorPwd.enableSetFocusChangeListener();
		mEditorPwd.confirmEnableSetFocus();
		mEditorPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				if (hasFocus) {
					final String strAccount = String.valueOf(mEditorName.getText());
					// Each time the password field gains focus, the current name is checked
					// locally and, when valid and online, by the server. Moving between the fields
					// repeatedly sends one request per focus.
					asyncCheckName(strAccount, InsdkVersion.getInsdkVersion(mContainer.getIntent()));
					
					// Shows the password clear button and hides the name one. The button is then
					// hidden again when the password is empty.
					hideUserNameClearBtn(true);
					if (TextUtils.isEmpty(mEditorPwd.getText().toString())) {
						clearImg2.setVisibility(View.GONE);
					}
				} else {
					hideAllClearBtn();
				}
			}
		});
		
	}
	
	//输入框软键盘动作事件
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		// Attached only to the password field. It submits on Done from a soft keyboard or on Enter
		// from a hardware key.
		@Override
		public boolean onEditorAction(final TextView v, final int actionId,
				final KeyEvent event) {

			SdkLogger.logDebug(TAG, "actionId = " + actionId);
			// Other actions such as Next return false so the framework handles them as usual.
			if (actionId != EditorInfo.IME_ACTION_DONE && 
					actionId != EditorInfo.IME_NULL) {
				return false;
			}

			// A soft keyboard delivers a null event and Enter delivers down and up events. Acting
			// only on null or ACTION_UP runs register() once per press, while true is returned for
			// the down event as well.
			if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
				// While the captcha row is visible the code must be non-empty to submit. Otherwise
				// the password must be non-empty. An empty field ignores the key without a tip.
				if (mVerifyContainer.getVisibility() == View.VISIBLE) {
					if (!TextUtils.isEmpty(mEditorVerify.getText().toString())) {
						register();
						SdkLogger.logDebug(TAG, "验证码登录");
					}
				} else if (!TextUtils.isEmpty(mEditorPwd.getText().toString())) {
					register();
					SdkLogger.logDebug(TAG, "密码登录");
				}
			}
			return true;
		}
	};
	
	/**
	 * Must run before initUI, which uses mResource for every icon and background.
	 */
	private void initialize() {
		mResource = ResourceLoader.getInstance(mContainer);
	}
	
	/**
	 * Reports the outcome of a sign-up attempt. errno 0 is reported as success, 5011 and 5010 as
	 * failures with fixed wrong-code and code-required messages, and any other value, including
	 * the -1 onResult uses for HTTP failures, as a failure carrying the number as text.
	 */
	private void loginQdasEnd(int errno) {
		if (errno == 0) {
			LoginDasReporter2.report(mContainer, "指定账号密码注册成功",
					false, "", false, true, true);
		} else {
			if (errno == 5011) {
				LoginDasReporter2.report(mContainer, "指定账号密码注册失败",
						false, "errno：" + errno + "，errmsg：验证码错误", false, true, true);
			} else if (errno == 5010) {
				LoginDasReporter2.report(mContainer, "指定账号密码注册失败",
						false, "errno：" + errno + "，errmsg：需要验证码", false, true, true);
			} else {
				LoginDasReporter2.report(mContainer, "指定账号密码注册失败",
						true, "" + errno, false, true, true);
			}
		}
	}
	
	/**
	 * 注册处理
	 */ 
	private void register() {
		// Steps run in order, and each failure returns early after focusing the field concerned:
		// connectivity, name rules, password rules, captcha presence, contract checkbox, then
		// hand-off to the listener.
		SdkLogger.logDebug(TAG, "------------ register begin ------------------ ");
		LoginModuleUtils.isMdpiScreen(mContainer);
		// When the helper reports no connection, nothing else runs and no field changes focus.
		if (!LoginModuleUtils.showToastIfOffline(mContainer,
				StringResources.getString(StringKey.network_not_connected), mInSDKVer)) {
			return;
		}
		
		final String strName = mEditorName.getText()
				.toString();
		// checkUserName also refreshes mIsEmailReg, which onResult later reads to build the
		// success data.
		boolean checkLevelOne = checkUserName(strName);
		if (!checkLevelOne) {
			mEditorName.requestFocus();
			return;
		}
		
		final String strPassword = mEditorPwd.getText().toString();
		boolean checkLevelTwo = checkPassword(strPassword);
		if (!checkLevelTwo) {
			mEditorPwd.requestFocus();
			return;
		}
		
		SdkLogger.logDebug(TAG, "username and password check ok");
		
		//检测验证码是空的情况
		String verifyCode = mEditorVerify.getText().toString();
		// An empty code blocks submission only while the server has asked for one. Otherwise any
		// typed code is ignored.
		if (TextUtils.isEmpty(verifyCode) && mNeedVerify) {
			mEditorVerify.requestFocus();
			showTips(StringResources.getString(StringKey.pay_security_code_hint_tip), mVerifyContainer);
			return;
		}
		
		// An unticked contract opens a cancellable dialog. The negative button finishes the whole
		// Activity, and the positive button only hides the keyboard so the user can tick the box.
		if (!(mProtocolCheck.isChecked())) {
			final CustomDialog cd = new CustomDialog(mContainer, mInSDKVer);
			cd.setTitleAndMessage(null, StringResources.getString(StringKey.reg_approve_contract));
			cd.setNegativeButton(StringResources.getString(StringKey.reg_cancle), new CustomDialog.OnButtonClickListener() {

				@Override
				public void onClick(final View v) {
					mContainer.finish();
				}
			});
			cd.setPositiveButton(StringResources.getString(StringKey.reg_back_check), new CustomDialog.OnButtonClickListener() {
				@Override
				public void onClick(final View v) {
					LoginModuleUtils.hideSoftKeyboard(mContainer);	
				}
			});
			cd.setCancelable(true);
			cd.show();
			return;
		}
		if (mOperationListener != null) {
			// The captcha code and sc are sent only while mNeedVerify is true, and empty strings
			// otherwise. Passing this makes the page the ResultListener whose onResult receives
			// the answer.
			mOperationListener.onRegister(strName, strPassword, mNeedVerify ? verifyCode : "", mNeedVerify ? mVerify_sc : "", this);
		}
	}
	
	//设置虚拟键盘的回车按钮
	private void setUserInputImpOptions() {
		// With a captcha, the name and password fields offer Next and the captcha field offers
		// Done, all without the full-screen extract editor. Without one, the password field offers
		// Done.
		if (mNeedVerify) {
			mEditorName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
					| EditorInfo.IME_ACTION_NEXT);
			mEditorPwd.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
					| EditorInfo.IME_ACTION_NEXT);
			mEditorVerify.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI 
					                      | EditorInfo.IME_ACTION_DONE);
		} else {
			mEditorName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			mEditorPwd.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} 
	}

	/**
	 * Replaces any current tip with a new full-size block in mTipsLayer. ref.getTop() is read at
	 * once, in mRootContainer's coordinates, to place the tip above that row.
	 */
	private void showTips(String text, final View ref) {
		if (mTipsView != null) {
			hideTips();
		}
		final FrameLayout tips_block = new FrameLayout(mContainer);
		mTipsLayer.addView(tips_block, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		final int t = ref.getTop();
		final TextView tips = new TextView(mContainer);
		tips.setText(text);
		final int md_pi_font_color = Color.parseColor("#e46052");
		tips.setTextColor(md_pi_font_color);
		mResource.setViewBackground(tips, -1073741501);
		// These padding values are raw pixels, unlike the dp-converted side padding of the tip
		// block.
		tips.setPadding(4, 0, 4, 0);
		tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
		tips.setGravity(Gravity.CENTER_VERTICAL);
		tips_block.addView(tips, new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The tip stays invisible until the posted runnable runs after layout and can read its
		// real height, so it never shows at an unpositioned spot.
		tips.setVisibility(View.INVISIBLE);
		tips.post(new Runnable() {
			
			@Override
			public void run() {
				// The top padding is the row's top minus the tip's height, clamped at 0. Example:
				// a row at 120px and a 40px tip give 80px. A row at 30px gives -10, which becomes
				// 0 so the tip sits at the top edge.
				int top = t - tips.getHeight();
				if (top < 0) {
					top = 0;
				}
				tips_block.setPadding(DeviceUtils.dpToPx(mContainer, 16),
						top, DeviceUtils.dpToPx(mContainer, 16), 0);
				tips.setVisibility(View.VISIBLE);
			}
		});
		// Recorded so that the next showTips or hideTips call removes this block.
		mTipsView = tips_block;
	}

	/**
	 * The page is its own view, so the host can add it directly.
	 */
	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onResult(boolean needCancel, Map<String, String> result) {
		// Reads "http_error_code" and "result" from the map. A null map throws
		// NullPointerException here, before the try block.
		SdkLogger.logDebug(TAG, "++++++++++++++ register ok, http_error_code = " + result.get("http_error_code"));
		CustomDialog cd = null;
		try {
			// The captcha flag is cleared first. Only the 5010 and 5011 branches set it again, so
			// any other answer drops the captcha requirement.
			mNeedVerify = false;
			JSONObject json = null;
			int errno = -1;
			String errmsg = null;
			final String value = result.get("http_error_code");
			// errno stays -1 unless the HTTP code is "0". Example: "500" skips parsing, reports
			// -1, and falls to the default branch where errmsg is null, so the generic toast
			// appears.
			if (String.valueOf(0).equalsIgnoreCase(value)) {
				json = new JSONObject(result.get("result"));
				// getInt and getString throw JSONException when the key is missing. The catch
				// below then clears the form and shows the generic toast.
				errno = json.getInt("errno");
				errmsg = json.getString("errmsg");
			}
			
			loginQdasEnd(errno);
			
			switch (errno) {
			// 注册成功
			case 0:
				// On success the listener receives four strings in this order: the login email or
				// username depending on mIsEmailReg, the password, "6" or "1" for that same
				// choice, and the qid. The operation is "to_back_by_titlebar".
				JSONObject user = json.getJSONObject("data");
				String username = user.getString("username");
				String qid = user.getString("qid");
				String loginemail = user.getString("loginemail");
				String pwd = user.getString("password");
				if (mOperationListener != null) {
					List<String> data = new ArrayList<String>();
					data.add(mIsEmailReg ? loginemail : username);
					data.add(pwd);
					data.add(mIsEmailReg ? "6" : "1");
					data.add(qid);
					mOperationListener.onOperation("to_back_by_titlebar", data, null);
				} else {
					// Without a listener, a non-cancelable dialog with one confirm button shows
					// the new username through the reg_success format.
					cd = new CustomDialog(mContainer, mInSDKVer);
					cd.setPositiveButton(StringResources.getString(StringKey.confirm), null);
					cd.setTitleAndMessage(null,
							String.format(StringResources.getString(StringKey.reg_success),
							username));
					cd.setCancelable(false);
					cd.show();
				}
				break;
			// Name-related codes (213, 1033, 1034, 1035, 215, 225, 1030, 231, 232) each focus the
			// name field and show their own tip above the name row. 231 reuses the too-long text
			// built with the 14 limit.
			case 213:
				mEditorName.requestFocus();
				showTips(StringResources.getString(StringKey.reg_name_used),
						mRefNameBox);
				break;
			case 1033:
				mEditorName.requestFocus();
				showTips(StringResources.getString(StringKey.reg_account_type),
								mRefNameBox);
				break;
			case 1034:
				mEditorName.requestFocus();
				showTips(StringResources.getString(StringKey.reg_account_length),
						mRefNameBox);
				break;
			case 1035:
				mEditorName.requestFocus();
				showTips(StringResources.getString(StringKey.reg_account_invalid),
						mRefNameBox);
				break;
			case 215:
				mEditorName.requestFocus();
				showTips(StringResources.getString(StringKey.reg_name_vacant),
						mRefNameBox);
				break;
			case 225:
				mEditorName.requestFocus();
				showTips(StringResources.getString(StringKey.reg_name_invalid),
						mRefNameBox);
				break;
			// 账户被占用
			case 1037:
				// As in the server pre-check, the current field text and time are recorded so
				// checkUserName blocks this name locally for the next 3 minutes.
				mStrLastUsedRegName = mEditorName.getText().toString();
				if (!TextUtils.isEmpty(mStrLastUsedRegName)) { //获取时间戳
					mLastUsedRegNameTS = System.currentTimeMillis();
				}
				mEditorName.requestFocus();
				showTips(StringResources.getString(StringKey.reg_account_used),
						mRefNameBox);
				break;
			case 1030:
				mEditorName.requestFocus();
				showTips(StringResources.getString(StringKey.reg_account_vacant),
						mRefNameBox);
				break;
			case 1070:
				// Password codes 1070 and 1060 empty the password field before focusing it and
				// showing the tip above the password row.
				mEditorPwd.setText("");
				mEditorPwd.requestFocus();
				showTips(StringResources.getString(StringKey.reg_pwd_poor),
						mRefPwdBox);
				break;
			case 231:
				mEditorName.requestFocus();
				showTips(String.format(StringResources.getString(StringKey.reg_name_too_long), NAME_CONTENT_MAX_LENGTH),
						mRefNameBox);
				break;
			case 232:
				mEditorName.requestFocus();
				showTips(StringResources.getString(StringKey.reg_mail_format),
						mRefNameBox);
				break;
			case 1060:
				mEditorPwd.setText("");
				mEditorPwd.requestFocus();
				showTips(StringResources.getString(StringKey.reg_pwd_invalid), mRefPwdBox);
				break;
			case 1250:
				// Codes 1250 to 1252 concern the request rather than the user's input. They show a
				// tip at the name row without moving focus.
				showTips(StringResources.getString(StringKey.reg_req_source),
						mRefNameBox);
				break;
			case 1251:
				showTips(StringResources.getString(StringKey.reg_encryption_invalid),
						mRefNameBox);
				break;
			case 1252:
				showTips(StringResources.getString(StringKey.reg_mid_invalid), mRefNameBox);
				break;
			// 需要验证码
			case 5010:
				// The server wants a code. The flag cleared at the top is set again, the row is
				// shown and focused, and a new image is fetched.
				mNeedVerify = true;
				mVerifyContainer.setVisibility(View.VISIBLE);
				mEditorVerify.requestFocus();
				getVerify();
				showTips(StringResources.getString(StringKey.reg_verify_need),
						mVerifyContainer);
				break;
			// 验证码错误
			case 5011:
				// A wrong code also empties the captcha field, and the image is replaced because
				// the old one is no longer valid.
				mNeedVerify = true;
				mEditorVerify.setText("");
				mVerifyContainer.setVisibility(View.VISIBLE);
				mEditorVerify.requestFocus();
				getVerify();
				showTips(StringResources.getString(StringKey.reg_verify_error),
						mVerifyContainer);
				break;
			default:
				// Any other code is logged. The server's errmsg is shown at the name row when
				// present, and the generic IO toast otherwise.
				SdkLogger.logError(TAG, errno + " | " + errmsg);
				if (!TextUtils.isEmpty(errmsg)) {
					showTips(errmsg, mRefNameBox);
				} else {
					ToastHelper.showToast(mContainer,
							StringResources.getString(StringKey.io_exception),
							Toast.LENGTH_SHORT, Gravity.BOTTOM);
				}
				break;
			}
		} catch (final Exception e) {
			// Any exception while handling the answer, such as bad JSON or a missing field, wipes
			// the form through clearStates before the toast.
			SdkLogger.logError(TAG, "on result error!", e);
			
			clearStates();
			ToastHelper.showToast(mContainer,
					StringResources.getString(StringKey.io_exception),
					Toast.LENGTH_SHORT, Gravity.BOTTOM);
		}
		// 弹出通知框
		if (cd != null) {
			// Runs after the try block, so a dialog built in the success branch is shown once more
			// here.
			cd.setCancelable(false);
			cd.show();
		}
	}

	/**
	 * Recolours mUserExperienceTxt green when the preference is on and gray when it is off.
	 * Nothing happens while that view is null.
	 */
	@Override
	public void onUserExperienceChecked(boolean checked) {
		if (mUserExperienceTxt != null) {
			if (checked) {
				final String nightGreenColor = "#32a124";
				mUserExperienceTxt.setTextColor(Color.parseColor(nightGreenColor));
			} else {
				mUserExperienceTxt.setTextColor(Color.GRAY);
			}
		}
	}

	@Override
	public void initStates() {
		// Requesting focus on the name field fires its focus listener, which opens the soft
		// keyboard. The user-experience colour is then reloaded from preferences.
		mEditorName.requestFocus();
		onUserExperienceChecked(PluginPrefs.isUserExperienceEnabled(mContainer));
	}

	@Override
	public void clearStates() {
		// Inputs, sc, mNeedVerify and the captcha row are reset. The recently taken name is
		// left unchanged.
		hideTips();
		mNeedVerify = false;
		mVerify_sc = "";
		// Emptying the fields fires their watchers, which hide the clear buttons and any tip with
		// no text present.
		mEditorPwd.setText("");
		mEditorName.setText("");
		mEditorVerify.setText("");
		// Clearing focus on both editors fires their focus-loss branches, which hide both clear
		// buttons.
		mEditorName.clearFocus();
		mEditorPwd.clearFocus();
		mVerifyContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Must be set before the user submits. Until then register() stops after its checks and the
	 * contract label does nothing.
	 */
	public void setOperationListener(RegisterMainLayout.OperaListener listener) {
		mOperationListener = listener;
	}
	
	//设置输入框是否可点击
	public void editClickable(boolean clickable) {
		// Each editor is null-checked. Clickable, focusable and focusable-in-touch-mode are set
		// together, so a disabled field cannot take focus by tap or by keyboard.
		if (mEditorName != null) {
			mEditorName.setClickable(clickable);
			mEditorName.setFocusable(clickable);
			mEditorName.setFocusableInTouchMode(clickable);
		}
		
		if (mEditorPwd != null) {
			mEditorPwd.setClickable(clickable);
			mEditorPwd.setFocusable(clickable);
			mEditorPwd.setFocusableInTouchMode(clickable);
		}
		
		if (mEditorVerify != null) {
			mEditorVerify.setClickable(clickable);
			mEditorVerify.setFocusable(clickable);
			mEditorVerify.setFocusableInTouchMode(clickable);
		}
	}
	
	public void setAccount(String strAccount) {
		// A null or empty account is ignored, and the current name text is kept.
		if (TextUtils.isEmpty(strAccount)) {
			return;
		}
		
		// setText fires the name watcher, so a prefilled name outside 2 to 100 characters brings
		// up its length tip and a non-empty name shows the clear button.
		mEditorName.setText(strAccount);
	}
	
}
