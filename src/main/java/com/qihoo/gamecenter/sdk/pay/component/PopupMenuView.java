/*
 * Builds a hidden full-screen overlay with a dimmed background and a vertical menu of text items
 * along its bottom, for payment and account management entries. The constructor creates the layout
 * and fills the menu once from getNavigationList, so the entries reflect the user's verification
 * state and the config flags at construction time. Each item carries its NavigationItem as its
 * tag. Tapping an item hides the overlay, which notifies OnCloseListener, and then passes the item
 * code and the customer-service badge value to OnItemClickListener. Tapping the dimmed area only
 * hides the overlay. Each showPopup variant refreshes the badge before making the overlay visible.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：弹出菜单
 *
 */
public class PopupMenuView extends LinearLayout{

	public static final String ITEM_CSERVICE = "service";// 客户服务
	public static final String ITEM_PAYPWD = "paypwd";// 手机支付密码
	public static final String ITEM_RECORD = "record";// 交易记录
	public static final String ITEM_CANCEL = "cancel";// 取消
	public static final String ITEM_PHONE = "phone";// 绑定手机号
	public static final String ITEM_BANK = "bank";// 银行卡
	public static final String ITEM_ZFBDK = "zfbdk";// 支付宝代扣
	public static final String ITEM_RECHARGE = "recharge";
	
	private boolean mLandScape = false;
	private Context mActivity;
	private ResourceLoader mResLoader;
	private Intent mIntent;
	private PayTypeItemClickListener mPayTypeItemOnClick = new PayTypeItemClickListener();
	private OnItemClickListener mOnItemClick;
	private OnCloseListener mOnClose;
	private LinearLayout mPopupMenuLayout;
	/**
	 * Created only when a customer-service item is generated. Its tag holds 0 or 1, and the item
	 * click handler passes that value on as the badge.
	 */
	private TextView mCSNumView;
	
	public static interface OnCloseListener {
		
		/**
		 * 关闭面板的回调函数
		 */
		void onClose();
	}
	
	public static interface OnItemClickListener {

		/**
		 * 项目被选中的回调函数
		 * 
		 * @param menu 菜单的标签，如{@link #ITEM_CSERVICE}
		 * @param badge 客服红点视图上的标记值
		 */
		void onItemClick(String menu, int badge);
	}
	
	/**
	 * Pairs a menu code, compared case-insensitively against the ITEM_ constants, with the text
	 * shown for it.
	 */
	public static class NavigationItem {
		
		private String desc, code;

		/**
		 * 默认初始化函数
		 * 
		 * @param menuCode 指定项目的标签，例如：{@link #ITEM_CSERVICE}
		 * @param menuDesc 用于显示的文本名称或语义，比如：客户服务
		 */
		public NavigationItem(String menuCode, String menuDesc) {
			this.code = menuCode;
			this.desc = menuDesc;
		}

		public String getDesc() {
			return desc;
		}

		public String getCode() {
			return code;
		}

		public void setDesc(String menuDesc) {
			this.desc = menuDesc;
		}

		public void setCode(String menuCode) {
			this.code = menuCode;
		}
	}
	
	/**
	 * Used only through this(context) in the public constructor, which then sets the fields that
	 * initPopupMenuView needs.
	 */
	private PopupMenuView(Context context ) {
		super(context);
	}

	/**
	 * @param context 宿主上下文对象的引用
	 * @param intent 上个界面传递过来的参数
	 * @param landScape 布尔型的值表示手机横向与否
	 * @see #showPopup(int[] location)
	 *
	 */
	public PopupMenuView(Context context, Intent intent, boolean landScape) {
		this(context);
		this.mIntent = intent;
		this.mActivity = context;
		mResLoader = ResourceLoader.getInstance(context);
		this.mLandScape = landScape;
		initPopupMenuView();
	}

