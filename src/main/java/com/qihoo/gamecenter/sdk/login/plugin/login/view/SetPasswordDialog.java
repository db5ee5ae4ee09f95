/*
 * Builds, in code, the panel shown after a phone registration: it shows the account number and
 * initial password, lets the user choose a new password, then passes login details to LoginUi. The
 * caller hands account data to show(), which calls reset() to fill mPhoneNumber and mInitPassword;
 * setPassword() reads them later. Typing drives a TextWatcher that posts length messages to
 * BubbleTipHandler, which calls showTips(), while hideTips() removes the bubble. An empty field
 * logs in with the initial password; a valid new one is sent to the server on a background thread,
 * and on errno 0 the UI switches with the new password. setManualLoginProgress() must run before a
 * non-empty password is submitted.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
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
import com.qihoo.gamecenter.sdk.login.session2.RegisterUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**手机注册成功后设置密码的页面
 */
public class SetPasswordDialog extends RelativeLayout implements DialogView {
	private static final String TAG = "SetPasswordDialog";
	/**
	 * Id given to the bubble's TextView so showTips() can find it again inside the reused
	 * mTipsView and just change its text.
	 */
	private static final int TIPS_TXT_ID = 10001;
    private Activity mContainer;
    private String mInSDKVer;
    private Intent mIntent;
    private LoginUi mLoginUi;

    /**
     * Obtained from ResourceLoader.getInstance in the constructor; supplies drawables and
     * background states by numeric resource id.
     */
    private ResourceLoader loadResource;
    /**
     * Inner container, inset 16dp on each side, that holds every row; the BELOW and ABOVE rules
     * used by the rows and the bubble resolve against siblings inside this layout.
     */
    private RelativeLayout mMainLayout;

	private TextView mPhone;
	private TextView mPassword;
	private CustEditText mEditorPwd;
 
	private CustButton mSetPwdBtn;
	/**
	 * The bubble currently attached to mMainLayout, or null when none is shown; while non-null,
	 * showTips() only swaps its text.
	 */
	private View mTipsView;
    
	private ManualLoginProgress mManualLoginProgress;
	/**
	 * Filled only by reset(); null until show() runs, and then sent as login_name and used to
	 * build the modify-password URL.
	 */
	private String mPhoneNumber = null;
	/**
	 * Initial password from reset(); used as login_pwd when the field is left empty and as the old
	 * password in the modify request.
	 */
	private String mInitPassword = null;
	
	/**
	 * What-code for length-check messages; onTextChanged removes pending ones before posting, so
	 * only the latest text is checked.
	 */
	private static final int PWD_HANDLER_FLAG = 0x65;
	/**
	 * Static initializers run in textual order, so this null is assigned first and then replaced
	 * by the static block at the end of the class.
	 */
	private static String[] sBubbleTips = null;
	private Handler mHandler = new BubbleTipHandler(this);

