/*
 * Drives a payment screen hosted inside an SDK activity. run validates the launching intent and
 * login state, then installs an activity control by reflection, and that control's lifecycle hooks
 * build the screen. Unless the intent is offline-blocked, which opens the pay center directly,
 * onCreateControl starts a chain of asynchronous callbacks where each step starts the next: token
 * check, bind-card prefetch, coupon, balance and password queries, sign status, cashier notice,
 * two pay-type fetches, startPay, the activity config fetch and finally showPayCenter. The shared
 * payIntent carries results along this chain, as steps write extras such as qihoo_amount,
 * daikou_token, marquee_text and ad_pic before the intent is handed to PayCenter or PayFloater.
 * Exit paths report a result through the activity's ActivityCallback before finishing.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.login.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.login.task.Termination;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource.StatParams;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.login.partner.qiku.CoolCloudManager;
import com.qihoo.gamecenter.sdk.login.partner.qiku.TokenCheckCallback;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.OrderComparator;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.task2.BalanceTask;
import com.qihoo.gamecenter.sdk.pay.task2.BindCardsTask;
import com.qihoo.gamecenter.sdk.pay.task2.CheckoutCounterReportTask;
import com.qihoo.gamecenter.sdk.pay.task2.GetPayTypeTask;
import com.qihoo.gamecenter.sdk.pay.task2.QueryCouponTask;
import com.qihoo.gamecenter.sdk.pay.task2.QueryMobilePwdTask;
import com.qihoo.gamecenter.sdk.pay.task2.RechargeActConfigTask;
import com.qihoo.gamecenter.sdk.pay.task2.ZfbdkStatusTask;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayPreferences;
import com.qihoo.gamecenter.sdk.pay.support.PayTypeCodes;
import com.qihoo.gamecenter.sdk.pay.support.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task.AliPayQuickOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.pay.view2.APayContainer;
import com.qihoo.gamecenter.sdk.pay.view2.PayCenter;
import com.qihoo.gamecenter.sdk.pay.view2.PayFloater;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay implements LoginDasReporter.IntentRunner {
  private static final String TAG = "Pay";
  /**
   * Sentinel meaning no known balance. The balance callback resets to it before each result, and
   * only a successful query replaces it.
   */
  private long balance = -999999999L;
  private LinearLayout valueGridLayout;
  private PayAmountSelectorGrid amountGrid = null;
  private PayDialog amountDialog = null;
  private Button payButton = null;
  /**
   * Coupons from the last QueryCouponTask response. startPay reads them, showPayView hands them to
   * PayFloater, and PayCenter receives them only when it is first created.
   */
  private ArrayList<PayType> couponList;
  private Intent payIntent;
  private Activity payActivity;
  private FrameLayout payContainer;
  /**
   * Lifecycle hooks treat payCenter as active only while it has a parent, because showPayView
   * removes it from the container when swapping screens.
   */
  private PayCenter payCenter;
  private PayFloater payView;
  /**
   * Set by resolvePayType. It is null whenever no loaded entry meets that method's conditions.
   */
  private PayType2 selectedPayType;
  /**
   * Held only while the config request is in flight; its callback clears it after showing the pay
   * center.
   */
  private RechargeActConfigTask activityConfigTask;
  /**
   * Read once from the intent. Values 1025, 1035 and 1036 select amount and pay-type checks; any
   * other value skips them.
   */
  private int functionCode;
  /**
   * Latest BalanceTask. It is cancelled before a new one starts, so only one balance query is
   * tracked.
   */
  private AsyncTask queryTask;

  @Override
  public void run(ActivityContainer activity, Intent intent) {
    // A launch whose callback_id is missing (read as 0) or not registered is closed before any
    // state is stored.
    long callbackId = intent.getLongExtra("callback_id", 0);
    if (!CallbackRegistry.contains(callbackId)) {
      ((Activity)activity).finish();
      return;
    }

    payActivity = (Activity)activity;
    payIntent = intent;

    // 获取支付点id
    functionCode = payIntent.getIntExtra("function_code", 0);

    // 检查网络是否可用，不可用则取消支付界面显示
    if (!NetworkUtils.isNetworkAvailable(payActivity)) {
      ToastHelper.showShortToast(payActivity,"网络环境不通");
      payActivity.finish();
      return;
    }

    // 登录信息校验
    if (!QhSdkToggle.getInstance().isDanjiInHost("Pay run")) {
      // The login checks are skipped entirely when isDanjiInHost reports true. Otherwise an access
      // token, a valid cookie and a qihoo_user_id extra are each required, and any failure shows a
      // toast and finishes the activity.
      if (TextUtils.isEmpty(intent.getStringExtra("access_token"))) {
        ToastHelper.showToast(payActivity, "支付参数ACCESS_TOKEN为空，无法调用支付", Toast.LENGTH_LONG, Gravity.BOTTOM);
        SdkLogger.logDebug(TAG, "支付参数ACCESS_TOKEN为空，无法调用支付");
        payActivity.finish();
        return;
      }
      if (!CurrentUser.hasValidCookie()) {
        ToastHelper.showToast(payActivity, "请登录后，再支付", Toast.LENGTH_LONG, Gravity.BOTTOM);
        SdkLogger.logDebug(TAG, "用户未登录，QT为空，无法调用支付");
        payActivity.finish();
        return;
      }
      String qid = intent.getStringExtra("qihoo_user_id");
            if (TextUtils.isEmpty(qid)) {
        ToastHelper.showToast(payActivity, "支付参数QIHOO_USER_ID为空，无法调用支付", Toast.LENGTH_LONG, Gravity.BOTTOM);
        SdkLogger.logDebug(TAG, "支付参数QIHOO_USER_ID为空，无法调用支付");
        payActivity.finish();
        return;
      }
      // The intent's user id only fills an empty current id; an existing id is never overwritten
      // here.
      if (TextUtils.isEmpty(CurrentUser.getQid())) {
        CurrentUser.setQid(qid);
      }
    }

    // 传入的角色名检查
    String inputName = payIntent.getStringExtra("app_user_name");
    SdkLogger.logVerbose("jw", "appname:" + inputName);
    // sanitizeName returns an empty string for null input, so a missing name also becomes
    // undefine_name. The cleaned value is written back so later readers of the intent see it.
    inputName = sanitizeName(inputName);
    if (TextUtils.isEmpty(inputName)) {
      inputName = "undefine_name";
    }
    SdkLogger.logVerbose("jw", "appname1:" + inputName);
    payIntent.putExtra("app_user_name", inputName);

    // setActivityControl is found with getDeclaredMethod, so it must be declared on the activity's
    // own class. On any reflection failure the error is only logged, no control is installed, and
    // the activity stays open.
    try {
      Method method = payActivity.getClass().getDeclaredMethod("setActivityControl", ActivityContainer.class);
      method.invoke(payActivity, new PayActivityControl(activity));
    }
    catch (SecurityException e) {
      SdkLogger.logError(TAG, e.toString());
    }
    catch (NoSuchMethodException e) {
      SdkLogger.logError(TAG, e.toString());
    }
    catch (IllegalArgumentException e) {
      SdkLogger.logError(TAG, e.toString());
    }
    catch (IllegalAccessException e) {
      SdkLogger.logError(TAG, e.toString());
    }
    catch (InvocationTargetException e) {
      SdkLogger.logError(TAG, e.toString());
    }
  }

  /**
   * Receives lifecycle callbacks forwarded by the host activity. It builds the screen on create
   * and routes results, back presses, pause and resume to whichever pay view exists.
   */
  private class PayActivityControl extends BaseActivityControl {
    /**
     * Lets the focus hook stop payView on the first focus change only.
     */
    private boolean windowFocusHandled = false;

    public PayActivityControl(final ActivityContainer activity) {
      super(activity);
    }

    /**
     * 检查消费金额的值
     *
     * @param longAmount 金额
     */
    private void checkConsumeAmount(long longAmount) {
      // Zero or negative amounts finish the activity after a toast. Any positive amount starts the
      // payment chain through checkTokenThenPay.
      if (longAmount <= 0) {
        ToastHelper.showToast(payActivity, "消费金额数值不合法", Toast.LENGTH_LONG, Gravity.BOTTOM);
        SdkLogger.logDebug(TAG, "消费金额数值不合法");
        payActivity.finish();
      } else {
        Pay.this.checkTokenThenPay();
      }
    }

    /**
     * Results go to payCenter while it is attached, otherwise to payView if it exists, never to
     * both.
     */
    @Override
    public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
      super.onActivityResultControl(requestCode, resultCode, data);
      SdkLogger.logDebug(TAG, "onActivityResult --> requestCode = ", requestCode, ", resultCode = ", resultCode);

      if (null != Pay.this.payCenter && null != Pay.this.payCenter.getParent()) {
        Pay.this.payCenter.onResult(requestCode, resultCode, data);
      }
      else if (null != Pay.this.payView) {
        Pay.this.payView.onActivityResult(requestCode, resultCode, data);
      }
    }

    /**
     * payCenter decides whether the back press proceeds: the default handling runs only when its
     * onBackPressed returns true. payView, once created, is dismissed on every back press
     * regardless.
     */
    @Override
    public void onBackPressedControl() {
      if (payCenter != null && payCenter.getParent() != null) {
        if (payCenter.onBackPressed())
          super.onBackPressedControl();
      }

      if (payView != null) {
        payView.dismiss();
      }
    }

    @Override
    public void onCreateControl(Bundle state) {
      super.onCreateControl(state);
      // When the SDK_NEW_VERSION_CODE constant is at least 810 and isDanjiInPlugin is false, an
      // intent that fails checkIntentForActivity makes the method return. This happens before
      // timing is marked or any content view is set, and the activity is not finished here.
      if (SDKVersion.SDK_NEW_VERSION_CODE >= 810) {
        if (!QhSdkToggle.getInstance().isDanjiInPlugin("pay_start")
                && !DeviceUtils.checkIntentForActivity(payIntent, payActivity)) {
          return;
        }
      }
      PayTypeCodes.markStartTime();

      StatParams.reportAmount(payActivity, DeviceUtils.parseAmount(payIntent.getStringExtra("amount")));

      // payContainer is the activity's only content view. Every screen is shown by clearing its
      // children and adding one view, so it must exist before showPayCenter or showPayView runs.
      payContainer = new FrameLayout(payActivity);
      payActivity.setContentView(payContainer);

      long longAmount = DeviceUtils.parseAmount(payIntent.getStringExtra("amount"));
      // Offline-blocked launches skip the token and query chain: pay types are set up and the pay
      // center opens directly with the parsed amount. For example, an amount parsed as 600 opens
      // it with 600, while a parsed result of 0 or less finishes with a toast.
      if (PayUtilsHelper.isOfflineModeBlocked(payIntent)) {
        if (!checkPayTypes(functionCode)) {
          return;
        }
        if (longAmount > 0) {
          showPayCenter(false, longAmount);
        } else {
          ToastHelper.showToast(payActivity, "消费金额数值不合法", Toast.LENGTH_LONG, Gravity.BOTTOM);
          SdkLogger.logDebug(TAG, "消费金额只支持整元");
          payActivity.finish();
        }
      } else {
        // Only codes 1025, 1035 and 1036 start the payment chain. Any other function code leaves
        // the empty container on screen.
        if (functionCode == 1025) { // 消费点
          checkConsumeAmount(longAmount);
        }
        // For 1035 and 1036, a non-positive amount is rejected here. Positive amounts go through
        // checkConsumeAmount.
        if (functionCode == 1036 || functionCode == 1035) {
          if (longAmount <= 0) {
            ToastHelper.showToast(payActivity, "消费金额数值不合法", Toast.LENGTH_LONG, Gravity.BOTTOM);
            SdkLogger.logDebug(TAG, "消费金额只支持整元");
            payActivity.finish();
          } else {
            checkConsumeAmount(longAmount);
          }
        }
      }
    }

    @Override
    public void onDestroyControl() {
      super.onDestroyControl();
    }

    @Override
    public void onNewIntentControl(Intent intent) {
      super.onNewIntentControl(intent);
      if (intent == null) return;

      // Either of the two action codes tears down the UI in progress. It releases the order lock,
      // closes the loading and current dialogs, and clears the container when payView exists. It
      // then shows the non-cancel exit dialog, which reports the same code back.
      int code = intent.getIntExtra("action_code", -1);
      if (code == 4010201 || code == 4009911) {
        OrderComparator.INSTANCE.unlockSync();
        LoadingDialogManager.INSTANCE.dismiss();
        if (PayDialog.getCurrentDialog() != null) {
          PayDialog.getCurrentDialog().dismiss();
        }
        if (payView != null) {
          payContainer.removeAllViews();
        }
        showExitDialog(false, code);
      }
    }

    @Override
    public void onPauseControl() {
      super.onPauseControl();
      // screen_orientation defaults to true when absent. When it is false, neither view is paused.
      boolean isScreenPopUp = payIntent.getBooleanExtra("screen_orientation", true);
      if (isScreenPopUp) {
        if (null != payCenter && payCenter.getParent() != null) {
          payCenter.onPause();
        }
        if (payView != null) {
          payView.onPause();
        }
      }
    }

    @Override
    public void onResumeControl() {
      super.onResumeControl();
      // payCenter resumes only while attached. payView, if present, gets onStop on each resume as
      // well as on the first focus change.
      if (null != payCenter && null != payCenter.getParent()) {
        payCenter.onResume();
      }
      if (payView != null) {
        payView.onStop();
      }
      // A signing step that is still marked in progress is handled on return. The loading dialog
      // is closed, the sign status is checked again, and the flag is set back to false, so this
      // runs once per signing. It runs even when payCenter is detached.
      if (payCenter != null) {
        APayContainer aPayContainerView = payCenter.getAPayContainerView();
        if(aPayContainerView != null) {
          boolean signing = aPayContainerView.getSigning();
          if (signing) {
            LoadingDialogManager loadingDialog = LoadingDialogManager.INSTANCE;
            if (loadingDialog.isShowing()) {
              loadingDialog.dismiss();
            }

            aPayContainerView.checkAliSignStatusPreCheckOrder();
            aPayContainerView.setSigning(!signing);
          }
        }
      }
    }

    @Override
    public void onWindowFocusChangedControl(boolean hasFocus) {
      super.onWindowFocusChangedControl(hasFocus);
      // Only the first focus change is acted on; later ones only reach the base class.
      if (windowFocusHandled) {
        return;
      }
      if (payView != null) {
        payView.onStop();
      }

      windowFocusHandled = true;
    }
  }

  // 是否使用信用卡支付
  private boolean isCreditCardPay() {
    // True when the stored pay-success status is BANK_QUICKPAY in any letter case, or when it is
    // null or empty, so a user with no stored status counts as true.
    String payType = PayPreferences.getPaySuccessStatus(payActivity);
    return "BANK_QUICKPAY".equalsIgnoreCase(payType)
      || TextUtils.isEmpty(payType);
  }

  // 支付金额是否在所选支付方式允许的范围内
  private boolean isAmountWithinLimit() {
    // No selected type gives false. Otherwise the intent amount must not exceed the type's
    // maximum; for example, 5000 against a maximum of 10000 passes.
    if (selectedPayType == null) {
      return false;
    }
    return DeviceUtils.parseAmount(payIntent.getStringExtra("amount")) <= selectedPayType.getMaxMoney();
  }

  // 创建默认可用的支付方式
  private List<PayType2> createDefaultPayTypes() {
    // checkPayTypes falls back to these three entries when the saved list is missing or empty, or
    // when the launch is offline-blocked. Their constructor values are used as given.
    String[] defaultNumbers = new String[]{"500","1000","2000","5000","10000","20000","50000","100000"};
    List<PayType2> defaultTypes = new ArrayList<PayType2>();
    defaultTypes.add(new PayType2("zfb","支付宝",0,100,10000000,"确认无误后去支付宝支付","去支付宝支付",1.0f,"360bi",defaultNumbers,null,0,5000,1,1));
    defaultNumbers = new String[]{"500","1000","2000","5000","10000","20000","50000","100000"};
    defaultTypes.add(new PayType2("MOBILE_WEIXIN","微信",0,100,300000,"确认无误后去微信支付","去微信支付",1.0f,"360bi",defaultNumbers,null,0,5000,1,1));
    // 360币与微信共用同一金额数组
    defaultTypes.add(new PayType2("360bi","360币",0,100,300000,"确认无误后去微信支付","去微信支付",1.0f,"360bi",defaultNumbers,null,0,5000,1,1));
    return defaultTypes;
  }

  /**
   * Final step of the query chain, reached from queryCashierNotice. After pay types are checked,
   * it either ends a 360bi-only payment or moves on to the activity config fetch.
   */
  private void startPay() {
    StatReporter.reportEvent(payActivity, "360sdk_pay_open", StatReporter.buildSingleParam("PaySource", "游戏消费"));

    // 根据支付点, 过滤支付方式
    if (!checkPayTypes(functionCode)) {
      return;
    }

    String useCoupon = "";
    String useQihooBi = "";
    if (couponList != null && !couponList.isEmpty()) {
      useCoupon = couponList.get(0).getCode();
      useQihooBi = couponList.get(0).getMoney();
      useCoupon = couponList.get(0).getMinMoney();
    }

    Long longAmount = DeviceUtils.parseAmount(payIntent.getStringExtra("amount")); //支付金额
    DeviceUtils.parseAmount(payIntent.getStringExtra("qihoo_amount"));
    Long longUseCoupon = TextUtils.isEmpty(useCoupon) ? 0 : DeviceUtils.parseAmount(useCoupon);
    if (!TextUtils.isEmpty(useQihooBi) && (longUseCoupon <= longAmount)) {
      DeviceUtils.parseAmount(useQihooBi);
    }

    // 360币支付下线通道
    if (isOnlyQihooCoinPay()) {
      ToastHelper.showShortToast(payActivity, "360币支付通道已下线，暂时不能支付");
      ((ActivityCallback)payActivity).execCallback(PayHelper.getPayResultMessage(1));
      payActivity.finish();
      return;
    }

    // The amount passed here is 0, so showPayCenter sets the user input amount to 0.
    fetchActivityConfig(true, 0);
  }

  // 准备支付
  private void preparePay() {
    // 获取支付方式
    this.resolvePayType(true);

    // Bind cards are prefetched only when a BANK_QUICKPAY type was selected, the stored status
    // counts as quick pay, and the amount fits that type's limit. Every other case goes straight
    // to queryCouponAndBalance.
    if (hasSelectedPayType(true) && isCreditCardPay() && isAmountWithinLimit()) {
      // A bind query that has already succeeded skips the network call.
      if (AliPayQuickOrderTask.isBindQuerySucc()) {
        SdkLogger.logDebug(TAG, "预取数据成功");
        queryCouponAndBalance();
      } else {
        SdkLogger.logDebug(TAG, "预取数据...");
        LoadingDialogManager.INSTANCE.show(payActivity, "正在打开支付,请稍候...");
        final String qid = CurrentUser.getQid();
        final String aToken = payIntent.getStringExtra("access_token");
        AliPayQuickOrderTask.queryBindCards(payActivity, qid, aToken, "user_query", new HttpAsyncTask.ResultCallback<BindCardsTask.BindCardsResult>() {
          @Override
          public void onResponse(int errorCode, String errorMessage, BindCardsTask.BindCardsResult bindCardsResult) {
            // The chain continues once the loading dialog closes, whatever the response or the
            // canceled flag, so a failed bind query does not stop the payment.
            LoadingDialogManager.INSTANCE.dismissWithListener(new LoadingDialogManager.Callback2() {
              @Override
              public void onResult(boolean canceled) {
                SdkLogger.logDebug(TAG, "预取数据成功");
                queryCouponAndBalance();
              }
            });
          }
        });
      }
    } else {
      this.queryCouponAndBalance();
    }
  }

  // 查询优惠券和余额状态
  private void queryCouponAndBalance() {

    Log.i("jw", "activity active:" + payActivity.isFinishing() + "," + payActivity);
    LoadingDialogManager.INSTANCE.show(payActivity, "正在进入...");

    // The coupon response always continues the chain, even when it is null; a null response keeps
    // the previous couponList.
    QueryCouponTask queryCouponTask = new QueryCouponTask(payActivity, new HttpAsyncTask.ResultCallback<QueryCouponTask.CouponResult>() {
      @Override
      public void onResponse(int localErrCode, String localErrMsg, QueryCouponTask.CouponResult httpResp) {
        if (httpResp != null) {
          couponList = httpResp.getCoupons();


          SdkLogger.logDebug(TAG, "QueryCouponTask get couponList.size:" + couponList.size());
        }
        // Cancelling the previous balance task before creating another keeps queryTask pointing at
        // the one live request.
        if (queryTask != null)
          queryTask.cancel(true);

        // When CurrentUser.isVerified is true, the balance and password queries are skipped and
        // the chain goes straight to sign status.
        if (!CurrentUser.isVerified()) {
          queryTask = new BalanceTask(payActivity, new HttpAsyncTask.ResultCallback<BalanceTask.BalanceResult>() {
              @Override
              public void onResponse(int localErrCode, String localErrMsg, BalanceTask.BalanceResult httpResp) {
                  // Resetting first makes every failure branch publish the sentinel. Only success
                  // replaces it, scaled by 100: a reported 12 becomes 1200, while a reported
                  // sentinel stays unscaled.
                  balance = -999999999L;
                  if (localErrCode != 0) {
                      ToastHelper.showToast(payActivity,
                              StringResources.getString(StringResources.StringKey.network_not_connected), 0, Gravity.BOTTOM);
                  } else if (httpResp == null) {
                      SdkLogger.logDebug(TAG, "360币余额查询失败, HttpResp is null!");
                      ToastHelper.showShortToast(payActivity,
                              StringResources.getString(StringResources.StringKey.qib_query_fail));
                  } else if (httpResp.isSuccess()) {
                      balance = httpResp.getBalance();
                      SdkLogger.logDebug(TAG, "Amount:" + balance);
                      if (balance != -999999999L) {
                          balance = balance * 100L;
                      }
                  } else {
                      SdkLogger.logDebug(TAG, "360币余额查询失败, ErrCode: " + httpResp.getErrorCode());
                      ToastHelper.showShortToast(payActivity,
                              StringResources.getString(StringResources.StringKey.qib_query_fail));
                  }
                  // The balance is stored as qihoo_amount text whether or not the query succeeded,
                  // for example "-999999999" after a failure.
                  payIntent.putExtra("qihoo_amount", String.valueOf(balance));
                  // Only a stored pay_pwd_switch of 2 triggers the password query. A successful
                  // reply rewrites both switches to 1 or 0, so later payments skip the query
                  // unless the value becomes 2 again.
                  if (PrefsHelper.getInt(payActivity, "pay_pwd_switch") == 2) {
                      new QueryMobilePwdTask(payActivity, new HttpAsyncTask.ResultCallback<QueryMobilePwdTask.MobilePwdResult>() {
                          @Override
                          public void onResponse(int localErrCode, String localErrMsg, QueryMobilePwdTask.MobilePwdResult httpResp) {
                              if (httpResp != null && httpResp.isSuccess()) {
                                  PayConfig.setHasMobilePwd(httpResp.hasMobilePwd() ? 1 : 0);
                                  PayConfig.setHasQCoinPwd(httpResp.hasQcoinPwd() ? 1 : 0);
                                  PrefsHelper.putInt(payActivity, "pay_pwd_switch", httpResp.hasMobilePwd() ? 1 : 0);
                                  PrefsHelper.putInt(payActivity, "qcoin_pwd_switch", httpResp.hasQcoinPwd() ? 1 : 0);
                              }

                              // Sign status is queried whatever the password result was.
                              querySignStatus();
                          }
                      }).executeOnExecutor(DeviceUtils.threadPool, CurrentUser.getQid());
                  } else {
                      querySignStatus();
                  }
              }
          }).executeOnExecutor(DeviceUtils.threadPool, CurrentUser.getQid(), CurrentUser.getAccessToken());
        } else {
          querySignStatus();
        }
      }
    });

    queryCouponTask.executeOnExecutor(DeviceUtils.threadPool, CurrentUser.getQid(),
      CurrentUser.getAccessToken(), "1", "1", "0");
  }

  // 显示支付view
  private void showPayView() {
    LoadingDialogManager.INSTANCE.dismiss();
    // payView is built once and reused. Later calls only refresh its pay types and re-add it to
    // the container.
    if (payView == null) {
      payView = new PayFloater(payActivity, payIntent, selectedPayType, isOnlyQihooCoinPay());
      // 设置dialog拉伸方式
      boolean isScreenPopUp = payIntent.getBooleanExtra("screen_orientation", true);
      // One of two layout modes is picked from screen_orientation, and the first is used when the
      // extra is absent.
      payView.initialize(isScreenPopUp ? 65282 : 65281);

      payView.setListener(new ViewActionListener() {
        @Override
        public void doAction(int action, View view, Object... args) {
          // Action 65286 carries the user's amount as a Long in args[0]. A missing argument or any
          // other type falls back to 0 before the config fetch, which then opens the pay center.
          if (action == 65286) {
            long userInputAmount = 0;
            if (args != null && args.length>=1) {
              Object objAmount = args[0];
              if(objAmount instanceof Long) {
                userInputAmount = (Long)objAmount;
              }
            }
            fetchActivityConfig(false, userInputAmount);
          }
        }
      });
    }
    if (payCenter != null) {
      payCenter.clearFocus();
    }
    payContainer.removeAllViews();
    payView.setPayTypes(couponList);
    payContainer.addView(payView.getPayView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  // 是否只使用360币支付
  private boolean isOnlyQihooCoinPay() {
    // True only for a single definition entry equal to 360bi in any letter case. A null array, an
    // empty one or one with several entries gives false.
    String[] payTypeCodes = payIntent.getStringArrayExtra("pay_type_definition");
    return null != payTypeCodes && payTypeCodes.length == 1 && "360bi".equalsIgnoreCase(payTypeCodes[0]);
  }

  private void checkTokenThenPay() {
    // The token check runs only when the user is verified and CoolCloudManager asks for it;
    // otherwise preparePay starts directly.
    if (CurrentUser.isVerified() && CoolCloudManager.getInstance().isTokenCheckNeeded()) {
      SdkLogger.logDebug(TAG, "check qiku token before pay!");
      CoolCloudManager.getInstance().checkToken(payActivity, new TokenCheckCallback() {
        @Override
        public void onTokenChecked(boolean tokenOK) {
          SdkLogger.logDebug(TAG, "check qiku token res: ", tokenOK);
          if (tokenOK) {
            preparePay();
          } else {
            OrderComparator.INSTANCE.unlockSync();
            LoadingDialogManager.INSTANCE.dismiss();
            if (PayDialog.getCurrentDialog() != null) {
              PayDialog.getCurrentDialog().dismiss();
            }
            if (payView != null) {
              payContainer.removeAllViews();
            }
            int code = 4010201;
            showExitDialog(false, code);
            return;
          }
        }

        @Override
        public void onTokenError(int errno, String errStr) {
          // A check error ends the payment with result message 1 after a toast, without any exit
          // dialog.
          ToastHelper.showShortToast(payActivity, "校验奇酷token失败：" + errno + " " + errStr);
          ((ActivityCallback)payActivity).execCallback(PayHelper.getPayResultMessage(1));
          payActivity.finish();
        }
      });
    } else {
      preparePay();
    }
  }

  // 显示支付金额选择Dialog
  private void showAmountDialog() {
    // The layout, grid, button and dialog are each created once and kept in fields. Reopening
    // through the exit dialog's continue button reuses them.
    if (valueGridLayout == null) {
      valueGridLayout = new LinearLayout(payActivity);
      valueGridLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      valueGridLayout.setOrientation(LinearLayout.VERTICAL);
      valueGridLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    }
    if (amountGrid == null) {
      amountGrid = new PayAmountSelectorGrid(payActivity);
      amountGrid.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      int h = DeviceUtils.dpToPx(payActivity, 10.0f);
      int h2 = DeviceUtils.dpToPx(payActivity, 15.0f);
      amountGrid.setPadding(0, h, 0, h2);
      // The last preset entry is a text label rather than a number.
      String[] paySelect = {"1000", "5000", "10000", "30000", "50000", "其他"};
      amountGrid.setUnit("元");
      amountGrid.setPayAmountDataArray(paySelect);
      valueGridLayout.addView(amountGrid);
    }

    // This done listener is replaced on every call, while the button's click listener is set only
    // when the button is created. Both validate the amount the same way.
    amountGrid.setEditViewDoneListener(new ViewActionListener() {
      @Override
      public void doAction(int action, View view, Object... args) {
        int editAmount = amountGrid.getEditPayAmount();

        SdkLogger.logDebug(TAG, "mValueGrid.getEditPayAmount():" + editAmount);

        // An amount of 0 means nothing was chosen. A chosen amount replaces the intent's amount as
        // text, for example 5000 becomes "5000", before the dialog closes and the token check
        // starts.
        if (editAmount == 0) {
          ToastHelper.showShortToast(payActivity, "请选择支付金额");
        } else {
          // The network is checked again at submit time, and the dialog stays open if it is down.
          if (!NetworkUtils.isNetworkAvailable(payActivity)) {
            ToastHelper.showShortToast(payActivity, "网络环境不通");
            return;
          }
          payIntent.putExtra("amount", "" + editAmount);
          if (amountDialog != null && amountDialog.isShowing()) {
            amountDialog.dismiss();
          }
          checkTokenThenPay();
        }
      }
    });

    if (payButton == null) {
      payButton = new Button(payActivity);
      payButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(payActivity, 40.0f)));
      payButton.setText("立即支付");
      payButton.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}}, new int[]{0xFFFFFFFF, 0xFFF3F3F3}));
      ResourceLoader.getInstance(payActivity).setViewBackgroundStates(payButton, -1073741610, -1073741608, -1073741609);
      payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(payActivity, 14.0f));

      payButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          int editAmount = amountGrid.getEditPayAmount();

          SdkLogger.logDebug(TAG, "mValueGrid.getEditPayAmount():" + editAmount);

          if (editAmount == 0) {
            ToastHelper.showShortToast(payActivity, "请选择支付金额");
          } else {
            if (!NetworkUtils.isNetworkAvailable(payActivity)) {
              ToastHelper.showShortToast(payActivity, "网络环境不通");
              return;
            }
            payIntent.putExtra("amount", "" + editAmount);
            if (amountDialog != null && amountDialog.isShowing()) {
              amountDialog.dismiss();
            }
            checkTokenThenPay();
          }
        }
      });

      valueGridLayout.addView(payButton);
    }

    if (amountDialog == null) {
      amountDialog = new PayDialog(payActivity);
      amountDialog.initialize(65281);
      amountDialog.setTitle("请选择支付金额");
      amountDialog.setBackgroundRes(-1073741636);
      int h = DeviceUtils.dpToPx(payActivity, 10.0f);

      amountDialog.setContentPadding(h, 0, h, h);

      // Touching outside does not close the dialog. A cancel opens the cancel-type exit dialog
      // with code -1.
      amountDialog.setCanceledOnTouchOutside(false);
      amountDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          showExitDialog(true, -1);
        }
      });
      amountDialog.setContentView(valueGridLayout);
    }

    amountDialog.show();
  }

  private void showPayCenter(boolean smsFlag, long longAmount) {
    // On first creation, the soft keyboard is set to stay hidden and the window to resize.
    // PayCenter receives the intent and the coupon list current at that moment.
    if (payCenter == null) {
      payActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

      payCenter = new PayCenter(payActivity, payIntent, couponList);
    }
    // Each call updates the amount and makes payCenter the container's only child.
    payCenter.setUserInputAmount(longAmount);
    payContainer.removeAllViews();
    payContainer.addView(payCenter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /**
   * 去掉名称中的特殊字符，出错时返回空串。
   *
   * @param appName 名称
   * @return 处理后的名称
   */
  public static String sanitizeName(String appName) {
    String result;
    try {
      // The character class lists ASCII and full-width punctuation. Spaces are not in it, so " A
      // B!" becomes "A B" after removal and trimming. A null name makes matcher throw, which the
      // catch turns into an empty string.
      String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
      Pattern p = Pattern.compile(regEx);
      Matcher m = p.matcher(appName);
      result = m.replaceAll("").trim();
    }
    catch (Exception e) {
      result = "";
    }
    return result;
  }

  /**
   * Shows a loading dialog and fetches the recharge activity config. Every outcome, including a
   * null response, ends by opening the pay center with the given amount.
   */
  private void fetchActivityConfig(final boolean smsFlag, final long longAmount) {
    SdkLogger.logDebug(TAG, "获取活动配置");

    LoadingDialogManager.INSTANCE.show(payActivity, "正在进入...");


    activityConfigTask = new RechargeActConfigTask(payActivity, new HttpAsyncTask.ResultCallback<RechargeActConfigTask.RechargeActConfigResult>() {
      @Override
      public void onResponse(int localErrCode, String localErrMsg, RechargeActConfigTask.RechargeActConfigResult httpResp) {
        LoadingDialogManager.INSTANCE.dismiss();

        if (httpResp != null) {


          // The display flag is raised only when no id is stored or the md5 of user id plus
          // recharge id differs from the stored one. The same id again leaves the flag unchanged,
          // and an empty recharge id clears it.
          if (!TextUtils.isEmpty(httpResp.getRechargeId())) {
            String tmp = Md5Util.md5String(CurrentUser.getQid() + httpResp.getRechargeId());
            String id = PrefsHelper.getString(payActivity, "act_config_id");
            if (TextUtils.isEmpty(id)) {
              PrefsHelper.putString(payActivity, "act_config_id", tmp);
              PrefsHelper.putBoolean(payActivity, "act_config_is_show", true);
            } else if (!id.equals(tmp)) {
              PrefsHelper.putString(payActivity, "act_config_id", tmp);
              PrefsHelper.putBoolean(payActivity, "act_config_is_show", true);
            }
          } else {
            PrefsHelper.putBoolean(payActivity, "act_config_is_show", false);
          }

          // Only the first ad is used, and only when it is non-null. Otherwise any ad extras
          // already on the intent remain.
          if (httpResp.getAds() != null && httpResp.getAds().length > 0 && httpResp.getAds()[0] != null) {
            SdkLogger.logDebug(TAG, "intent.put ad_pic:" + httpResp.getAds()[0].getPic());
            payIntent.putExtra("ad_pic", httpResp.getAds()[0].getPic());
            payIntent.putExtra("ad_url", httpResp.getAds()[0].getUrl());
          }
        } else {
          PrefsHelper.putBoolean(payActivity, "act_config_is_show", false);
        }

        // 显示支付中心
        showPayCenter(smsFlag, longAmount);
        activityConfigTask = null;
      }
    });
    activityConfigTask.executeOnExecutor(DeviceUtils.threadPool, CurrentUser.getQid(), CurrentUser.getAccessToken(), "2");
  }

  // 获取用户选择的支付方式
  private void resolvePayType(boolean ApayFlag) {
    // ApayFlag picks the target code: BANK_QUICKPAY when true, 360bi when false. The last matching
    // entry in the loaded list wins.
    selectedPayType = null;

    PayType2 type2 = null;

    List<PayType2> payTypes = PayTypeUtils.loadPayTypes(payActivity, payIntent);
    boolean quickPay = false;
    boolean mobileCode = false;
    for (PayType2 payTypeInfo : payTypes) {
      String bankCode = payTypeInfo.getBankCode();
      if (ApayFlag && "BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
        selectedPayType = payTypeInfo;
        quickPay = true;
      } else if (!ApayFlag && "360bi".equalsIgnoreCase(bankCode)) {
        selectedPayType = payTypeInfo;
        mobileCode = true;
      }
    }

    // 未配置支付方式定义时默认允许快捷支付
    String[] payTypeCodes = payIntent.getStringArrayExtra("pay_type_definition");
    // A null or empty definition array permits quick pay. A non-empty array permits it only if it
    // names BANK_QUICKPAY.
    boolean quickPayDefined = true;
    if (null != payTypeCodes && payTypeCodes.length!=0) {
      quickPayDefined = false;
      for (String payType : payTypeCodes) {
        if (ApayFlag && "BANK_QUICKPAY".equalsIgnoreCase(payType)) {
          quickPayDefined = true;
        }
        else if (!ApayFlag) {
          "360bi".equalsIgnoreCase(payType);
        }
      }
    }

    if (ApayFlag) {
      // type2 stays null, so a failed condition clears the selection. For example, a loaded
      // BANK_QUICKPAY type with a definition of {"zfb"} ends as null.
      selectedPayType = (quickPay && quickPayDefined) ? selectedPayType : type2;
    }else{
      selectedPayType = (mobileCode) ? selectedPayType : type2;
    }
  }

  /**
   * Every outcome continues to queryCashierNotice, so a sign status failure only affects the
   * stored sign flags and intent extras.
   */
  public void querySignStatus() {

    SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，begin.");
    ZfbdkStatusTask task = new ZfbdkStatusTask(payActivity, new HttpAsyncTask.ResultCallback<ZfbdkStatusTask.SignStatusResult>() {
      @Override
      public void onResponse(int localErrCode, String localErrMsg, ZfbdkStatusTask.SignStatusResult httpResp) {

        SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end.");
        SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. localErrCode=" + localErrCode);
        SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. localErrMsg=" + localErrMsg);
        SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. httpResp=" + httpResp);

        // Only a network failure shows a toast. Parse failures and unsuccessful replies continue
        // without one.
        if (localErrCode != 0) { // 请求本身失败处理
          ToastHelper.showToast(payActivity,
                  StringResources.getString(StringResources.StringKey.network_not_connected),
                  Toast.LENGTH_SHORT, Gravity.BOTTOM);
          queryCashierNotice();
        }
        else if (httpResp == null) { // 返回结果解析失败处理
            queryCashierNotice();
        }
        else if (httpResp.isSuccess()) { // 请求成功
            String signURI = httpResp.getSignUrl();
          SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. mSignUri=" + signURI);
            String token = httpResp.getToken();
          // 不输出token原文
          SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. mSignToken=" + (TextUtils.isEmpty(token) ? "" : "******"));
            String signAcountId = httpResp.getAccountId();
          SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. mSignAcountId=" + signAcountId);

          // Token, sign URL and account id are copied into payIntent, which is later handed to the
          // pay views.
          payIntent.putExtra("daikou_token", token);
          payIntent.putExtra("sign_url", signURI);
          payIntent.putExtra("daikou_acount_id", signAcountId);
          // An empty sign URL clears UnBindAliPayDaiKouStatusFor and sets IsSignAliPayDaiKou, and
          // a non-empty URL does the opposite. Both keys are suffixed with the intent's
          // qihoo_user_id.
          if (TextUtils.isEmpty(signURI)) {
            PrefsHelper.putBoolean(payActivity, "UnBindAliPayDaiKouStatusFor" + payIntent.getStringExtra("qihoo_user_id"), false);
            PrefsHelper.putBoolean(payActivity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), true);
          } else {
            PrefsHelper.putBoolean(payActivity, "UnBindAliPayDaiKouStatusFor" + payIntent.getStringExtra("qihoo_user_id"), true);
            PrefsHelper.putBoolean(payActivity, "IsSignAliPayDaiKou" + payIntent.getStringExtra("qihoo_user_id"), false);
          }
            queryCashierNotice();
        }
        else { // 请求失败
            queryCashierNotice();
        }

      }
    });

    task.executeOnExecutor(DeviceUtils.threadPool, CurrentUser.getQid());
  }

  // 根据功能点筛选支付列表
  private boolean checkPayTypes(int functionCode) {
    SdkLogger.logVerbose("jw", "pick up switch:" + QhSdkToggle.getInstance().isDanjiInHost("pickUpPayType"));
    SdkLogger.logVerbose("jw", "pick up payType:" + PayUtilsHelper.isOfflineModeBlocked(payIntent));
    // Offline-blocked launches always pass, with the three defaults replacing the saved list.
    if (PayUtilsHelper.isOfflineModeBlocked(payIntent)) {
      List<PayType2> defaultPayTypes = createDefaultPayTypes();
      PayTypeUtils.savePayTypes(payActivity, defaultPayTypes);
      SdkLogger.logVerbose("jw", "1111111111");
      return true;
    }


    List<PayType2> payTypeList = PayTypeUtils.loadSavedPayTypes(payActivity, payIntent);
    // A null or empty saved list is replaced by the defaults and persisted, so the checks below
    // see three entries.
    if ((payTypeList == null) || payTypeList.size() == 0) {

      payTypeList = createDefaultPayTypes();
      PayTypeUtils.savePayTypes(payActivity, payTypeList);


    }


    // In this mode only the four listed codes are persisted. The local payTypeList used by the
    // checks below is still the unfiltered list.
    if (QhSdkToggle.getInstance().isDanjiInHost("Pay pickUpPayType")) {
          List<PayType2> newPayTypes = new ArrayList<PayType2>();
          for(PayType2 payTypeInfo : payTypeList) {
            if(payTypeInfo.getBankCode().equalsIgnoreCase("MOBILE_WEIXIN")
              || payTypeInfo.getBankCode().equalsIgnoreCase("zfb")
              || payTypeInfo.getBankCode().equalsIgnoreCase("ZFB_DAIKOU")
              || payTypeInfo.getBankCode().equalsIgnoreCase("360bi")
              ) {
              newPayTypes.add(payTypeInfo);
            }
          }
          PayTypeUtils.savePayTypes(payActivity, newPayTypes);

    }


    // 消费功能点
    if (functionCode == 1025
            && (payTypeList == null || payTypeList.size() <= 0)) {
      ToastHelper.showShortToast(payActivity, "该游戏不能支付[母体:获取支付列表为空]");
      payActivity.finish();
      return false;
    }

    // 微信支付和支付宝支付功能点
    if (functionCode == 1036 || functionCode == 1035) {
        String bankCode = PayTypeUtils.payTypeNameForFunction(functionCode);
        if (!PayTypeUtils.containsPayType(bankCode, payTypeList)) {
            ToastHelper.showShortToast(payActivity, "该游戏不能支付[母体:未配置支付宝或者微信支付方式]");
            payActivity.finish();
            return false;
        }
    }

    return true;
  }

  /**
   * Uses the same code choice as resolvePayType: true only when a selection exists and its code
   * matches the flag's target.
   */
  private boolean hasSelectedPayType(boolean apayFlag) {
    boolean result;
    if (apayFlag) {
      result = selectedPayType != null && "BANK_QUICKPAY".equalsIgnoreCase(selectedPayType.getBankCode());
    } else
      result = selectedPayType != null && "360bi".equalsIgnoreCase(selectedPayType.getBankCode());
    return result;
  }



    /**
     * Fetches the cashier notice, stores it on the intent, and then refreshes pay types through
     * two sequential fetches before calling startPay.
     */
    protected void queryCashierNotice() {

      SdkLogger.logDebug(TAG, "获取收银台公告信息，begin.");
      final CheckoutCounterReportTask task = new CheckoutCounterReportTask(payActivity);
      task.startTask(new Termination() {
        @Override
        public void onTerminated(String result, Context ctx) {

          SdkLogger.logDebug(TAG, "获取收银台公告信息，end.  result = " + result);

          String msg = "";
          String url = "";
          // A non-zero error_code leaves msg and url empty. A JSONException keeps whatever was
          // read before it was thrown.
          try {
            JSONObject jsonObject = new JSONObject(result);

            String error_code = jsonObject.getString("error_code");
            if (error_code.equals("0")) {
              JSONObject data = jsonObject.getJSONObject("content").getJSONObject("data");
              msg = data.getString("msg");
              url = data.getString("url");
            }

          } catch (JSONException e) {
            e.printStackTrace();
          }

          // Both extras are written even when empty, replacing any notice left from an earlier
          // run.
          payIntent.putExtra("marquee_url", url);
          payIntent.putExtra("marquee_text", msg);
          // 获取可用支付方式
          final GetPayTypeTask resolveTypeTask = new GetPayTypeTask(ctx.getApplicationContext(), payIntent);
          final GetPayTypeTask refreshTypeTask = new GetPayTypeTask(ctx.getApplicationContext(), payIntent);
          resolveTypeTask.startTask(
            new CancelableCallback() {
              @Override
              public void onResponse(int errno, String errstr, JSONObject result) {

                SdkLogger.logDebug(TAG, "联网刷新 支付通道，  localErrCode = " + errno);
                SdkLogger.logDebug(TAG, "联网刷新 支付通道，  localErrMsg = " + errstr);
                SdkLogger.logDebug(TAG, "联网刷新 支付通道，  remoteContent = " + result);

                String avlPays;
                //联网刷新 支付通道失败时继续用缓存
                if (errno != 0 || result == null) {
                  ToastHelper.showToast(payActivity,
                      StringResources.getString(StringResources.StringKey.network_not_connected),
                      Toast.LENGTH_SHORT, Gravity.BOTTOM);
                  startPay();
                  return;
                }


                avlPays = result.toString();
                // The fresh list is persisted before the second fetch, so startPay reads it
                // through checkPayTypes even if that fetch fails.
                List<PayType2> avlPayTypes = PayTypeUtils.parsePayTypes(payActivity, avlPays);
                PayTypeUtils.savePayTypes(payActivity, avlPayTypes);

                refreshTypeTask.setUseHttps(false);
                refreshTypeTask.startTask(new CancelableCallback() {
                  @Override
                  public void onResponse(int code, String message, JSONObject result) {
                    // 刷新失败，继续使用缓存中的支付方式
                    if (code == 0 && result != null) {
                      startPay();
                    } else {
                      ToastHelper.showToast(payActivity,
                          StringResources.getString(StringResources.StringKey.network_not_connected),
                          Toast.LENGTH_SHORT, Gravity.BOTTOM);
                      startPay();
                    }
                  }
                }, PayTypeCodes.encodeUiParam("4"));
              }
            }, PayTypeCodes.encodeUiParam("4"));
        }
      });

    }


  /**
   * 显示退出支付确认或登录失效提示
   *
   * @param isPayCancel 是否为用户主动退出支付
   * @param errorCode 回调给调用方的结果码
   */
  private final void showExitDialog(boolean isPayCancel, final int errorCode) {
    // The flag chooses between a two-button cancel confirmation and a single-button expired-login
    // notice. Each ends the payment by reporting errorCode to the caller.
    String title = isPayCancel ? "您确定退出支付吗？" : "登录已失效，请重新登录";
    String actionText = isPayCancel ? "退出" : "确定";


    final PayDialog dialog = new PayDialog(payActivity);
    dialog.initialize(0);



    if(isPayCancel) {
           dialog.setLeftButton(actionText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  ((ActivityCallback) payActivity).execCallback(PayHelper.getPayResultMessage(errorCode));
                  payActivity.finish();
                }
              }, new int[]{-1073741720, -1073741719});
            // Continue closes this dialog and reopens the amount dialog, which keeps its earlier
            // state.
            dialog.setRightButton("继续支付", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  dialog.dismiss();
                  showAmountDialog();
                }
            }, -1073741718, -1073741717);
    }else{
    dialog.setRightButton(actionText, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((ActivityCallback) payActivity).execCallback(PayHelper.getPayResultMessage(errorCode));
        payActivity.finish();
      }
    }, -1073741610, -1073741608);

    }

    // Neither back nor outside taps close the dialog, so one of its buttons must be chosen.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setContentViewSized(dialog.createTextView(title, Gravity.CENTER), DeviceUtils.dpToPx(payActivity, 300.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
    dialog.setBackgroundRes(-1073741636);
    dialog.applyMinSize(false);
    dialog.show();

    // If the dialog could not be shown, the result is reported and the activity finished at once,
    // so the caller still receives errorCode.
    if (dialog.isShowFailed()) {
      ((ActivityCallback)payActivity).execCallback(PayHelper.getPayResultMessage(errorCode));
      if (payActivity != null && !payActivity.isFinishing()) {
        payActivity.finish();
      }
      DispatcherPay.getAppContext();
    }
  }


}
