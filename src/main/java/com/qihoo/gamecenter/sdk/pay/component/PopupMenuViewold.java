/*
 * A transparent overlay holds a vertical shortcut menu whose rows are built once at construction
 * from getNavigationList. showPopup sets the menu panel's top margin so it sits under an anchor
 * view or a given y and makes the overlay visible. Tapping the overlay or a row hides it again
 * through hidePopup, which notifies the CloseListener first. Each row carries its NavItem as its
 * view tag, and one shared PayTypeClickListener reads that tag to pass the item code to the
 * ItemClickListener.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷入口弹出菜单控件。
 */
public class PopupMenuViewold extends LinearLayout {
	/**
	 * Item codes stored in NavItem.menuCode. ITEM_BANK also marks the row that gets no divider
	 * after it, and ITEM_CSERVICE triggers the read broadcast when clicked.
	 */
	public static final String ITEM_ZFBDK = "zfbdk";
	public static final String ITEM_BANK = "bank";
	public static final String ITEM_RECORD = "record";
	public static final String ITEM_PHONE = "phone";
	public static final String ITEM_PAYPWD = "paypwd";
	public static final String ITEM_CSERVICE = "service";
	public static final String ITEM_RECHARGE = "recharge";
	public static final String ITEM_RIGHT = "right";

	/** 资源辅助类 */
	private ResourceLoader mResLoader;

    /** 当前上下文 */
	private Context mActivity;

    /** 弹出菜单项点击事件 */
    private ItemClickListener mOnItemClick;

    /** 关闭快捷入口的回调 */
    private CloseListener mOnClose;

	private LinearLayout mPopupMenuLayout;

	/**
	 * One listener instance is shared by every row; rows are told apart by their tag.
	 */
	private PayTypeClickListener mPayTypeItemOnClick = new PayTypeClickListener();
	private TextView mCSNumView;
    private Intent mIntent;
    /**
     * 私有构造
     * 
     * @param context
     */
    private PopupMenuViewold(Context context)
    {
        super(context);
    }

    /**
     * 构造
     */
    public PopupMenuViewold(Context activity, Intent intent)
    {
        // These fields must be set before initPopupMenuView, which uses mActivity and mResLoader
        // to build the rows.
        this(activity);
        mIntent = intent;
        mActivity = activity;
        mResLoader = ResourceLoader.getInstance(activity);
        initPopupMenuView();
    }

    /**
     * 构造快捷入口菜单内容
     */
    public List<NavItem> getNavigationList(){
    	// Order is the ITEM_ZFBDK entry, then records, then, only when CurrentUser.isVerified() is
    	// false, phone binding and, if PayConfig.isMobilePwdOn(), password management, and bank
    	// last. An unverified user with the mobile password on gets five rows; a verified user
    	// gets three.
    	List<NavItem> navigation = new ArrayList<PopupMenuViewold.NavItem>();
    	navigation.add(new NavItem(ITEM_ZFBDK, StringResources.getString(StringResources.StringKey.manage_zfb_dk)));
    	navigation.add(new NavItem(ITEM_RECORD, "交易记录"));
        if(!CurrentUser.isVerified()){
        	// 安全认证
        	navigation.add(new NavItem(ITEM_PHONE, StringResources.getString(StringResources.StringKey.manage_bind_phone_num)));
        	// 添加支付密码管理入口
            if(PayConfig.isMobilePwdOn()) {
            	navigation.add(new NavItem(ITEM_PAYPWD, "手机支付密码管理"));
            }
        }
        navigation.add(new NavItem(ITEM_BANK, StringResources.getString(StringResources.StringKey.manage_bind_bank_card)));
		return navigation;
    	
    }