	/**
	 * Checks the password length when the posted message is handled. Example: 25 characters shows
	 * sBubbleTips[0] (too long), 3 shows sBubbleTips[1] (too short), and 6 to 20 shows nothing
	 * here.
	 */
	private static class BubbleTipHandler extends Handler{
		private SetPasswordDialog dialog;
		public BubbleTipHandler(SetPasswordDialog dialog) {
			super();
			this.dialog = dialog;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PWD_HANDLER_FLAG) {
				// msg.obj is the CharSequence passed by onTextChanged; String.valueOf turns it
				// into text so its character count can be compared with the bounds.
				int length = String.valueOf(msg.obj).length();
				if(length > PASSWORD_CONTENT_MAX_LENGTH) {
					dialog.showTips(sBubbleTips[0]);
				}else if(length < PASSWORD_CONTENT_MIN_LENGTH){
					dialog.showTips(sBubbleTips[1]);
				}
			}
		}
	}
	
    /**
     * Only the set-password button is given this listener, so the identity check routes its clicks
     * to setPassword().
     */
    private View.OnClickListener mOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (mSetPwdBtn == v) {
				setPassword();
			}
		}
	};

    public SetPasswordDialog(Activity context, String insdkver, Intent intent, LoginUi loginUi) {
        super(context);
        mContainer = context;
        mInSDKVer = insdkver;
        mIntent = intent;
        mLoginUi = loginUi;
        loadResource = ResourceLoader.getInstance(context);
		// Builds the whole view tree during construction; mSetPwdBtn, mEditorPwd, mPhone and
		// mPassword are non-null only after this.
		createUi();
    }

	private void createUi() {
		setBackgroundDrawable(loadResource.loadDrawable(-1073741661));
		// Fixed width of 320dp, converted to pixels; height wraps the stacked rows.
		setLayoutParams(new LayoutParams(DeviceUtils.dpToPx(mContainer, 320), LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);
		initLayout(mContainer);
	}
	
	/**
	 * Rows are chained with RelativeLayout.BELOW on ids taken from FindPwdViewId ordinals: title,
	 * account, initial password, hint text, input box, then button. The adds below follow that
	 * same chain.
	 */
	private void initLayout(Context context) {
		int margin = DeviceUtils.dpToPx(context,16);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = margin;
		layoutParams.rightMargin = margin;
		layoutParams.topMargin = margin;
		layoutParams.bottomMargin = margin;
		mMainLayout = new RelativeLayout(context);
		mMainLayout.setLayoutParams(layoutParams);
		addView(mMainLayout);
		//标题布局
		mMainLayout.addView(cteateTitleLayout(context));
		//账号布局
		mMainLayout.addView(createAccountLayout(context));
		//初始密码布局
		mMainLayout.addView(createInitPwdLayout(context));
		//设置密码提示布局
		mMainLayout.addView(createSetPwdTipLayout(context));
		//输入框布局
		mMainLayout.addView(createPwdLayout(context));
		//按钮布局
		mMainLayout.addView(createButtonLayout(context));
		
	}

	private LinearLayout createButtonLayout(Context context) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Anchored below the input row, whose id is set in createPwdLayout.
		layoutParams.addRule(RelativeLayout.BELOW, FindPwdViewId.SET_PWD_VIEW_ID.ordinal());
		layoutParams.topMargin=DeviceUtils.dpToPx(context, 16);
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER);
		
		mSetPwdBtn = new CustButton(context);
		mSetPwdBtn.setId(FindPwdViewId.I_KNOW_VIEW_ID.ordinal());
		LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer,47));
		mSetPwdBtn.setLayoutParams(btnLayoutParams);
		mSetPwdBtn.setGravity(Gravity.CENTER);
		mSetPwdBtn.setTextColor(Color.WHITE);
		mSetPwdBtn.setText(StringResources.getString(StringKey.reg_start_game));
		mSetPwdBtn.enableSetOnClickListener();
		mSetPwdBtn.confirmEnableSet();
		mSetPwdBtn.setOnClickListener(mOnClick);
		loadResource.setViewBackgroundStates(mSetPwdBtn, -1073741644, -1073741643
        			  , -1073741643);
		linearLayout.addView(mSetPwdBtn);
		return linearLayout;
	}

	/**
	 * Builds the input row: a label, the password field that takes the remaining width, and a
	 * clear icon that appears only while text is present.
	 */
	private LinearLayout createPwdLayout(final Context context) {
		LayoutParams lM = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 47));
		lM.addRule(RelativeLayout.BELOW, FindPwdViewId.SET_PWD_TIPS_ID.ordinal());

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(lM);
		linearLayout.setId(FindPwdViewId.SET_PWD_VIEW_ID.ordinal());

		// Width 0 with weight 1 makes the field fill whatever the label and the 20dp clear icon
		// leave over.
		LinearLayout.LayoutParams edittextLayout = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		edittextLayout.weight=1;

		LinearLayout.LayoutParams lPPasswdTip = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		//修改布局，设置输入框数据
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setBackgroundDrawable(DialogDrawables.getInputBackground(mContainer));
		linearLayout.setPadding(DeviceUtils.dpToPx(context, 5), 0,
				DeviceUtils.dpToPx(context, 8), 0);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);


		TextView passwdTip = new TextView(context);
		passwdTip.setTextColor(Color.BLACK);
		passwdTip.setText(StringResources.getString(StringKey.pay_login_user_pwd_tip));
		passwdTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		linearLayout.addView(passwdTip, lPPasswdTip);

		mEditorPwd = new CustEditText(context);
		mEditorPwd.setTextColor(Color.BLACK);
		mEditorPwd.setSingleLine(true);
		mEditorPwd.setHintTextColor(Color.LTGRAY);
		mEditorPwd.setHint(String.format(StringResources.getString(StringKey.reg_pwd_hint),
				PASSWORD_CONTENT_MIN_LENGTH, PASSWORD_CONTENT_MAX_LENGTH));
		mEditorPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		mEditorPwd.setBackgroundColor(Color.TRANSPARENT);
		// The password variation of the text class masks the typed characters.
		mEditorPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mEditorPwd.setPadding(DeviceUtils.dpToPx(mContainer, 10), 0, 0, 0);
		mEditorPwd.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		mEditorPwd.enableSetOnEditorActionListener();
		mEditorPwd.confirmEnableSetEditor();
		mEditorPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The soft keyboard's Done arrives with a null event, while a hardware Enter
				// arrives as IME_NULL with both a down and an up event; acting only on up or null
				// submits once per press. An empty field is ignored here, unlike a button click,
				// which logs in with the initial password.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
						if(!TextUtils.isEmpty(mEditorPwd.getText().toString()) ) {
							setPassword();
						}
					}
					return true;
				}
				return false;
			}
		});

		mEditorPwd.enableSetFocusChangeListener();
		mEditorPwd.confirmEnableSetFocus();
		mEditorPwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// On gaining focus, asks the window to show the soft input and also requests
					// it directly from the input method service.
					mContainer.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(mEditorPwd, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		});
		linearLayout.addView(mEditorPwd, edittextLayout);

		final ImageView clearView = new ImageView(context);
		loadResource.setImageResource(clearView, 1073741926);
		// Starts hidden; onTextChanged shows it for non-empty text and hides it again when the
		// text is empty.
		clearView.setVisibility(View.GONE);
		clearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which hides this icon and restores the
				// button label; hideTips() removes the bubble right away.
				mEditorPwd.setText("");
				hideTips();
			}
		});
		LinearLayout.LayoutParams centerLayout = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context,20), DeviceUtils.dpToPx(context,20));
		linearLayout.addView(clearView, centerLayout);

		InputFilter[] filters = new InputFilter[1];
		// The length filter caps typed input at PASSWORD_CONTENT_MAX_LENGTH, which is 20
		// characters.
		filters[0] = new InputFilter.LengthFilter(PASSWORD_CONTENT_MAX_LENGTH);
		mEditorPwd.setFilters(filters);
		mEditorPwd.enableAddTextWatcher();
		mEditorPwd.confirmEnableAdd();
		mEditorPwd.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Drops any pending check before deciding on the new text, so a burst of
						// keystrokes leaves at most one queued message.
						mHandler.removeMessages(PWD_HANDLER_FLAG);
						if (!TextUtils.isEmpty(s)) {
							// Non-empty text queues a length check, shows the clear icon and
							// switches the button to the set-password wording; empty text reverses
							// both.
							Message msg = mHandler.obtainMessage(PWD_HANDLER_FLAG, s);
							mHandler.sendMessage(msg);
							clearView.setVisibility(View.VISIBLE);
							mSetPwdBtn.setText(StringResources.getString(StringKey.reg_setpwd_start_game));
						} else {
							clearView.setVisibility(View.GONE);
							mSetPwdBtn.setText(StringResources.getString(StringKey.reg_start_game));
						}
					}

					@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Runs after onTextChanged has queued its message. For 5 characters the
						// message stays and the handler shows the too-short bubble; when the sixth
						// is typed, the message is removed here and the bubble is hidden before
						// the handler runs.
						if(TextUtils.isEmpty(s) || (s.length() <= PASSWORD_CONTENT_MAX_LENGTH && s.length() >= PASSWORD_CONTENT_MIN_LENGTH)){
							mHandler.removeMessages(PWD_HANDLER_FLAG);
							hideTips();
						}
						if(!TextUtils.isEmpty(s)){
							// When RegisterUtils.truncateAtNonAscii returns a value, the field is
							// set to it and the cursor moves to its end. setText re-enters this
							// watcher, so the replacement text goes through the same checks.
							Editable tmpe = RegisterUtils.truncateAtNonAscii(s);
							if(tmpe != null){
								mEditorPwd.setText(tmpe);
								mEditorPwd.setSelection(tmpe.length());
							}
						}
					}
				});
		return linearLayout;
	}

	private TextView createSetPwdTipLayout(Context context) {
		TextView setPwdTipLayout = new TextView(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin=DeviceUtils.dpToPx(context, 16);
		layoutParams.bottomMargin=DeviceUtils.dpToPx(context, 8);
		// Placed below the initial-password row, so the explanatory text sits between the account
		// details and the input box.
		layoutParams.addRule(RelativeLayout.BELOW, FindPwdViewId.SET_PWD_TEMP_PWD_ID.ordinal());
		setPwdTipLayout.setLayoutParams(layoutParams);

		setPwdTipLayout.setId(FindPwdViewId.SET_PWD_TIPS_ID.ordinal());

		setPwdTipLayout.setGravity(Gravity.CENTER_VERTICAL);
		setPwdTipLayout.setText(StringResources.getString(StringKey.reg_phone_set_pwd_tip));
		setPwdTipLayout.setTextColor(Color.parseColor("#666666"));
		return setPwdTipLayout;
	}

	private TextView createInitPwdLayout(Context context) {
		// Kept in a field so reset() can append the initial password to the label.
		mPassword = new TextView(context);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin=DeviceUtils.dpToPx(context, 16);
		layoutParams.addRule(RelativeLayout.BELOW, FindPwdViewId.SET_PWD_ACCOUNT_ID.ordinal());
		mPassword.setLayoutParams(layoutParams);
		mPassword.setId(FindPwdViewId.SET_PWD_TEMP_PWD_ID.ordinal());

		mPassword.setGravity(Gravity.CENTER_VERTICAL);
		mPassword.setText(StringResources.getString(StringKey.reg_phone_pwd));
		mPassword.setTextColor(Color.BLACK);
		return mPassword;
	}

	private TextView createAccountLayout(Context context) {
		// Kept in a field so reset() can append the phone number to the label.
		mPhone = new TextView(context);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin=DeviceUtils.dpToPx(context, 16);
		layoutParams.addRule(RelativeLayout.BELOW, FindPwdViewId.SET_PWD_TITLE_ID.ordinal());
		mPhone.setLayoutParams(layoutParams);
		mPhone.setId(FindPwdViewId.SET_PWD_ACCOUNT_ID.ordinal());

		mPhone.setGravity(Gravity.CENTER_VERTICAL);
		mPhone.setText(StringResources.getString(StringKey.reg_phone_account));
		mPhone.setTextColor(Color.BLACK);
		return mPhone;
	}

	private TextView cteateTitleLayout(Context context) {
		TextView titleLayout = new TextView(context);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The title is centred horizontally, and every other row stacks below it through the id
		// chain.
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		titleLayout.setLayoutParams(layoutParams);
		titleLayout.setId(FindPwdViewId.SET_PWD_TITLE_ID.ordinal());

		titleLayout.setGravity(Gravity.CENTER);
		titleLayout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);

		titleLayout.setTextColor(0xff333333);
		titleLayout.getPaint().setFakeBoldText(true);
		titleLayout.setText(StringResources.getString(StringKey.reg_phone_success));

		titleLayout.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 5));
		loadResource.setCompoundDrawables(titleLayout, 1073742121, 0, 0, 0);
		return titleLayout;
	}

	/**
	 * Checks run in this order: network, empty field, too short, too long, weak; only a password
	 * that passes all of them reaches the server.
	 */
	private void setPassword(){
		// When this check returns false, the method stops, so no UI switch and no request happen.
		if(!LoginModuleUtils.showToastIfOffline(
				mContainer, StringResources.getString(StringKey.network_not_connected),
				mInSDKVer)){
			return;
		}
		final String creatNewPwd = mEditorPwd.getText().toString();
		// An empty field skips the server and logs in with the initial password stored by reset().
		if(TextUtils.isEmpty(creatNewPwd)){
			//如果密码为空，直接进入游戏
			LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);
			Map<String, String> userInputInfo = new HashMap<String, String>();
			userInputInfo.put("login_name", mPhoneNumber);
			userInputInfo.put("login_pwd", mInitPassword);
			userInputInfo.put("login_type", "4");
			userInputInfo.put("is_local_phone_account", "true");
			mLoginUi.switchUi(2, userInputInfo);
		}else if(creatNewPwd.length() < PASSWORD_CONTENT_MIN_LENGTH){
			mEditorPwd.requestFocus();
			showTips(String.format(StringResources.getString(StringKey.reg_pwd_too_short), PASSWORD_CONTENT_MIN_LENGTH));
		}else if(creatNewPwd.length() > PASSWORD_CONTENT_MAX_LENGTH){
			mEditorPwd.requestFocus();
			showTips(String.format(StringResources.getString(StringKey.reg_pwd_too_long), PASSWORD_CONTENT_MAX_LENGTH));
		}else if(RegisterUtils.isWeakPassword(creatNewPwd)){
			mEditorPwd.requestFocus();
			showTips(StringResources.getString(StringKey.reg_pwd_poor));
		}else{
			//关闭软键盘
			LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);
			// mManualLoginProgress is used without a null check here, so setManualLoginProgress()
			// must have been called first.
			mManualLoginProgress.show(StringResources.getString(StringKey.reg_set_pwd_process));
			// The request runs on DeviceUtils.threadPool, and onPostExecute handles the reply back
			// on the UI thread.
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String result = null;
					try {
						// Any exception while building the URL or fetching leaves result null,
						// which leads to the generic failure toast.
						String modifyPwdUrl = RegisterUtils.getModifyPwdUrl(mContainer, mPhoneNumber, mInitPassword, creatNewPwd, InsdkVersion.getInsdkVersion(mIntent));
						result = ServerAgentWrap.fetchWithDesKey(mContainer, modifyPwdUrl, null);
					} catch (Exception e) {
						
					}
					return result;
				}
				protected void onPostExecute(String result) {
					mManualLoginProgress.hide();
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject authObj = new JSONObject(result);
							SdkLogger.logDebug(TAG, "modify pwd----HttpServerAgent="+authObj);
							// getInt throws when errno is missing or not a number, and the catch
							// below then shows the generic failure toast.
							int errno = authObj.getInt("errno");
							String errmsg = authObj.optString("errmsg");
							// On success, logs in with the new password rather than the initial
							// one.
							if(errno==0){//密码修改成功
								Map<String, String> userInputInfo = new HashMap<String, String>();
								userInputInfo.put("login_name", mPhoneNumber);
								userInputInfo.put("login_pwd", creatNewPwd);
								userInputInfo.put("login_type", "4");
								userInputInfo.put("is_local_phone_account", "true");
								mLoginUi.switchUi(2, userInputInfo);
							}else{
								// Clearing the field also resets the button label through the
								// watcher; the server's errmsg is shown, or the generic failure
								// text when it is empty.
								mEditorPwd.setText("");
								ToastHelper.showToast(mContainer,
										TextUtils.isEmpty(errmsg) ? StringResources.getString(StringKey.reg_set_pwd_fail) : errmsg,
										Toast.LENGTH_LONG, Gravity.BOTTOM);
							}
						} catch (Exception e) {
							mEditorPwd.setText("");
							ToastHelper.showToast(mContainer,
									StringResources.getString(StringKey.reg_set_pwd_fail),
									Toast.LENGTH_LONG, Gravity.BOTTOM);
						}
					} else {
						mEditorPwd.setText("");
						ToastHelper.showToast(mContainer,
								StringResources.getString(StringKey.reg_set_pwd_fail),
								Toast.LENGTH_LONG, Gravity.BOTTOM);
					}
				};
			}.executeOnExecutor(DeviceUtils.threadPool);
		}
	}
	
    @Override
    public void hide() {
        setVisibility(GONE);
        if(mManualLoginProgress!=null){
			mManualLoginProgress.hide();
		}
	}
 
	/**
	 * Labels are restored to their bare text first, so repeated calls don't append the number or
	 * password twice; a null map leaves both fields null.
	 */
	public void reset(Map<String, String> userInputInfo){
		mSetPwdBtn.setText(StringResources.getString(StringKey.reg_start_game));
		hideTips();
		mPhone.setText(StringResources.getString(StringKey.reg_phone_account));
		mPassword.setText(StringResources.getString(StringKey.reg_phone_pwd));
		
		mPhoneNumber=null;
		mInitPassword = null;
		if (userInputInfo!=null) {
			// Reads "mobile_phone_number" and "mobile_password"; a missing key leaves that label
			// without a value.
			mPhoneNumber = userInputInfo.get("mobile_phone_number");
			mInitPassword = userInputInfo.get("mobile_password");
			if (mPhoneNumber!=null) {
				mPhone.setText(StringResources.getString(StringKey.reg_phone_account)+mPhoneNumber);
			}
			if (mInitPassword!=null) {
				mPassword.setText(StringResources.getString(StringKey.reg_phone_pwd)+mInitPassword);
			}
		}
	}   
 
    @Override
    public void restoreShow() {
        // Makes the panel visible again without calling reset(), so stored account data and typed
        // text are kept.
        setVisibility(VISIBLE);
    }

    public void setManualLoginProgress(ManualLoginProgress processBar){
		mManualLoginProgress = processBar;
	}

    /**
     * Hides the keyboard, shows the panel and refills the account fields from the map through
     * reset().
     */
    public void show(Map<String, String> userInputInfo) {
    	LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);
        setVisibility(VISIBLE);
        reset(userInputInfo);
    }
    
    /**
     * Reuses the existing bubble when there is one; otherwise builds a new one above the input row
     * and records it in mTipsView.
     */
    private void showTips(String tips) {
    	if(mTipsView != null) {
    		((TextView) mTipsView.findViewById(TIPS_TXT_ID)).setText(tips);
    		return;
    	}

    	final RelativeLayout view = new RelativeLayout(mContainer);
    	LayoutParams lP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	lP.addRule(RelativeLayout.ABOVE, FindPwdViewId.SET_PWD_VIEW_ID.ordinal());
    	mMainLayout.addView(view, lP);

    	final TextView txtView = new TextView(mContainer);
    	txtView.setId(TIPS_TXT_ID);
    	txtView.setText(tips);
    	txtView.setTextColor(Color.parseColor("#e46052"));
    	loadResource.setViewBackground(txtView, -1073741501);
    	txtView.setPadding(4, 0, 4, 0);
    	txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
    	RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	view.addView(txtView, rlLayoutParams);
    	// The text stays invisible until a posted runnable runs on a later message-loop turn,
    	// after the bubble has been attached to the layout.
    	txtView.setVisibility(View.INVISIBLE);
    	txtView.post(new Runnable() {
    		public void run() {
    			txtView.setVisibility(View.VISIBLE);
    		}
    	});
    	mTipsView = view;
    }
    
	/**
	 * Nulling the field makes the next showTips() build a new bubble instead of writing into a
	 * detached view.
	 */
	private void hideTips() {
		if(mTipsView != null) {
			mMainLayout.removeView(mTipsView);
			mTipsView = null;
		}
	}
    
    /**
     * Bounds of 6 to 20 characters shared by the hint text, the length filter, the handler, the
     * watcher and setPassword().
     */
    private static final int PASSWORD_CONTENT_MAX_LENGTH = 20;
	private static final int PASSWORD_CONTENT_MIN_LENGTH = 6;
	static {
		sBubbleTips = new String[2];
		sBubbleTips[0] = String.format(StringResources.getString(StringKey.reg_pwd_too_long), PASSWORD_CONTENT_MAX_LENGTH);
		sBubbleTips[1] = String.format(StringResources.getString(StringKey.reg_pwd_too_short), PASSWORD_CONTENT_MIN_LENGTH);
	}

}