	/**
	 * 生成菜单项
	 * 
	 * @param navigationItem 菜单项
	 * @return 返回视图
	 */
	private View generateMenuItem(NavigationItem navigationItem) {
		RelativeLayout itemView = new RelativeLayout(mActivity);
		itemView.setBackgroundColor(0xFFCCCCCC);
		
		itemView.setOnClickListener(mPayTypeItemOnClick);
		itemView.setTag(navigationItem);
		// The grey item background shows through a 1 px padding gap, giving a line below each
		// normal item and above the cancel item.
		if (navigationItem.code.equalsIgnoreCase(ITEM_CANCEL)) {
			itemView.setPadding(0, 1, 0, 0);
		}else{
			itemView.setPadding(0, 0, 0, 1);
		}
		RelativeLayout.LayoutParams lpTextView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lpTextView.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		TextView textView = new TextView(mActivity);
		textView.setText(navigationItem.getDesc());
		textView.setLayoutParams(lpTextView);

		textView.setTextColor(0xFF333333);


		mResLoader.setViewBackgroundColorStates(textView, 0xFFF8F8F8, 0xFFCCCCCC, 0xFFCCCCCC);

		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mActivity, 16));
		textView.setGravity(Gravity.CENTER);
		itemView.addView(textView);
		if (ITEM_CSERVICE.equalsIgnoreCase(navigationItem.getCode())) {
			// 添加红点提示
			android.widget.RelativeLayout.LayoutParams rlpBadge = new android.widget.RelativeLayout.LayoutParams(DeviceUtils.dpToPx(mActivity, 18), DeviceUtils.dpToPx(mActivity, 18));
			rlpBadge.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			rlpBadge.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			rlpBadge.rightMargin = DeviceUtils.dpToPx(mActivity, 15);
			mCSNumView = new TextView(mActivity);
			mCSNumView.setLayoutParams(rlpBadge);
			mCSNumView.setGravity(Gravity.CENTER);
			mCSNumView.setTextColor(0xFFFFFFFF);
			mCSNumView.setVisibility(View.GONE);
			mCSNumView.setTag(0);
			mCSNumView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mActivity, 8));
			mResLoader.setViewBackground(mCSNumView, 1157628003);
			itemView.addView(mCSNumView);
		}
		return itemView;
	}

	private void generateMenuItems() {
		List<NavigationItem> navigationItems = getNavigationList();
		// An empty list leaves any existing items in place.
		if (navigationItems == null || navigationItems.isEmpty()) {
			return ;
		}
		mPopupMenuLayout.removeAllViews();
		LayoutParams itemLayoutParams;
		LayoutParams itemLayoutCancel;
		// Items are 45 dp tall in landscape and 50 dp otherwise. The cancel item gets the same
		// height plus a 10 dp top margin that sets it apart.
		int height = mLandScape ? 45 : 50;
		itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mActivity, height));
		itemLayoutCancel = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mActivity, height));
		itemLayoutCancel.topMargin = DeviceUtils.dpToPx(mActivity, 10);
		for(NavigationItem item : navigationItems) {
			if (item == null) {
				continue;
			}
			LayoutParams itemTempLayout = itemLayoutParams;
			if (item.code.equalsIgnoreCase(ITEM_CANCEL)) {
				itemTempLayout = itemLayoutCancel;
			}
			mPopupMenuLayout.addView(generateMenuItem(item), itemTempLayout);
		}
	}
	
	/**
	 * 默认初始化函数调用， 建立管理面板的显示布局、隐藏
	 */
	private void initPopupMenuView() {
		// As a clickable view, the overlay consumes taps on the dimmed area and its listener hides
		// the popup, so the taps do not reach views underneath. Bottom gravity places the menu at
		// the bottom.
		setClickable(true);
		setGravity(Gravity.BOTTOM);
		setBackgroundColor(0x40000000);
		setVisibility(View.GONE);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePopup();
			}
		});
		mPopupMenuLayout = new LinearLayout(mActivity);
		mPopupMenuLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mPopupMenuLayout.setOrientation(VERTICAL);
		mPopupMenuLayout.setGravity(Gravity.CENTER);
		
		mPopupMenuLayout.setBackgroundColor(0xFFF4F4F4);
		// Clickable so that taps on the panel between items are consumed here and do not reach the
		// outer listener that hides the popup.
		mPopupMenuLayout.setClickable(true);
		addView(mPopupMenuLayout);
		
		// Called only here, so the item list is fixed for the life of the view.
		generateMenuItems();
	}


	/**
	 * 刷新客服显示序列
	 */
	private void refreshCsNumber() {
		// 未显示客服菜单项时没有红点视图
		if (mCSNumView == null) {
			return;
		}
		// With a pending customer-service message, the badge gets tag 1, empty text and becomes
		// visible. Otherwise it gets tag 0 and is hidden.
		if (SystemMessageMgr.getInstance(mActivity).hasCustomerService()) {
			mCSNumView.setTag(1);
			mCSNumView.setText("");
			mCSNumView.setVisibility(View.VISIBLE);
		} else {
			mCSNumView.setTag(0);
			mCSNumView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fades the whole overlay from 1 to 0.1 while the panel slides down by its own height, both
	 * over 100 ms. Visibility is not changed here.
	 */
	protected void animationHide() {
		if (mPopupMenuLayout == null) {
			return;
		}
		clearAnimation();
		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0.1f);
		alphaAnim.setDuration(100);
		startAnimation(alphaAnim);
		mPopupMenuLayout.clearAnimation();
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
		anim.setDuration(100);
		mPopupMenuLayout.startAnimation(anim);
	}
	
	/**
	 * Mirror of animationHide: fades the overlay in from 0.1 and slides the panel up from one
	 * panel height below, over 100 ms.
	 */
	protected void animationShow() {
		if (mPopupMenuLayout == null) {
			return;
		}
		clearAnimation();
		AlphaAnimation alphaAnim = new AlphaAnimation(0.1f, 1);
		alphaAnim.setDuration(100);
		startAnimation(alphaAnim);
		mPopupMenuLayout.clearAnimation();
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
		anim.setDuration(100);
		mPopupMenuLayout.startAnimation(anim);
	}

	/**
	 * 获取横版充值的菜单项数据内容
	 */
	public List<NavigationItem> getNavigationList(){
		// Order: auto-debit and bank card first, then phone binding and the mobile payment
		// password, but only when CurrentUser.isVerified() is false and the password config is on.
		// Transaction records follow, then customer service if the support config allows it, and
		// cancel always comes last.
		List<NavigationItem> list = new ArrayList<PopupMenuView.NavigationItem>();
		list.add(new NavigationItem(ITEM_ZFBDK, StringResources.getString(StringKey.manage_zfb_dk)));
		list.add(new NavigationItem(ITEM_BANK, StringResources.getString(StringKey.manage_bind_bank_card)));
		boolean guest = CurrentUser.isVerified();
		if(!guest){
			list.add(new NavigationItem(ITEM_PHONE, StringResources.getString(StringKey.manage_bind_phone_num)));
			if(PayConfig.isMobilePwdOn()){
				list.add(new NavigationItem(ITEM_PAYPWD, "手机支付密码"));
			}
		}
		list.add(new NavigationItem(ITEM_RECORD, "交易记录"));
		if(SupportConfig.shouldShowService(mActivity)){
			list.add(new NavigationItem(ITEM_CSERVICE, "客户服务"));
		}
		list.add(new NavigationItem(ITEM_CANCEL, "取消"));
		return list;
	}

	/**
	 * 隐藏微面板的接口方法
	 */
	public void hidePopup() {
		// The close listener fires before hiding, and also when the overlay is already hidden.
		if (mOnClose != null) {
			mOnClose.onClose();
		}
		setVisibility(View.GONE);
	}

	public void setOnCloseListener(OnCloseListener onClose) {
		this.mOnClose = onClose;
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClick) {
		this.mOnItemClick = onItemClick;
	}

	/**
	 * 显示菜单面板的接口方法
	 */
	public void showPopup() {
		// Keeps whatever panel margins a previous showPopup(int[]) set.
		refreshCsNumber();
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * 基于父视图View的显示功能
	 * 
	 * @param invokeView 父视图View的显示布局，依靠它来定位菜单项的显示位置
	 */
	public void showPopup(View invokeView) {
		// With no anchor, top stays {0, 0}. Otherwise top[1] becomes the anchor's bottom edge
		// relative to this view; an anchor at y 300 with height 48 over an overlay at y 100 gives
		// 300 - 100 + 48 = 248.
		int top[] = new int[2];
		if (invokeView != null) {
			top = SocialUtils.getLocationInWindow(invokeView);
			int window[] = SocialUtils.getLocationInWindow(this);
			top[1] = top[1] - window[1] + invokeView.getHeight();
		}
		showPopup(top);
	}
	
	/**
	 * 基于父视图View控件的坐标点显示功能
	 */
	public void showPopup(int location[]) {
		// Arrays with fewer than two entries leave the popup hidden.
		if (location.length < 2) {
			return ;
		}
		refreshCsNumber();
		LinearLayout.LayoutParams lp = (LayoutParams) mPopupMenuLayout.getLayoutParams();
		lp.rightMargin = DeviceUtils.dpToPx(mActivity, 6);
		// Sets the panel's top margin to 4 dp above the given y and its right margin to 6 dp.
		lp.topMargin = location[1] - DeviceUtils.dpToPx(mActivity, 4);
		mPopupMenuLayout.setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * 具体的业务代码逻辑，处理菜单项点击事件
	 *
	 */
	private class PayTypeItemClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Hides first, so OnCloseListener runs before the item callback. All of the following,
			// including the customer-service broadcast, happens only when an item listener is set.
			hidePopup();
			NavigationItem nItem = (NavigationItem) v.getTag();
			if (mOnItemClick != null) {
				String navigation = null;
				if (nItem != null){
					final String code = nItem.getCode();
					navigation = code;
					// Tapping customer service hides the badge, broadcasts the no-new-message
					// action with this package name and clears the stored flag. mCSNumView exists
					// here because that item created it.
					if (code.equalsIgnoreCase(ITEM_CSERVICE)) {
						mCSNumView.setVisibility(View.GONE);
						Intent intent = new Intent("action_no_new_service_message");
				        intent.putExtra("packagename", mActivity.getPackageName());
				        mActivity.sendBroadcast(intent);
				        SystemMessageMgr.getInstance(mActivity).setCustomerService(false);
					}
				}
				int count = 0;
				if (mCSNumView != null) {
					// The tag is not reset by the click, so the count stays 1 until the menu is
					// shown again without the customer-service flag.
					count = (Integer) mCSNumView.getTag();
				}
				mOnItemClick.onItemClick(navigation, count);
				// The auto-debit click is reported to statistics after the item callback has run.
				if ("zfbdk".equalsIgnoreCase(navigation)) {
					StatReporter.reportEvent(mActivity, "360sdk_pay_alipay_daikou_popupmenu_click");
				}
			}
		}
	}

}
