/*
 * Builds the payment password screen: a dimmed, full-size vertical layout holding a centred,
 * scrollable card, with an on-screen number keyboard below it. The card holds a title bar, a
 * divider, caller content, a password box and a pay button. The constructor only stores settings;
 * buildContent and setPayBtnListener must be called before createAllUI, which creates every child
 * and reads mContent and payBtnOnClickListener at that moment. The keyboard reports each change in
 * the digit count to the password box. When input is complete, getPwdToken shows a loading dialog
 * and asks the keyboard view for a token. The handler closes the dialog and reports the outcome to
 * the ViewActionListener from setPayAction, which must be set first.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.view.PayViewFactory;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageMgr;
import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.common.LoadLib;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动支付密码输入框
 * 
 */
public class PayPwdInputorView extends LinearLayout {

	public static final int PWD_ERROR = 2545;
	private static final String TAG = "PayPwdInputorView";

	/**
	 * Used to pick the keyboard layout. Value 2 also adds the screen_orientation extra when the
	 * customer service page is opened.
	 */
	private int mOrientation ;//竖屏还是横屏
	private TextView mTitle;
	private View mContent;
	private PayCServiceIndicator mCService;
	private Button mGoPayBtn;
	private Context mContext;
	private ResourceLoader mResLoader;
	private ViewActionListener mPaysBtnListener;
	private View.OnClickListener payBtnOnClickListener;
	private LinearLayout payContentInfoLayout;
	private LinearLayout payContentLayout;

	private TokenKeyboardView keyboardView;
	private MobileKeyBoardEditView safeboard_edt;
	private RelativeLayout titleLL;
	private View mLine;
	private TextView mClose;
	/** Set by the screen that shows this view; the close mark in the title calls it. */
	public View.OnClickListener closeClickListener;

	public PayPwdInputorView(Context context, int orientation) {
		super(context);
		this.mContext = context;
		this.mOrientation = orientation;
		this.mResLoader = ResourceLoader.getInstance(context);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(generateLLParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Semi-transparent black backdrop, alpha 0x40 of 0xFF, behind the card.
		setBackgroundColor(0x40000000);
		// Any value other than 65281 maps to 2.
		if(orientation == 65281){
			this.mOrientation=1;
		}else{
			this.mOrientation=2;
		}
	}

	private LinearLayout.LayoutParams generateLLParams(int width, int height) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		return params;
	}