    /**
     * 初始化关于的弹出菜单的相关View
     */
    private void initPopupMenuView()
    {
        // 为了在点击菜单以外的区域时关闭菜单,这里处理了弹出菜单整个view的点击事件
        setClickable(true);
        // The overlay starts hidden; only showPopup makes it visible.
        setGravity(Gravity.TOP | Gravity.LEFT);
        setBackgroundColor(Color.TRANSPARENT);
        setVisibility(View.GONE);
        setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                hidePopup();
            }

        });
        mPopupMenuLayout = new LinearLayout(mActivity);
        // The menu panel is fixed at 200dp wide, and its height wraps its rows.
        mPopupMenuLayout.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mActivity, 200),
                LayoutParams.WRAP_CONTENT));
        mPopupMenuLayout.setOrientation(LinearLayout.VERTICAL);
        mPopupMenuLayout.setGravity(Gravity.CENTER);
        mResLoader.setViewBackground(mPopupMenuLayout, -1073741592);
        this.addView(mPopupMenuLayout);
        generateMenuItems();
    }

    /**
     * 将菜单内容添加到Layout中
     */
    private void generateMenuItems()
    {
        // 获取快捷入口列表
        List<NavItem> navigationList = getNavigationList();
        // A null or empty list returns before the clear below, so any existing rows are kept.
        if (navigationList == null || navigationList.isEmpty())
        {
            return;
        }

        // 先清空已有的菜单项
        mPopupMenuLayout.removeAllViews();
        // 菜单项的布局参数
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                DeviceUtils.dpToPx(mActivity, 45));

        // 菜单文字的布局参数
        RelativeLayout.LayoutParams menuTextlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The text fills its row and is centered in it.
        menuTextlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        for (NavItem item : navigationList)
        {
            if (item == null)
            {
                continue;
            }
            View view = generateMenuItem(item, menuTextlp);
            mPopupMenuLayout.addView(view, lp);
            // A 1dp divider follows every row except ITEM_BANK, which getNavigationList always
            // adds last, so no divider trails the menu.
            if (!item.menuCode.equals(ITEM_BANK)){
                mPopupMenuLayout.addView(setDividerView());
            }
        }
    }

    /**
     * 生成一个快捷入口项
     * 
     * @param item
     */
    private View generateMenuItem(NavItem item, RelativeLayout.LayoutParams menuTextlp){
    	RelativeLayout menuLayout = new RelativeLayout(mActivity);
    	menuLayout.setOnClickListener(mPayTypeItemOnClick);
    	menuLayout.setTag(item);
    	// The rows use transparent as the first state color and black at alpha 26 of 255, about
    	// 10%, for the other two.
    	mResLoader.setViewBackgroundColorStates(menuLayout, 0, Color.argb(26, 0, 0, 0), Color.argb(26, 0, 0, 0));
		
		// 目前所有入口的样式都为TextView
		TextView tv = new TextView(mActivity);
		tv.setText(item.getMenuDesc());
		tv.setLayoutParams(menuTextlp);
		tv.setTextColor(Color.rgb(51, 51, 51));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mActivity, 16));
		tv.setGravity(Gravity.CENTER);
		// TextView添加到Layout中
		menuLayout.addView(tv);
		return menuLayout;
    }
    
    // 快捷入口菜单项
    public static class NavItem {
    	/** 菜单Code */
        private String menuCode;
        /** 所显示的菜单名称 */
        private String menuDesc;
        /**
         * menuCode is compared with equals and equalsIgnoreCase in this class, so items added to
         * the menu need a non-null code.
         */
        public NavItem(String code, String desc){
            menuCode = code;
            menuDesc = desc;
        }
		/**
		 * @return 所显示的菜单名称
		 */
		public String getMenuDesc() {
			return menuDesc;
		}
		/**
		 * @return 菜单Code
		 */
		public String getMenuCode() {
			return menuCode;
		}
	
		
	    /**
	     * 设置所显示的菜单名称
	     * 
	     * @param menuDesc
	     */
		public void setMenuDesc(String menuDesc) {
			this.menuDesc = menuDesc;
		}
	    /**
	     * 设置菜单Code
	     * 
	     * @param menuCode
	     */
		public void setMenuCode(String menuCode) {
			this.menuCode =  menuCode;
		}
		
    }
	/**
	 * 刷新客服消息的提示
	 */
	private void refreshCsNumber(){
		if(SystemMessageMgr.getInstance(mActivity).hasCustomerService()){
			// Tag 1 marks a pending customer-service message; the click listener later passes this
			// tag on as the number argument.
			mCSNumView.setTag(1);
			mCSNumView.setText("");
			mCSNumView.setVisibility(View.VISIBLE);
		}else{
			mCSNumView.setVisibility(View.GONE);
		}		
	}
    /** 
     * 生成菜单项之间的分割线
     * @return 分割线View
     */
	private View setDividerView(){
		ImageView view = new ImageView(mActivity);
		// The divider is full width and 1dp tall.
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,DeviceUtils.dpToPx(mActivity, 1)));
		mResLoader.setViewBackground(view, 1073742055);
		return view;
		
	}
    /**
     * 隐藏快捷入口弹窗，若其设置了关闭快捷入口的回调，则调用其回调
     */
    public void hidePopup()
    {
        // The close callback runs while the overlay is still visible; it is hidden only
        // afterwards.
        if (mOnClose != null)
        {
            mOnClose.onClose();
        }
        setVisibility(View.GONE);
    }

    /**
     * 设置弹出菜单项点击事件
     * 
     * @param listener
     */
    public void setOnItemClickListener(ItemClickListener listener)
    {
        mOnItemClick = listener;
    }

    /**
     * 设置关闭快捷入口的回调
     * 
     * @param listener
     */
    public void setOnCloseListener(CloseListener listener)
    {
        mOnClose = listener;
    }

    /**
     * 在指定View的下方显示弹出菜单
     * 
     * @param view
     */
    public void showPopup(View view)
    {
        // With no anchor, location stays [0,0], so showPopup sets the top margin to -4dp.
        int[] location = new int[] { 0, 0 };

        // 当前指定了Menu绑定的View，则获取其屏幕坐标
        if (view != null)
        {
            // 坐标点
            location = SocialUtils.getLocationInWindow(view);
            // 对坐标点进行相对于PopupParentLayout的坐标的矫正
            int[] rawLocation = SocialUtils.getLocationInWindow(this);
            // Converts the anchor's window y into this overlay's coordinates, then moves to the
            // anchor's bottom edge; for example, an anchor at y=300 with height 40 and the overlay
            // at y=100 gives 240.
            location[1] -= rawLocation[1];
            location[1] += view.getHeight();
        }
        showPopup(location);
    }

    /**
     * 在指定的坐标处显示弹出菜单
     * 
     * @param location
     *            [x,y]
     */
    public void showPopup(int[] location)
    {
        // Arrays shorter than two are ignored; only location[1] is used, and x has no effect.
        if (location.length < 2)
        {
            return;
        }
        // Inside a LinearLayout subclass, LayoutParams resolves to LinearLayout.LayoutParams, the
        // type initPopupMenuView set on the panel.
        LayoutParams vlp = (LayoutParams) mPopupMenuLayout.getLayoutParams();
        vlp.rightMargin = DeviceUtils.dpToPx(mActivity, 6);
        // The panel starts 4dp above the requested y, so it slightly overlaps the anchor's bottom
        // edge.
        vlp.topMargin = location[1] - DeviceUtils.dpToPx(mActivity, 4);
        mPopupMenuLayout.setLayoutParams(vlp);
        setVisibility(View.VISIBLE);

    }
    /**
     * 关闭快捷入口弹窗的回调接口
     */
    public interface CloseListener
    {
        void onClose();
    }

    /**
     * 菜单项点击事件回调
     */
    public interface ItemClickListener
    {
        /**
         * 菜单项点击时的回调
         * 
         * @param itemCode
         * @param number 客服消息的提示标记，没有时为0
         */
        void onItemClick(String itemCode, int number);
    }
    /**
     * 菜单项点击事件
     */
    private class PayTypeClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {	
			// The popup hides before the item callback runs, so CloseListener.onClose fires first.
			hidePopup();
			// The tag is the NavItem set in generateMenuItem; a view without a tag leaves itemCode
			// null in the callback.
			NavItem item = (NavItem)v.getTag();
			if (mOnItemClick != null){
				String itemCode = null;
				if(item != null){
					itemCode = item.getMenuCode();
					// For the customer-service item, the unread state is cleared: the indicator
					// hides, a broadcast carrying this package name is sent, and the flag in
					// SystemMessageMgr is reset.
					if(itemCode.equalsIgnoreCase(ITEM_CSERVICE) ){
						mCSNumView.setVisibility(View.GONE);
						// 广播客服消息已读
						Intent intent = new Intent("action_no_new_service_message");
						intent.putExtra("packagename", mActivity.getPackageName());
						mActivity.sendBroadcast(intent);
						SystemMessageMgr.getInstance(mActivity).setCustomerService(false);
					}
				}
				// number is the indicator's tag as set by refreshCsNumber, or 0 when there is no
				// indicator view.
				int payType = mCSNumView != null ? (Integer)mCSNumView.getTag() : 0;
				mOnItemClick.onItemClick(itemCode, payType);
			}
		}

    }


}
