/*
 * Drives the second step of phone registration, where the user types the SMS code sent to a phone
 * and submits it as a code login. The constructor builds the widget tree once. show() then
 * supplies the phone number, masks it into the prompt and starts a 120-second countdown that keeps
 * the refetch button disabled; a Handler reposts one Runnable each second to run it. Submitting
 * hands the account, code and login type to the shared LoginLogic and waits for its session-token
 * callback. On success the JSON result goes to the host Activity, which is finished; on failure an
 * error tip appears above the code field. One click listener serves the submit, refetch and back
 * buttons, and the progress view must be injected through setManualLoginProgress before any
 * submit.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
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

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter2;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginCallback;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginLogic;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginUrlBuilder;
import com.qihoo.gamecenter.sdk.login.auth.request.SmsCodeFetcher;
import com.qihoo.gamecenter.sdk.login.auth.request.StringCallback;
import com.qihoo.gamecenter.sdk.login.session.LoginConfigHelper;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 手机注册用 校验短信 页面
 */

public class RegWaitSmsCodeDialog extends RelativeLayout implements DialogView {
	private static final String TAG = "RegWaitSmsCodeDialog";

	/**
	 * Length of each countdown; resetFetchSmsCodeBtn reloads mSecondCount from it before every new
	 * countdown.
	 */
	private static final int FETCHER_INTERVAL = 120;  // (s)
	private ResourceLoader loadResource;
	private String mInSDKVer;
	private LoginUi mLoginUi;
	private LoginLogic mLoginLogic;
	private String mStrRandomPwd;
	private Intent mIntent;
	private Activity mContainer;

