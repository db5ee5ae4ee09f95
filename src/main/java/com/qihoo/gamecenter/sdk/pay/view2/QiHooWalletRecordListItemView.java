/*
 * Builds one row of a wallet record list entirely in code: a 90dp row whose left block shows the
 * amount and minimum spend, whose right block shows the games it applies to, the validity period
 * and the source, with a corner status image and a hidden check mark. The constructor creates the
 * whole view tree once and fills it with placeholder texts. updateUi then overwrites texts,
 * colors, backgrounds and the status image from a PayType record, chosen by the record's state
 * string. All field views are created in the constructor, so updateUi can be called again on the
 * same instance.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.support.ThreadSafeDateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @ClassName: QiHooWalletRecordListItemView
 * @Description: 钱包记录列表的item视图
 */
public class QiHooWalletRecordListItemView extends LinearLayout {

	private static final String TAG = "QiHooWalletRecordListItemView";
	private Context mContext;
	
	private FrameLayout mFrameLayout;
	private RelativeLayout mMainContent;
	private LinearLayout mDescriptionContent;
	private TextView moneyText;
	private TextView minMoneyText;
	private TextView descriptionText;
	private TextView mInvalidTimeText;
	private TextView mSourceTextView;
	private ImageView mCheckBoxImage;
	private ImageView mImage;
	private FrameLayout mFrameLayoutRight;
	private LinearLayout mMoneyLin;
	private LinearLayout rightCouponSourceLin;
	private LinearLayout mainLayout;

	private ResourceLoader loadResource;
	/**
	 * Builds mainLayout, then mFrameLayout, then mMainContent. mMainContent is a RelativeLayout
	 * that holds mMoneyLin on the left, mFrameLayoutRight to its right and mCheckBoxImage at the
	 * bottom-right corner. Texts set here are placeholders that updateUi replaces.
	 */
	public QiHooWalletRecordListItemView(Context context) {
		super(context);

		mContext = context;
		loadResource = ResourceLoader.getInstance(mContext);

		mainLayout = new LinearLayout(mContext);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(mContext, 90));
		mainLayout.setLayoutParams(lp);
		mainLayout.setOrientation(LinearLayout.VERTICAL);//设为纵向
		mainLayout.setBackgroundColor(Color.TRANSPARENT);
		addView(mainLayout);

		
		mFrameLayout = new FrameLayout(mContext);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mFrameLayout.setLayoutParams(flp);
		mainLayout.addView(mFrameLayout);
		
