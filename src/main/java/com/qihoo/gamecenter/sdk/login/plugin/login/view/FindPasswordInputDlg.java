/*
 * Implements the account-entry step of password recovery as a dialog view whose whole layout is
 * built in code inside a 320 dp wide RelativeLayout. Pressing the button or the keyboard's done
 * action runs doFindPassWord, which checks the entered account locally and then queries the server
 * in an AsyncTask. The result leads to one of four outcomes: an SMS code request that hands the
 * phone number to LoginUi, the web find-password page, a registration prompt in the first-choice
 * line, or a red tip above the input. The fields mStrPhoneNumber, mFirstChoiceState and mTipsView
 * carry state between these steps. setManualLoginProgress must be called before the first lookup,
 * because doFindPassWord uses the progress object without a null check.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginUrlBuilder;
import com.qihoo.gamecenter.sdk.login.auth.request.SmsCodeFetcher;
import com.qihoo.gamecenter.sdk.login.auth.request.StringCallback;
import com.qihoo.gamecenter.sdk.login.session2.InsdkVersion;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.login.session2.RegisterUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Built by LoginUi-style callers through the constructor, then driven through show, hide and
 * restoreShow; every child view is created once in createUi and reused across shows.
 */
public class FindPasswordInputDlg extends RelativeLayout implements DialogView {
	private static final String TAG = "FindPasswordInputDlg";
	
	/**
	 * Minimum account length shared by checkUserName and checkUserNameForRegister, and inserted
	 * into the too-short message through String.format.
	 */
	private static int NAME_CONTENT_MIN_LENGTH = 2;
	
	/**
	 * Upper bound for non-email names; email addresses use NAME_EMAIL_MAX_LENGTH instead, so
	 * "abcdefghijklmno" (15 chars) fails while a 40-char email passes.
	 */
	private static final int NAME_CONTENT_MAX_LENGTH = 14;
	// 邮箱名最大长度
	private static final int NAME_EMAIL_MAX_LENGTH = 100;
	// 密码只允许在6到20之间
	private static final int PASSWORD_CONTENT_MIN_LENGTH = 6;
	private static final int PASSWORD_CONTENT_MAX_LENGTH = 20;


	/**
	 * Hosting activity, used as the Context for views, toasts, network calls and for launching the
	 * registration activity.
	 */
	private Activity mContainer;
	/**
	 * Launch intent of the container; its extras are copied into the registration intent and it
	 * supplies the in-SDK version for the account lookup URL.
	 */
	private Intent mIntent;
	/**
	 * Receives screen switches (back button, SMS-code step) and the hideCurrentDialog call before
	 * registration.
	 */
	private LoginUi mLoginUi;
	private String mInSDKVer;
	private ResourceLoader loadResource;
	private static final int PWD_HANDLER_FLAG = 101;
	private ImageView mBtnLT;
	private TextView mTextFirstChoice;
	private CustEditText mEditorAccount;
	private CustButton mBtnCheckPhone;
	private TextView mTextSecondChoice;
	/**
	 * Shared progress overlay, injected later through setManualLoginProgress rather than in the
	 * constructor.
	 */
	private ManualLoginProgress mManualLoginProgress; 
	/**
	 * Wrapper layout of the currently shown tip, or null when no tip is displayed; showTips reuses
	 * it and hideTips removes and clears it.
	 */
	private View mTipsView;
	/**
	 * Id given to the tip's TextView so showTips can find it again inside mTipsView and replace
	 * its text.
	 */
	private static final int TIPS_TXT_ID = 10001;
	/**
	 * Inner layout holding all content except the top-left button; tips are added to and removed
	 * from it.
	 */
	private RelativeLayout mMainLayout;

	/**
	 * Phone number bound to the account as returned by the server lookup; doFindPassWord clears it
	 * before each attempt and the post-execute and SMS callbacks read it.
	 */
	private String mStrPhoneNumber;

