/*
 * Builds a fixed-width, code-only password-recovery panel: a bold title, two bulleted tips each
 * followed by a tappable link line (one opens a web page, one composes mail to a support address),
 * an acknowledge button and a small back image. The constructor stores the activity, the LoginUi
 * and a ResourceLoader, then runs createUi, which sets the outer frame and calls initLayout to
 * stack the children inside an inner RelativeLayout. Taps reach either ColorLinkSpan (the link
 * text) or the shared mOnClick listener (button, back image, mail text). show saves the window's
 * soft input mode and forces the keyboard hidden, and hide puts the saved mode back, so hide
 * should follow a show.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

/**
 * 忘记密码dialog
 */
public class FindPasswordDialog extends RelativeLayout implements DialogView {
	private static final String TAG = "FindPasswordDialog";
	/**
	 * Soft input mode the window had before show overrode it; it stays 0 until show runs, so hide
	 * before any show writes 0.
	 */
	private int mOrgSoftInputMode = 0;

	private Activity mContainer;
	private RelativeLayout mMainLayout;
	private String mInSDKVer;
	private Intent mIntent;
	private LoginUi mLoginUi;
	private ImageView mBtnLT;

	private CustButton iknowBtn;
	/**
	 * Mail link view assigned by whichever of createEmailLayout or createServiceEmailLayout ran
	 * last; both click handlers match it by reference.
	 */
	private TextView tomail;
	private TextView mTextHttp;
	private ResourceLoader loadResource;

	public FindPasswordDialog(Activity context, String sdkVer, Intent intent, LoginUi loginUi) {
		super(context);
		mContainer = context;
		mInSDKVer = sdkVer;
		mIntent = intent;
		mLoginUi = loginUi;
		// The loader must be set before createUi, because every create method uses it for
		// drawables and backgrounds. mOnClick is a field initializer, so it is already set after
		// super() and before createUi attaches it.
		loadResource = ResourceLoader.getInstance(context);
		createUi();
	}

	/**
	 * Link span shared by the web link and the mail link; onClick decides which action to take by
	 * checking which TextView was tapped.
	 */
	private class ColorLinkSpan extends OffsetClickableSpan {

		private int color;

		public ColorLinkSpan(int nColor, int offset_select_start, int offset_select_end) {
			super(offset_select_start, offset_select_end);
			this.color = nColor;
		}

		@Override
		public void onClick(View widget) {
			// The web link branch. FLAG_ACTIVITY_NEW_TASK lets the browser start as its own task;
			// any exception, such as no activity handling the URI, becomes a toast plus a log
			// entry instead of a crash.
			if (mTextHttp == widget) {
				try {
					Uri uri = Uri.parse("http://usercenter.example");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContainer.startActivity(intent);
				} catch (Exception e) {
					ToastHelper.showShortToast(mContainer, StringResources.getString(StringKey.no_web_brower_tip));
					SdkLogger.logError(TAG, "onClick error!", e);
				}
			} else if (tomail == widget) {
				try {
					Uri uri = Uri.parse("mailto:" + StringResources.getString(StringKey.kefu_email));
					Intent it = new Intent(Intent.ACTION_SENDTO);
					it.setType("plain/text");
					it.setData(uri);
					mContainer.startActivity(Intent.createChooser(it, StringResources.getString(StringKey.mail_choice_title)));
				} catch (Exception e) {
					ToastHelper.showShortToast(mContainer, StringResources.getString(StringKey.no_mail_client_tip));
					SdkLogger.logError(TAG, "onClick error!", e);
				}
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(color);
			ds.setUnderlineText(false);
			ds.bgColor = 0;
		}
	}

	/**
	 * Host used by createTipsLayout both to check that a browser can open it and as the link
	 * target.
	 */
	private static final String USER_CENTER_HOST = "usercenter.example";