	/**
	 * Maps known server error numbers to localized text and falls back to the server's own
	 * description for any other number. 1033 and 1100 give the same message, so callers can't tell
	 * them apart from the text alone.
	 */
	public static String converServerResult(int result, String des) {
		String status;
		switch (result) {
		case 1030:
			status = StringResources.getString(StringResources.StringKey.serverret_phonenum_empty);
			break;
		case 1033:
			status = StringResources.getString(StringResources.StringKey.serverret_phonenum_invilad);
			break;
		case 1034:
			status = StringResources.getString(StringResources.StringKey.serverret_phone_length);
			break;
		case 1040:
			status = StringResources.getString(StringResources.StringKey.serverret_account_has_phonenum);
			break;
		case 1100:
			status = StringResources.getString(StringResources.StringKey.serverret_phonenum_invilad);
			break;
		case 1108:
			status = StringResources.getString(StringResources.StringKey.serverret_phonenum_bind_other_account);
			break;
		case 1350:
			status = StringResources.getString(StringResources.StringKey.serverret_smscode_empty);
			break;
		case 1351:
			status = StringResources.getString(StringResources.StringKey.serverret_smscode_wrong);
			break;
		case 1353:
			status = StringResources.getString(StringResources.StringKey.serverret_smscode_wrong_toomuch_times);
			break;

		default:
			status = des;
			break;
		}

		return status;
	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * this view, and the countdown Runnable runs on that thread.
	 */
	private Handler mHandler = new Handler();
	private ManualLoginProgress mManualLoginProgress;
	private RelativeLayout mMainLayout;
	private CustButton mBtnRegister;
	private CustButton mBtnRefetchSmsCode;
	private String mPhoneNumber;
	/**
	 * Seconds left in the current countdown. countDownRefreshBtn decrements it, and only
	 * resetFetchSmsCodeBtn sets it back to FETCHER_INTERVAL.
	 */
	private int mSecondCount = FETCHER_INTERVAL;
	/**
	 * Shared by the submit, refetch and back buttons and dispatched by identity of the clicked
	 * view, so each branch depends on the matching field already holding the created view.
	 */
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mBtnRegister == v) {
				registerWithPhoneAndSmsCode();
			}
			else if (mBtnRefetchSmsCode == v) {
				// 重获短信验证码
				new SmsCodeFetcher(mContainer, mInSDKVer).fetchSmsCode(0, mPhoneNumber, SmsCodeFetcher.SmsCondition.AlwaysSend, new StringCallback() {
					@Override
					public void onResult(String response) {
						try {
							JSONObject jsonObj = new JSONObject(response);
							int result = jsonObj.getInt("errno");
							// errno 0 means a new code was sent, so the countdown restarts from
							// 120. Any other errno shows the server's errmsg as given and leaves
							// the button enabled.
							if (result == 0) {
								resetFetchSmsCodeBtn();
							} else {
								String message = jsonObj.getString("errmsg");
								showTips(message);
							}
						} catch (Exception e) {
							// Unparsable responses and missing keys end here and are only logged;
							// the user sees no tip.
							SdkLogger.logError(TAG, "on sms code fethced error!", e);
						}

					}
				});
			}
			else if (mBtnLT == v) {
				// Asks the host to switch to screen 7 and flags the switch as coming from a back
				// press; nothing happens if there is no LoginUi.
				if (null != mLoginUi) {
					HashMap<String, String> relateData = new HashMap<String, String>();
					relateData.put("from_back_press", "true");
					mLoginUi.switchUi(7, relateData);
				}
			}
		}
	};
	private Runnable mCountDownRefreshButtonRunnable = new Runnable() {
		@Override
		public void run() {
			countDownRefreshBtn();
		}
	};
	/**
	 * Runs once per second through mCountDownRefreshButtonRunnable. While seconds remain it shows
	 * the count, decrements it and reposts itself. At zero it re-enables the button, restores the
	 * plain label and stops reposting.
	 */
	private void countDownRefreshBtn() {
		if (mSecondCount <= 0) {
			mBtnRefetchSmsCode.setEnabled(true);
			mBtnRefetchSmsCode.setText(StringResources.getString(StringResources.StringKey.reg_wait_sms_refetch_btn_txt));
			mBtnRefetchSmsCode.setTextColor(0xffffffff);
		}
		else {
			// The post-decrement shows the value before lowering it: from 120 the label reads 120s
			// and the field becomes 119. The labels run 120 down to 1, and the call after 1
			// re-enables the button.
			String txtContent = StringResources.getString(StringResources.StringKey.reg_wait_sms_refetch_btn_txt) + "\n(" + Integer.toString(mSecondCount--) + "s)";
			mBtnRefetchSmsCode.setText(txtContent);
			mBtnRefetchSmsCode.setTextColor(0xffbbb7b3);
			mHandler.postDelayed(mCountDownRefreshButtonRunnable, 1000);
		}
	}

	/**
	 * Only calls super; none of the fields set by the public constructor are filled in.
	 */
	private RegWaitSmsCodeDialog(Context context) {
		super(context);
	}

	/**
	 * Fields are assigned before createUi because building the widgets reads mContainer and
	 * loadResource. The LoginUi must be non-null because its LoginLogic is fetched here.
	 */
	public RegWaitSmsCodeDialog(Activity context, String inSdkVer, Intent intent, LoginUi loginUi) {
		super(context);
		mContainer = context;
		mInSDKVer = inSdkVer;
		mIntent = intent;
		mLoginUi = loginUi;
		mLoginLogic = loginUi.getLoginLogic();
		loadResource = ResourceLoader.getInstance(mContainer);
		createUi();
	}

	/**
	 * Java runs this initializer before the constructor body, so the reference createWaitTxtLayout
	 * stores during createUi is not reset to null.
	 */
	private TextView mTvWaitTextView = null;
	private TextView createTitleLayout(Context context) {
		TextView ret = new TextView(context);
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_HORIZONTAL, TRUE);
		params.topMargin = DeviceUtils.dpToPx(context, 6);
		params.bottomMargin = DeviceUtils.dpToPx(context, 18);
		ret.setLayoutParams(params);
		// The title, wait text, code row and register row are stacked through RelativeLayout BELOW
		// rules that point at these enum ordinals. Each view must keep the id its neighbour refers
		// to.
		ret.setId(FindPwdViewId.REG_WAIT_SMSCODE_TITLE_ID.ordinal());
		ret.setGravity(Gravity.CENTER);
		ret.setTextColor(0xff333333);
		ret.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		ret.getPaint().setFakeBoldText(true); 
		ret.setText(StringResources.getString(StringResources.StringKey.checkphone_dlg_title));
		return ret;
	}

	private TextView createWaitTxtLayout(Context context) {
		TextView ret = new TextView(context);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, FindPwdViewId.REG_WAIT_SMSCODE_TITLE_ID.ordinal());
		ret.setLayoutParams(params);
		ret.setId(FindPwdViewId.REG_WAIT_SMSCODE_SMS_WAIT_TXT_ID.ordinal());
		ret.setGravity(Gravity.CENTER_VERTICAL);
		ret.setTextColor(0xff000000);
		ret.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		mTvWaitTextView = ret;
		return ret;
	}

	private CustEditText mEditorCheckCode;
	/**
	 * Builds one horizontal row that holds a bordered box with the label and the code editor, plus
	 * the fixed-width refetch button on the right. The editor gets listeners for the Done key,
	 * focus and typing.
	 */
	private LinearLayout createCheckCodeInputLayout(final Context context) {
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 47));
		params.addRule(RelativeLayout.BELOW, FindPwdViewId.REG_WAIT_SMSCODE_SMS_WAIT_TXT_ID.ordinal());
		params.topMargin = DeviceUtils.dpToPx(context, 20);

		LinearLayout retLayout = new LinearLayout(context);
		retLayout.setLayoutParams(params);
		retLayout.setId(FindPwdViewId.REG_WAIT_SMSCODE_CHECKCODE_INPUT_ID.ordinal());
		retLayout.setGravity(Gravity.CENTER_VERTICAL);
		retLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 lets the input box take all the row width the 80dp refetch button leaves free.
		params1.weight = 1;
		params1.rightMargin = DeviceUtils.dpToPx(context, 8);

		LinearLayout inputRect = new LinearLayout(context);
		inputRect.setLayoutParams(params1);

		// Zero width with weight 1 lets the editor fill whatever the label beside it leaves inside
		// the input box.
		LinearLayout.LayoutParams params_1 = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		params_1.weight = 1;

		LinearLayout.LayoutParams params_2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		inputRect.setOrientation(LinearLayout.HORIZONTAL);
		inputRect.setBackgroundDrawable(DialogDrawables.getInputBackground(mContainer));
		inputRect.setPadding(DeviceUtils.dpToPx(context, 5), 0, DeviceUtils.dpToPx(context, 8), 0);
		inputRect.setGravity(Gravity.CENTER_VERTICAL);
		TextView labelCheckCode = new TextView(context);
		labelCheckCode.setTextColor(0xff000000);
		labelCheckCode.setText(StringResources.getString(StringResources.StringKey.reg_wait_sms_edit_code_txt));
		labelCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		inputRect.addView(labelCheckCode, params_2);

		mEditorCheckCode = new CustEditText(context);
		mEditorCheckCode.setTextColor(0xff000000);
		mEditorCheckCode.setSingleLine(true);
		mEditorCheckCode.setHintTextColor(0xffCCCCCC);
		mEditorCheckCode.setHint(StringResources.getString(StringResources.StringKey.reset_pwd_sms_code_input_hint));
		mEditorCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		mEditorCheckCode.setBackgroundColor(Color.TRANSPARENT);
		mEditorCheckCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		mEditorCheckCode.setPadding(DeviceUtils.dpToPx(mContainer, 10), 0, 0, 0);
		mEditorCheckCode.setImeOptions(
				EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// Each listener on this editor, as on the buttons below, is set right after its enable and
		// confirm calls.
		mEditorCheckCode.enableSetOnEditorActionListener();
		mEditorCheckCode.confirmEnableSetEditor();
		mEditorCheckCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// Soft keyboards report Done, and a hardware Enter arrives as UNSPECIFIED with a
				// key event, so both routes submit.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					// A null event comes from the soft keyboard. For hardware keys only the key-up
					// acts, so one press submits once and not on both down and up.
					if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
						String editTxt = mEditorCheckCode.getText().toString();
						if (!TextUtils.isEmpty(editTxt)) {
							registerWithPhoneAndSmsCode();
						}
					}
					// The action is consumed even when the field is empty; then nothing is
					// submitted and no tip is shown.
					return true;
				}
				return false;
			}
		});
		mEditorCheckCode.enableSetFocusChangeListener();
		mEditorCheckCode.confirmEnableSetFocus();
		mEditorCheckCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// On gaining focus the window is set to keep the soft keyboard visible, and an
					// implicit show is requested for this editor.
					mContainer.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(mEditorCheckCode, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		});
		mEditorCheckCode.enableAddTextWatcher();
		mEditorCheckCode.confirmEnableAdd();
		mEditorCheckCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text removes the error tip. Clearing the field, as show() does,
				// leaves an existing tip in place.
				if (!TextUtils.isEmpty(s)) {
					hideTips();
				}
			}
		});
		inputRect.addView(mEditorCheckCode, params_1);
		retLayout.addView(inputRect);

		{
			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
					DeviceUtils.dpToPx(context, 80), LayoutParams.MATCH_PARENT);

			mBtnRefetchSmsCode = new CustButton(context);
			mBtnRefetchSmsCode.setLayoutParams(btnParams);
			mBtnRefetchSmsCode.setGravity(Gravity.CENTER);
			mBtnRefetchSmsCode.setTextColor(0xffbbb7b3);
			// Placeholder label only; countDownRefreshBtn overwrites it on the first countdown
			// tick.
			mBtnRefetchSmsCode.setText("重新获取");
			mBtnRefetchSmsCode.enableSetOnClickListener();
			mBtnRefetchSmsCode.confirmEnableSet();
			mBtnRefetchSmsCode.setOnClickListener(mOnClick);
			mBtnRefetchSmsCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14_7);
			loadResource.setViewBackgroundStates(mBtnRefetchSmsCode, -1073741644, -1073741644, -1073741766);
			retLayout.addView(mBtnRefetchSmsCode);
		}
		return retLayout;
	}

	/**
	 * A full-width 47dp submit button placed below the code row, with 10dp bottom padding closing
	 * the card.
	 */
	private LinearLayout createRegisterBtnLayout(Context context) {
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, FindPwdViewId.REG_WAIT_SMSCODE_CHECKCODE_INPUT_ID.ordinal());
		params.topMargin = DeviceUtils.dpToPx(context, 16);
		LinearLayout retLayout = new LinearLayout(context);
		retLayout.setLayoutParams(params);
		retLayout.setOrientation(LinearLayout.HORIZONTAL);
		retLayout.setGravity(Gravity.CENTER);
		retLayout.setId(FindPwdViewId.REG_WAIT_SMSCODE_REGISTER_ID.ordinal());

		{
			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 47));

			mBtnRegister = new CustButton(context);
			mBtnRegister.setLayoutParams(btnParams);
			mBtnRegister.setGravity(Gravity.CENTER);
			mBtnRegister.setTextColor(0xffffffff);
			mBtnRegister.setText(StringResources.getString(StringResources.StringKey.reg_wait_sms_btn_txt));
			mBtnRegister.enableSetOnClickListener();
			mBtnRegister.confirmEnableSet();
			mBtnRegister.setOnClickListener(mOnClick);
			mBtnRegister.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14_7);
			loadResource.setViewBackgroundStates(mBtnRegister, -1073741644, -1073741643, -1073741643);
			retLayout.addView(mBtnRegister);
		}

		retLayout.setPadding(
				0, 0, 0, DeviceUtils.dpToPx(context, 10));
		return retLayout;
	}

	/**
	 * The back icon is a 20x28dp image added to the outer layout, not mMainLayout, so its 12dp and
	 * 14dp offsets are measured from the card edge and not inside the 16dp content margins.
	 */
	private View createLTBtnLayout(Context context) {
		LayoutParams params = new LayoutParams(
				DeviceUtils.dpToPx(context, 20),
				DeviceUtils.dpToPx(context, 28));
		params.addRule(RelativeLayout.ALIGN_LEFT, TRUE);
		params.leftMargin = DeviceUtils.dpToPx(context, 12);
		params.topMargin = DeviceUtils.dpToPx(context, 14);
		mBtnLT = new ImageView(context);
		mBtnLT.setLayoutParams(params);
		mBtnLT.setOnClickListener(mOnClick);
		int pad = DeviceUtils.dpToPx(context, 4);
		mBtnLT.setPadding(pad, pad, pad, pad);
		mBtnLT.setScaleType(ImageView.ScaleType.FIT_XY);
		loadResource.setViewBackgroundStates(mBtnLT, 1073742124, 1073742125, 1073742125);
		return mBtnLT;
	}

	private ImageView mBtnLT;
	/**
	 * The card is fixed at 320dp wide with wrapped height, and its content is centered.
	 */
	private void createUi() {
		setBackgroundDrawable(loadResource.loadDrawable(-1073741661));
		LayoutParams params = new LayoutParams(
				DeviceUtils.dpToPx(mContainer, 320), LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setGravity(Gravity.CENTER);

		initLayout(mContainer);
	}

	/**
	 * The content block is inset 16dp on every side. Children are added in the order their BELOW
	 * rules chain, and the back icon is added last so it draws over the content.
	 */
	private void initLayout(Context context) {
		final int margin = DeviceUtils.dpToPx(context, 16);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = margin;
		params.rightMargin = margin;
		params.topMargin = margin;
		params.bottomMargin = margin;
		mMainLayout = new RelativeLayout(context);
		mMainLayout.setLayoutParams(params);
		addView(mMainLayout);

		mMainLayout.addView(createTitleLayout(context));  // 标题

		mMainLayout.addView(createWaitTxtLayout(context)); // 等待中

		mMainLayout.addView(createCheckCodeInputLayout(context)); // 输入框

		mMainLayout.addView(createRegisterBtnLayout(context)); // 登陆按钮

		addView(createLTBtnLayout(context));
	}

	/**
	 * Records the login for the current account, then hands the JSON to the host Activity and
	 * finishes it, then shows a success toast naming the same account.
	 */
	private void doLoginSuccess(JSONObject jsonObj) throws JSONException {
		mLoginLogic.onLoginSuccess(jsonObj, mLoginLogic.getCurrentAccount(), "", false);
		setActivityResult(jsonObj);
		String toastStr = LoginConfigHelper.buildLoginSuccessTips(mContainer, mLoginLogic.getCurrentAccount());
		ToastHelper.showShortToast(mContainer, toastStr);
	}

	/**
	 * The host Activity must implement ActivityCallback or the cast throws. The JSON string is
	 * delivered before finish() is called.
	 */
	private void setActivityResult(JSONObject jsonObj) throws JSONException {
		ActivityCallback actCallback = (ActivityCallback) mContainer;
		SdkLogger.logDebug(TAG, "setFinish");
		actCallback.execCallback(jsonObj.toString());
		mContainer.finish();
	}

	private View mTipsView;
	/**
	 * Used only to find the tip text inside mTipsView, so it must not clash with ids in that small
	 * wrapper.
	 */
	private final static int TIPS_TXT_ID = 10001;
	/**
	 * Reuses an existing tip by swapping its text. Otherwise it builds a wrapper with one
	 * TextView, adds it to mMainLayout and keeps it in mTipsView until hideTips removes it.
	 */
	private void showTips(String strTips) {
		if (mTipsView != null) {
			TextView tip = (TextView) mTipsView.findViewById(TIPS_TXT_ID);
			tip.setText(strTips);
		}
		else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(ABOVE,FindPwdViewId.REG_WAIT_SMSCODE_CHECKCODE_INPUT_ID.ordinal());
			// The wrapper sits above the code row, and the negative 20dp margin pulls it down to
			// overlap that gap.
			params.bottomMargin = DeviceUtils.dpToPx(mContainer, -20);
			final RelativeLayout layout = new RelativeLayout(mContainer);
			mMainLayout.addView(layout,params);
			final TextView tipView = new TextView(mContainer);
			tipView.setId(TIPS_TXT_ID);
			tipView.setText(strTips);
			tipView.setTextColor(Color.parseColor("#e46052"));
			loadResource.setViewBackground(tipView, -1073741501);
			tipView.setPadding(4, 0, 4, 0);
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
			layout.addView(tipView, new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			// Created invisible and made visible by a posted Runnable, so it first appears only
			// after the messages already queued on the UI thread have run.
			tipView.setVisibility(View.INVISIBLE);
			tipView.post(new Runnable() {
				@Override
				public void run() {
					tipView.setVisibility(View.VISIBLE);
				}
			});
			mTipsView = layout;
		}
	}
	/**
	 * Clearing the reference makes the next showTips build a fresh wrapper, not update one that
	 * was removed.
	 */
	private void hideTips() {
		if (mTipsView != null) {
			mMainLayout.removeView(mTipsView);
			mTipsView = null;
		}
	}

	/**
	 * Submits the typed code as a code login for mPhoneNumber. The progress view is hidden again
	 * in the callback, and the callback also handles success and failure.
	 */
	private void registerWithPhoneAndSmsCode() {
		LoginDasReporter2.report(mContainer,
				"下行短信输入验证码开始登录", false, "", false, false, true);

		String checkCode = mEditorCheckCode.getText().toString();
		if (TextUtils.isEmpty(checkCode)) {
			showTips(
					StringResources.getString(StringResources.StringKey.serverret_smscode_empty));
			return;
		}

		// Without a number from show() it returns silently, after the start event has been
		// reported but before the keyboard is hidden or the progress is shown.
		if (mPhoneNumber == null) return;

		LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);

		mManualLoginProgress.show("正在验证...");

		LoginLogic loginLogic = mLoginUi.getLoginLogic();
		// The shared LoginLogic is reset before the account, code and type are set, so the token
		// request carries only these values.
		loginLogic.resetLoginState();
		loginLogic.setCurrentAccount(mPhoneNumber);
		loginLogic.setQtCode(checkCode);
		loginLogic.setLoginType(5);  // 5 手机验证码登陆
		loginLogic.refreshSessionToken(new LoginCallback() {
			@Override
			public void onResult(JSONObject jsonObj) {
				mManualLoginProgress.hide();
				try {
					// A response without errno counts as -1 and so takes the failure branch.
					int errno = jsonObj.optInt("errno", -1);
					if (errno == 0) {
						LoginDasReporter2.report(mContainer,
								"下行短信验证码登录成功", true, "", false, false, true);
						// This finishes the host Activity before the UI switch to screen 0 that
						// follows.
						doLoginSuccess(jsonObj);
						mLoginUi.switchUi(0, null);
					} else {
						// When LoginUrlBuilder gives a message for this errno, that text replaces
						// errmsg in the JSON, so the tip and the failure report both carry it.
						// Otherwise the server's errmsg is shown and the JSON is left unchanged.
						String errmsg = jsonObj.optString("errmsg", "");
						String errorTips = LoginUrlBuilder.getLoginErrorMessage(errno, errmsg);
						if (!TextUtils.isEmpty(errorTips)) {
							jsonObj.put("errmsg", errorTips);
						}
						showTips(!TextUtils.isEmpty(errorTips) ? errorTips : errmsg);  // 显示用户提示

						String reportMsg = jsonObj.toString();
						SdkLogger.logDebug(TAG, "final result = ", reportMsg);
						LoginDasReporter2.report(mContainer,
								"下行短信验证码登录失败", true, reportMsg, false, false, true);
					}
				} catch (Exception e) {
					SdkLogger.logError(TAG, "onLoginRes error!", e);
				}
			}
		});
	}

	/**
	 * A map without "go_on" starts a fresh visit: it reads the number, restarts the countdown,
	 * clears the code and rewrites the prompt. A null map or one with "go_on" only makes the view
	 * visible and keeps the earlier number, countdown and typed code.
	 */
	public void show(Map<String, String> data) {
		setVisibility(View.VISIBLE);
		if (null != data && !data.containsKey("go_on")) {
			mPhoneNumber = data.get("phone_number");
			resetFetchSmsCodeBtn();
			mEditorCheckCode.setText("");
			updateWaitTipView(mPhoneNumber);
		}
	}

	/**
	 * Also hides the progress view if one was injected and removes any error tip; the countdown
	 * keeps running.
	 */
	@Override
	public void hide() {
		setVisibility(View.GONE);
		if (mManualLoginProgress != null) {
			mManualLoginProgress.hide();
		}
		hideTips();
	}

	/**
	 * Only restores visibility and keeps the number, the code and the countdown state.
	 */
	@Override
	public void restoreShow() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * Returns early if the button isn't built yet. Otherwise it disables the button and starts a
	 * fresh 120-second countdown.
	 */
	private void resetFetchSmsCodeBtn() {
		if (mBtnRefetchSmsCode == null) return;
		// Dropping any pending tick first keeps a single countdown chain; two chains would each
		// decrement mSecondCount every second.
		mHandler.removeCallbacks(mCountDownRefreshButtonRunnable);

		mBtnRefetchSmsCode.setEnabled(false);

		mSecondCount = FETCHER_INTERVAL;
		// Called directly so the button shows 120s at once and not only after the first delay.
		countDownRefreshBtn();
	}

	/**
	 * Must be called before any submit, since registerWithPhoneAndSmsCode shows this progress view
	 * without a null check.
	 */
	public void setManualLoginProgress(ManualLoginProgress manualLoginProgress) {
		mManualLoginProgress = manualLoginProgress;
	}

	/**
	 * Writes the prompt with the number masked and highlighted. A null number becomes an empty
	 * string and is shown blank.
	 */
	private void updateWaitTipView(String phoneNum) {
		if (phoneNum == null) {
			phoneNum = "";
		}

		if (!TextUtils.isEmpty(phoneNum)) {
			// 11手机号，去除多余前缀
			if (phoneNum.length() > 11) {
				// Keeps the last 11 digits, so a 14-character number with a country prefix keeps
				// only its trailing 11.
				phoneNum = phoneNum.substring(phoneNum.length() - 11);
			}
			// Keeps the first 3 and everything from index 7, so 13812345678 becomes 138****5678.
			phoneNum = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
		}
		// Html.fromHtml turns the font tag into a colour span around the masked number.
		String txtShow = String.format("已向手机<font color='#ff7f16'>%s</font>发送短信验证码", phoneNum);
		mTvWaitTextView.setText(Html.fromHtml(txtShow));
	}
}