	/**
	 * One listener shared by the confirm button and the top-left image; the identity checks pick
	 * the action, and the back switch is skipped when no LoginUi was supplied.
	 */
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mBtnCheckPhone == v) {
				doFindPassWord();
			} else if (mBtnLT == v && mLoginUi != null) {
				mLoginUi.switchUi(2, null);
			}
		}
	};

	/**
	 * Stores the collaborators before createUi because the layout builders read mContainer and
	 * loadResource while constructing views.
	 */
	public FindPasswordInputDlg(Activity container, String insdkVer, Intent intent, LoginUi loginUi) {
		super(container);
		mContainer = container;
		mInSDKVer = insdkVer;
		mIntent = intent;
		mLoginUi = loginUi;		
		loadResource = ResourceLoader.getInstance(container);
		createUi();
	}

	/**
	 * True while the first-choice line shows the registration outcome (after a not-found lookup);
	 * setFirstChoiceHasRegister compares against it to skip redundant updates.
	 */
	private boolean mFirstChoiceState = false;
	/**
	 * Validates a non-numeric account and shows a tip for the first rule that fails; checks run in
	 * order empty, too short, then either the email length limit or the name length and character
	 * limits.
	 */
	private boolean checkUserName(String value) {
		SdkLogger.logDebug(TAG, "to check username +++++++ "+value);
		// 用户名不能为空
		if (TextUtils.isEmpty(value)){
			String sTmp = StringResources.getString(StringResources.StringKey.reg_name_empty);
			showTips(sTmp);
			return false;
		} else {
			int iLen = value.length();
			if (iLen < NAME_CONTENT_MIN_LENGTH) { // 用户名太短
				String sTmp = StringResources.getString(StringResources.StringKey.reg_name_too_short);
				// The resource string carries a format placeholder filled with the limit, e.g. 2
				// for the minimum.
				sTmp = String.format(sTmp, NAME_CONTENT_MIN_LENGTH);
				showTips(sTmp);
				return false;
			}
			// 接着检查内容的长度 是否符合要求
			// 邮箱比较特殊
			if (RegisterUtils.isEmail(value)) {
				// 邮箱
				if (value.length() > NAME_EMAIL_MAX_LENGTH) {
					String sTmp = StringResources.getString(StringResources.StringKey.reg_mail_too_long);
					sTmp = String.format(sTmp, NAME_EMAIL_MAX_LENGTH);
					showTips(sTmp);
					return false;
				}
			} else {
				// 普通用户名
				if (value.length() > NAME_CONTENT_MAX_LENGTH) {
					// 用户名太长
					String sTmp = StringResources.getString(StringResources.StringKey.reg_name_too_long);
					sTmp = String.format(sTmp, NAME_CONTENT_MAX_LENGTH);
					showTips(sTmp);
					return false;
				}				
				if (isSpecialCharacter(value)) {
					String sTmp = StringResources.getString(StringResources.StringKey.reg_name_with_special);
					showTips(sTmp);
					return false;
				}				
			}
		}
		return true;
	}
	
	/**
	 * Scans each character and returns true at the first one of = % < > ' " & ^; for "a%bc" it
	 * stops at index 1, and an empty string returns false.
	 */
	private boolean isSpecialCharacter(String src) {
		char[] srcA = src.toCharArray();
		for (int i = 0; i < srcA.length; i++) {
			if(srcA[i]=='='||srcA[i]=='%'||srcA[i]=='<'||srcA[i]=='>'||srcA[i]=='\''||srcA[i]=='"'||srcA[i]=='&'||srcA[i]=='^'){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Stricter than checkUserName. It also rejects all-digit names and names starting with "360U"
	 * in any case, and it uses RegisterUtils.isAlphanumericUnderscore in place of the special-character list.
	 * It shows no tips and only decides which first-choice text to display.
	 */
	private boolean checkUserNameForRegister(String value) {
		SdkLogger.logDebug(TAG, "to check username for register +++++++ "+value);

		if(TextUtils.isEmpty(value)){
			return false;
		}
		int iLen = value.length();
		if(iLen<NAME_CONTENT_MIN_LENGTH){
			// 用户名太短
			return false;
		}
		
		// Digit-only names are rejected here, although doFindPassWord sends digit-only input down
		// the phone-number path and never calls setFirstChoiceHasRegister(true, …) for it.
		if(TextUtils.isDigitsOnly(value)){
			//纯数字，不允许用户注册
			return false;
		}
		
		// Comparison is made on the upper-cased value, so "360uTest" becomes "360UTEST" and is
		// rejected just like "360Utest".
		if(value.toUpperCase(Locale.getDefault()).startsWith("360U")){
			return false;
		}
		
		// 接着检查内容的长度 是否符合要求
		// 邮箱比较特殊
		if (RegisterUtils.isEmail(value)) {
			if(value.length()>NAME_EMAIL_MAX_LENGTH){
				return false;
			}
		} else {			
			if (value.length() > NAME_CONTENT_MAX_LENGTH) {
				return false;
			}
			// Plain names must also pass RegisterUtils.isAlphanumericUnderscore, so a name
			// acceptable to checkUserName can still fail here and get the non-clickable
			// first-choice text.
			if(!RegisterUtils.isAlphanumericUnderscore(value)){
				return false;
			}
		}	
		return true;
	}

	/**
	 * Turns a server errno into a localized message for the listed codes and returns the server's
	 * own error text for every other code; the caller substitutes a generic failure text when the
	 * result is empty.
	 */
	private String converServerResult(int errNo, String error) {
				
		String out = "";
		switch (errNo) {
		case 1030:
			out = StringResources.getString(
					StringResources.StringKey.serverret_account_empty);
			break;

		case 1034:
			out = StringResources.getString(
					StringResources.StringKey.serverret_account_length);
			
			break;

		case 1036:
			out = StringResources.getString(
					StringResources.StringKey.serverret_account_not_exist);
			
			break;

		case 1353:
			out = StringResources.getString(
					StringResources.StringKey.serverret_smscode_wrong_toomuch_times);
			break;

		case 1350:
			out = StringResources.getString(
					StringResources.StringKey.serverret_smscode_empty);
			break;

		case 1351:
			out = StringResources.getString(
					StringResources.StringKey.serverret_smscode_wrong);
			break;

		case 1090:
			out = StringResources.getString(
					StringResources.StringKey.serverret_pwd_set_toomuch_times);
			break;
			
		default:
			out = error;
			break;
		}
		return out;
	}

	/**
	 * Builds the confirm-button row, placed below the account input by id and given its own id so
	 * the second-choice row can anchor beneath it.
	 */
	private LinearLayout createButtonLayout(Context context) {
		RelativeLayout.LayoutParams phoneNumLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		phoneNumLayoutParams.addRule(RelativeLayout.BELOW,
				FindPwdViewId.FIND_PWD_INPUT_PHONENUMBER_INPUT_ID.ordinal());
		phoneNumLayoutParams.topMargin = DeviceUtils.dpToPx(context, 16);
		LinearLayout checkLayout = new LinearLayout(context);
		checkLayout.setLayoutParams(phoneNumLayoutParams);
		checkLayout.setOrientation(LinearLayout.HORIZONTAL);
		checkLayout.setGravity(Gravity.CENTER);
		checkLayout
				.setId(FindPwdViewId.FIND_PWD_INPUT_CHECK_PHONENUMBER_ID
						.ordinal());
		// 下一步按钮
		mBtnCheckPhone = new CustButton(context);
		// Height in dp matches the 47 dp account input row so both controls line up in size.
		int nHeight = DeviceUtils.dpToPx(mContainer, 47);
		mBtnCheckPhone.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, nHeight));
		mBtnCheckPhone.setGravity(Gravity.CENTER);
		mBtnCheckPhone.setTextColor(Color.WHITE);
		mBtnCheckPhone
				.setText(StringResources
						.getString(StringResources.StringKey.find_pwd_input_btn_txt));
		mBtnCheckPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14_7);
		// The custom views in this file call an enable/confirm pair before each listener setter;
		// the same order appears for every listener they receive.
		mBtnCheckPhone.enableSetOnClickListener();
		mBtnCheckPhone.confirmEnableSet();
		mBtnCheckPhone.setOnClickListener(mOnClick);
		
		loadResource.setViewBackgroundStates(mBtnCheckPhone, -1073741644,
				-1073741643, -1073741643);
		
		checkLayout.addView(mBtnCheckPhone);
		return checkLayout;
	}

	/**
	 * Builds the hint line under the title; its TextView is later rewritten by
	 * setFirstChoiceHasRegister as lookups change the state.
	 */
	private LinearLayout createFirstChoiceLayout(Context context) {
		RelativeLayout.LayoutParams firstChoiceLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		firstChoiceLayoutParams.addRule(RelativeLayout.BELOW,
				FindPwdViewId.FIND_PWD_INPUT_TITLE_ID.ordinal());
		LinearLayout firstChoiceLayout = new LinearLayout(context);
		firstChoiceLayout.setLayoutParams(firstChoiceLayoutParams);
		firstChoiceLayout
				.setId(FindPwdViewId.FIND_PWD_INPUT_FIRST_CHOICE_TIP_ID
						.ordinal());
		firstChoiceLayout.setOrientation(LinearLayout.HORIZONTAL);
		firstChoiceLayout.setGravity(Gravity.TOP);
		mTextFirstChoice = new TextView(context);
		mTextFirstChoice.setGravity(Gravity.CENTER_VERTICAL);
		mTextFirstChoice.setTextColor(Color.BLACK);
		mTextFirstChoice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		// Forced call so the default text is set even though mFirstChoiceState already starts
		// false; the false branch does not touch mEditorAccount, which does not exist yet at this
		// point in initLayout.
		setFirstChoiceHasRegister(false,true);
		firstChoiceLayout.addView(mTextFirstChoice);
		return firstChoiceLayout;
	}

	/**
	 * Builds the top-left image button that the shared click listener maps to switchUi(2, null).
	 */
	private View createLTBtnLayout(Context context) {
		int width = DeviceUtils.dpToPx(context, 20);
		int height = DeviceUtils.dpToPx(context, 28);
		RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(
				width, height);
		btnLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, -1);
		btnLayoutParams.leftMargin = DeviceUtils.dpToPx(context, 12);
		btnLayoutParams.topMargin = DeviceUtils.dpToPx(context, 16);
		mBtnLT = new ImageView(context);
		mBtnLT.setLayoutParams(btnLayoutParams);
		mBtnLT.setOnClickListener(mOnClick);
		int padding = DeviceUtils.dpToPx(context, 4);
		mBtnLT.setPadding(padding, padding, padding, padding);
		mBtnLT.setScaleType(ScaleType.FIT_XY);
		loadResource.setImageStateDrawables(mBtnLT, 1073742124,
				1073742125, 1073742125);
		
		return mBtnLT;
	}

	/**
	 * Builds the input row: prefix label, single-line account editor taking the remaining width
	 * through weight 1 with zero width, and a clear button that is hidden while the field is
	 * empty.
	 */
	private LinearLayout createPhoneNumInputLayout(final Context context) {
		RelativeLayout.LayoutParams phoneNumLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 47));
		phoneNumLayoutParams.addRule(RelativeLayout.BELOW,
				FindPwdViewId.FIND_PWD_INPUT_FIRST_CHOICE_TIP_ID.ordinal());
		phoneNumLayoutParams.topMargin = DeviceUtils.dpToPx(context, 10);
		LinearLayout phoneNumLayout = new LinearLayout(context);
		phoneNumLayout.setLayoutParams(phoneNumLayoutParams);
		phoneNumLayout
				.setId(FindPwdViewId.FIND_PWD_INPUT_PHONENUMBER_INPUT_ID
						.ordinal());
		LinearLayout.LayoutParams PhoneNumTipParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		PhoneNumTipParams.weight = 1.0f;
		LinearLayout.LayoutParams phoneNumParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		phoneNumLayout.setOrientation(LinearLayout.HORIZONTAL);
		phoneNumLayout.setBackgroundDrawable(DialogDrawables.getInputBackground(mContainer));
		// 左边留出一点距离
		phoneNumLayout.setPadding(DeviceUtils.dpToPx(context, 5), 0, 0, 0);

		phoneNumLayout.setGravity(Gravity.CENTER_VERTICAL);
		// 上面的提示文本
		TextView phoneCodePrefixTip = new TextView(context);
		phoneCodePrefixTip.setTextColor(Color.BLACK);
		phoneCodePrefixTip
				.setText(StringResources
						.getString(StringResources.StringKey.find_pwd_input_edit_txt));
		phoneCodePrefixTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		phoneNumLayout.addView(phoneCodePrefixTip, phoneNumParams);
		// 手机号码输入框
		mEditorAccount = new CustEditText(context);
		mEditorAccount.setTextColor(Color.BLACK);
		mEditorAccount.setSingleLine();
		mEditorAccount.setHintTextColor(Color.LTGRAY);
		mEditorAccount
				.setHint(StringResources
						.getString(StringResources.StringKey.find_pwd_input_edit_hint));
		mEditorAccount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		mEditorAccount.setBackgroundColor(Color.TRANSPARENT);
		mEditorAccount.setInputType(InputType.TYPE_CLASS_TEXT);
		mEditorAccount.setPadding(DeviceUtils.dpToPx(mContainer, 10), 0, 0, 0);
		mEditorAccount.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_ACTION_DONE);
		mEditorAccount.enableSetOnEditorActionListener();
		mEditorAccount.confirmEnableSetEditor();
		mEditorAccount.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Handles the keyboard's done action and the IME_NULL case raised by a hardware
				// enter key.
				if (actionId==EditorInfo.IME_ACTION_DONE ||
						actionId==EditorInfo.IME_NULL) {
					// A null event comes from the soft keyboard; for key events only ACTION_UP
					// proceeds, so one press of enter starts a single lookup instead of one on
					// down and one on up.
					if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
						String inputStr = mEditorAccount.getText().toString();
						// Empty input is ignored here without a tip, unlike the button path where
						// doFindPassWord shows the empty-account message.
						if(!TextUtils.isEmpty(inputStr)){
							doFindPassWord();
						}
					}
					// The action is consumed whether or not a lookup started, so no other handler
					// of done runs.
					return true;
				}
				return false;			
			}
		});
		phoneNumLayout.addView(mEditorAccount, PhoneNumTipParams);
		mEditorAccount.enableSetFocusChangeListener();
		mEditorAccount.confirmEnableSetFocus();
		mEditorAccount.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus the window is switched to show the soft keyboard and an
				// implicit show is requested; losing focus does nothing.
				if (hasFocus) {
					mContainer.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					InputMethodManager service = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (service != null) {
						service.showSoftInput(mEditorAccount,
								InputMethodManager.SHOW_IMPLICIT);
					}
				}
			}
		});
		// 如果有内容了就出现撤销按钮
		int width = DeviceUtils.dpToPx(context, 34);
		int height = DeviceUtils.dpToPx(context, 34);
		final ImageView clearBtn = new ImageView(context);
		loadResource.setImageResource(clearBtn, 1073741926);
		clearBtn.setVisibility(View.GONE);
		// Clearing also removes any tip; setText("") then fires the text watcher, which hides this
		// button again and resets the first-choice text.
		clearBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideTips();
				mEditorAccount.setText("");
			}
		});
		phoneNumLayout.addView(clearBtn, new LinearLayout.LayoutParams(width,
				height));
		int padding = DeviceUtils.dpToPx(context, 8);
		clearBtn.setPadding(padding, padding, padding, padding);

		mEditorAccount.enableAddTextWatcher();
		mEditorAccount.confirmEnableAdd();
		mEditorAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s,
					int start, int before, int count) {
				// Keeps the clear button in step with the content: visible for any non-empty text,
				// gone when empty.
				if (!TextUtils.isEmpty(s)) {
					clearBtn.setVisibility(View.VISIBLE);
				} else {
					clearBtn.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Typing removes a stale tip, but clearing to empty leaves it in place.
				if(!TextUtils.isEmpty(s)){
					hideTips();
				}
				// Any edit drops a registration prompt shown for the previous account; the
				// non-forced call returns at once when the default text is already shown.
				setFirstChoiceHasRegister(false,false);
			}
		});
		return phoneNumLayout;
	}

	/**
	 * Builds the bottom line whose clickable span opens the web find-password page for the typed
	 * account.
	 */
	private LinearLayout createSecondChoiceLayout(Context context) {
		RelativeLayout.LayoutParams secondChoiceLayoutParas = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		secondChoiceLayoutParas.addRule(RelativeLayout.BELOW,
				FindPwdViewId.FIND_PWD_INPUT_CHECK_PHONENUMBER_ID.ordinal());
		secondChoiceLayoutParas.topMargin = DeviceUtils.dpToPx(context, 16);
		LinearLayout secondChoiceLayout = new LinearLayout(context);
		secondChoiceLayout.setLayoutParams(secondChoiceLayoutParas);
		secondChoiceLayout
				.setId(FindPwdViewId.FIND_PWD_INPUT_SECOND_CHOICE_ID
						.ordinal());
		secondChoiceLayout.setGravity(Gravity.TOP);
		secondChoiceLayout.setOrientation(LinearLayout.HORIZONTAL);
		mTextSecondChoice = new TextView(context);
		LinearLayout.LayoutParams secondTipTextParas = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		mTextSecondChoice.setLayoutParams(secondTipTextParas);
		mTextSecondChoice.setGravity(Gravity.CENTER_VERTICAL);
		mTextSecondChoice.setTextColor(Color.BLACK);
		mTextSecondChoice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		SpannableString text_choice2 = new SpannableString(
				StringResources
						.getString(StringResources.StringKey.find_pwd_input_tip2));
		LoginModuleUtils.setClickableSpanText(mTextSecondChoice,
				text_choice2, new ClickableColorSpan(Color.BLACK,1,0xFFFFFFFF), 9, 13, 8, 14);
		secondChoiceLayout.addView(mTextSecondChoice);
		secondChoiceLayout.setPadding(0, 0, 0, DeviceUtils.dpToPx(context, 10)); 
				
		return secondChoiceLayout;
	}

	/**
	 * Builds the centered bold title plus a divider image, with an id that the first-choice row
	 * anchors below.
	 */
	private View createTitleLayout(Context context) {
		LinearLayout titleLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleLayoutParams.topMargin = DeviceUtils.dpToPx(context, 6);		
		titleLayoutParams.bottomMargin = DeviceUtils.dpToPx(context, 15);
		titleLayout.setLayoutParams(titleLayoutParams);
		titleLayout.setId(FindPwdViewId.FIND_PWD_INPUT_TITLE_ID.ordinal());
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		TextView titleTextView = new TextView(context);
		LinearLayout.LayoutParams tipTextCreateAccountParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tipTextCreateAccountParams.gravity = Gravity.CENTER_HORIZONTAL;
		titleTextView.setLayoutParams(tipTextCreateAccountParams);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		titleTextView.setTextColor(0xFF333333);
		titleTextView.getPaint().setFakeBoldText(true);
		titleTextView.setText(StringResources.getString(
				StringResources.StringKey.findpwd_dlg_title));
		titleLayout.addView(titleTextView);

		ImageView splitLine = new ImageView(context);
		LinearLayout.LayoutParams splitLineLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		splitLineLayoutParams.topMargin = DeviceUtils.dpToPx(context, 15);
		splitLine.setLayoutParams(splitLineLayoutParams);
		splitLine.setScaleType(ScaleType.FIT_XY);
		loadResource.setImageResource(splitLine,
				1073742129);
		titleLayout.addView(splitLine);
		return titleLayout;
	}

	/**
	 * Sets the background and a fixed 320 dp width with wrap-content height, then fills the view
	 * through initLayout.
	 */
	private void createUi() {
		setBackgroundDrawable(loadResource.loadDrawable(-1073741661));
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				DeviceUtils.dpToPx(mContainer, 320), LayoutParams.WRAP_CONTENT);
		setLayoutParams(rootParams);
		setGravity(Gravity.CENTER);
		initLayout(mContainer);
	}

	/**
	 * Runs the lookup only when online, then validates the input: empty, length outside 2 to 100,
	 * digit-only input that is not 11 characters or fails isValidPhoneNumber, or a name rejected
	 * by checkUserName each stop with a tip.
	 */
	private void doFindPassWord() {
		if (!LoginModuleUtils.showToastIfOffline(mContainer,
				StringResources
						.getString(StringResources.StringKey.network_not_connected),
				mInSDKVer)) {
			return;
		}
		
		final String inputStr = mEditorAccount.getText().toString();
		// Cleared before each attempt because onPostExecute chooses the SMS path whenever this is
		// non-empty; a number left from an earlier lookup would otherwise send a code for the
		// wrong account.
		mStrPhoneNumber = "";
		
		//先判断手机或者用户名
		if(TextUtils.isEmpty(inputStr)){
			showTips(StringResources
					.getString(StringResources.StringKey.serverret_account_empty));
			return;
		} else {								
			int iLen = inputStr.length();
			// Worked cases: "a" fails here, "12345" passes here but fails the 11-digit rule, and
			// "13800000000" goes on to the phone-number format check.
			if (iLen < 2 || iLen > 100) { // 长度不在2到100之间
				showTips(StringResources
						.getString(StringResources.StringKey.serverret_account_length));
				return;
			} else {				
				if (LoginModuleUtils.isDigitsOnly(inputStr)) {
					if (iLen != 11) {
						showTips(StringResources
								.getString(StringResources.StringKey.serverret_account_length));
						return;
					}
					boolean validNumber = LoginModuleUtils.isValidPhoneNumber(inputStr);
					
					if(!validNumber){
						showTips(StringResources
                                .getString(StringResources.StringKey.serverret_account_format_wronge));
						return;
					}
				} else {
					if(!checkUserName(inputStr)){
						return;
					}
				}				
			}
		}

		// The keyboard is hidden and the progress shown before the request starts; every later
		// branch hides the progress again.
		LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);
		mManualLoginProgress.show("正在验证...");		
		(new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String response = null;
				try {
					// The account is read again from the editor rather than taken from inputStr,
					// so text changed after validation is what gets sent.
					String strAccount = mEditorAccount.getText().toString();
					String send_url = LoginUrlBuilder.buildAccountInfoUrl(
							mContainer, strAccount, "q",InsdkVersion.getInsdkVersion(mIntent));
					response = ServerAgentWrap.fetchWithDesKey(mContainer,
							send_url, null);
				} catch (Exception e) {
					SdkLogger.logError(TAG, "find pwd request error!", e);
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				String showMsg = "";
				if (!TextUtils.isEmpty(result)) {
					// 解析是否成功
					try {
						JSONObject jsonResponse = new JSONObject(result);
						// On errno 0 the bound number is nested in JSON strings: data holds
						// secmobile, and secmobile holds number, each parsed with its own
						// JSONObject.
						int errNo = jsonResponse.getInt("errno");
						if(errNo == 0){
							String data = jsonResponse.getString("data");
							if(!TextUtils.isEmpty(data)){								
								String sMobileData = new JSONObject(data).getString("secmobile");
								if(!TextUtils.isEmpty(sMobileData)){
									JSONObject jsonMobile = new JSONObject(sMobileData);
									mStrPhoneNumber = jsonMobile.getString("number");
								}
							}
							// A found number falls through to the SMS request after the try block;
							// with no number the progress is hidden and the web find-password page
							// opens for the typed account instead.
							if(!TextUtils.isEmpty(mStrPhoneNumber)){
								showMsg = "该账号未绑定手机号码";
							}else{
								mManualLoginProgress.hide();
								String account_id = mEditorAccount.getText().toString();
							    String sUrl = LoginUrlBuilder.buildFindPwdUrl(
			        					mContainer, account_id);
			        			LoginModuleUtils.openWebUrl(mContainer, sUrl);
			        			return;
							}
						} else {
							mManualLoginProgress.hide();
							// Not-found for a non-numeric account switches the first-choice line
							// to the registration outcome and shows no tip; a digit-only account
							// falls through to the message mapping.
							if(errNo==1036){
								//提示需要被创建
								String strAccount = mEditorAccount.getText().toString();
								if(!LoginModuleUtils.isDigitsOnly(strAccount)){
									setFirstChoiceHasRegister(true,false);
									return;
								}
							}
							String strMsg = jsonResponse.optString("errmsg");
							showMsg = converServerResult(errNo, strMsg);
							// Falls back to the generic failure text when neither the mapping nor
							// the server supplied a message.
							if(TextUtils.isEmpty(showMsg)){
								showMsg = "验证失败";
							}
						}

					} catch (Exception e) {
						// If parsing throws before showMsg is assigned, only this toast appears,
						// because the final branch skips an empty message.
						SdkLogger.logError(TAG, "find pwd res error!", e);
						ToastHelper.showToast(mContainer, StringResources
								.getString(StringResources.StringKey.io_exception),
								Toast.LENGTH_SHORT, Gravity.BOTTOM);
					}
				}else{
					showMsg = "验证失败";					
				}
				
				// The SMS request runs only when a bound number was parsed; the progress stays
				// visible until its callback hides it.
				if (!TextUtils.isEmpty(mStrPhoneNumber)) {
					// 请求下发手机验证码		
					SmsCodeFetcher fetcher = new SmsCodeFetcher(mContainer,mInSDKVer);
					// Requests a code for the bound number under the AccountExist condition; the
					// result arrives as a JSON string in the callback.
					fetcher.fetchSmsCode(1,
							mStrPhoneNumber, SmsCodeFetcher.SmsCondition.AccountExist,
							new StringCallback() {
								@Override
								public void onResult(String result) {
									mManualLoginProgress.hide();
									try {
										JSONObject jsonResponse = new JSONObject(
												result);
										int errNo = jsonResponse.getInt("errno");
										// On success the next screen receives the phone number and
										// the account exactly as it is in the editor at callback
										// time.
										if (errNo == 0) {
											// 说明已经申请成功
											Map<String, String> phoneNumMap = new HashMap<String, String>();
											phoneNumMap.put("phone_number",mStrPhoneNumber);
											String account_id = mEditorAccount.getText().toString();
											phoneNumMap.put("login_account",account_id);
											mLoginUi.switchUi(11, phoneNumMap);
										} else {
											// A failed SMS request shows the server's errmsg
											// directly, without the code mapping used for the
											// lookup.
											String strMsg = jsonResponse.getString("errmsg");
											showTips(strMsg);
										}

									} catch (Exception e) {
										SdkLogger.logError(TAG, "find pwd res2 error!", e);
										ToastHelper.showToast(mContainer, StringResources.
													getString(StringResources.StringKey.io_exception),
													Toast.LENGTH_SHORT, Gravity.BOTTOM);
									}
								}
							});

				} else {
					mManualLoginProgress.hide();
					if(!TextUtils.isEmpty(showMsg)){
						showTips(showMsg);
					}	
				}
			}
		}).execute();
	}
	
	/* 移除显示中的tips
	 */
	private void hideTips(){
		// Does nothing when no tip is shown; clearing the field lets the next showTips build a
		// fresh tip layout.
		if(mTipsView != null){
			mMainLayout.removeView(mTipsView);
			mTipsView = null;
		}
	}

	/**
	 * Wraps the content in mMainLayout with 16 dp margins on all sides; the rows are chained by
	 * BELOW rules on their ids (title, first choice, input, button, second choice), so their
	 * relative placement does not depend on add order.
	 */
	private void initLayout(Context context) {
		int rootMargin = DeviceUtils.dpToPx(context, 16);
		RelativeLayout.LayoutParams rlRootParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlRootParams.setMargins(rootMargin, rootMargin, rootMargin, rootMargin);
		mMainLayout = new RelativeLayout(context);
		mMainLayout.setLayoutParams(rlRootParams);
		// 把主要部分装入一个大的主要布局里
		addView(mMainLayout);
		mMainLayout.addView(createTitleLayout(context));
		mMainLayout.addView(createFirstChoiceLayout(context));
		mMainLayout.addView(createPhoneNumInputLayout(context));
		mMainLayout.addView(createButtonLayout(context));
		mMainLayout.addView(createSecondChoiceLayout(context));
		// 左上角的按钮
		View btn = createLTBtnLayout(context);
		// 直接加到根布局上，不放进主布局
		addView(btn);
	}

	@Override
	public void hide() {
		setVisibility(View.GONE);
		if (mManualLoginProgress != null) {
			mManualLoginProgress.hide();
		}
		hideTips();
	}

	/**
	 * Clears the field, then fills it with the find_pwd_account entry if present and puts the
	 * cursor at its end, e.g. "alice" gives selection index 5; requesting focus lets the focus
	 * listener show the keyboard.
	 */
	public void reset(Map<String, String> data) {
		// Setting empty text first fires the text watcher, which resets the first-choice line and
		// hides the clear button even when no account is supplied.
		mEditorAccount.setText("");
		if (data != null) {
			String account_name = data.get("find_pwd_account");
			if (!TextUtils.isEmpty(account_name)) {
				mEditorAccount.setText(account_name);
				int length = account_name.length();
				Spannable spanText = mEditorAccount.getText();
				Selection.setSelection(spanText, length);
			}
		}
		mEditorAccount.requestFocus();
	}

	@Override
	public void restoreShow() {
		setVisibility(View.VISIBLE);

	}

	/**
	 * Must be called before any lookup starts, since doFindPassWord and its callbacks call this
	 * object without a null check.
	 */
	public void setManualLoginProgress(ManualLoginProgress progress) {
		mManualLoginProgress = progress;
	}

	/**
	 * Visibility is set before reset so the focus request at the end of reset happens on a visible
	 * view.
	 */
	public void show(Map<String, String> data) {
		setVisibility(View.VISIBLE);
		reset(data);
	}

	/**
	 * Link span shared by both choice lines; onClick decides what to do from the widget that was
	 * clicked.
	 */
	private class ClickableColorSpan extends OffsetClickableSpan {
		private int color;
		public ClickableColorSpan(int color,int select_s,int select_e) {
			super(select_s,select_e);
			this.color = color;
		}

		@Override
		public void onClick(View widget) {
			if (mTextSecondChoice == widget) {
				// The link does nothing but log when offline, since showToastIfOffline returns
				// false in that case.
				if (!LoginModuleUtils.showToastIfOffline(mContainer,
						StringResources
								.getString(StringResources.StringKey.network_not_connected),
						mInSDKVer)) {
					SdkLogger.logDebug(TAG, "net work inavailable return");
					return;
				}

				String account_id = mEditorAccount.getText().toString();
    			String sUrl = LoginUrlBuilder.buildFindPwdUrl(mContainer,account_id);
    			LoginModuleUtils.openWebUrl(mContainer, sUrl);
			}else if (mTextFirstChoice == widget ) {
				// 点击帐号注册触发注册流程
				String account_name = mEditorAccount.getText().toString();
				// Keeps a non-null string for the registration extra.
				if(account_name == null)
					account_name = "";
				registerNameActivity(account_name);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(color);
			ds.setUnderlineText(false);
			ds.bgColor = Color.TRANSPARENT;
		}
	}
	
	/**
	 * Hides the current dialog and restarts the container's own activity class with the launch
	 * extras plus registration extras, reporting the UI-show event afterwards.
	 */
	private void registerNameActivity(String account_name) {		
		mLoginUi.hideCurrentDialog();
		Intent newIntent = new Intent(mContainer, mContainer.getClass());
		// Launch extras are copied first so the extras put after them override any copied entries
		// with the same keys.
		newIntent.putExtras(mIntent.getExtras());
		newIntent.putExtra("function_code", 259);
		newIntent.putExtra("register_name", account_name);
		newIntent.putExtra("callback_id", 0L);
		newIntent.putExtra("is_in_sdk_call", true);
		// The result comes back to the container's onActivityResult under request code 102.
		mContainer.startActivityForResult(newIntent,
				102);
		StatReporter.reportEvent(mContainer, "360sdk_login_reg_ui_show");// 统计
	}
	
	/**
	 * Sets the first-choice text for the given state; a non-forced call with an unchanged state
	 * returns early, and bForce makes the constructor's initial call run anyway.
	 */
	private void setFirstChoiceHasRegister(boolean bReg,boolean bForce) {
		if(!bForce&&mFirstChoiceState==bReg){
			return;//状态不变
		}
		mFirstChoiceState = bReg;
		if (bReg) {
			//判断用户名是否合法
			String value = mEditorAccount.getText().toString();
			// For a not-found account the registration link is offered only when the name would
			// pass the stricter register rules; otherwise a plain, non-clickable message is shown.
			if (checkUserNameForRegister(value)) {
				SpannableString text_choice2 = new SpannableString(
						StringResources
								.getString(StringResources.StringKey.find_pwd_input_tip1_2));
				LoginModuleUtils.setClickableSpanText(mTextFirstChoice,
						text_choice2, new ClickableColorSpan(Color.BLACK,1,0xFFFFFFFF), 12, 16, 11, 17);
			}else{
				mTextFirstChoice.setText(StringResources.getString(StringResources.StringKey.find_pwd_input_tip1_3));
			}
		} else {
			mTextFirstChoice.setText(StringResources.getString(StringResources.StringKey.find_pwd_input_tip1_1));
		}
	}
	
	/**
	 * Updates the existing tip text in place, or on first use builds a tip layout anchored above
	 * the input row with a negative 14 dp bottom margin so it overlaps the row's top edge.
	 */
	private void showTips(String tips){
		if(mTipsView!=null){
			TextView txtV = (TextView)mTipsView.findViewById(TIPS_TXT_ID);
			txtV.setText(tips);
		}else{
			RelativeLayout tipsLayout = new RelativeLayout(mContainer);
			RelativeLayout.LayoutParams tipsLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tipsLayoutParams.addRule(RelativeLayout.ABOVE, FindPwdViewId.FIND_PWD_INPUT_PHONENUMBER_INPUT_ID.ordinal());
			tipsLayoutParams.bottomMargin = DeviceUtils.dpToPx(mContainer, -14);
			mMainLayout.addView(tipsLayout,tipsLayoutParams);
			
			final TextView tipView = new TextView(mContainer);
			tipView.setId(TIPS_TXT_ID);
			tipView.setText(tips);
			tipView.setTextColor(Color.parseColor("#e46052"));
			loadResource.setViewBackground(tipView, -1073741501);
			tipView.setPadding(4,0,4,0);
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
			tipsLayout.addView(tipView,new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// The new tip stays invisible until the posted Runnable runs on the view's message
			// queue, and only then becomes visible.
			tipView.setVisibility(View.INVISIBLE);
			tipView.post(new Runnable(){
				@Override
				public void run() {
					tipView.setVisibility(View.VISIBLE);					
				}
			});
			// Stored so later calls reuse this layout and hideTips can remove it.
			mTipsView = tipsLayout;
		}		
	}
}