		mMainContent = new RelativeLayout(mContext);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(mContext, 90));
		mMainContent.setLayoutParams(lp2);
		mainLayout.setBackgroundColor(Color.TRANSPARENT);
		mFrameLayout.addView(mMainContent);

		//左边元素
		RelativeLayout.LayoutParams moneyTextLayoutParams = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 85), DeviceUtils.dpToPx(mContext, 90));
		moneyTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		moneyTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		
		mMoneyLin = new LinearLayout(mContext);
		mMoneyLin.setOrientation(LinearLayout.VERTICAL);
		mMoneyLin.setLayoutParams(moneyTextLayoutParams);
		mMoneyLin.setGravity(Gravity.CENTER);
		// The id comes from an enum ordinal so the RIGHT_OF rule on mFrameLayoutRight can refer to
		// this view. Both places must use the same constant, or the right block loses its anchor.
		mMoneyLin.setId(PayDelegate.PAY_360WALLET_MONEY.ordinal());
		loadResource.setViewBackground(mMoneyLin, 1073742080);
		mMainContent.addView(mMoneyLin);
		
		LayoutParams moneyTextLayout = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		moneyText = new TextView(mContext);
		moneyText.setLayoutParams(moneyTextLayout);
		moneyText.setTextColor(0xFFFF6C00);
		moneyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(mContext, 20));
		moneyText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		moneyText.setText("2");
		mMoneyLin.addView(moneyText);
		
		LayoutParams mMinMoneyTextLayout = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mMinMoneyTextLayout.topMargin=DeviceUtils.dpToPx(mContext, -2);
		minMoneyText = new TextView(mContext);
		minMoneyText.setLayoutParams(mMinMoneyTextLayout);
		minMoneyText.setTextColor(0xFF999999);
		minMoneyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(mContext, 12));
		minMoneyText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		minMoneyText.setText("消费>100可用");
		mMoneyLin.addView(minMoneyText);
		
		//右边布局部分开始
		RelativeLayout.LayoutParams descriptionTextLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContext, 90));
		descriptionTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, PayDelegate.PAY_360WALLET_MONEY.ordinal());
		descriptionTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mFrameLayoutRight = new FrameLayout(mContext);
		mFrameLayoutRight.setLayoutParams(descriptionTextLayoutParams);
		loadResource.setViewBackground(mFrameLayoutRight, 1073742081);
		mMainContent.addView(mFrameLayoutRight);
		
		mDescriptionContent = new LinearLayout(mContext);
		mDescriptionContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContext, 90)));
		mDescriptionContent.setOrientation(LinearLayout.VERTICAL);
		mFrameLayoutRight.addView(mDescriptionContent);
		//优惠券卡名的布局
		descriptionText = new TextView(mContext);
		LayoutParams descriptionTextLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		// With weight 1 and a fill-parent height inside the vertical 90dp container, each text
		// view using these params takes an equal share of the height.
		descriptionTextLayout.weight = 1;
		descriptionTextLayout.setMargins(DeviceUtils.dpToPx(mContext, 10), 0, DeviceUtils.dpToPx(mContext, 5), 0);
		descriptionText.setLayoutParams(descriptionTextLayout);

		descriptionText.setGravity(Gravity.CENTER_VERTICAL);
		descriptionText.setText("适用于：刀塔传奇剑魂之刃等七款游戏");
		descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 14.7f));
		descriptionText.setTextColor(0xFF9A4C06);
		mDescriptionContent.addView(descriptionText);
		
		//可用时间的布局
		mInvalidTimeText = new TextView(mContext);
		// This LayoutParams instance is shared with descriptionText and mSourceTextView. Changing
		// it changes all three, and hiding the source view gives the other two half the height
		// each.
		mInvalidTimeText.setLayoutParams(descriptionTextLayout);
		mInvalidTimeText.setText("2014-12-31 过期");
		mInvalidTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 12));
		mInvalidTimeText.setTextColor(0xFFFF6C00);
		mDescriptionContent.addView(mInvalidTimeText);
		
		//来源布局
		mSourceTextView = new TextView(mContext);
		mSourceTextView.setLayoutParams(descriptionTextLayout);
		mSourceTextView.setText("2014-12-31 过期");
		mSourceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 12));
		mSourceTextView.setTextColor(0xFFFF6C00);
		mDescriptionContent.addView(mSourceTextView);
		
		//右边图片布局部分开始
		rightCouponSourceLin = new LinearLayout(mContext);
		FrameLayout.LayoutParams rightCouponLayoutParams = new FrameLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 50), DeviceUtils.dpToPx(mContext, 50));
		// Anchors the status badge to the bottom-right corner of the right block, inset 10dp from
		// each edge.
		rightCouponLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		rightCouponLayoutParams.setMargins(0, 0, DeviceUtils.dpToPx(mContext, 10), DeviceUtils.dpToPx(mContext, 10));
		rightCouponSourceLin.setLayoutParams(rightCouponLayoutParams);

		mImage = new ImageView(mContext);
		mImage.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 50), DeviceUtils.dpToPx(mContext, 50)));
		rightCouponSourceLin.addView(mImage);
		mFrameLayoutRight.addView(rightCouponSourceLin);
		
		RelativeLayout.LayoutParams mCheckboxLp2 = new RelativeLayout.LayoutParams(
				DeviceUtils.dpToPx(mContext, 40),
				DeviceUtils.dpToPx(mContext, 42));
		mCheckboxLp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		mCheckboxLp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mCheckBoxImage = new ImageView(mContext);
		// Not focusable or clickable, so the check mark never takes focus or consumes a click.
		mCheckBoxImage.setFocusable(false);
		mCheckBoxImage.setClickable(false);
		mCheckBoxImage.setLayoutParams(mCheckboxLp2);
		// Hidden until updateUi shows it for a checked record.
		mCheckBoxImage.setVisibility(View.GONE);
		loadResource.setViewBackground(mCheckBoxImage, 1073742073);
		mMainContent.addView(mCheckBoxImage);
	}

	/**
	 * 把时间字符串转化成年月日格式
	 * @param time 时间字符串
	 * @return  年月日格式的String，解析失败时为null
	 */
	private String timeTransform(String time){
		// Parses with ThreadSafeDateFormat.parseDate and reformats the result as year-month-day.
		// It returns null when time is null or parsing throws ParseException. Because a zero
		// timestamp is the "no result" marker, a date at the epoch also gives null.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// 再转换为时间
		Date date = null;
		long lcc_time = 0;
		if (time != null) {
			try {
				date = ThreadSafeDateFormat.parseDate(time);
				lcc_time = date.getTime();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		String time_result = null;
		if (lcc_time != 0) {
			time_result = sdf.format(new Date(lcc_time));
		}
		return time_result;
	}
	
	/**
	 * 根据记录的状态更新item的金额、描述、有效期、来源和背景，
	 * 可用、未来可用、即将过期为橙色，已用、过期、作废为灰色
	 */
	public void updateUi(PayType model, boolean isConsumeBean) {

			// Integer division by 100 drops any remainder, e.g. "5050" becomes 50 and then "50元".
			// Integer.valueOf throws NumberFormatException if getMoney is not a plain integer.
			String dou_bi_amount = String.valueOf(Integer.valueOf(model.getMoney()).intValue() / 100) + "元";//斗币
			String useCouponMinMoney = model.getMinMoney();//最小消费
			String sourceString = model.getCouponSource();//斗币来源
			
			// A null or empty source hides the line, which changes the height split of the shared
			// params.
			if(sourceString == null || sourceString.isEmpty()){
				mSourceTextView.setVisibility(View.GONE);
			}else{
				mSourceTextView.setVisibility(View.VISIBLE);
				mSourceTextView.setText("来源：" + sourceString);
			}
			
			//满XX可用
			if(useCouponMinMoney != null && !useCouponMinMoney.equals("")){
				// Uses the same division by 100. "50" gives 0 and hides the text, while "10000"
				// gives 100 and shows "满100元可用". A missing or empty value also hides it.
				long minMoney = Integer.valueOf(useCouponMinMoney).intValue()/100;
				if(minMoney > 0){//最小消费大于0
					minMoneyText.setText("满" + String.valueOf(Integer.valueOf(useCouponMinMoney).intValue()/100) + "元可用");
					minMoneyText.setVisibility(View.VISIBLE);
				}else{
					minMoneyText.setVisibility(View.GONE);
				}
			}else{
				minMoneyText.setVisibility(View.GONE);
			}
			
			
			
			// The index of 元 equals the length of the number part, e.g. 2 for "50元". The span
			// therefore shrinks only the 元 suffix to 12dip, because the second AbsoluteSizeSpan
			// argument makes the size density-independent.
			int index = dou_bi_amount.indexOf("元");
			SpannableString ss = new SpannableString(dou_bi_amount);
			ss.setSpan(new AbsoluteSizeSpan(12, true), index,
					dou_bi_amount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			moneyText.setText(ss);
			
			String[] useGamesArr = model.getValidApps();
			String description = "";
			// Two or more games show the first two followed by 等. One game shows just that game. A
			// null or empty array leaves the empty string, which still clears the constructor
			// placeholder.
			if(useGamesArr != null){//游戏数组
				if(useGamesArr.length >= 2){//如果只有一款游戏使用，不用“等”
					description = "适用于：" + useGamesArr[0] + "、" + useGamesArr[1] + "等游戏";
				}else if(useGamesArr.length == 1){
					description = "适用于：" + useGamesArr[0];
				}
			}
			//可用游戏
			descriptionText.setText(description);
			
			//有效期
			String validityPeriod = model.getInvalidTime();
			String setQihooBitimeStr = model.getBeginTime();
			// Both dates have dashes turned into slashes and are joined with a dash, e.g.
			// "2014-01-01" and "2014-12-31" give "有效期：2014/01/01-2014/12/31". When the invalid
			// time is null, the previous text stays.
			if(validityPeriod != null){
				validityPeriod = validityPeriod.replaceAll("-", "/");
				setQihooBitimeStr = setQihooBitimeStr.replaceAll("-", "/");
				mInvalidTimeText.setText("有效期：" + setQihooBitimeStr + "-" +validityPeriod);
			}
			
			
			// getState must not be null because equals is called on it. Branch results: using,
			// future and soon are orange, while used, invalid and discard are grey. using hides
			// the badge, and each other state shows its own badge drawable. A state matching no
			// branch leaves the colors and backgrounds from the previous call.
			if(model.getState().equals("using")){		//于使用中的
				mImage.setVisibility(View.GONE);
				moneyText.setTextColor(0xFFFF6C00);
				descriptionText.setTextColor(0xFF9A4C06);
				mInvalidTimeText.setTextColor(0xFFFF6C00);
				mSourceTextView.setTextColor(0xFFFF6C00);
				loadResource.setViewBackground(mFrameLayoutRight, 1073742081);
				loadResource.setViewBackground(mMoneyLin, 1073742080);
			}else if(model.getState().equals("used")){	//已经使用的
				mImage.setVisibility(View.VISIBLE);
				loadResource.setViewBackground(mImage , 1073742076);
				moneyText.setTextColor(0xFF999999);
				descriptionText.setTextColor(0xFF999999);
				mInvalidTimeText.setTextColor(0xFF999999);
				mSourceTextView.setTextColor(0xFF999999);
				loadResource.setViewBackground(mFrameLayoutRight, 1073742087);
				loadResource.setViewBackground(mMoneyLin, 1073742086);
			}else if(model.getState().equals("invalid")){	//已经过期的
				mImage.setVisibility(View.VISIBLE);
				loadResource.setViewBackground(mImage , 1073742077);
				moneyText.setTextColor(0xFF999999);
				descriptionText.setTextColor(0xFF999999);
				mInvalidTimeText.setTextColor(0xFF999999);
				mSourceTextView.setTextColor(0xFF999999);
				loadResource.setViewBackground(mFrameLayoutRight, 1073742087);
				loadResource.setViewBackground(mMoneyLin, 1073742086);
			}else if(model.getState().equals("future")){	//还没到使用时间的，未来可使用
				mImage.setVisibility(View.VISIBLE);
				loadResource.setViewBackground(mImage , 1073742075);
				moneyText.setTextColor(0xFFFF6C00);
				descriptionText.setTextColor(0xFF9A4C06);
				mInvalidTimeText.setTextColor(0xFFFF6C00);
				mSourceTextView.setTextColor(0xFFFF6C00);
				loadResource.setViewBackground(mFrameLayoutRight, 1073742081);
				loadResource.setViewBackground(mMoneyLin, 1073742080);
			}else if(model.getState().equals("soon")){//即将过期
				mImage.setVisibility(View.VISIBLE);
				loadResource.setViewBackground(mImage , 1073742083);
				moneyText.setTextColor(0xFFFF6C00);
				descriptionText.setTextColor(0xFF9A4C06);
				mInvalidTimeText.setTextColor(0xFFFF6C00);
				mSourceTextView.setTextColor(0xFFFF6C00);
				loadResource.setViewBackground(mFrameLayoutRight, 1073742081);
				loadResource.setViewBackground(mMoneyLin, 1073742080);
			}else if(model.getState().equals("discard")){//已作废
				mImage.setVisibility(View.VISIBLE);
				loadResource.setViewBackground(mImage , 1073742078);
				moneyText.setTextColor(0xFF999999);
				descriptionText.setTextColor(0xFF999999);
				mInvalidTimeText.setTextColor(0xFF999999);
				mSourceTextView.setTextColor(0xFF999999);
				loadResource.setViewBackground(mFrameLayoutRight, 1073742087);
				loadResource.setViewBackground(mMoneyLin, 1073742086);
			}

		//显示checkbox
		if(!isConsumeBean){
			mCheckBoxImage.setVisibility(View.GONE);
			mMainContent.setBackgroundColor(Color.TRANSPARENT);
		} else {
			if(model.isChecked()){
				mCheckBoxImage.setVisibility(View.VISIBLE);
				mMainContent.setBackgroundDrawable(loadResource.loadDrawable(-1073741574));
			}else{
				mCheckBoxImage.setVisibility(View.GONE);
				mMainContent.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
}
