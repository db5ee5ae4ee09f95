/*
 * Shows the user's bound bank cards under an account-name row, inside a scroll view. The
 * constructor builds the fixed frame; refreshBodyView, which the owner calls each time the page is
 * shown, clears the body and refills it from AliPayQuickOrderTask.getBindCards(). Each card row is
 * clickable and reports action 0xFF16 with its card to the registered ViewActionListener.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.pay.bankicon.BankIconHelper;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task.AliPayQuickOrderTask;

import java.util.ArrayList;

public class BindBankContentView extends LinearLayout {

	private Activity mActivity;
	/**
	 * May be null, in which case card clicks do nothing.
	 */
	private ViewActionListener mActionListener;
	/**
	 * The scrolling body, and the only part that refreshBodyView rebuilds.
	 */
	private LinearLayout mBodyLayout;
	private ResourceLoader mResLoder;
	private boolean mIsLandscape;

	/**
	 * Private; only the public constructor chains here.
	 */
	private BindBankContentView(Context context) {
		super(context);
	}

	/**
	 * Builds one clickable row. The first line holds the bank icon and "bank name + card type";
	 * the formatted label sits below it.
	 */
	private View createBankCardView(final OrderRequestTask card) {

		// 15 dp, used as padding on all four sides of the row.
		int dp = DeviceUtils.dpToPx(mActivity, 15.0F);

		RelativeLayout layout = new RelativeLayout(mActivity);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		mResLoder.setViewBackground(layout, 0xC000010B);
		layout.setPadding(dp, dp, dp, dp);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mActionListener != null) {
					// The card captured by this closure is passed on, so the listener knows which
					// row was tapped.
					mActionListener.doAction(0xFF16, view, card);
				}
			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.topMargin = DeviceUtils.dpToPx(mActivity, 7.0f);
		LinearLayout layout0 = new LinearLayout(mActivity);
		layout0.setLayoutParams(params);
		layout0.setGravity(Gravity.CENTER_VERTICAL);
		layout0.setOrientation(LinearLayout.VERTICAL);
		mResLoder.setViewBackgroundStates(layout0, null, new ColorDrawable(0x6D6D6D), null);
		layout.addView(layout0);

		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rowParams.bottomMargin = DeviceUtils.dpToPx(mActivity, 10.0f);
		LinearLayout layout1 = new LinearLayout(mActivity);
		layout1.setLayoutParams(rowParams);
		layout1.setGravity(Gravity.CENTER_VERTICAL);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		layout0.addView(layout1);

		ImageView iconView = new ImageView(mActivity);
		iconView.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mActivity, 21.0f), DeviceUtils.dpToPx(mActivity, 21.0f)));
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The icon is looked up from the card's bank code through BankIconHelper.
		iconView.setImageDrawable(mResLoder.loadDrawable(BankIconHelper.getBankIconId(card.getBankCode())));
		layout1.addView(iconView);

		TextView titleView = new TextView(mActivity);
		titleView.setSingleLine();
		titleView.setPadding(DeviceUtils.dpToPx(mActivity, 5.0f), 0, 0, 0);
		titleView.setText(card.getBankName() + " " + card.getCardTypeName());
		titleView.setTextColor(0xFF4C4C4C);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mActivity, 14.0F));
		layout1.addView(titleView);

		TextView labelView = new TextView(mActivity);
		labelView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The bind_card_label string is the format pattern, filled with the card's label value.
		labelView.setText(String.format(StringResources.getString(StringKey.bind_card_label), card.getLabelValue()));
		labelView.setTextColor(0xFF4C4C4C);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mActivity, 14.0F));
		labelView.setSingleLine();
		layout0.addView(labelView);

		return layout;
	}

	/**
	 * In landscape the padding is 15 dp top and bottom with an 80 dp side inset; in portrait it is
	 * 20 dp on all sides. The name row uses the same left inset, so it lines up with the cards.
	 */
	private void initBankView() {

		int contentPadding;
		int contentLeftPadding;

		if (mIsLandscape) {
			contentPadding = DeviceUtils.dpToPx(mActivity, 15.0F);
			contentLeftPadding = DeviceUtils.dpToPx(mActivity, 80.0F);
		} else {
			contentPadding = DeviceUtils.dpToPx(mActivity, 20.0F);
			contentLeftPadding = contentPadding;
		}

		setOrientation(LinearLayout.VERTICAL);

		AccountNameView nameView = new AccountNameView(mActivity);
		nameView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mActivity, 40.0F)));
		nameView.setPadding(contentLeftPadding, 0, 0, 0);
		addView(nameView);

		ScrollView scrollView = new ScrollView(mActivity);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(scrollView);

		mBodyLayout = new LinearLayout(mActivity);
		mBodyLayout.setPadding(contentLeftPadding, contentPadding, contentLeftPadding, contentPadding);
		mBodyLayout.setOrientation(LinearLayout.VERTICAL);
		// FrameLayout params are used because the parent is a ScrollView.
		mBodyLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scrollView.addView(mBodyLayout);
	}

	/**
	 * Requires initBankView to have run. The tip text is always the first child, followed by one
	 * row per card with a 15 dp top gap. A null or empty list shows only the no-card tip; for
	 * example, 2 cards give 3 children.
	 */
	public void refreshBodyView() {

		mBodyLayout.removeAllViews();

		TextView view = new TextView(mActivity);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mActivity, 14.7f));
		view.setTextColor(0xFF4C4C4C);
		mBodyLayout.addView(view);

		ArrayList<OrderRequestTask> cards = AliPayQuickOrderTask.getBindCards();
		if (cards != null && !cards.isEmpty()) {
			view.setText(StringResources.getString(StringKey.bind_card_tips));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = DeviceUtils.dpToPx(mActivity, 15.0f);
			for (OrderRequestTask card : cards) {
				View cardView = createBankCardView(card);
				mBodyLayout.addView(cardView, params);
			}
		} else {
			view.setText(StringResources.getString(StringKey.bind_no_card_tips));
		}
	}

	public void setOnBtnClickListener(ViewActionListener listener) {
		mActionListener = listener;
	}

	public BindBankContentView(Activity activity, Intent intent) {
		this(activity);
		mActivity = activity;
		mResLoder = ResourceLoader.getInstance(activity);
		// Missing orientation extra defaults to landscape, i.e. true.
		mIsLandscape = intent.getBooleanExtra("screen_orientation", true);
		initBankView();
	}
}
