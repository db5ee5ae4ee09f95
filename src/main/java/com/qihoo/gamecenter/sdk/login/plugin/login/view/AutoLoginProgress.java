/*
 * Shows an auto-login progress panel: a 300dp box near the top holding a user-name row, a spinning
 * indicator with status text, and an optional switch-account button. The constructor builds the
 * whole view tree once, and the order of the init calls sets the vertical order of the rows.
 * Callers then use show(...) with a session map to fill in the message and start the spinner.
 * hide() removes the panel and stops the spin, and restoreShow() only makes it visible again. The
 * switch button hands control back to the login UI, but only while a login is still running.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginLogic;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

import java.util.Map;

public class AutoLoginProgress extends RelativeLayout implements DialogView {

	private static final String TAG = "AutoLoginProgress";

	/**
	 * Opaque dark grey in ARGB form, used for the progress status text.
	 */
	private static final int TEXT_COLOR = 0xFF4C4C4C;
	
	/**
	 * show() cuts longer nicknames to this many characters plus "...", so a 20-character name
	 * becomes its first 15 characters followed by "...".
	 */
	private static final int USERNAME_MAX_LENGTH = 15;
	
	/**
	 * Set once in the constructor before any text view is built, because the init methods read it
	 * when they size their text.
	 */
	private float mFontSize;

	private String mInSDKVer;
	private Intent mIntent;

	private LinearLayout mWelcomeLayout;
	/**
	 * Set by initMessageLayout so show() can hide or show the whole name row, not just the text.
	 */
	private LinearLayout mMessageLayout;
	private TextView mOngoingText;
	private TextView mUserNameText;

	/**
	 * The image that gets the rotation; its partner below is drawn over it and never animated.
	 */
	private ImageView mRotateImageView;
	private ImageView mRotateImageViewCenter;

	private LoginUi mLoginUi;
	private LoginLogic mLoginLogic;
	private ResourceLoader mLoadResource;

	/**
	 * The Intent is read only here, for the switch-button flag.
	 */
	public AutoLoginProgress(Context context, Intent intent, String inSDKVer, LoginUi loginUi) {
		super(context);
		this.mInSDKVer = inSDKVer;
		this.mIntent = intent;
        this.mLoginUi = loginUi;
		this.mLoadResource = ResourceLoader.getInstance(context);
		this.mLoginLogic = loginUi.getLoginLogic();
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		setLayoutParams(lp);

		// The font size must be settled before initWelcomeLayout runs, since the rows copy it into
		// their text views.
		if(LoginModuleUtils.isMdpiScreen(context)){
			mFontSize = LoginConfig.TEXT_SIZE_13_3;
		}else{
			mFontSize = LoginConfig.TEXT_SIZE_14;
		}
		
		// Creates mWelcomeLayout, which initSwitchButton adds to, so it must run first; the button
		// is appended last and sits below the message and progress rows.
		initWelcomeLayout(context);
		// The extra defaults to true, so the button appears unless the intent sets it to false.
		if (mIntent.getBooleanExtra("show_autologin_switch", true)) {
			initSwitchButton(context);
		}
	}

	/**
	 * 旋转动画
	 */
	private void animatedRotate(ImageView wating) {
		// Loads the spinner image by its numeric resource id before the animation is attached.
		mLoadResource.setImageResource(wating, 1073742092);
		// Pivots at 0.5 of the view's own width and height, so the image turns in place around its
		// centre.
		RotateAnimation rotate = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(1000);
		// A linear interpolator keeps the speed constant, with one full turn per 1000 ms and no
		// pause where each repeat begins.
		rotate.setInterpolator(new LinearInterpolator());
		wating.setAnimation(rotate);
	}

	/**
	 * Builds the single-line user-name row and appends it to the welcome box; show() fills its
	 * text later.
	 */
	private void initMessageLayout(Context context) {
		LinearLayout nickNameLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DeviceUtils.dpToPx(context, 13);
		nickNameLayout.setLayoutParams(lp);
		nickNameLayout.setGravity(Gravity.CENTER);

		mUserNameText = new TextView(context);
		mUserNameText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mUserNameText.setGravity(Gravity.CENTER_VERTICAL);
		mUserNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
		mUserNameText.setSingleLine();

		nickNameLayout.addView(mUserNameText);

		mWelcomeLayout.addView(nickNameLayout);
		
		mMessageLayout = nickNameLayout;
	}

    /**
     * Builds the row that holds the spinner and the status text. The text starts as the
     * login-ongoing string, and show() may replace it.
     */
    private void initProgressLayout(Context context) {

		LinearLayout progressLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DeviceUtils.dpToPx(context, 13);
		lp.bottomMargin = DeviceUtils.dpToPx(context, 13);
		progressLayout.setLayoutParams(lp);
		progressLayout.setGravity(Gravity.CENTER);

		/* 旋转动画 */

		FrameLayout rotateLayout = new FrameLayout(context);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.rightMargin = DeviceUtils.dpToPx(context, 8);
		rotateLayout.setLayoutParams(lp2);

		mRotateImageView = new ImageView(context);
		FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
				DeviceUtils.dpToPx(context, 25),
				DeviceUtils.dpToPx(context, 25));
		mRotateImageView.setLayoutParams(lp3);

		// This image gets a static drawable and is layered on top of the rotating one inside the
		// same FrameLayout.
		mRotateImageViewCenter = new ImageView(context);
		FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(
				DeviceUtils.dpToPx(context, 25),
				DeviceUtils.dpToPx(context, 25));
		mRotateImageViewCenter.setLayoutParams(lp4);
		mLoadResource.setImageResource(mRotateImageViewCenter, 1073742094);

		rotateLayout.addView(mRotateImageView);
		// Added second, so it draws above mRotateImageView.
		rotateLayout.addView(mRotateImageViewCenter);

		progressLayout.addView(rotateLayout);

		TextView textProgress = new TextView(context);
		textProgress
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		textProgress.setTextColor(TEXT_COLOR);
		textProgress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontSize);
		textProgress.setText(StringResources.getString(StringResources.StringKey.login_ongoing));
		progressLayout.addView(textProgress);

		mWelcomeLayout.addView(progressLayout);
		
		mOngoingText = textProgress;
    }

	/**
	 * Builds the switch-account button, which is added below the other rows. A show event is
	 * reported each time the button is built.
	 */
	private void initSwitchButton(final Context context) {
		
		RelativeLayout switchLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = DeviceUtils.dpToPx(context, 10);
		mLoadResource.setViewBackground(switchLayout, -1073741763);
		switchLayout.setLayoutParams(lp);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView switchLabel = new TextView(context);
		switchLabel.setLayoutParams(lp1);
		switchLabel.setText(StringResources.getString(StringResources.StringKey.switch_account));
		switchLabel.setTextColor(0xFFFF8000);
		switchLabel.setGravity(Gravity.CENTER);
		switchLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
		switchLabel.setPadding(DeviceUtils.dpToPx(context, 10), DeviceUtils.dpToPx(context, 5),
				DeviceUtils.dpToPx(context, 10), DeviceUtils.dpToPx(context, 5));

		switchLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				SdkLogger.logDebug(TAG, "switch account btn click entry!");

				// Clicks are ignored unless a login is still in progress, so the button only
				// interrupts an active login.
				if(!mLoginLogic.isLoginInProgress()){
					SdkLogger.logDebug(TAG, "login can not stop return!");
					return;
				}

				// The event name records whether the login request had already returned when the
				// user clicked.
				String statEventName = (mLoginLogic.isLoginReturned() ?
						"360sdk_login_switch_account_click_after" : "360sdk_login_switch_account_click_before");
				// Switches the UI first, then clears all cookies and reports the click events.
				mLoginUi.switchUi(2, null);

				CookieUtils.clearAll();
				StatReporter.reportEvent(context, statEventName);
				StatReporter.reportEvent(context, "360sdk_login_switch_account_login_click");
			}
		});

		switchLayout.addView(switchLabel);

		mWelcomeLayout.addView(switchLayout);

		StatReporter.reportEvent(context, "360sdk_login_switch_account_login_show");
	}

	/**
	 * 添加欢迎层
	 * 
	 * @param context
	 */
	private void initWelcomeLayout(Context context) {

		// The box is 300dp wide, sits 70dp below the top of this layout and is centred
		// horizontally.
		LayoutParams lp1 = new LayoutParams(
                DeviceUtils.dpToPx(context, 300),
				LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp1.topMargin = DeviceUtils.dpToPx(context, 70);

		mWelcomeLayout = new LinearLayout(context);
		mWelcomeLayout.setLayoutParams(lp1);
		mWelcomeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mWelcomeLayout.setOrientation(LinearLayout.VERTICAL);
		mLoadResource.setViewBackground(mWelcomeLayout, -1073741721);

		addView(mWelcomeLayout);

		// The message row must be added before the progress row, because LinearLayout stacks
		// children in the order they are added.
		initMessageLayout(context);
		initProgressLayout(context);
	}

	@Override
	public void hide() {
		// Only mRotateImageView has an animation, so clearing it stops all motion.
		setVisibility(View.GONE);
		mRotateImageView.clearAnimation();
	}

	@Override
	public void restoreShow() {
		// Restores visibility only. Text is kept, and the spin that hide() cleared is not
		// restarted; call show() again for that.
		setVisibility(View.VISIBLE);
	}

	public void show(Map<String, String> sessionMap) {
        boolean hasMsg = false;
        String body = null;

        if (null != sessionMap) {
            // An explicit message takes priority and is rendered as HTML unchanged, which counts
            // as having a message.
            body = sessionMap.get("login_progress_msg");
            if (TextUtils.isEmpty(body)) {
                String nickName = sessionMap.get("login_progress_username");
                if (!TextUtils.isEmpty(nickName)) {
                    // 显示昵称，昵称过长需要截取
                    if (nickName.length() > USERNAME_MAX_LENGTH) {
                        // For example, "abcdefghijklmnopqrst" becomes "abcdefghijklmno...".
                        nickName = nickName.substring(0, USERNAME_MAX_LENGTH) + "...";
                    }
                    hasMsg = true;
                } else {
                    hasMsg = false;
                }
                // Builds a grey label and the orange nickname, joined by a non-breaking space.
                body = "<font color='#666666'>" + StringResources.getString(StringResources.StringKey.user360)
                        + "</font>&nbsp;"
                        + "<font color='#ff7f16'>" + nickName + "</font>";
            } else {
                // 直接显示文案
                hasMsg = true;
            }
        }

		// Html.fromHtml turns the font tags into coloured spans.
		mUserNameText.setText(Html.fromHtml(body));

		setVisibility(View.VISIBLE);
		animatedRotate(mRotateImageView);

        // With a message, the name row is shown and the status reads login-ongoing. Without one,
        // for example when both keys are empty, the row is hidden and the status switches to the
        // fixed entering text.
        if (null != mMessageLayout) {
            if (hasMsg) {
                mMessageLayout.setVisibility(View.VISIBLE);
            } else {
                mMessageLayout.setVisibility(View.GONE);
            }
        }

        if (null != mOngoingText) {
            if (hasMsg) {
                mOngoingText.setText(StringResources.getString(StringResources.StringKey.login_ongoing));
            } else {
                mOngoingText.setText("正在进入...");
            }
        }
	}

}
