/*
 * Draws the payment-password management screen and hands the user to the mobile payment-password
 * page. On construction it shows a loading dialog and runs QueryRiskLimitTask to fetch the
 * password-free limit, the switch state, whether a mobile payment password is set, and the list of
 * selectable limits. A good response is copied into fields, PayConfig and shared preferences.
 * buildContent then registers a one-shot broadcast receiver and opens the mobile password page
 * through QcoinUtil, and it also draws a "set password" row when no password exists. The receiver
 * writes the returned state back into PayConfig and preferences, then unregisters itself.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.password.SetPayPassword;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.pay.task2.QueryRiskLimitTask;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialogManager;
import com.zentero.qcoinpay.QcoinUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付密码管理模块
 */
public class PayPwdManageView extends LinearLayout {
	/** 当前上下文对象 */
	private Activity mContainer = null;
	
	/** 资源读取类，负责在运行时读取SDK内部的资源 */
	private ResourceLoader mResLoader = null;
	
	/** Activity的Intent,其中包含了所有必要信息，比如access_token等。 */
	private Intent mIntent = null;
	
	/** 事件监听接口 */
	private ViewActionListener mActionListener = null;
	
	/** 最外层布局 */
	private LinearLayout mMainLayout = null;
	
	/** 设置免输密码布局 */
	private LinearLayout skipPwdSettingLayout = null;
	
	/** 设置支付密码布局 */
	private LinearLayout settingLayout = null;
	
	/** 查询当前限额任务类 */
	private QueryRiskLimitTask mQueryRiskLimitTask = null;
	
	/** 限额布局 */
	private RelativeLayout mSetLimitLayout = null;
	
	/** 限额提示语 */
	private TextView iconTv;
	
	/** 免输密码的限额 */
	private long mUserLastLimitAmount = 200;
	
	/**
	 * Selectable limits, each a server amount divided by 100, with non-positive amounts dropped;
	 * null when the server sends none. It is passed as is to the listener when a limit row is
	 * tapped.
	 */
	private List<Long> mLimitArray;
	
	/**
	 * Password-free switch state, filled from the query or from buildContent; initSkipPwdLayout
	 * reads it to pick the "已开启" or "未开启" label.
	 */
	private boolean mIsOpen = false;
	/**
	 * Whether a mobile payment password exists, as last reported by a successful query.
	 */
	private boolean mIsSetPwd = false;
	/**
	 * The first cookie from CurrentUser with its first two characters removed, passed to
	 * QcoinUtil.gotoMobilePwdManage; it stays null if that cookie is empty.
	 */
	private String qcookie;
	/**
	 * Same as qcookie, for the second cookie in the array.
	 */
	private String tcookie;
	/**
	 * Non-null only while a receiver is registered, so registResultReceiver can skip a second
	 * registration and unregistResultReceiver knows there is something to release.
	 */
	private SetResultReceiver mReceiver;
	
	/**
	 * 创建分割线
	 * @param marginTop 分割线上边离顶部的距离
	 * @return 分割线
	 */
	private View createDevider(int marginTop) {
		// The line is full width and one pixel tall; marginTop is applied as raw pixels, not dp.
		View view = new View(mContainer);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		params.topMargin = marginTop;
		view.setBackgroundColor(0xffdddddd);
		view.setLayoutParams(params);
		
		return view;
	}
	
	/**
	 * 构造方法，私有，不允许调用者进行实例化
	 * @param context 当前上下文对象
	 */
	private PayPwdManageView(Context context) {
		super(context);
	}
	
	/**
	 * 构造方法
	 * @param context 当前上下文对象（Activity）
	 * @param intent Activity的Intent
	 */
	public PayPwdManageView(Context context, Intent intent) {
		// mContainer and mResLoader must be set before initLayout, because initLayout builds
		// children with mContainer and starts the network query at once. The cast means a context
		// that is not an Activity throws here.
		this(context);
		
		mContainer = (Activity) context;
		mIntent = intent;
		
		mResLoader = ResourceLoader.getInstance(context);
		
		initLayout();
	}
	