	/**
	 * Wraps the acknowledge button in a centered horizontal LinearLayout placed BELOW the view
	 * whose id is E_MAIL_TO_TIP_ID, with a 14dp bottom margin.
	 */
	private LinearLayout createButtonLayout(Context context) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, FindPwdViewId.E_MAIL_TO_TIP_ID.ordinal());
		layoutParams.bottomMargin = DeviceUtils.dpToPx(context, 14);

		LinearLayout iknowBtnLy = new LinearLayout(context);
		iknowBtnLy.setLayoutParams(layoutParams);
		iknowBtnLy.setOrientation(LinearLayout.HORIZONTAL);
		iknowBtnLy.setGravity(Gravity.CENTER);

		iknowBtn = new CustButton(context);
		// mOnClick matches taps by reference, not id; the id is set from the enum ordinal like the
		// other children.
		iknowBtn.setId(FindPwdViewId.I_KNOW_VIEW_ID.ordinal());
		iknowBtn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(mContainer, 47)));
		iknowBtn.setGravity(Gravity.CENTER);
		iknowBtn.setTextColor(Color.WHITE);
		iknowBtn.setText(StringResources.getString(StringKey.pay_iknow_btn));
		// Enables the CustButton's click handling before the listener is attached.
		iknowBtn.enableSetOnClickListener();
		iknowBtn.confirmEnableSet();
		iknowBtn.setOnClickListener(mOnClick);
		// Pressed and normal backgrounds come from the resource loader's ids; the button is full
		// width and 47dp high.
		loadResource.setViewBackgroundStates(iknowBtn, -1073741644, -1073741643, -1073741643);
		iknowBtnLy.addView(iknowBtn);
		return iknowBtnLy;
	}

	/**
	 * First tip: sits BELOW the title and takes the id FIND_PWD_TIP_VIEW_ID, which
	 * createTip1Layout anchors to.
	 */
	private TextView createChoice1Layout(Context context) {
		TextView tip1 = new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = DeviceUtils.dpToPx(context, 14);
		layoutParams.addRule(RelativeLayout.BELOW, FindPwdViewId.FIND_PWD_TITLE_ID.ordinal());
		tip1.setLayoutParams(layoutParams);
		tip1.setId(FindPwdViewId.FIND_PWD_TIP_VIEW_ID.ordinal());
		tip1.setTextColor(Color.BLACK);
		tip1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		tip1.setGravity(Gravity.CENTER_VERTICAL);
		// Sets a loader-provided compound drawable, with 6dp between it and the text.
		loadResource.setCompoundDrawables(tip1, 1073741932, 0, 0, 0);
		tip1.setText(StringResources.getString(StringKey.find_pwd_tip_1));
		tip1.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 6));
		return tip1;
	}

	/**
	 * Second tip: anchored BELOW the web link line (FIND_PWD_HTTP_ID) and given FIND_PWD_TIP2_ID,
	 * which the service email line anchors to.
	 */
	private TextView createChoice2Layout(Context context) {
		// second part
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = DeviceUtils.dpToPx(context, 14);
		layoutParams.addRule(RelativeLayout.BELOW, FindPwdViewId.FIND_PWD_HTTP_ID.ordinal());

		TextView tip2 = new TextView(context);
		tip2.setId(FindPwdViewId.FIND_PWD_TIP2_ID.ordinal());
		tip2.setLayoutParams(layoutParams);
		tip2.setTextColor(Color.BLACK);
		tip2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		tip2.setText(StringResources.getString(StringKey.find_pwd_tip_2));
		loadResource.setCompoundDrawables(tip2, 1073741932, 0, 0, 0);
		tip2.setCompoundDrawablePadding(DeviceUtils.dpToPx(context, 6));
		return tip2;
	}

	/**
	 * Builds a row with a gray label and the support address. The address is styled as a link and
	 * wired to mOnClick only when an activity can handle ACTION_SEND with "plain/text"; otherwise
	 * it stays gray and has no click listener.
	 */
	private LinearLayout createEmailLayout(Context context) {
		// service email part

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, FindPwdViewId.FIND_PWD_TIP_VIEW_ID.ordinal());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutParams.topMargin = DeviceUtils.dpToPx(context, 16);

		LinearLayout emailLayout = new LinearLayout(context);
		emailLayout.setId(FindPwdViewId.E_MAIL_TO_TIP_ID.ordinal());
		emailLayout.setLayoutParams(layoutParams);
		emailLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView emailTips = new TextView(context);
		emailTips.setLayoutParams(new LinearLayout.LayoutParams
				(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		emailTips.setPadding(DeviceUtils.dpToPx(context, 4), 0, 0, 0);
		emailTips.setGravity(Gravity.CENTER);
		emailTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		emailTips.setTextColor(0xFF6E6E6E);
		emailTips.setText(StringResources.getString(StringKey.kefu_email_tips));
		emailLayout.addView(emailTips);

		tomail = new TextView(context);
		tomail.setLayoutParams(new LinearLayout.LayoutParams
				(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tomail.setPadding(DeviceUtils.dpToPx(context, 4), 0, 0, 0);
		tomail.setGravity(Gravity.CENTER);
		tomail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		tomail.setText(StringResources.getString(StringKey.kefu_email));
		if (LoginModuleUtils.isIntentTypeResolvable(mContainer, Intent.ACTION_SEND, "plain/text")) {
			tomail.setTextColor(0xFF65A2D6);
			tomail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tomail.getPaint().setAntiAlias(true);
			tomail.setOnClickListener(mOnClick);
		} else {
			tomail.setTextColor(0xFF6E6E6E);
		}
		emailLayout.addView(tomail);
		return emailLayout;
	}

	/**
	 * Small tappable image with a fixed 20×28dp box and 4dp padding on each side, which leaves
	 * about 12×20dp for the picture; FIT_XY stretches the picture to fill that area.
	 */
	private View createLTBtnLayout(Context context) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				DeviceUtils.dpToPx(context, 20), DeviceUtils.dpToPx(context, 28));
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT, -1);
		layoutParams.leftMargin = DeviceUtils.dpToPx(context, 12);
		layoutParams.topMargin = DeviceUtils.dpToPx(context, 16);
		mBtnLT = new ImageView(context);
		int p4 = DeviceUtils.dpToPx(context, 4);
		mBtnLT.setPadding(p4, p4, p4, p4);
		mBtnLT.setScaleType(ImageView.ScaleType.FIT_XY);
		mBtnLT.setLayoutParams(layoutParams);
		mBtnLT.setOnClickListener(mOnClick);
		mBtnLT.setScaleType(ImageView.ScaleType.FIT_XY);
		// Normal and pressed images come from the resource loader, so the image shows press
		// feedback.
		loadResource.setImageStateDrawables(mBtnLT, 1073742124, 1073742125, 1073742125);
		return mBtnLT;
	}

	/**
	 * Mail link line: BELOW the second tip, with the id E_MAIL_TO_TIP_ID that the button row
	 * anchors to. The span's color equals the text color and updateDrawState removes the
	 * underline, so the link looks like the surrounding text.
	 */
	private TextView createServiceEmailLayout(Context context) {
		// service email part
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, FindPwdViewId.FIND_PWD_TIP2_ID.ordinal());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutParams.bottomMargin = DeviceUtils.dpToPx(context, 20);
		layoutParams.leftMargin = DeviceUtils.dpToPx(context, 16);

		tomail = new TextView(context);
		tomail.setLayoutParams(layoutParams);
		tomail.setId(FindPwdViewId.E_MAIL_TO_TIP_ID.ordinal());
		tomail.setTextColor(Color.parseColor("#666666"));
		tomail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		SpannableString sp = new SpannableString(StringResources.getString(StringKey.find_pwd_email));
		// LoginModuleUtils.setClickableSpanText applies the span to the text using the numeric
		// arguments passed here.
		LoginModuleUtils.setClickableSpanText(tomail, sp,
				new ColorLinkSpan(Color.parseColor("#666666"), 1, 0), 5, 18, 4, 18);
		return tomail;
	}

	/**
	 * Web link line: BELOW the first tip, with the id FIND_PWD_HTTP_ID that the second tip anchors
	 * to; it is styled the same way as the mail line.
	 */
	private TextView createTip1Layout(Context context) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, FindPwdViewId.FIND_PWD_TIP_VIEW_ID.ordinal());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutParams.leftMargin = DeviceUtils.dpToPx(context, 16);
		layoutParams.bottomMargin = DeviceUtils.dpToPx(context, 20);

		mTextHttp = new TextView(context);
		mTextHttp.setLayoutParams(layoutParams);
		mTextHttp.setId(FindPwdViewId.FIND_PWD_HTTP_ID.ordinal());
		mTextHttp.setTextColor(Color.parseColor("#666666"));
		mTextHttp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		SpannableString mHttpSpan = new SpannableString(StringResources.getString(StringKey.find_pwd_url));
		LoginModuleUtils.setClickableSpanText(mTextHttp, mHttpSpan,
				new ColorLinkSpan(Color.parseColor("#666666"), 1, -1), 2, 10, 1, 11);
		return mTextHttp;
	}

	/**
	 * Builds a gray tip whose host text becomes a tappable link only if an activity can resolve
	 * ACTION_VIEW for the host URL.
	 */
	private TextView createTipsLayout(Context context) {
		final TextView tip = new TextView(context);
		RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tipParams.addRule(RelativeLayout.BELOW, FindPwdViewId.FIND_PWD_TITLE_ID.ordinal());
		tip.setLayoutParams(tipParams);
		tip.setId(FindPwdViewId.FIND_PWD_TIP_VIEW_ID.ordinal());
		tip.setGravity(Gravity.CENTER_VERTICAL);
		tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		tip.setTextColor(0xFF6E6E6E);

		ImageView dotImage = new ImageView(context);
		loadResource.setImageResource(dotImage, 1073741932);
		dotImage.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams
				(DeviceUtils.dpToPx(context, 9), DeviceUtils.dpToPx(context, 9));
		dotLayoutParams.rightMargin = DeviceUtils.dpToPx(context, 8);
		dotLayoutParams.topMargin = DeviceUtils.dpToPx(context, 5);
		dotImage.setLayoutParams(dotLayoutParams);

		SpannableString sp = null;
		if (LoginModuleUtils.isActionUriResolvable(mContainer, Intent.ACTION_VIEW,
				Uri.parse("http://" + USER_CENTER_HOST))) {
			sp = LoginModuleUtils.buildClickableSpan(USER_CENTER_HOST,
					StringResources.getString(StringKey.pay_find_password_tip), 0xFF65A2D6,
					new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							Uri uri = Uri.parse("http://" + USER_CENTER_HOST);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContainer.startActivity(intent);
						}
					});
		}
		// sp stays null when no browser resolves the URL; TextUtils.isEmpty treats null as empty,
		// so the plain string is shown without a span.
		if (TextUtils.isEmpty(sp)) {

			tip.setText(StringResources.getString(StringKey.pay_find_password_tip));
		} else {
			tip.setText(sp);
			// LinkMovementMethod is what routes touches to the ClickableSpan; without it the link
			// text would not respond.
			tip.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return tip;
	}

	/**
	 * Title at the top of the stack, centered horizontally. Its id FIND_PWD_TITLE_ID is the anchor
	 * for the first tip.
	 */
	private TextView createTitleLayout(Context context) {
		final TextView title = new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutParams.topMargin = DeviceUtils.dpToPx(context, 6);
		layoutParams.bottomMargin = DeviceUtils.dpToPx(context, 18);
		title.setLayoutParams(layoutParams);
		title.setId(FindPwdViewId.FIND_PWD_TITLE_ID.ordinal());
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
		title.setTextColor(0xFF333333);
		title.getPaint().setFakeBoldText(true);//加粗
		title.setText(StringResources.getString(StringKey.findpwd_dlg_title));
		return title;
	}

	private void createUi() {
		// The panel is 320dp wide and wraps its content vertically, on a background loaded by id.
		setBackgroundDrawable(loadResource.loadDrawable(-1073741661));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
				(DeviceUtils.dpToPx(mContainer, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		setGravity(Gravity.CENTER);
		initLayout(mContainer);
	}

	private void initLayout(Context context){
		// One inset, 8dp doubled, is used as the margin on all four sides of the inner layout.
		int leftMargin = DeviceUtils.dpToPx(context, 8) * 2;
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mainLayoutParams.leftMargin = leftMargin;
		mainLayoutParams.rightMargin = leftMargin;
		mainLayoutParams.topMargin = leftMargin;
		mainLayoutParams.bottomMargin = leftMargin;
		mMainLayout = new RelativeLayout(context);
		mMainLayout.setLayoutParams(mainLayoutParams);
		addView(mMainLayout);

		// Vertical order comes from the BELOW rules, not from the add order: title, first tip, web
		// link, second tip, mail link, button. Changing one view's id breaks the rule of the view
		// anchored below it.
		mMainLayout.addView(createTitleLayout(context));
		mMainLayout.addView(createChoice1Layout(context));
		mMainLayout.addView(createTip1Layout(context));
		mMainLayout.addView(createChoice2Layout(context));
		mMainLayout.addView(createServiceEmailLayout(context));
		mMainLayout.addView(createButtonLayout(context));

		// The back image goes on the outer layout, so the inner layout's margins do not apply to
		// it.
		addView(createLTBtnLayout(context));
	}

	//hide FindPWdLayout
	@Override
	public void hide() {
		setVisibility(View.GONE);
		// Restores the mode that show saved.
		mContainer.getWindow().setSoftInputMode(mOrgSoftInputMode);
	}

	@Override
	public void restoreShow() {
		// Only makes the view visible again; unlike show, it does not save the soft input mode or
		// hide the keyboard.
		setVisibility(VISIBLE);
	}

	//show FindPWdLayout
	public void show() {
		setVisibility(View.VISIBLE);
		// Closes any open keyboard first, then reads the current mode before overwriting it;
		// reading after the overwrite would save ALWAYS_HIDDEN and hide would restore that.
		LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);
		/* 记录原有状态值 */
		mOrgSoftInputMode = mContainer.getWindow().getAttributes().softInputMode;
		mContainer.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Single listener for the button, the mail text and the back image, which tells them apart by
	 * reference against the fields.
	 */
	private View.OnClickListener mOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if(iknowBtn == view){
				// Acknowledging asks LoginUi for ui 2; unlike the back branch, this call has no
				// null check on mLoginUi.
				mLoginUi.switchUi(2, null);
			}
			// 意见反馈
			else if (tomail == view) {
				// Builds the same mailto chooser as ColorLinkSpan, but this path has no try/catch
				// around startActivity.
				Uri uri = Uri.parse("mailto:" + StringResources.getString(StringKey.kefu_email));
				Intent it = new Intent(Intent.ACTION_SENDTO);
				it.setType("plain/text");
				it.setData(uri);
				mContainer.startActivity(Intent.createChooser(it, StringResources.getString(StringKey.mail_choice_title)));
			}

			// 返回键
			else if(mBtnLT == view){
				// The back image leads to the same ui 2 as the button, and only when a LoginUi was
				// supplied.
				if (mLoginUi != null){
					mLoginUi.switchUi(2, null);
				}
			}
		}
	};
}