	private RelativeLayout.LayoutParams generateRLParams(int width, int height) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
				height);
		return params;
	}

	private View getContentView() {
		if (mContent != null) {
			return mContent;
		}
		return null;
	}

	/**
	 * A null view is ignored and keeps earlier content. createAllUI adds whatever mContent holds
	 * when it runs.
	 */
	public void buildContent(View contentView) {
		if (contentView != null) {
			mContent = contentView;
		}
	}

	/**
	 * Resets the keyboard's entered input. The shown digits are cleared only while the password
	 * box is visible.
	 */
	public void clearKeyBorad(){
		if (keyboardView != null) {
			keyboardView.reset();
		}
		if(safeboard_edt != null && safeboard_edt.getVisibility() == View.VISIBLE){
			safeboard_edt.clear();
		}
	}


	/**
	 * 输入密码
	 */
	private OnClickListener contentOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only a tap on the password box brings the keyboard back.
			if (v == safeboard_edt) {
				keyboardView.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * 设置背影色
	 * @param backgroundColor
	 */
	public void setBackGroundColor(int backgroundColor) {
		// 外边背影色
		setBackgroundColor(backgroundColor);
		// 内容区域的背影色
		payContentInfoLayout.setBackgroundColor(backgroundColor);
	}

	/**
	 * 构造全部界面
	 */
	public void createAllUI() {
		LoadLib.loadlib(mContext); // 加载native库
		// Points the library at the resource folder for the current SDK version code.
		QcoinUtil.setResFullPath("360sdk_res/res_"+SDKVersion.SDK_NEW_VERSION_CODE+"");
		// 构造输入内容
		LinearLayout.LayoutParams params = generateLLParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// 支付界面布局
		payContentLayout = new LinearLayout(mContext);
		// Weight 1 lets the card area take the height left after the keyboard, which is added
		// below it.
		payContentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		payContentLayout.setGravity(Gravity.CENTER);
		payContentLayout.setOnClickListener(contentOnClick);

		// 内容区域
		payContentInfoLayout = new LinearLayout(mContext);
		payContentInfoLayout.setOrientation(LinearLayout.VERTICAL);
		// The card is a fixed 320 dp wide, whatever the screen width.
		payContentInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 320), LayoutParams.WRAP_CONTENT));
		payContentInfoLayout.setGravity(Gravity.CENTER);
		payContentInfoLayout.setBackgroundDrawable(mResLoader.loadDrawable(-1073741636));

		// 标题
		titleLL = new RelativeLayout(mContext);
		titleLL.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		titleLL.setPadding(0, DeviceUtils.dpToPx(mContext, 5), 0, DeviceUtils.dpToPx(mContext, 5));
		RelativeLayout.LayoutParams titleParams = generateRLParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mTitle = PayViewFactory.createBlackText(mContext, titleParams);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), 18));
		//设置title信息
		mTitle.setText("");
		titleLL.addView(mTitle);
		// 关闭按钮，只在设置了 closeClickListener 时显示
		mClose = new TextView(mContext);
		// The multiplication sign serves as the close mark.
		mClose.setText("\u00d7");
		mClose.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), 22));
		mClose.setPadding(DeviceUtils.dpToPx(mContext, 10), 0, DeviceUtils.dpToPx(mContext, 10), 0);
		// Reads closeClickListener at click time, so it may be set after createAllUI; whether the
		// mark shows is decided in onAttachedToWindow.
		mClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (closeClickListener != null) {
					closeClickListener.onClick(v);
				}
			}
		});
		RelativeLayout.LayoutParams closeParams = generateRLParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// No horizontal rule is set, so the close mark sits at the left edge of the title bar.
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		titleLL.addView(mClose, closeParams);
		// 客服信息显示开关
		if (SupportConfig.shouldShowService(getContext())) {
			this.mCService = new PayCServiceIndicator(getContext());
			this.mCService.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hides the keyboard, clears the new-service-message mark and broadcasts that
					// there is no new service message for this package.
					if(keyboardView != null){
						keyboardView.setVisibility(View.GONE);
					}
					SystemMessageMgr.getInstance(getContext()).setCustomerService(false);
					Intent intent = new Intent("action_no_new_service_message");
					intent.putExtra("packagename", getContext().getPackageName());
					getContext().sendBroadcast(intent);
					// Uses the quit message URL, or getKefuUrl when it is empty, for verified and
					// other users alike.
					String url = SupportConfig.getQuitMessage();
					if (CurrentUser.isVerified()) {
						if (TextUtils.isEmpty(url)) {
							url = SupportConfig.getKefuUrl(PayPwdInputorView.this.mContext);
						}else if (url.indexOf("?") == -1) {
							url += "";
						}else if (url.indexOf("?") == url.length() - 1) {
							url += "";
						}else {
							url += "";
						}
					}else {
						if (TextUtils.isEmpty(url)) {
							url = SupportConfig.getKefuUrl(PayPwdInputorView.this.mContext);
						}
					}
					Intent intent2 = new Intent();
					// Only mOrientation 2 sets the screen_orientation extra to true.
					if (mOrientation == 2) {
						intent2.putExtra("screen_orientation", true);
					}
					ActivityLauncher.launch(getContext(), intent2, url, "");
				}
			});
			RelativeLayout.LayoutParams cserviceCttLP = generateRLParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cserviceCttLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			cserviceCttLP.rightMargin = DeviceUtils.dpToPx(getContext(), 10);
			params.topMargin = DeviceUtils.dpToPx(getContext(), 6);
			titleLL.addView(this.mCService, cserviceCttLP);
		}

		// 分割线
		mLine = new View(mContext);
		mResLoader.setViewBackground(mLine, -1073741520);
		mContent = getContentView();
		// Password box: full width and 40 dp tall, with 10 dp side margins, 10 dp above and 20 dp
		// below.
		params = generateLLParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(getContext(), 40));
		params.leftMargin = DeviceUtils.dpToPx(getContext(), 10);
		params.rightMargin = DeviceUtils.dpToPx(getContext(), 10);
		params.topMargin = DeviceUtils.dpToPx(getContext(), 10);
		params.bottomMargin = DeviceUtils.dpToPx(getContext(), 20);
		// 密码框
		safeboard_edt = new MobileKeyBoardEditView(getContext());
		safeboard_edt.setLayoutParams(params);
		safeboard_edt.setVisibility(View.VISIBLE);
		safeboard_edt.refreshView();
		safeboard_edt.setOnClickListener(contentOnClick);

		//支付按钮参数
		params = generateLLParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(getContext(), 40));
		params.bottomMargin = DeviceUtils.dpToPx(getContext(), 12);
		params.leftMargin = DeviceUtils.dpToPx(getContext(), 10);
		params.rightMargin = DeviceUtils.dpToPx(getContext(), 10);
		mGoPayBtn = new Button(getContext());
		mGoPayBtn.setLayoutParams(params);
		//设置支付按钮文本
		mGoPayBtn.setText("");
		int[][] state = new int[][]{
				new int[]{android.R.attr.state_enabled},//enabled
				new int[]{-android.R.attr.state_enabled},
		};
		int[] tcolor = new int[]{Color.WHITE,0xfff3f3f3};
		mGoPayBtn.setTextColor(new ColorStateList(state, tcolor));
		mResLoader.setViewBackgroundStates(mGoPayBtn, -1073741610, -1073741608, -1073741609);
		mGoPayBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), 14));
		// Takes the listener set by setPayBtnListener before this call; a later call to
		// setPayBtnListener does not reach the button.
		mGoPayBtn.setOnClickListener(payBtnOnClickListener);

		// 添加控件到显示页
		payContentInfoLayout.addView(titleLL);
		payContentInfoLayout.addView(mLine, LayoutParams.MATCH_PARENT, 1);
		payContentInfoLayout.addView(mContent, generateLLParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		payContentInfoLayout.addView(safeboard_edt);
		payContentInfoLayout.addView(mGoPayBtn);

		//键盘布局
		//数字键盘数据读取
		KeyboardInfo info = KeyboardInfo.newStandardInstance(mContext, mOrientation);
		Keyboard keyboard = new Keyboard(mContext, info);

		// 输入键盘
		keyboardView = new TokenKeyboardView(mContext);
		keyboardView.setLayoutParams(generateLLParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		keyboardView.setPadding(0, 1, 0, 0);
		keyboardView.setEnabled(true);


		//键盘加载配置
		keyboardView.setKeyboard(keyboard);
		keyboardView.setVisibility(View.VISIBLE);

		//键盘输入监听器
		keyboardView.setOnKeyboardLegalActionListener(keyBoardlistener);


		// Wraps the card so it can scroll when the space above the keyboard is too short.
		ScrollView mScrollView = new ScrollView(mContext);
		mScrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mScrollView.addView(payContentInfoLayout);
		payContentLayout.addView(mScrollView);

		// Replaces the contentOnClick listener set on this layout earlier; a click on
		// payContentLayout now hides the keyboard.
		payContentLayout.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						keyboardView.setVisibility(View.GONE);
					}
				}
		);

		// The card area comes first and the keyboard last, so the keyboard sits at the bottom.
		addView(payContentLayout);
		addView(keyboardView);
	}

	/**
	 * 键盘更新接口
	 */
	private KeyboardView.OnKeyboardLegalActionListener keyBoardlistener = new KeyboardView.OnKeyboardLegalActionListener()
	{

		@Override
		public void onChanged(final int length)
		{
			// Only the count of entered digits reaches the password box.
			safeboard_edt.setLength(length);
		}

		@Override
		public void onCompleted() {
			// The full password has been entered, so the token is requested.
			getPwdToken();
		}

		@Override
		public void onError(int code) {
			// Code 200 maps to the repeated-digits message, and codes 300 and 400 to the
			// sequential-digits message. Any other code shows an empty toast text.
			String errorStr = "";
			switch (code) {
			case 200:
				errorStr = "密码不能为重复数字";
				break;
			case 300:
			case 400:
				errorStr = "密码不能为连续数字";
				break;
			default:
				break;
			}
			ToastHelper.showShortToast(mContext, errorStr);
		}
	};

	public TokenKeyboardView getKeyboardView() { return this.keyboardView; }

	/**
	 * 设置输入框是否显示
	 * @param visible
	 */
	public void setPwdEnable(boolean visible){
		// The null checks let this run before createAllUI; the keyboard, password box and pay
		// button always switch together.
		if(null != keyboardView){
			keyboardView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		if(safeboard_edt != null){
			safeboard_edt.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		if(mGoPayBtn != null){
			mGoPayBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 获取密码token回调
	 */
	private QcoinBaseResponseHandler mVerifyMobilePwdHandler = new QcoinBaseResponseHandler()
	{
		// Each callback first closes the loading dialog, then reports through mPaysBtnListener
		// with 65315 and the keyboard view. Only the code and the message differ.
		@Override
		public void onFailed(String result_code,String err_show_type,String result_msg){
			LoadingDialogManager.INSTANCE.dismiss();
			SdkLogger.logDebug(TAG , "onFailed:"+result_msg);
			// An empty result_code becomes 9999. A non-numeric one throws NumberFormatException.
			int resultCode = TextUtils.isEmpty(result_code) ? 9999 : Integer.parseInt(result_code);
			mPaysBtnListener.doAction(65315, keyboardView,
					resultCode, result_msg);
		}
		@Override
		public void onNetWorkError(int errCode, String err_msg){
			LoadingDialogManager.INSTANCE.dismiss();
			SdkLogger.logDebug(TAG , "onNetWorkError:" + errCode);
			mPaysBtnListener.doAction(65315, keyboardView,
					errCode, err_msg);
		}
		@Override
		public void onSuccessed(JSONObject jsonObject){
			LoadingDialogManager.INSTANCE.dismiss();
			// The token field is itself a JSON string, and its balancePay value is reported with
			// code 0. If reading "token" fails, null is reported; if only the inner parse fails,
			// the outer token string is reported.
			String out_put = null;
			try{
				out_put = jsonObject.getString("token");
				out_put = new JSONObject(out_put).getString("balancePay");
			}catch(JSONException jse){
				jse.printStackTrace();
			}
			// 不在日志中输出token内容
			SdkLogger.logDebug(TAG , "getToken:"+!TextUtils.isEmpty(out_put));
			mPaysBtnListener.doAction(65315, keyboardView,
					0, out_put);
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The close mark shows only when closeClickListener was set before attach. Setting it
		// later takes effect on the next attach.
		if (mClose != null) {
			mClose.setVisibility(closeClickListener != null ? View.VISIBLE : View.GONE);
		}
	}

	public void setPayAction(ViewActionListener actionListener) {
		this.mPaysBtnListener = actionListener;
	}

	public void setPayBtnListener(View.OnClickListener onClickListener){
		this.payBtnOnClickListener = onClickListener;
	}

	/**
	 * 获取密码token
	 */
	private void getPwdToken(){
		// The cookie array needs at least two entries. Each non-empty entry loses its first two
		// characters, so "ab123" gives "123"; empty entries leave "".
		String[] userCookes = CurrentUser.getCookieArray();
		String Q = "";
		String T = "";
		if (!TextUtils.isEmpty(userCookes[0])) {
			Q = userCookes[0].substring(2);
		}
		if (!TextUtils.isEmpty(userCookes[1])) {
			T = userCookes[1].substring(2);
		}
		// The dialog stays up until one of the three handler callbacks closes it.
		LoadingDialogManager.INSTANCE.show(mContext, "正在验证支付密码...");
		keyboardView.getToken(mContext, mVerifyMobilePwdHandler, "mixpay",
				CurrentUser.getQid(), Q, T);
	}

	public void setCServiceIsGone() {
		if (this.mCService != null) {
			this.mCService.setVisibility(View.GONE);
		}
	}

	public void refreshContent(boolean isPwdVerify) {
		// Must run after createAllUI. True shows and clears the password input, then hides it
		// again when the mobile password is on and the stored pay_pwd_switch is 0. False always
		// hides it.
		if (isPwdVerify) {
			mTitle.setText("");
			int switchValue = PrefsHelper.getInt(mContext, "pay_pwd_switch");
			safeboard_edt.setVisibility(View.VISIBLE);
			keyboardView.setVisibility(View.VISIBLE);
			clearKeyBorad();
			if (PayConfig.isMobilePwdOn() && switchValue == 0) {
				safeboard_edt.setVisibility(View.GONE);
				keyboardView.setVisibility(View.GONE);
			}
		} else {
			mTitle.setText("");
			safeboard_edt.setVisibility(View.GONE);
			keyboardView.setVisibility(View.GONE);
		}
	}

	public void refreshCSMessage(Activity attachActivity, Intent attachIntent) {
		if(this.mCService != null){
			mCService.refreshCServiceMsg(attachActivity, attachIntent);
		}
	}

	public void setTitleEnable(boolean visible){
		if(titleLL != null){
			// mLine is never null here, because createAllUI creates it together with titleLL.
			titleLL.setVisibility(visible ? View.VISIBLE : View.GONE);
			mLine.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setBtnTip(String tip) {
		// An empty or null tip hides the pay button rather than showing blank text. Needs
		// createAllUI first.
		if(TextUtils.isEmpty(tip)){
			mGoPayBtn.setVisibility(View.GONE);
		}else{
			mGoPayBtn.setVisibility(View.VISIBLE);
			mGoPayBtn.setText(tip);
		}
	}
}