	/**
	 * 初始化内容
	 */
	private void initLayout() {
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		//设置背景
		this.setBackgroundColor(0xfff5f7f4);
		
		// mMainLayout is this view's only child, and every init*Layout method clears and refills
		// it, so calling a different one replaces the whole screen body.
		mMainLayout = new LinearLayout(mContainer);
		mMainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mMainLayout.setOrientation(VERTICAL);
		this.addView(mMainLayout);
		
		SdkLogger.logDebug("PayPwdManageView", "是否设置密码"+PayConfig.getHasMobilePwd());
		
		// The body stays empty until the query callback reaches buildContent.
		queryCurrentLimit();
	}

	/**
	 * 初始化展示已设置密码布局
	 */
	private void initSettedPwdLayout() {
		// Builds a "modify password" row and a "forget password" row, each with a divider above
		// (10px margin) and below (no margin), inside one vertical container.
		mMainLayout.removeAllViews();
		
		skipPwdSettingLayout = new LinearLayout(mContainer);
		skipPwdSettingLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		skipPwdSettingLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams relativeParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 50));
		mSetLimitLayout = new RelativeLayout(mContainer);
		mSetLimitLayout.setLayoutParams(relativeParam);
		//设置背景色
		mSetLimitLayout.setBackgroundColor(0xffffffff);
		mSetLimitLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Does nothing if no listener has been set. Otherwise it sends action 65304 with the
		// current switch state, the credit-verify amount cast to long, and mLimitArray.
		mSetLimitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActionListener != null) {
					mActionListener.doAction(65304, null, PayConfig.isMobilePwdLimit(), (long)PayConfig.getCreditVerifyAmount(), mLimitArray);
				}
			}
		});
		
		RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textParam.leftMargin = DeviceUtils.dpToPx(mContainer, 15);
		
		//标题文字
		TextView title = new TextView(mContainer);
		title.setText("修改手机支付密码");
		title.setTextColor(0xff000000);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 16.0f));
		//添加到相对布局里面
		mSetLimitLayout.addView(title, textParam);
		
		RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconParam.rightMargin = DeviceUtils.dpToPx(mContainer, 15);
		
		iconTv = new TextView(mContainer);
		iconTv.setText(">");
		iconTv.setTextColor(0xffbbbbbb);
		iconTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 16.0f));
		mSetLimitLayout.addView(iconTv, iconParam);
		
		// The order is divider, row, divider, so each row sits between two lines.
		skipPwdSettingLayout.addView(createDevider(10));
		skipPwdSettingLayout.addView(mSetLimitLayout);
		skipPwdSettingLayout.addView(createDevider(0));
		
		LinearLayout.LayoutParams forgetParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 50));
		RelativeLayout forgetLayout = new RelativeLayout(mContainer);
		forgetLayout.setLayoutParams(forgetParam);
		forgetLayout.setGravity(Gravity.CENTER_VERTICAL);
		forgetLayout.setBackgroundColor(0xffffffff);
		forgetLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens SetPayPassword with the flag true. The "set password" row in
				// initSettingPwdLayout passes false.
				new SetPayPassword(mContainer).setPayPassword(true);
			}
		});
		
		RelativeLayout.LayoutParams textParam1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParam1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textParam1.leftMargin = DeviceUtils.dpToPx(mContainer, 15);
		
		//标题文字
		TextView title1 = new TextView(mContainer);
		title1.setText("忘记手机支付密码");
		title1.setTextColor(0xff000000);
		title1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 16.0f));
		//添加到相对布局里面
		forgetLayout.addView(title1, textParam1);
		
		RelativeLayout.LayoutParams iconParam1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParam1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconParam1.rightMargin = DeviceUtils.dpToPx(mContainer, 15);
		
		TextView iconTv1 = new TextView(mContainer);
		iconTv1.setText(">");
		iconTv1.setTextColor(0xffbbbbbb);
		iconTv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 16.0f));
		forgetLayout.addView(iconTv1, iconParam1);
		
		skipPwdSettingLayout.addView(createDevider(10));
		skipPwdSettingLayout.addView(forgetLayout);
		skipPwdSettingLayout.addView(createDevider(0));
		
		mMainLayout.addView(skipPwdSettingLayout);
	}
	
	/**
	 * 初始化设置支付密码布局
	 */
	private void initSettingPwdLayout() {
		// Builds an explanatory tip above one tappable "set mobile payment password" row with side
		// margins.
		mMainLayout.removeAllViews();
		
		settingLayout = new LinearLayout(mContainer);
		settingLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		settingLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams laylp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 50));
		laylp.topMargin = DeviceUtils.dpToPx(mContainer, 10);
		laylp.leftMargin = DeviceUtils.dpToPx(mContainer, 25);
		laylp.rightMargin = DeviceUtils.dpToPx(mContainer, 25);
		//定义相对布局
		RelativeLayout rellow = new RelativeLayout(mContainer);
		rellow.setLayoutParams(laylp);
		rellow.setGravity(Gravity.CENTER_VERTICAL);
		rellow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetPayPassword setPwd = new SetPayPassword(mContainer);
				// When SetPayPassword reports back, for any action code, the page is rebuilt from
				// the values now held in PayConfig. buildContent divides that amount by 100 again.
				setPwd.setListener(new ViewActionListener() {
					@Override
					public void doAction(int action, View view, Object... params) {
						//重新构造页面
						buildContent(PayConfig.isMobilePwdLimit(), PayConfig.getCreditVerifyAmount());
					}
				});
				setPwd.setPayPassword(false);
			}
		});
		// Pressed and normal backgrounds come from SDK resources through ResourceLoader.
		mResLoader.setViewBackgroundStates(rellow, -1073741589, -1073741588, -1073741589);
		
		TextView tip = new TextView(mContainer);
		tip.setPadding(DeviceUtils.dpToPx(mContainer, 25), DeviceUtils.dpToPx(mContainer, 16), DeviceUtils.dpToPx(mContainer, 25), 0);
		tip.setTextColor(0xff666666);
		tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14.0f));
		tip.setText("用于手机支付的6位数字密码，在使用银行卡和 360 币支付时需要验证，提升支付安全性");
		settingLayout.addView(tip);
		//标题
		RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleParam.leftMargin = DeviceUtils.dpToPx(mContainer, 15);
		
		//标题文字
		TextView title = new TextView(mContainer);
		title.setText("设置手机支付密码");
		title.setTextColor(0xff000000);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 16.0f));
		//添加到相对布局里面
		rellow.addView(title, titleParam);
		
		RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconParam.rightMargin = DeviceUtils.dpToPx(mContainer, 15);
		
		//右侧箭头
		TextView iconTv = new TextView(mContainer);
		iconTv.setText(">");
		iconTv.setTextColor(0xff000000);
		iconTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 16.0f));
		rellow.addView(iconTv, iconParam);
		
		settingLayout.addView(rellow);
		
		mMainLayout.addView(settingLayout);
	}
	
	/**
	 * 初始化展示免输密码布局
	 */
	private void initSkipPwdLayout() {
		// Builds the "modify" row with an on/off status label, a line of explanation, and a
		// "forget password" row with pressed-state backgrounds.
		mMainLayout.removeAllViews();
		
		skipPwdSettingLayout = new LinearLayout(mContainer);
		skipPwdSettingLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		skipPwdSettingLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams relativeParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 50));
		relativeParam.topMargin = DeviceUtils.dpToPx(mContainer, 10);
		mSetLimitLayout = new RelativeLayout(mContainer);
		mSetLimitLayout.setLayoutParams(relativeParam);
		mSetLimitLayout.setGravity(Gravity.CENTER_VERTICAL);
		//设置背景色
		mSetLimitLayout.setBackgroundColor(0xffffffff);
		mSetLimitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActionListener != null) {
					mActionListener.doAction(65304, null, PayConfig.isMobilePwdLimit(), (long)PayConfig.getCreditVerifyAmount(), mLimitArray);
				}
			}
		});
		
		RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textParam.leftMargin = DeviceUtils.dpToPx(mContainer, 15);
		
		//标题文字
		TextView title = new TextView(mContainer);
		title.setText("修改手机支付密码");
		title.setTextColor(0xff000000);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 16.0f));
		//添加到相对布局里面
		mSetLimitLayout.addView(title, textParam);
		
		RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconParam.rightMargin = DeviceUtils.dpToPx(mContainer, 15);
		
		iconTv = new TextView(mContainer);
		// mIsOpen must already hold the current state, because the label is fixed when the row is
		// built. For example, true gives "已开启  >".
		if (mIsOpen) {
			iconTv.setText("已开启" + "  >");
		} else {
			iconTv.setText("未开启" + "  >");
		}
		
		iconTv.setTextColor(0xff000000);
		iconTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 16.0f));
		mSetLimitLayout.addView(iconTv, iconParam);
		
		skipPwdSettingLayout.addView(mSetLimitLayout);
		
		TextView setTitle = new TextView(mContainer);
		setTitle.setPadding(DeviceUtils.dpToPx(mContainer, 15), DeviceUtils.dpToPx(mContainer, 10), DeviceUtils.dpToPx(mContainer, 15), 0);
		setTitle.setText("使用手机小额支付时，免输手机支付密码");
		skipPwdSettingLayout.addView(setTitle);
		
		LinearLayout.LayoutParams forgetParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 50));
		forgetParam.topMargin = DeviceUtils.dpToPx(mContainer, 20);
		forgetParam.leftMargin = DeviceUtils.dpToPx(mContainer, 15);
		forgetParam.rightMargin = DeviceUtils.dpToPx(mContainer, 15);
		RelativeLayout forgetLayout = new RelativeLayout(mContainer);
		forgetLayout.setLayoutParams(forgetParam);
		forgetLayout.setGravity(Gravity.CENTER_VERTICAL);
		mResLoader.setViewBackgroundStates(forgetLayout, -1073741589, -1073741588, -1073741589);
		forgetLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new SetPayPassword(mContainer).setPayPassword(true);
			}
		});
		
		RelativeLayout.LayoutParams textParam1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParam1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textParam1.leftMargin = DeviceUtils.dpToPx(mContainer, 15);
		
		//标题文字
		TextView title1 = new TextView(mContainer);
		title1.setText("忘记手机支付密码");
		title1.setTextColor(0xff000000);
		title1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 16.0f));
		//添加到相对布局里面
		forgetLayout.addView(title1, textParam1);
		
		RelativeLayout.LayoutParams iconParam1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParam1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconParam1.rightMargin = DeviceUtils.dpToPx(mContainer, 15);
		
		TextView iconTv1 = new TextView(mContainer);
		iconTv1.setText(">");
		iconTv1.setTextColor(0xff000000);
		iconTv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 16.0f));
		forgetLayout.addView(iconTv1, iconParam1);
		
		skipPwdSettingLayout.addView(forgetLayout);
		
		mMainLayout.addView(skipPwdSettingLayout);
	}
	
	/**
	 * Gets the result of the mobile password page opened by buildContent. It handles one broadcast
	 * and then unregisters.
	 */
	private class SetResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String mPCErrorCode = bundle.getString("pc_error_code");
			String mUCErrorCode = bundle.getString("uc_error_code");
			String mErrorMsg = bundle.getString("error_msg");
			
			SdkLogger.logWarn("PayPwdManageView", "SetResultReceiver mPCErrorCode " + mPCErrorCode);
			SdkLogger.logWarn("PayPwdManageView", "SetResultReceiver mUCErrorCode " + mUCErrorCode);
			SdkLogger.logWarn("PayPwdManageView", "SetResultReceiver mErrorMsg " + mErrorMsg);
			
			// Error code "1008" opens ContainerActivity with action_code 4009911 as single-top. It
			// skips the state handling below but still unregisters.
			if ("1008".equals(mPCErrorCode)) {
				Intent loginIntent = new Intent();
				loginIntent.putExtra("action_code", 4009911);
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				loginIntent.setClassName(mContainer, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
				mContainer.startActivity(loginIntent);
				
				unregistResultReceiver();
				return ;
			}
			
			// getInt returns 0 when "man_state" is missing, and 0 changes nothing. 700 marks a
			// password as set and 800 marks none, in both PayConfig and the "pay_pwd_switch"
			// preference. Any other value shows a toast.
			int state = bundle.getInt("man_state");
			if (state != 0) {
				if (state == 700) {
					PayConfig.setHasMobilePwd(1);
					PrefsHelper.putInt(context, "pay_pwd_switch", 1);
				} else if (state == 800) {
					PayConfig.setHasMobilePwd(0);
					PrefsHelper.putInt(context, "pay_pwd_switch", 0);
				} else {
					ToastHelper.showShortToast(mContainer, "未知情况");
				}
			}
			// Unregistering after each broadcast lets the next buildContent register a new
			// receiver.
			unregistResultReceiver();
		}
	}
	
	/**
	 * 拼装内容
	 * @param isOpen 是否开启免输密码
	 * @param limitAmount 免输密码的限额（单位分）
	 */
	public void buildContent(boolean isOpen, long limitAmount) {
		// limitAmount is in fen and is stored divided by 100 using integer division. For example,
		// 20000 becomes 200 and 250 becomes 2.
		SdkLogger.logDebug("PayPwdManageView", "是否设置密码 mIsSetPwd:"+mIsSetPwd);
		mIsOpen = isOpen;
		mUserLastLimitAmount = limitAmount / 100;
		// Entries 0 and 1 are the two cookies. An empty entry leaves the previous qcookie or
		// tcookie value in place.
		String[] cookie = CurrentUser.getCookieArray();
		if(!TextUtils.isEmpty(cookie[0])) {
			qcookie = cookie[0].substring(2);
		}
        if(!TextUtils.isEmpty(cookie[1])) {
        	tcookie = cookie[1].substring(2);
        }
        
		SdkLogger.logDebug("jw", "has password:"+PayConfig.getHasMobilePwd());
		
		// Both branches register the receiver before opening the page, so the result broadcast
		// (action = package name + "mg_is_caller") is not missed. Only the branch with no password
		// also redraws mMainLayout. When a password is set, the body keeps whatever it already
		// held.
		if (PayConfig.getHasMobilePwd() == 1) {
			registResultReceiver("mg_is_caller");
			//已设置
			QcoinUtil.gotoMobilePwdManage(mContainer, CurrentUser.getQid(), qcookie, tcookie, true, "mg_is_caller");
		} else {
			//未设置
			registResultReceiver("mg_is_caller");
			// The false flag tells QcoinUtil that no password is set yet. The set-password layout
			// is drawn after the page opens.
			QcoinUtil.gotoMobilePwdManage(mContainer, CurrentUser.getQid(), qcookie, tcookie, false, "mg_is_caller");
			initSettingPwdLayout();
		}
		
	}

	/**
	 * Reads the user id and access token from the intent this view was built with, then runs the
	 * limit query on DeviceUtils.threadPool. Every result ends in buildContent.
	 */
	public void queryCurrentLimit() {
		LoadingDialogManager.INSTANCE.show(mContainer, "数据加载,请稍候...");
        Intent intent = mIntent;
        
        String mUserId = intent.getStringExtra("qihoo_user_id");
		String mAccessToken = intent.getStringExtra("access_token");
		mQueryRiskLimitTask = new QueryRiskLimitTask(mContainer, new HttpAsyncTask.ResultCallback<QueryRiskLimitTask.QueryRiskLimitResult>() {
			@Override
			public void onResponse(int statusCode, String errorMsg, QueryRiskLimitTask.QueryRiskLimitResult response) {
				// On failure the fields keep their current values (at first 200 and false), and
				// buildContent still runs with them.
				if (statusCode != 0 || response == null) {
					ToastHelper.showToast(mContainer, "信息获取失败", Toast.LENGTH_SHORT, Gravity.BOTTOM);
				} else {
					if (response.isSuccess()) {
						//免输密码的限额（单位分）
						mUserLastLimitAmount = response.getPinAmount()/100;
						//是否开启免输密码开关
						mIsOpen = response.isLimitSwitchOn();
						//是否设置支付密码
						mIsSetPwd = response.isMobilePwdSet();
						// Example: valid amounts [0, 10000, 50000] become [100, 500]. A null or
						// empty array gives a null list.
						long[] am = response.getValidAmounts();
						List<Long> list = null;
						if (am == null || am.length == 0) {
							list = null;
						} else {
							list = new ArrayList<Long>();
							for (int i = 0; i < am.length; i++) {
								long l = am[i];
								if (l > 0) { 
									list.add(l/100);
								}
							}
						}
						mLimitArray = list;
						
						// PayConfig keeps the raw amount in fen, cast to int, while the preference
						// keeps the long. Later readers that divide by 100 depend on this unit.
						PayConfig.setCreditVerifyAmount((int)response.getPinAmount());
						PayConfig.setMobilePwdLimit(mIsOpen);
						PayConfig.setHasMobilePwd(mIsSetPwd?1:0);
						PrefsHelper.putBoolean(mContainer, "pay_pwd_limit_switch", mIsOpen);
						PrefsHelper.putLong(mContainer, "pay_pwd_limit", response.getPinAmount());
						PrefsHelper.putInt(mContainer, "pay_pwd_switch", mIsSetPwd?1:0);
					}
				}
				// Runs after both success and failure. It then clears the task reference and
				// closes the loading dialog shown in queryCurrentLimit.
				buildContent(mIsOpen, mUserLastLimitAmount);
				mQueryRiskLimitTask = null;
				LoadingDialogManager.INSTANCE.dismiss();
			}
		});
		// The third argument is the has-password flag as "0" or "1", read from PayConfig before
		// this query updates it.
		mQueryRiskLimitTask.executeOnExecutor(DeviceUtils.threadPool, new String[]{mUserId, mAccessToken, PayConfig.getHasMobilePwd()+""});
	}
	
	/**
	 * 设置事件监听者
	 * @param listener 用于监听各种事件
	 */
	public void setOnBtnClickListener(ViewActionListener listener) {
		// The listener receives action 65304 from the limit rows. Taps before this is set are
		// ignored.
		this.mActionListener = listener;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Released only when the activity goes away: a page switch also detaches this view, and
		// the password page it launched may still answer.
		if (mContainer.isFinishing() || mContainer.isDestroyed()) {
			unregistResultReceiver();
		}
		super.onDetachedFromWindow();
	}
	
	/**
	 * The action is the package name followed by is_caller. From API 33 on it is registered as not
	 * exported, so other apps cannot deliver to it. If registration fails, mReceiver goes back to
	 * null so a later call can try again.
	 */
	private void registResultReceiver(String is_caller) {
		if (mReceiver != null) {
			return;
		}

		try {
			IntentFilter filter = new IntentFilter(mContainer.getPackageName()+is_caller);
			
			mReceiver = new SetResultReceiver();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContainer.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContainer.registerReceiver(mReceiver, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mReceiver = null;
		}
	}
	
	/**
	 * mReceiver is cleared only when unregistering succeeds. If it throws, the field stays set and
	 * the next registResultReceiver call returns early.
	 */
	private void unregistResultReceiver() {
		if (mReceiver != null) {
			try {
				mContainer.unregisterReceiver(mReceiver);
				mReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
