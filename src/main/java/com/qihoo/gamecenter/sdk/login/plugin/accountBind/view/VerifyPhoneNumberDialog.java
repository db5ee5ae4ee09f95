/*
 * Builds the phone-binding view as a RelativeLayout with a message line, an 11-digit number input,
 * a verify button, an SMS tip row and a row for binding a different number. It runs in one of two
 * modes, chosen at build time by whether the device reports a phone number: bind the device's own
 * number through SmsBindTask, or type another number, which is checked and then reported to the
 * BindPhoneStateListener as a numbered state. verifyPhoneNumber fetches an SMS code for the typed
 * number, and when the server returns the code directly, verifySMSCode finishes the bind in the
 * background. Bind results reach every registered BindResultListener through notifyAllListeners.
 * setVerifyProgress must be called before any bind or verify path, since those paths use
 * mVerifyProgress without a null check.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.auth.request.SmsCodeFetcher;
import com.qihoo.gamecenter.sdk.login.auth.request.StringCallback;
import com.qihoo.gamecenter.sdk.login.bind.BindResultListener;
import com.qihoo.gamecenter.sdk.login.bind.SmsBindTask;
import com.qihoo.gamecenter.sdk.login.bind.util.BindUtils;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogDrawables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhoneNumberDialog extends RelativeLayout{
	private static final String TAG = "VerifyPhoneNumberDialog";
	/**
	 * View id given to the tip TextView so showTips can find it again inside mTipsView and replace
	 * its text instead of building a second tip.
	 */
	protected static final int TIPS_TXT_ID = 10001;
	private boolean mIsDebug = false;
	
	protected View mTipsView;
	protected TextView mTips;
	protected CustButton mBtnVerify;
	protected CustEditText mEditorPhoneNumber;
	protected ImageView mCloseIcon;
	protected ImageView mClearImg;
	protected RelativeLayout mMainLayout;
	/**
	 * Kept in insertion order, and addListener skips entries already present by equals, so each
	 * listener gets a given result once.
	 */
	private ArrayList<BindResultListener> mListeners = new ArrayList<BindResultListener>();
	
	/**
	 * Starts as the device number, is overwritten with the editor text by
	 * registerWithPhoneAndSmsCode, and is reset to empty by showBindOtherNumberUi; the SMS fetch,
	 * the bind URL and CurrentUser.setUserPhone all read it.
	 */
	protected String mPhoneNumber;
	/**
	 * Device number as read while the input row was built; it does not change afterwards and
	 * travels as "localPhoneNumber" in state-4 parameters.
	 */
	protected String mLocalPhoneNumber;
	private VerifyProgress mVerifyProgress;
	protected Activity mContainer;
	protected Intent mIntent;
	private BindPhoneStateListener mUi;
	protected ResourceLoader loadResource;
	protected String mInSDKVer;
	protected LinearLayout mSendSmsTip;
	protected LinearLayout mBindOtherPhoneNumber;
	protected LinearLayout mPhoneNumberInputLayout;
	/**
	 * Set only when an SMS code fetch returned errno 0, and cleared to empty at the start of every
	 * fetch callback; registerWithPhoneAndSmsCode compares against it to decide whether a new
	 * fetch is needed.
	 */
	private String mLastVerifyPhoneNumber;
	private String mSMSCode;
	
	/**
	 * Shared by the verify button and the bind-other row; the button's branch is chosen by its
	 * current label, not by a stored mode flag.
	 */
	protected OnClickListener mOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mBtnVerify == v) {				
				if (isBindOtherNumberBtn()) {
					registerWithPhoneAndSmsCode();
				} else {
					bindCurrentPhoneNumber();
				}
			} else if (mBindOtherPhoneNumber == v) {
				showBindOtherNumberUi();
			}
		}
	};
	
	private VerifyPhoneNumberDialog(Context context) {
		super(context);
	}
		
	/**
	 * Views are created before updateUiByCurrentNumber runs, because both mode switches touch the
	 * input row, the tip, the other-number row, the button and the editor, and
	 * showBindOtherNumberUi uses mEditorPhoneNumber without a null check.
	 */
	private void initLayout(Context context) {

		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mMainLayout = new RelativeLayout(context);
		mMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mMainLayout);

		mMainLayout.addView(createMessageLayout(context));
		mMainLayout.addView(createPhoneNumberInputLayout(context));
		
		createSubBindLayout(context);
		
		updateUiByCurrentNumber();
	}
	
	/**
	 * The three rows chain vertically through BELOW rules: button under the input row, SMS tip
	 * under the button, other-number row under the tip. Overriding this hook replaces all three,
	 * and the mode switches then skip any of them left null.
	 */
	protected void createSubBindLayout(Context context) {
		mMainLayout.addView(createVerifyBtnLayout(context));
		mMainLayout.addView(createSendSmsTipLayout(context));
		mMainLayout.addView(createBindOtherNumberLayout(context));
	}

	protected LinearLayout createMessageLayout(Context context) {
		LinearLayout infoLayout = new LinearLayout(mContainer);
		mTips = new TextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.bottomMargin =DeviceUtils.dpToPx(context, 18.0f);
		params.addRule(RelativeLayout.BELOW,
				BindViewId.VERIFY_PHONE_NUMBER_TITLE_ID.ordinal());
		infoLayout.setLayoutParams(params);
		infoLayout.setId(BindViewId.VERIFY_PHONE_NUMBER_MESSAGE_ID.ordinal());
		infoLayout
				.addView(
						mTips,
						new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
		mTips.setGravity(Gravity.CENTER_VERTICAL);
		// A null or empty "bind_message" extra falls back to the default message string.
		String message = mIntent.getStringExtra("bind_message");
		float textSize = LoginConfig.TEXT_SIZE_14_7;
		mTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		if(TextUtils.isEmpty(message)) {
			mTips.setText(StringResources.getString(StringKey.verify_phone_number_message));
		} else {
			mTips.setText(message);
		}
		
		mTips.setTextColor(0xFF000000);
		return infoLayout;
	}

	protected LinearLayout createPhoneNumberInputLayout(
			final Context context) {
		// The device number may be empty; it seeds both mPhoneNumber and mLocalPhoneNumber and is
		// also placed in the editor.
		mPhoneNumber = DeviceUtils.getCurrentPhoneNumber(mContainer);
		mLocalPhoneNumber = mPhoneNumber;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(context, 47.0f));
		params.addRule(RelativeLayout.BELOW,
				BindViewId.VERIFY_PHONE_NUMBER_MESSAGE_ID.ordinal());
		LinearLayout accountInput = new LinearLayout(context);
		accountInput.setLayoutParams(params);
		accountInput.setId(BindViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
		accountInput.setOrientation(LinearLayout.HORIZONTAL);
		accountInput.setGravity(Gravity.CENTER_VERTICAL);
		accountInput.setBackgroundDrawable(DialogDrawables
				.getInputBackground(mContainer));
		accountInput.setPadding(
				DeviceUtils.dpToPx(context, 8.0f), 0, 0, 0);
		TextView title = new TextView(context);
		title.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		title.setTextColor(0xFF000000);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setText(StringResources.getString(StringKey.phone_number));
		float textSize = LoginConfig.TEXT_SIZE_13_3;
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		accountInput.addView(title);

		mEditorPhoneNumber = new CustEditText(context);
		mEditorPhoneNumber.setText(mPhoneNumber);
		mEditorPhoneNumber.setTextColor(0xFF000000);
		mEditorPhoneNumber.setSingleLine(true);
		LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
		mEditorPhoneNumber.setLayoutParams(etParams);
		mEditorPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		mEditorPhoneNumber.setGravity(Gravity.CENTER_VERTICAL);
		mEditorPhoneNumber.setHintTextColor(0xFFCCCCCC);
		mEditorPhoneNumber.setHint(StringResources
				.getString(StringKey.verify_phone_number_hint));
		mEditorPhoneNumber.setBackgroundColor(Color.TRANSPARENT);
		mEditorPhoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		mEditorPhoneNumber.setPadding(
				DeviceUtils.dpToPx(context, 8.0f), 0, 0, 0);
		
		InputFilter[] filterArr = new InputFilter[1];
		// Caps typed input at 11 characters, the same length that registerWithPhoneAndSmsCode
		// demands.
		filterArr[0] = new InputFilter.LengthFilter(11);
		mEditorPhoneNumber.setFilters(filterArr);
		mEditorPhoneNumber
				.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
						| EditorInfo.IME_ACTION_DONE);

		mEditorPhoneNumber.enableSetOnEditorActionListener();
		mEditorPhoneNumber.confirmEnableSetEditor();
		mEditorPhoneNumber
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// IME_NULL covers a hardware Enter key, which arrives with a KeyEvent;
						// checking ACTION_UP lets one key press start a single registration, while
						// IME Done actions arrive with a null event. An empty field does nothing,
						// and returning false leaves default editor handling in place.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_NULL) {
							if (event == null
									|| event.getAction() == KeyEvent.ACTION_UP) {
								String phoneNum = mEditorPhoneNumber.getText()
										.toString();
								if (!TextUtils.isEmpty(phoneNum)) {
									registerWithPhoneAndSmsCode();
								}
							}
						}
						return false;
					}
				});

		mEditorPhoneNumber.enableSetFocusChangeListener();
		mEditorPhoneNumber.confirmEnableSetFocus();
		mEditorPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				SdkLogger.logDebug(TAG, "onFocusChange, hasFocus = "+hasFocus);
				if (hasFocus) {
					// The caret goes to the end of the current text, and the clear icon shows
					// only when text exists.
					if (TextUtils.isEmpty(mEditorPhoneNumber.getText())) {
						mEditorPhoneNumber.setSelection(0);
						mClearImg.setVisibility(GONE);
					} else {
						mEditorPhoneNumber.setSelection(mEditorPhoneNumber.getText().length());
						mClearImg.setVisibility(VISIBLE);
					}
					
					// The soft keyboard opens on focus only when the device reports no number and
					// the editor row is showing, which is the other-number mode.
					String currentNumber = DeviceUtils.getCurrentPhoneNumber(mContainer);
					if (TextUtils.isEmpty(currentNumber) && mEditorPhoneNumber.getVisibility() == VISIBLE) {
						LoginModuleUtils.showSoftInput(mContainer, mEditorPhoneNumber);
					}
				}
			}
		});
		
		mEditorPhoneNumber.enableAddTextWatcher();
		mEditorPhoneNumber.confirmEnableAdd();
		mEditorPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the clear icon in step with the text: hidden when empty, shown otherwise.
				if (TextUtils.isEmpty(s)) {
					mClearImg.setVisibility(GONE);
				} else {
					mClearImg.setVisibility(VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text removes an error tip left by a failed check.
				if (!TextUtils.isEmpty(s)) {
					hideTips();
				}

			}
		});
		accountInput.addView(mEditorPhoneNumber);

		int clearPadding = DeviceUtils.dpToPx(context, 8.0f);
		mClearImg = new ImageView(context);
		mClearImg.setLayoutParams(new LinearLayout.LayoutParams(
				DeviceUtils.dpToPx(context, 34.0f),
				DeviceUtils.dpToPx(context, 34.0f)));

		loadResource.setImageResource(mClearImg, 1073741926);

		// Hidden at first; the text watcher and the focus listener show it once text exists.
		mClearImg.setVisibility(View.GONE);
		mClearImg.setPadding(clearPadding, clearPadding, clearPadding,
				clearPadding);
		mClearImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty value, which also hides this
				// icon.
				hideTips();
				mEditorPhoneNumber.setText("");
			}

		});
		accountInput.addView(mClearImg);

		// Stored so the mode switches can hide or show the whole input row at once.
		mPhoneNumberInputLayout = accountInput;
		return accountInput;
	}
	
	protected LinearLayout createVerifyBtnLayout(Context context) {
		// LayoutParams here resolves to RelativeLayout.LayoutParams through the superclass, so the
		// BELOW rule and top margin apply inside mMainLayout.
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW,
				BindViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
		params.topMargin = DeviceUtils.dpToPx(context, 12.0f);
		LinearLayout actionLayout = new LinearLayout(context);
		actionLayout.setLayoutParams(params);
		actionLayout.setOrientation(LinearLayout.HORIZONTAL);
		actionLayout.setGravity(Gravity.CENTER);
		actionLayout.setId(BindViewId.VERIFY_PHONE_NUMBER_ACTION_ID.ordinal());

		mBtnVerify = new CustButton(context);
		mBtnVerify.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(mContainer, 47.0f)));
		mBtnVerify.setGravity(Gravity.CENTER);
		mBtnVerify.setTextColor(0xFFFFFFFF);
		float textSize = LoginConfig.TEXT_SIZE_14_7;
		mBtnVerify.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		mBtnVerify.setText(StringResources
				.getString(StringKey.verify_phone_number_action));
		mBtnVerify.enableSetOnClickListener();
		mBtnVerify.confirmEnableSet();
		mBtnVerify.setOnClickListener(mOnClick);
		loadResource.setViewBackgroundStates(mBtnVerify,
				-1073741644, -1073741643,
				-1073741643);
		actionLayout.addView(mBtnVerify);
		return actionLayout;
	
	}
	
	protected LinearLayout createSendSmsTipLayout(Context context) {
		// Side margins are two 8 dp steps, 16 dp each, while the icon and the text inside carry
		// their own smaller margins.
		int padding = DeviceUtils.dpToPx(context, 8.0f) * 2;
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW,
				BindViewId.VERIFY_PHONE_NUMBER_ACTION_ID.ordinal());
		params.topMargin = DeviceUtils.dpToPx(context, 4.0f);
		params.leftMargin = padding;
		params.rightMargin = padding;
		mSendSmsTip = new LinearLayout(context);
		mSendSmsTip.setPadding(0, 0, 0, DeviceUtils.dpToPx(context, 10.0f));
		mSendSmsTip.setId(BindViewId.VERIFY_PHONE_SMS_TIP_ID.ordinal());
		mSendSmsTip.setLayoutParams(params);
		mSendSmsTip.setOrientation(LinearLayout.HORIZONTAL);

		ImageView tipIcon = new ImageView(context);
		int iconSize = DeviceUtils.dpToPx(context, 15.0f);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				iconSize, iconSize);
		iconParams.weight = 0.0f;
		iconParams.rightMargin = DeviceUtils.dpToPx(context, 3.0f);
		iconParams.topMargin = DeviceUtils.dpToPx(context, 3.0f);
		tipIcon.setLayoutParams(iconParams);
		tipIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		loadResource.setImageResource(tipIcon, 1073742122);
		mSendSmsTip.addView(tipIcon);

		TextView tipText = new TextView(context);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.weight = 1.0f;
		tipText.setLayoutParams(textParams);
		padding = DeviceUtils.dpToPx(context, 5.0f);
		tipText.setPadding(0, padding, 0, padding);
		tipText.setSingleLine(false);
		tipText.setText("");
		tipText.setLineSpacing(DeviceUtils.dpToPx(mContainer, 3.0f), 1.0f);
		float textSize = LoginConfig.TEXT_SIZE_12;
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		tipText.setTextColor(Color.parseColor("#999999"));
		mSendSmsTip.addView(tipText);

		return mSendSmsTip;
	}
	
	/**
	 * Clicking this row goes through mOnClick to showBindOtherNumberUi, which also hides this row.
	 */
	protected LinearLayout createBindOtherNumberLayout(Context context) {
		LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(mContainer, 47.0f));
		params.addRule(RelativeLayout.BELOW,
				BindViewId.VERIFY_PHONE_SMS_TIP_ID.ordinal());

		mBindOtherPhoneNumber = new LinearLayout(context);
		mBindOtherPhoneNumber.setLayoutParams(params);
		mBindOtherPhoneNumber.setOrientation(LinearLayout.HORIZONTAL);
		mBindOtherPhoneNumber.setGravity(Gravity.CENTER);
		loadResource
				.setViewBackgroundStates(mBindOtherPhoneNumber,
						-1073741796, -1073741795,
						-1073741795);

		TextView otherNumber = new TextView(context);
		otherNumber.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		otherNumber.setGravity(Gravity.CENTER);
		otherNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				 LoginConfig.TEXT_SIZE_14_7);
		otherNumber.setText(StringResources
				.getString(StringKey.verify_phone_number_bind_other));
		otherNumber.setTextColor(Color.parseColor("#9d892c"));
		mBindOtherPhoneNumber.addView(otherNumber);

		ImageView arrow = new ImageView(context);
		arrow.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		loadResource.setImageResource(arrow, 1073741854);
		mBindOtherPhoneNumber.addView(arrow);

		mBindOtherPhoneNumber.setOnClickListener(mOnClick);
		return mBindOtherPhoneNumber;
	}
	
	/**
	 * Nulling the field after removal makes the next showTips build a fresh wrapper rather than
	 * writing into a detached view.
	 */
	protected void hideTips() {
		if (mTipsView != null) {
			mMainLayout.removeView(mTipsView);
			mTipsView = null;
		}
	}
	
	/**
	 * One tip exists at most: an existing one only gets new text, otherwise a wrapper is added to
	 * mMainLayout anchored ABOVE the input row. The padding of 4 is in raw pixels, not dp.
	 */
	protected void showTips(final String content) {		
		if (mTipsView != null) {
			TextView tv = (TextView) mTipsView.findViewById(TIPS_TXT_ID);
			tv.setText(content);
		} else {
			RelativeLayout wrapper = new RelativeLayout(mContainer);
			final LayoutParams layoutParams = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ABOVE,
						BindViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
			mMainLayout.addView(wrapper, layoutParams);
			final TextView tv = new TextView(mContainer);
			tv.setId(TIPS_TXT_ID);
			tv.setText(content);
			tv.setTextColor(Color.parseColor("#e46052"));
			loadResource.setViewBackground(tv, -1073741501);
			tv.setPadding(4, 0, 4, 0);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					 LoginConfig.TEXT_SIZE_12);
			wrapper.addView(tv, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// The tip is added invisible and made visible only through the posted runnable that
			// follows.
			tv.setVisibility(View.INVISIBLE);
			// shown again on the next pass of the UI message loop
			tv.post(new Runnable() {

				@Override
				public void run() {
					tv.setVisibility(VISIBLE);
				}
			});
			mTipsView = wrapper;
		}
	}
	
	/**
	 * Duplicate registrations are ignored, so a listener added twice is still called once per
	 * result.
	 */
	public void addListener(BindResultListener listener) {
		if(mListeners != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}
	
	/**
	 * Binds the device's own number using the caller's Intent: hides the keyboard, clears the
	 * refuse-bind flag, shows progress and starts SmsBindTask. The callback reads the JSON in data
	 * under "result"; errno 0 shows success and notifies after 1000 ms with "bind_type" set to
	 * "0", so the map must accept put. Any other errno switches to the other-number mode, shows a
	 * tip and notifies at once with the map unchanged.
	 */
	public void bindCurrentPhoneNumber() {
		LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);
		BindUtils.setRefuseBind(mContainer, false);
		mVerifyProgress.show(StringResources
				.getString(StringKey.verify_phone_number_progress));
		System.currentTimeMillis();
		
		BindResultListener lis = new BindResultListener() {

			@Override
			public void onResult(final Map<String, String> data) {
				try {
					JSONObject j = new JSONObject(data.get("result"));
					int errCode = j.getInt("errno");
					SdkLogger.logDebug(TAG, "reg result code: " + Integer.toString(errCode));
					if(errCode == 0) {
						
						mVerifyProgress
								.showSuccess(StringResources
										.getString(StringKey.verify_sms_code_progress));
						mVerifyProgress.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mVerifyProgress.hide();
								data.put("bind_type", "0");
								notifyAllListeners(data);
							}
						}, 1000);	
						// Runs immediately, so the stored user phone changes a second before
						// listeners hear of the success.
						CurrentUser.setUserPhone(mPhoneNumber);
					} else if(errCode == 9997) {
						showBindOtherNumberUi();
						mVerifyProgress.hide();
						showTips(StringResources.getString(StringKey.verify_phone_number_request_timeout));
						notifyAllListeners(data);
					} else if (errCode == 1108) {
						showBindOtherNumberUi();
						mVerifyProgress.hide();
						showTips(StringResources.getString(StringKey.verify_phone_number_phone_has_bind));
						notifyAllListeners(data);
					} else if (errCode == 1040) {
						showBindOtherNumberUi();
						mVerifyProgress.hide();
						showTips(StringResources.getString(StringKey.verify_phone_number_account_has_bind));
						notifyAllListeners(data);
					} else {
						showBindOtherNumberUi();
						mVerifyProgress.hide();
						showTips(StringResources.getString(StringKey.verify_phone_number_other_tip));
						notifyAllListeners(data);
					}
				} catch (Exception e) {
					SdkLogger.logError(TAG, "on bind phone res error!", e);
					mVerifyProgress.hide();
					notifyAllListeners(data);
				}
			}
		};
		SmsBindTask task = new SmsBindTask();
		task.start(getContext(), mIntent, lis);		
	}
	
	/**
	 * Checks run in a fixed order and the first failure shows its tip and stops: offline, empty,
	 * non-digits, length other than 11, then isValidPhoneNumber. For example, "1381234567" passes
	 * the empty and digit checks but has 10 digits, so the length tip appears. The offline check
	 * returns before any tip is shown.
	 */
	protected void registerWithPhoneAndSmsCode() {
		hideTips();
		mPhoneNumber = mEditorPhoneNumber.getText().toString();
		SdkLogger.logDebug(TAG, "phone number is "+mPhoneNumber);
		SdkLogger.logDebug(TAG, "local phone number is "+mLocalPhoneNumber);
		BindUtils.setRefuseBind(mContainer, false);

		if (!LoginModuleUtils.showToastIfOffline(mContainer,
				StringResources.getString(StringKey.network_not_connected),
				mInSDKVer))
			return;
		
		if (TextUtils.isEmpty(mPhoneNumber)) {
			showTips(StringResources
					.getString(StringKey.error_empty_phone_number));
		} else if (!LoginModuleUtils.isDigitsOnly(mPhoneNumber)) {
			showTips(StringResources
					.getString(StringKey.error_invaid_phone_number));
		} else if (mPhoneNumber.length() != 11) {
			showTips(StringResources
					.getString(StringKey.error_invaid_phone_number_len));
		} else if (!LoginModuleUtils.isValidPhoneNumber(mPhoneNumber)) {
			showTips(StringResources
					.getString(StringKey.error_invaid_phone_number));
		} else {
			LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);
			// A number that differs from the last one with a successful fetch raises state 3 with
			// no parameters; on the first attempt mLastVerifyPhoneNumber is null, so this branch
			// is taken. Repeating the same number skips a new fetch and goes straight to state 4
			// with both numbers.
			if (!mPhoneNumber.equals(mLastVerifyPhoneNumber)) {
				mUi.onStateChanged(3, -1, null);
			} else {
				Map<String, String> param = new HashMap<String, String>();
				param.put("localPhoneNumber", mLocalPhoneNumber);
				param.put("phoneNumber", mPhoneNumber);
				mUi.onStateChanged(4, -1, param);
			}
		}
	}
	
	/**
	 * The data argument is not read; the editor receives focus, which runs its focus listener.
	 */
	public void show(Map<String, String> data) {
		setVisibility(View.VISIBLE);
		mEditorPhoneNumber.requestFocus();
	}
	
	/**
	 * Also hides the progress view when one has been set, so no spinner outlives the dialog.
	 */
	public void hide() {
		setVisibility(View.GONE);
		if (null != mVerifyProgress) {
			mVerifyProgress.hide();
		}
	}
	
	/**
	 * True while the button shows the label set by showBindOtherNumberUi; after
	 * showBindCurrentNumberUi relabels it, a click binds the device number instead.
	 */
	private boolean isBindOtherNumberBtn() {
		return mBtnVerify.getText().equals(StringResources.getString(StringKey.verify_phone_number_action));
	}
	
	/**
	 * Hides number entry and shows the SMS tip and the other-number row; the new button label
	 * steers mOnClick to bindCurrentPhoneNumber.
	 */
	public void showBindCurrentNumberUi() {
		if(null != mPhoneNumberInputLayout) {
			mPhoneNumberInputLayout.setVisibility(View.GONE);
		}
		
		if(null != mSendSmsTip) {
			mSendSmsTip.setVisibility(View.VISIBLE);
		}
		
		if(null != mBindOtherPhoneNumber) {
			mBindOtherPhoneNumber.setVisibility(View.VISIBLE);
		}
		
		if(null != mBtnVerify) {
			mBtnVerify.setText(StringResources
					.getString(StringKey.verify_phone_number_bind_current));
		}
	}
	
	/**
	 * Reverses showBindCurrentNumberUi and empties both mPhoneNumber and the editor, so a failed
	 * bind never leaves the device number prefilled.
	 */
	public void showBindOtherNumberUi() {
		if(null != mPhoneNumberInputLayout) {
			mPhoneNumberInputLayout.setVisibility(View.VISIBLE);	
		}
		
		if(null != mBtnVerify) {
			mBtnVerify.setText(StringResources
					.getString(StringKey.verify_phone_number_action));
		}
		
		if(null != mSendSmsTip) {
			mSendSmsTip.setVisibility(View.GONE);
		}
		
		if(null != mBindOtherPhoneNumber) {
			mBindOtherPhoneNumber.setVisibility(View.GONE);
		}
		
		mPhoneNumber = "";
		mEditorPhoneNumber.setText("");
		
		// new Handler() binds to the calling thread's Looper, so this must run on the UI thread.
		// After 200 ms focus is cleared from whichever view holds it and moved to the editor,
		// which runs the focus listener and may open the keyboard.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				View currentFocus = mContainer.getCurrentFocus();
				if (null != currentFocus)
					currentFocus.clearFocus();

				mEditorPhoneNumber.requestFocus();
			}
		}, 200);
	}
	
	/**
	 * Calls listeners in insertion order on the current thread; a listener that calls addListener
	 * from onResult makes the ArrayList iterator throw ConcurrentModificationException.
	 */
	public void notifyAllListeners(Map<String, String> data) {
		if(mListeners != null) {
			Iterator<BindResultListener> it = mListeners.iterator();
			while(it.hasNext()) {
				BindResultListener l = it.next();
				l.onResult(data);
			}
		}
	}
	
	/**
	 * The starting mode depends only on whether the device reports a number: empty gives number
	 * entry, otherwise binding the current number.
	 */
	private void updateUiByCurrentNumber() {
		String currentNumber = DeviceUtils.getCurrentPhoneNumber(mContainer);
		SdkLogger.logDebug(TAG, "current phone number = "+currentNumber);
		if (TextUtils.isEmpty(currentNumber)) {
			showBindOtherNumberUi();
		} else {
			showBindCurrentNumberUi();
		}
	}
	
	/**
	 * Fields are assigned before initLayout because the row builders read mContainer, mIntent and
	 * loadResource.
	 */
	public VerifyPhoneNumberDialog(Activity context, String inSdkVer, Intent intent,
			BindPhoneStateListener ui) {
		super(context);
		mContainer = context;
		this.mInSDKVer = inSdkVer;
		this.mIntent = intent;
		mUi = ui;
		loadResource = ResourceLoader.getInstance(context);
		initLayout(context);
	}
	
	public void setTipText(String tip) {
		if (mTips != null) {
			mTips.setText(tip);
		}
	}
	
	/**
	 * Uses mTips without a null check, unlike setTipText; it relies on createMessageLayout having
	 * run during construction.
	 */
	public void setMessageBg(Drawable d) {
		mTips.setBackgroundDrawable(d);
	}
	
	/**
	 * Needed before bindCurrentPhoneNumber, verifyPhoneNumber or any state change, all of which
	 * call mVerifyProgress directly.
	 */
	public void setVerifyProgress(VerifyProgress vp) {
		this.mVerifyProgress = vp;
	}
	
	/**
	 * Raises state 2 first, then hides progress and shows the message above the input row.
	 */
	private void changeToInputPhoneNumberState(String errMsg) {
		mUi.onStateChanged(2, -1, null);
		mVerifyProgress.hide();
		showTips(errMsg);
	}
	
	/**
	 * Raises state 4 with the device number and the typed number, then hides progress; it is the
	 * landing point for every SMS verification failure.
	 */
	private void changeToInputSMSCodeState() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("localPhoneNumber", mLocalPhoneNumber);
		param.put("phoneNumber", mPhoneNumber);
		mUi.onStateChanged(4, -1, param);	
		mVerifyProgress.hide();
	}
	
	/**
	 * Fetches an SMS code for mPhoneNumber with 5 and the AccountNotExist condition. In the
	 * callback, an empty reply or bad JSON gives the generic wrong-number tip, and a missing errno
	 * reads as -1 and falls into the general error branch. With errno 0 the number is remembered;
	 * an empty "smscode" moves to state 4 so the code can be entered, while a returned code is
	 * stored and checked through verifySMSCode. errno 1106 gets its own tip; other codes show the
	 * server's "errmsg", or the generic tip when that is empty.
	 */
	public void verifyPhoneNumber() {
		LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);
		mVerifyProgress.show(StringResources
				.getString(StringKey.verify_phone_number_progress));

		SmsCodeFetcher fetcher = new SmsCodeFetcher(this.getContext(), null);
		fetcher.fetchSmsCode(5, mPhoneNumber, SmsCodeFetcher.SmsCondition.AccountNotExist, new StringCallback() {

			@Override
			public void onResult(String str) {
				mLastVerifyPhoneNumber = "";
				if (TextUtils.isEmpty(str)) {
					String errMsg = StringResources
							.getString(StringKey.verify_phone_number_wrong);
					changeToInputPhoneNumberState(errMsg);
				} else {
					try {
						JSONObject j = new JSONObject(str);
						int errno = j.optInt("errno", -1);
						if (errno == 0) {
							mLastVerifyPhoneNumber = mPhoneNumber;
							String smsCode = j.optString("smscode", "");
							if (TextUtils.isEmpty(smsCode)) {
								changeToInputSMSCodeState();
							} else {
								mSMSCode = smsCode;
								verifySMSCode();
							}
						} else if (1106 == errno) {
							String errMsg = StringResources.getString(StringKey.serverret_phonenum_bind_phonenum_has_used);
							changeToInputPhoneNumberState(errMsg);
						} else {
							if (mIsDebug) {
								changeToInputSMSCodeState();
							} else {
								String errMsg = j.optString("errmsg");
								if (TextUtils.isEmpty(errMsg)) {
									errMsg = StringResources
											.getString(StringKey.verify_phone_number_wrong);
								}
								changeToInputPhoneNumberState(errMsg);
							}
						}
					} catch (Exception e) {						
						SdkLogger.logError(TAG, "sms code fetched error!", e);
						changeToInputPhoneNumberState(StringResources
								.getString(StringKey.verify_phone_number_wrong));
					}
				}
			}
			
		});
		
	}
	
	/**
	 * Builds the bind URL from the number, the stored SMS code and the cookie nickname, then
	 * fetches it off the UI thread; onPostExecute runs on the UI thread. Only errno 0 leads to
	 * success; an empty reply, a non-zero errno, unparsable JSON or a missing errno all return to
	 * state 4.
	 */
	private void verifySMSCode() {
		AsyncTask<Void, Void, String> fetcher = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String url = BindUtils.buildBindUrl(mContainer, mPhoneNumber, mSMSCode, CookieUtils.getNickname());
				return ServerAgentWrap.fetchWithDesKey(mContainer, url, null);
			}

			@Override
			protected void onPostExecute(String result) {
				SdkLogger.logDebug(TAG, "verifySMSCode is" + result);
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject j = new JSONObject(result);
						int err = j.getInt("errno");
						SdkLogger.logDebug(TAG, "err  is " + err);
						if (err == 0) {
							changeToBindSuccessState(result);
						} else {
							changeToInputSMSCodeState();
						}
					} catch (JSONException e) {
						SdkLogger.logError(TAG, e.getLocalizedMessage());
						changeToInputSMSCodeState();
					}
				} else {
					changeToInputSMSCodeState();
				}
			}
		};
		fetcher.execute();
	}
	
	/**
	 * Stores the phone number at once, shows success, and after 1000 ms hides progress, raises
	 * state 6 with 1, and passes the raw server reply to listeners under "result" with no
	 * "bind_type" key, unlike the current-number path.
	 */
	private void changeToBindSuccessState(final String result) {
		CurrentUser.setUserPhone(mPhoneNumber);
		mVerifyProgress
				.showSuccess(StringResources
						.getString(StringKey.verify_sms_code_progress));
		mVerifyProgress.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mVerifyProgress.hide();
				mUi.onStateChanged(6, 1, null);
				Map<String, String> data = new HashMap<String, String>();
				data.put("result", result);
				notifyAllListeners(data);
			}
		}, 1000);		
	}

}
