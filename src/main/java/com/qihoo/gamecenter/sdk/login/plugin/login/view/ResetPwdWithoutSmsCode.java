/*
 * Shows a dialog panel where the user types an SMS verification code and a new password, then
 * submits them to reset the account password. The constructor builds every widget in code,
 * stacking the rows in a RelativeLayout through BELOW rules keyed on FindPwdViewId ordinals.
 * show(data) must run before submitting: it supplies the phone number and account and starts the
 * one-second countdown that keeps the refetch button disabled. Submitting validates locally, sends
 * the request on a background executor, and on success hands the account and new password to the
 * login UI; errors appear as a single tip anchored above the relevant row.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter2;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginUrlBuilder;
import com.qihoo.gamecenter.sdk.login.auth.request.SmsCodeFetcher;
import com.qihoo.gamecenter.sdk.login.auth.request.StringCallback;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.session2.InsdkVersion;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.RegisterUtils;
import com.qihoo.gamecenter.sdk.login.session2.ResponseHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPwdWithoutSmsCode extends RelativeLayout implements
		DialogView {

	/**
	 * Used as the log tag and also passed to checkUserCenterResult when a response is checked.
	 */
	private static final String TAG = "ResetPwdWithoutSmsCode";

	/**
	 * Inclusive bounds, so a valid password has 6 to 20 characters; the input filter already stops
	 * typing past 20.
	 */
	private static final int PASSWORD_CONTENT_MAX_LENGTH = 20;
	private static final int PASSWORD_CONTENT_MIN_LENGTH = 6;

	/**
	 * Countdown length in seconds for the refetch button; show() shortens it by the seconds the
	 * caller reports as already elapsed.
	 */
	private static final int FETCHER_INTERVAL = 120;

	/**
	 * Assigned to the tip's TextView so showTips can find it again with findViewById and only
	 * change its text.
	 */
	private static final int TIPS_TXT_ID = 10001;
	
	
	/**
	 * Submit button; a click, or Done on the password keyboard, leads to setPwdStartGame.
	 */
	private CustButton mBtnRegister;
	private CustButton mBtnRefetchSmsCode;
	private Activity mContainer;
	private CustEditText mEditorCheckCode;
	private CustEditText mEditorNewPwd;
	private ImageView mBtnLT;


	/**
	 * Runs the countdown ticks on the UI thread; resetFetchSmsCodeBtn clears every pending tick so
	 * two countdown chains never run at once.
	 */
	private Handler mHandler = new Handler();
	private String mInSDKVer;
	/**
	 * Taken from show() and sent back to the login UI as login_name after a successful reset.
	 */
	private String mLoginAccount;
	private LoginUi mLoginUi;

	/**
	 * Direct parent of every row and of the tip, so their BELOW and ABOVE rules can refer to each
	 * other's ids.
	 */
	private RelativeLayout mMainLayout;
	/**
	 * Supplied through setManualLoginProgress; setPwdStartGame calls show() on it without a null
	 * check, so it must be set before a valid submit.
	 */
	private ManualLoginProgress mManualLoginProgress;
	/**
	 * Stays null until show() runs; while it is null, setPwdStartGame returns without a request or
	 * a tip.
	 */
	private String mPhoneNumber;
	/**
	 * Seconds still shown on the refetch button; each tick shows the current value and then
	 * decrements it.
	 */
	private int mSecondCount = FETCHER_INTERVAL;
	/**
	 * Holds at most one tip at a time; null means no tip is on screen.
	 */
	private View mTipsView;
	private Intent mIntent;
	private ResourceLoader loadResource;

	private ResetPwdWithoutSmsCode(Context context) {
		super(context);
	}

	/**
	 * Fields are assigned before createUi() because building the widgets reads mContainer and
	 * loadResource.
	 */
	public ResetPwdWithoutSmsCode(Activity context, String sdkver,
			Intent intent, LoginUi loginUi) {
		super(context);
		
		mContainer = context;
		mInSDKVer = sdkver;
		mIntent = intent;
		mLoginUi = loginUi;
		loadResource = ResourceLoader.getInstance(context);
		createUi();
	}

	/**
	 * Shared by the submit and refetch buttons; it picks the branch by comparing the clicked view
	 * with each field.
	 */
	private OnClickListener mOnClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mBtnRegister == view) {
				setPwdStartGame();
			} else if (mBtnRefetchSmsCode == view) {
				// Asks for a new code for mPhoneNumber under the account-exists condition; errno 0
				// in the JSON reply restarts the full 120-second countdown.
				new SmsCodeFetcher(mContainer, mInSDKVer).fetchSmsCode(10, mPhoneNumber,
						SmsCodeFetcher.SmsCondition.AccountExist, new StringCallback() {

							@Override
							public void onResult(String string) {
								try {
									JSONObject json = new JSONObject(string);
									int errno = json.getInt("errno");

									if (0 == errno) {
										resetFetchSmsCodeBtn(FETCHER_INTERVAL);
									} else {
										String errmsg = json
												.getString("errmsg");
										showTips(errmsg,
												FindPwdViewId.RESET_PWD_NEW_PWD_ID
														.ordinal());
									}

								} catch (Exception ex) {
									SdkLogger.logError(TAG,
											"sms code fethced error!", ex);
								}
							}
						});
			} else if (mBtnLT == view) {
				if (null != mLoginUi) {
					mLoginUi.switchUi(2, null);
				}
			}
		}
	};

	/**
	 * Maps known error numbers to local strings and otherwise returns the server text. Example:
	 * errno 1351 yields the wrong-code string; errno 1352 or any unlisted number returns info
	 * unchanged.
	 */
	private String converServerResult(int errno, String info) {
		switch (errno) {
		case 1030:
			info = StringResources
					.getString(StringResources.StringKey.serverret_account_empty);
			break;
		case 1034:
			info = StringResources
					.getString(StringResources.StringKey.serverret_account_length);
			break;
		case 1036:
			info = StringResources
					.getString(StringResources.StringKey.serverret_account_not_exist);
			break;
		case 1090:
			info = StringResources
					.getString(StringResources.StringKey.serverret_resetpwd_toomuch_times);
			break;
		case 1353:// 验证码输入错误次数过多
			info = StringResources
					.getString(StringResources.StringKey.serverret_smscode_wrong_toomuch_times);
			break;

		case 1351:// 输入验证码错误
			info = StringResources
					.getString(StringResources.StringKey.serverret_smscode_wrong);
			break;

		case 1350:// 验证码不能为空
			info = StringResources
					.getString(StringResources.StringKey.serverret_smscode_empty);
			break;

		default:
			break;
		}

		return info;
	}

	/**
	 * Each call is one tick. With mSecondCount 3 the button shows 3s, 2s and 1s a second apart,
	 * and the fourth call finds 0 and re-enables it. The button is enabled only here, after being
	 * disabled by resetFetchSmsCodeBtn.
	 */
	private void countDownRefreshBtn() {
		if (mSecondCount <= 0) {
			mBtnRefetchSmsCode.setEnabled(true);
			mBtnRefetchSmsCode.setText(StringResources
					.getString(StringResources.StringKey.reset_pwd_refetch_btn_txt));
			mBtnRefetchSmsCode.setTextColor(Color.WHITE);
		} else {
			String json = StringResources
					.getString(StringResources.StringKey.reg_wait_sms_refetch_btn_txt)
					+ "\n(";

			// Post-decrement, so the label shows the value before the count drops.
			json = json + Integer.toString(mSecondCount--) + "s)";
			mBtnRefetchSmsCode.setText(json);
			mBtnRefetchSmsCode.setTextColor(Color.parseColor("#BBB7B3"));

			// Schedules the next tick; the chain stops only when the count reaches 0 or the
			// handler is cleared.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					countDownRefreshBtn();
				}
			}, 1000);
		}
	}

	/**
	 * Builds the SMS code row, placed under the sent-code text. Its id is the anchor for the
	 * new-password row and for code-related tips. The input area takes the width left beside the
	 * 80dp refetch button.
	 */
	private LinearLayout createCheckCodeInputLayout(final Context context) {
		LayoutParams lfParent = new LayoutParams(
				LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 47));
		lfParent.addRule(RelativeLayout.BELOW,
				FindPwdViewId.RESET_PWD_SMS_SENDED_ID.ordinal());
		lfParent.topMargin = DeviceUtils.dpToPx(context, 14);

		LinearLayout inputParent = new LinearLayout(context);
		inputParent.setLayoutParams(lfParent);
		inputParent.setId(FindPwdViewId.RESET_PWD_SMSCODE_INPUT_ID.ordinal());
		inputParent.setGravity(Gravity.CENTER_VERTICAL);
		inputParent.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams lfP = null;
		LinearLayout.LayoutParams lfSeg = null;
		LinearLayout.LayoutParams lfImg = null;

		lfP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lfP.weight = 1;
		lfP.rightMargin = DeviceUtils.dpToPx(context, 8);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(lfP);

		// Zero width with weight 1 lets the edit text fill the space beside the 20dp clear icon.
		lfSeg = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lfSeg.weight = 1;
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setBackgroundDrawable(DialogDrawables.getInputBackground(mContainer));
		
		linearLayout.setPadding(DeviceUtils.dpToPx(context, 5), 0,
				DeviceUtils.dpToPx(context, 8), 0);

		linearLayout.setGravity(Gravity.CENTER_VERTICAL);

		lfImg = new LinearLayout.LayoutParams(
				DeviceUtils.dpToPx(context, 20),
				DeviceUtils.dpToPx(context, 20));

		mEditorCheckCode = new CustEditText(context);
		mEditorCheckCode.setTextColor(Color.BLACK);
		mEditorCheckCode.setSingleLine(true);
		mEditorCheckCode.setHintTextColor(Color.LTGRAY);
		mEditorCheckCode
				.setHint(StringResources
						.getString(StringResources.StringKey.reset_pwd_sms_code_input_hint));
		mEditorCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				LoginConfig.TEXT_SIZE_16);
		mEditorCheckCode.setBackgroundColor(Color.TRANSPARENT);
		mEditorCheckCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		mEditorCheckCode.setPadding(
				DeviceUtils.dpToPx(mContainer, 10), 0, 0, 0);
		mEditorCheckCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_ACTION_NEXT);

		mEditorCheckCode.enableSetFocusChangeListener();
		mEditorCheckCode.confirmEnableSetFocus();
		// On focus the window asks for the soft keyboard and requests it explicitly; a missing
		// InputMethodManager only skips the explicit request.
		mEditorCheckCode.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mContainer
							.getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(mEditorCheckCode,
								InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		});
		linearLayout.addView(mEditorCheckCode, lfSeg);

		// Clear icon, kept hidden until the field has text.
		final ImageView img = new ImageView(context);
		loadResource.setImageResource(img, 1073741926);
		img.setVisibility(View.GONE);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the field also removes any tip.
				mEditorCheckCode.setText("");
				hideTips();
			}
		});
		linearLayout.addView(img, lfImg);

		mEditorCheckCode.enableAddTextWatcher();
		mEditorCheckCode.confirmEnableAdd();
		mEditorCheckCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the clear icon only while the field is non-empty.
				if (!TextUtils.isEmpty(s)) {
					img.setVisibility(View.VISIBLE);
				} else {
					img.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing dismisses a tip; emptying the field leaves it in place.
				if (!TextUtils.isEmpty(s)) {
					hideTips();
				}
			}

		});

		inputParent.addView(linearLayout);

		LinearLayout.LayoutParams lf = new LinearLayout.LayoutParams(
				DeviceUtils.dpToPx(context, 80), LayoutParams.MATCH_PARENT);

		// Starts with grey text; show() runs the countdown, which disables the button until it
		// ends.
		mBtnRefetchSmsCode = new CustButton(context);
		mBtnRefetchSmsCode.setLayoutParams(lf);
		mBtnRefetchSmsCode.setGravity(Gravity.CENTER);
		mBtnRefetchSmsCode.setTextColor(Color.parseColor("#BBB7B3"));
		mBtnRefetchSmsCode
				.setText(StringResources
						.getString(StringResources.StringKey.reset_pwd_refetch_btn_txt));
		mBtnRefetchSmsCode.enableSetOnClickListener();
		mBtnRefetchSmsCode.confirmEnableSet();
		mBtnRefetchSmsCode.setOnClickListener(mOnClick);

		mBtnRefetchSmsCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				LoginConfig.TEXT_SIZE_14_7);

		mBtnRefetchSmsCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				LoginConfig.TEXT_SIZE_12);

		loadResource.setViewBackgroundStates(mBtnRefetchSmsCode,
				-1073741644,
				-1073741643,
				-1073741766);

		inputParent.addView(mBtnRefetchSmsCode);
		return inputParent;
	}

	/**
	 * Builds the new-password row under the SMS code row. Its id is the anchor for the submit row
	 * and for password tips. Because TYPE_CLASS_TEXT has no password variation, the typed
	 * characters are visible.
	 */
	private LinearLayout createNewPwdInputLayout(final Context context) {
		LayoutParams lfParent = new LayoutParams(
				LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 47));
		lfParent.addRule(RelativeLayout.BELOW,
				FindPwdViewId.RESET_PWD_SMSCODE_INPUT_ID.ordinal());
		lfParent.topMargin = DeviceUtils.dpToPx(context, 14);

		LinearLayout inputParent = new LinearLayout(context);
		inputParent.setLayoutParams(lfParent);
		inputParent.setId(FindPwdViewId.RESET_PWD_NEW_PWD_ID.ordinal());
		inputParent.setGravity(Gravity.CENTER_VERTICAL);
		inputParent.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams lfP = null;
		LinearLayout.LayoutParams lfSeg = null;
		LinearLayout.LayoutParams lfTxt = null;

		lfP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lfP.weight = 1;

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(lfP);

		lfSeg = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lfSeg.weight = 1;
		lfTxt = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setBackgroundDrawable(DialogDrawables.getInputBackground(mContainer));
		linearLayout.setPadding(DeviceUtils.dpToPx(context, 5), 0,
				DeviceUtils.dpToPx(context, 8), 0);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView txt = new TextView(context);
		txt.setTextColor(Color.BLACK);
		txt.setText(StringResources
				.getString(StringResources.StringKey.reset_pwd_newpwd_txt));
		txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		linearLayout.addView(txt, lfTxt);

		mEditorNewPwd = new CustEditText(context);
		mEditorNewPwd.setTextColor(Color.BLACK);
		mEditorNewPwd.setSingleLine(true);
		mEditorNewPwd.setHintTextColor(Color.LTGRAY);
		mEditorNewPwd.setHint(StringResources
				.getString(StringResources.StringKey.reset_pwd_newpwd_hint));
		mEditorNewPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				LoginConfig.TEXT_SIZE_16);
		mEditorNewPwd.setBackgroundColor(Color.TRANSPARENT);
		mEditorNewPwd.setInputType(InputType.TYPE_CLASS_TEXT);
		mEditorNewPwd.setPadding(
				DeviceUtils.dpToPx(mContainer, 10), 0, 0, 0);
		mEditorNewPwd.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_ACTION_DONE);

		// Caps typed or pasted input at PASSWORD_CONTENT_MAX_LENGTH characters.
		mEditorNewPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				PASSWORD_CONTENT_MAX_LENGTH) });

		mEditorNewPwd.enableSetOnEditorActionListener();
		mEditorNewPwd.confirmEnableSetEditor();
		mEditorNewPwd
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Handles the keyboard Done action and IME_NULL from an Enter key. A
						// soft-keyboard action has a null event; a hardware key submits only on
						// key-up, so one press submits once, while both down and up are consumed.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_NULL) {

							if (event == null
									|| event.getAction() == KeyEvent.ACTION_UP) {

								String login = mEditorNewPwd.getText()
										.toString();

								// An empty field ignores the action, so no empty-password tip
								// appears from the keyboard.
								if (!TextUtils.isEmpty(login)) {
									setPwdStartGame();
								}
							}
							return true;
						}
						return false;
					}
				});

		linearLayout.addView(mEditorNewPwd, lfSeg);

		mEditorNewPwd.enableSetFocusChangeListener();
		mEditorNewPwd.confirmEnableSetFocus();

		mEditorNewPwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mContainer
							.getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(mEditorNewPwd,
								InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		});

		final ImageView img = new ImageView(context);
		loadResource.setImageResource(img, 1073741926);
		img.setVisibility(View.GONE);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditorNewPwd.setText("");
				hideTips();
			}
		});

		linearLayout.addView(img, new LinearLayout.LayoutParams(
				DeviceUtils.dpToPx(context, 20),
				DeviceUtils.dpToPx(context, 20)));

		mEditorNewPwd.enableAddTextWatcher();
		mEditorNewPwd.confirmEnableAdd();
		mEditorNewPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					img.setVisibility(View.VISIBLE);
				} else {
					img.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s)) {
					hideTips();

					// A non-null result replaces the text and moves the cursor to the end. Calling
					// setText here fires this watcher again, so the loop ends only when the helper
					// returns null.
					Editable txt = RegisterUtils.truncateAtNonAscii(s);

					if (null != txt) {
						mEditorNewPwd.setText(txt);
						mEditorNewPwd.setSelection(txt.length());
					}
				}
			}

		});

		inputParent.addView(linearLayout);
		return inputParent;
	}

	/**
	 * Full-width 47dp submit button placed under the new-password row, with 10dp of bottom
	 * padding.
	 */
	private LinearLayout createSetPwdStartGameLayout(Context context) {
		LayoutParams lfParent = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lfParent.addRule(RelativeLayout.BELOW,
				FindPwdViewId.RESET_PWD_NEW_PWD_ID.ordinal());
		lfParent.topMargin = DeviceUtils.dpToPx(context, 16);

		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(lfParent);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);

		layout.setId(FindPwdViewId.RESET_PWD_START_GAME_ID.ordinal());

		LinearLayout.LayoutParams lf = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(mContainer, 47));
		mBtnRegister = new CustButton(context);
		mBtnRegister.setLayoutParams(lf);
		mBtnRegister.setGravity(Gravity.CENTER);
		mBtnRegister.setTextColor(Color.WHITE);
		mBtnRegister.setText(StringResources
				.getString(StringResources.StringKey.reset_pwd_btn_txt));
		mBtnRegister.enableSetOnClickListener();
		mBtnRegister.confirmEnableSet();
		mBtnRegister.setOnClickListener(mOnClick);

		mBtnRegister.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				LoginConfig.TEXT_SIZE_14_7);

		loadResource.setViewBackgroundStates(mBtnRegister,
				-1073741644,
				-1073741643,
				-1073741643);

		layout.addView(mBtnRegister);

		layout.setPadding(0, 0, 0,
				DeviceUtils.dpToPx(context, 10));

		return layout;
	}

	/**
	 * Line of text under the title; its id is the anchor for the SMS code row.
	 */
	private TextView createSmsSendedTxtLayout(Context context) {
		TextView txtSmsSendedTips = new TextView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW,
				FindPwdViewId.RESET_PWD_TITLE_ID.ordinal());
		txtSmsSendedTips.setLayoutParams(lp);
		txtSmsSendedTips.setId(FindPwdViewId.RESET_PWD_SMS_SENDED_ID.ordinal());
		txtSmsSendedTips.setGravity(Gravity.CENTER_VERTICAL);
		txtSmsSendedTips.setText(StringResources
				.getString(StringResources.StringKey.reset_pwd_sms_send));
		txtSmsSendedTips.setTextColor(Color.BLACK);

		txtSmsSendedTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				LoginConfig.TEXT_SIZE_16);
		return txtSmsSendedTips;
	}

	/**
	 * Horizontally centred title at the top; every other row chains below its id.
	 */
	private TextView createTitleLayout(Context context) {
		TextView title = new TextView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.topMargin = DeviceUtils.dpToPx(context, 6);
		lp.bottomMargin = DeviceUtils.dpToPx(context, 18);
		title.setLayoutParams(lp);

		title.setId(FindPwdViewId.RESET_PWD_TITLE_ID.ordinal());
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.parseColor("#333333"));

		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);

		title.getPaint().setFakeBoldText(true);

		title.setText(StringResources
				.getString(StringResources.StringKey.checkphone_resetpwd_dlg_title));

		return title;
	}

	/**
	 * Fixes the dialog at 320dp wide with wrapping height, then adds the content.
	 */
	private void createUi() {
		this.setBackgroundDrawable(loadResource.loadDrawable(-1073741661));

		LayoutParams lf = new LayoutParams(
				DeviceUtils.dpToPx(mContainer, 320),
				LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lf);

		this.setGravity(Gravity.CENTER);

		initLayout(mContainer);
	}

	/**
	 * Does nothing when no tip is shown; otherwise it detaches the tip so the next showTips builds
	 * a new one.
	 */
	private void hideTips() {
		if (null != mTipsView) {
			mMainLayout.removeView(mTipsView);
			mTipsView = null;
		}
	}

	/**
	 * Creation order does not set placement, because RelativeLayout places each row by its BELOW
	 * rule. All rows go into one inner layout with 16dp margins on every side so the id rules
	 * resolve among siblings.
	 */
	private void initLayout(Context context) {
		int commonMargin = DeviceUtils.dpToPx(context, 16);
		LayoutParams main_lf = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		main_lf.leftMargin = commonMargin;
		main_lf.rightMargin = commonMargin;
		main_lf.topMargin = commonMargin;
		main_lf.bottomMargin = commonMargin;

		mMainLayout = new RelativeLayout(context);
		mMainLayout.setLayoutParams(main_lf);
		
		this.addView(mMainLayout);

		TextView title = createTitleLayout(context);
		TextView txtSmsSendedTips = createSmsSendedTxtLayout(context);
		LinearLayout inputParent = createCheckCodeInputLayout(context);
		LinearLayout newPwdParent = createNewPwdInputLayout(context);
		LinearLayout btnParent = createSetPwdStartGameLayout(context);

		mMainLayout.addView(title);
		mMainLayout.addView(txtSmsSendedTips);
		mMainLayout.addView(inputParent);
		mMainLayout.addView(newPwdParent);
		mMainLayout.addView(btnParent);
	}

	/**
	 * Returns without effect when the button does not exist yet. Otherwise it disables the button,
	 * drops pending ticks, and runs the first tick at once, so the label updates immediately.
	 */
	private void resetFetchSmsCodeBtn(int interval) {
		if (null == mBtnRefetchSmsCode) {
			return;
		}
		mBtnRefetchSmsCode.setEnabled(false);
		mHandler.removeCallbacksAndMessages(null);
		mSecondCount = interval;

		countDownRefreshBtn();
	}

	/**
	 * Checks run in order, and the first failure shows a tip and stops. Example: code 1234 with
	 * password abc fails the length check (3 < 6), giving the too-short message formatted with 6
	 * above the password row.
	 */
	private void setPwdStartGame() {
		if (TextUtils.isEmpty(mEditorCheckCode.getText().toString())) {
			showTips(StringResources
					.getString(StringResources.StringKey.serverret_smscode_empty),
					FindPwdViewId.RESET_PWD_SMSCODE_INPUT_ID.ordinal());
			return;
		}

		if (TextUtils.isEmpty(mEditorNewPwd.getText().toString())) {
			showTips("请输入新密码", FindPwdViewId.RESET_PWD_NEW_PWD_ID.ordinal());
			return;
		}

		// Without a phone number from show() the submit stops silently.
		if (null == mPhoneNumber) {
			return;
		}

		String pwd = mEditorNewPwd.getText().toString();

		if (!TextUtils.isEmpty(pwd)) {
			if (pwd.length() < PASSWORD_CONTENT_MIN_LENGTH) {
				showTips(String
						.format(StringResources
								.getString(StringResources.StringKey.reg_pwd_too_short),
								PASSWORD_CONTENT_MIN_LENGTH),
						FindPwdViewId.RESET_PWD_NEW_PWD_ID.ordinal());
				return;
			}

			if (pwd.length() > PASSWORD_CONTENT_MAX_LENGTH) {
				showTips(String
						.format(StringResources
								.getString(StringResources.StringKey.reg_pwd_too_long),
								PASSWORD_CONTENT_MAX_LENGTH),
						FindPwdViewId.RESET_PWD_NEW_PWD_ID.ordinal());
				return;
			}

			// A password in range can still be rejected by the weak-password rule before any
			// request is sent.
			if (RegisterUtils.isWeakPassword(pwd)) {
				showTips(StringResources
						.getString(StringResources.StringKey.reg_pwd_poor),
						FindPwdViewId.RESET_PWD_NEW_PWD_ID.ordinal());
				return;
			}
		}

		LoginModuleUtils.isMdpiScreen(mContainer);

		// The progress indicator stays up until onPostExecute hides it, whatever the outcome.
		mManualLoginProgress.show("正在设置新密码...");

		LoginDasReporter2.report(mContainer, "重置密码登录开始", false, "", false,
				true, true);

		// The background step hashes the password with Md5Util, builds the reset URL and fetches
		// it. requestUrl is kept in a field so onPostExecute can pass it to checkUserCenterResult.
		new AsyncTask<Void, Void, String>() {
			private String requestUrl = null;

			@Override
			protected String doInBackground(Void... params) {
				try {
					String smscode = mEditorCheckCode.getText().toString();
					String pwd = mEditorNewPwd.getText().toString();
					pwd = Md5Util.md5String(pwd);

					requestUrl = LoginUrlBuilder.buildSetNewPwdUrl(mContainer,
							mPhoneNumber, smscode, pwd,
							InsdkVersion.getInsdkVersion(mIntent));

					String result = ServerAgentWrap.fetchWithDesKey(mContainer, requestUrl,
							null);

					return result;
				} catch (Exception ex) {
					SdkLogger.logError(TAG, "set new pwd error", ex);
				}
				// Any exception gives null, which onPostExecute turns into the generic failure
				// tip.
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				mManualLoginProgress.hide();

				// A null holder or JSON body skips to the generic failure tip at the end.
				ResponseHolder holder = LoginModuleUtils.checkUserCenterResult(
						TAG, mContainer, result, requestUrl);

				if (null != holder) {
					JSONObject json = holder.json;
					if (null != json) {
						try {
							int errno = json.getInt("errno");

							// On success the account, the plain new password and login_type 4 go
							// to switchUi(2, data); the early return skips the generic tip.
							if (0 == errno) {								
								LoginDasReporter2.report(mContainer, "重置密码成功",
										false, "", false, false, true);

								LoginModuleUtils.isMdpiScreen(mContainer);

								Map<String, String> data = new HashMap<String, String>();
								data.put("login_name", mLoginAccount);
								data.put("login_pwd", mEditorNewPwd.getText()
										.toString());
								data.put("login_type", "4");

								mLoginUi.switchUi(2, data);
								return;
							} else {
								// Tips go above the password row by default; errno 1350 to 1353
								// move them above the SMS code row.
								int resid = FindPwdViewId.RESET_PWD_NEW_PWD_ID.ordinal();

								String errMsg = json.getString("errmsg");
								String permitInfo = converServerResult(errno,
										errMsg);

								if (1352 == errno || 1353 == errno || 1351 == errno || 1350 == errno) {
									resid = FindPwdViewId.RESET_PWD_SMSCODE_INPUT_ID.ordinal();
								} 

								// An empty message shows no tip, but the failure is still
								// reported, and the return skips the generic tip.
								if (!TextUtils.isEmpty(permitInfo)) {
									showTips(permitInfo, resid);
								}

								LoginDasReporter2.report(mContainer, "重置密码失败",
										true, "errno:" + errno + ",errmsg:"
												+ permitInfo, false, false, true);
								return;
							}
						} catch (Exception ex) {
							SdkLogger.logError(TAG, "set new pwd res error!", ex);
						}
					}
				}

				showTips("设置失败", FindPwdViewId.RESET_PWD_NEW_PWD_ID.ordinal());
			}

		}.executeOnExecutor(DeviceUtils.threadPool);
	}

	/**
	 * An existing tip only has its text replaced and keeps its first anchor, so it moves to
	 * another row only after hideTips. A new tip sits above the given row with a -14dp bottom
	 * margin, pulling it down into the 14dp gap above that row. It becomes visible after a post,
	 * once layout has run.
	 */
	private void showTips(String tips, int viewId) {
		if (null != mTipsView) {
			TextView txt = (TextView) mTipsView.findViewById(TIPS_TXT_ID);
			txt.setText(tips);
		} else {
			RelativeLayout layout2 = new RelativeLayout(mContainer);
			LayoutParams lf2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lf2.addRule(ABOVE, viewId);
			lf2.bottomMargin = DeviceUtils.dpToPx(mContainer, -14);
			mMainLayout.addView(layout2, lf2);

			final TextView txt = new TextView(mContainer);
			txt.setId(TIPS_TXT_ID);
			txt.setText(tips);
			txt.setTextColor(Color.parseColor("#e46052"));
			loadResource.setViewBackground(txt, -1073741501);
			txt.setPadding(4, 0, 4, 0);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					LoginConfig.TEXT_SIZE_12);

			layout2.addView(txt, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));

			txt.setVisibility(View.INVISIBLE);
			txt.post(new Runnable() {
				@Override
				public void run() {
					txt.setVisibility(View.VISIBLE);
				}
			});

			mTipsView = layout2;
		}
	}

	@Override
	public void hide() {
		this.setVisibility(View.GONE);

		if (null != mManualLoginProgress) {
			mManualLoginProgress.hide();
		}

		hideTips();
	}

	@Override
	public void restoreShow() {
		this.setVisibility(View.VISIBLE);
	}

	public void setManualLoginProgress(ManualLoginProgress manualLoginProgress) {
		mManualLoginProgress = manualLoginProgress;
	}

	/**
	 * data must be non-null. sms_wait_cost is the number of seconds already waited: 30 gives a
	 * 90-second countdown, while a missing, unparsable or non-positive value keeps 120. A cost of
	 * 120 or more makes the first tick enable the button at once. Both fields are then cleared and
	 * the code field takes focus.
	 */
	public void show(Map<String, String> data) {
		this.setVisibility(View.VISIBLE);

		mPhoneNumber = data.get("phone_number");

		String sms_wait_cost = data.get("sms_wait_cost");
		mLoginAccount = data.get("login_account");
		int cost = 0;

		int interval = FETCHER_INTERVAL;

		if (!TextUtils.isEmpty(sms_wait_cost)) {
			try {
				cost = Integer.parseInt(sms_wait_cost);
			} catch (Exception ex) {
			}

			if (cost > 0) {
				interval = FETCHER_INTERVAL - cost;
			}
		} 

		resetFetchSmsCodeBtn(interval);

		mEditorNewPwd.setText("");
		mEditorCheckCode.setText("");
		mEditorCheckCode.requestFocus();
	}
}
