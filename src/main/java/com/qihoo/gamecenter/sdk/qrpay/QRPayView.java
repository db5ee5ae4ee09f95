/*
 * Shows a modal payment panel where the user pays through one of two QR channels, weixin or ali,
 * and reports the outcome as a JSON string to a callback fetched from CallbackRegistry. initData
 * validates the intent, then either shows the channel picker or goes straight to startPay.
 * startPay may first create a recharge order, then requests the channel order through
 * RecordQueryTask. A worker thread builds or downloads the QR bitmap and posts to mHandler, which
 * shows the QR, starts a 300-second countdown and starts an order-status query. Seven panels share
 * one container, and each show method that changes the view leaves exactly one of them visible.
 */
package com.qihoo.gamecenter.sdk.qrpay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.login.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtil2;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.alipay.RecordQueryTask;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task2.RechargeQcoinOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.AliPayQuickOrderTask;
import com.qihoo.gamecenter.sdk.pay.task2.PayStatusTask.PayStatusResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends FrameLayout: its own background is a translucent dark tint, and the 300 dp payment panel
 * sits centered on it. A caller constructs it, passes the pay intent to initData, and registers a
 * QuitListener to learn when the user leaves.
 */
public class QRPayView extends FrameLayout {
    /**
     * Server error codes grouped by the switches in startAliPay and startWeixinPay. Both token
     * codes are reported to the caller as ERR_TOKEN_INVALID, and all four ERR_QT codes as ERR_QT.
     * These replace the plain failure value 1.
     */
    private static final int ERR_QT = 4009911;
    private static final int ERR_QT_EXPIRED = 4009912;
    private static final int ERR_QT_PARAMS_MAPPING = 4009914;
    private static final int ERR_QT_PARAMS_NULL = 4009913;
    private static final int ERR_TOKEN_EXPIRED = 4010202;
    private static final int ERR_TOKEN_INVALID = 4010201;
    /**
     * Countdown length in seconds. 300 seconds matches the 05:00 written into the timer texts
     * before the first tick. Only the initial value of payTime comes from it.
     */
    private static final int PAY_COUNT_TIME = 300;
    /**
     * Order error codes that take the plain failure branch; the server's error text is passed
     * through to the caller.
     */
    private static final int PAY_STATUS_ORDER_ID_NONE_400 = 400;
    private static final int PAY_STATUS_ORDER_ID_REPEAT_4009909 = 4009909;
    /**
     * Message what codes for mHandler. PAY_TIMER_GOING drives the countdown once per second.
     * QR_WEIXIN and QR_ALIPAY are posted by the worker threads when a QR bitmap attempt ends,
     * whether it succeeded or not.
     */
    private static final int PAY_TIMER_GOING = 3;
    private static final int QR_ALIPAY = 2;
    private static final int QR_WEIXIN = 1;
    private ImageView aliGoPayLogo;
    /**
     * Order id from the ali order response. startAliPay sets it, clear() empties it, and the
     * QR_ALIPAY branch requires it before the status query runs.
     */
    private String aliOrderId;
    private RelativeLayout aliPayLayout;
    private ImageView aliPayLogo;
    private TextView aliPayTimerTxt;
    private RelativeLayout aliQRErrorView;
    private ImageView aliQRImg;
    /**
     * URL of the ali QR image, kept so the refresh button can download it again without a new
     * order.
     */
    private String aliQRImgPath;
    private LinearLayout aliQRView;
    private TextView aliRefreshTxt;
    private ImageView closeImg;
    /**
     * Recharge order task in flight. It is non-null only while an order is being created, which
     * stops createQCoinOrder from starting a second one.
     */
    private RechargeQcoinOrderTask mCreateOrder;
    private Context mContext;
    private Intent mIntent;
    private PluginLoadingView mLoading;
    private ResourceLoader mResLoader;
    private LinearLayout payLoadingView;
    private TextView payNameTxt;
    private TextView payPriceTxt;
    private LinearLayout payQuitView;
    private TextView payStatusTxt;
    /**
     * Written by the download worker thread, then read by mHandler after QR_ALIPAY is posted.
     * clear() recycles it and sets it to null.
     */
    private Bitmap qrAliBitmap;
    private TextView qrPayContinueView;
    private TextView qrPayQuitView;
    /**
     * Written by the encoding worker thread, then read by mHandler after QR_WEIXIN is posted.
     * clear() recycles it and sets it to null.
     */
    private Bitmap qrWeixinBitmap;
    private QuitListener quitListener;
    private LinearLayout startPayView;
    private TextView versionTxt;
    private ImageView weixinGoPayLogo;
    private String weixinOrderId;
    private RelativeLayout weixinPayLayout;
    private ImageView weixinPayLogo;
    private TextView weixinPayTimerTxt;
    private RelativeLayout weixinQRErrorView;
    private ImageView weixinQRImg;
    /**
     * QR payload text from the weixin order response, not a URL. The refresh button encodes it
     * again locally.
     */
    private String weixinQRImgPath;
    private LinearLayout weixinQRView;
    private TextView weixinRefreshTxt;
    
    /**
     * Text copied into payStatusTxt each time showPayQuitView actually shows the quit panel.
     * Callers assign it just before that call.
     */
    private String payStatusStr = "";
    /**
     * Callback object fetched from CallbackRegistry in initData; every result built by
     * makePayCallbackJson is sent to it.
     */
    private Object mCpCallback = null;

    /**
     * Panel states read by the continue button. The show methods assign only PAY_START,
     * PAY_LOADING, PAY_SHOWWEIXINQR and PAY_SHOWALIQR.
     */
    public enum PayStatus {
        PAY_START, PAY_LOADING, PAY_SHOWWEIXINQR, PAY_SHOWALIQR, PAY_WEIXINERROR, PAY_ALIERROR, PAY_SHOWWEIXINERROR, PAY_SHOWALIERROR, PAY_QUIT
    }

    private String PAY_PRICE = "";
    /**
     * HTML templates whose %1$s slot receives the mm:ss countdown text. The timer ticks render
     * them through Html.fromHtml so the colored font tags apply.
     */
    private String PAY_WEIXIN_QR = "<font color='#45C144'>请在: </font><font color='#333333'>%1$s</font><font color='#45C144'> 内使用微信扫描二维码支付</font>";
    private String PAY_ALI_QR = "<font color='#00A1E9'>请在: </font><font color='#333333'>%1$s</font><font color='#00A1E9'> 内使用支付宝扫描二维码支付</font>";
    /**
     * Seconds left on the countdown. Besides counting down, it carries the two sentinel values
     * that mHandler checks before each tick.
     */
    private int payTime = PAY_COUNT_TIME;
    private PayStatus payStatus = PayStatus.PAY_START;
    /**
     * isShowQuit is true while a quit panel is up. isQuitError records whether that panel is the
     * final kind with no continue button, which also makes the close icon leave at once.
     */
    private boolean isShowQuit = false;
    /**
     * Selected channel. It decides which order request startPay sends, and which timer text and
     * failure event the countdown uses.
     */
    private boolean isWeixinPay = true;
    private boolean isQuitError = false;

    /**
     * Parameters attached to reported events. Keys isRecharge and isCoupon start at "0" in the
     * constructor, and initData sets them from the intent.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    /**
     * Set once a recharge order has been created, so a later startPay in the same view goes
     * straight to the channel request instead of creating another order.
     */
    private boolean isGetOrder = false;

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * view. Countdown ticks and QR results posted from worker threads are all handled here, so the
     * view changes happen on that one thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == PAY_TIMER_GOING) {
                // Integer.MAX_VALUE stops the countdown, Integer.MIN_VALUE ends it as a quit
                if (payTime != Integer.MAX_VALUE) {
                    // Quit sentinel. The quit button has already sent the failure callback, so
                    // this branch only shows the final quit panel and resets the order task
                    // without a second callback. No tick is scheduled, so the chain ends.
                    if (payTime == Integer.MIN_VALUE) {
                        payStatusStr = "";
                        showPayQuitView(true);
                        AliPayQuickOrderTask.reset();
                    } else if (payTime <= 0) {
                        payStatusStr = "";
                        showPayQuitView(true);
                        makePayCallbackJson(1, payStatusStr);
                        AliPayQuickOrderTask.reset();
                        if (isWeixinPay) {
                            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_weixin_pay_fail", map);
                        } else {
                            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_ali_pay_fail", map);
                        }
                    } else {
                        // Decrements before formatting, so the first tick shows 04:59. Example:
                        // payTime 65 becomes 64, giving mins 1 and secs 4, so the text is "01:04".
                        // payTime 1 becomes 0 and shows "00:00"; the next tick then takes the
                        // expiry branch.
                        payTime --;
                        int mins = payTime / 60;
                        int secs = payTime % 60;
                        // The leading "0" yields two minute digits only below ten minutes. With
                        // the 300-second start, mins never exceeds 4.
                        String countdown = "0" + mins + ":" + ((secs < 10)?  ("0" + secs): (secs));
                        if (isWeixinPay) {
                            weixinPayTimerTxt.setText(Html.fromHtml(String.format(PAY_WEIXIN_QR, countdown)));
                        } else {
                            aliPayTimerTxt.setText(Html.fromHtml(String.format(PAY_ALI_QR, countdown)));
                        }
                        // Re-arms one second later. The chain stops only when payTime reaches zero
                        // or holds one of the sentinels.
                        mHandler.sendEmptyMessageDelayed(PAY_TIMER_GOING, 1000);
                    }
                }
            } else if (msg.what == QR_WEIXIN) {
                // Runs after createWeixinQRImg's worker finishes. A null bitmap means encoding
                // failed; an empty order id means no order is held, as after clear(). Either case
                // shows the weixin error panel with its refresh button.
                if (weixinQRImg != null && qrWeixinBitmap != null) {
                    weixinQRImg.setBackgroundDrawable(new BitmapDrawable(qrWeixinBitmap));
                    if (!TextUtils.isEmpty(weixinOrderId)) {
                        showWeixinQRView();
                        isWeixinPay = true;
                        // The first tick is sent right away to start the countdown. The status
                        // query runs alongside it and ends the countdown when it reports.
                        mHandler.sendEmptyMessage(PAY_TIMER_GOING);
                        queryWeixinOrderStatus(weixinOrderId);
                        weixinPayTimerTxt.setText(String.format(PAY_WEIXIN_QR, "05:00"));
                        DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_weixin_pay_show_succ", map);
                    } else {
                        showWeixinErrorView();
                        DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_weixin_pay_show_fail", map);
                    }
                } else {
                    showWeixinErrorView();
                    DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_weixin_pay_show_fail", map);
                }
            } else if (msg.what == QR_ALIPAY) {
                // Same checks as the weixin branch, but the bitmap was downloaded rather than
                // encoded. isWeixinPay is set false before the first tick is handled, so the
                // countdown writes to the ali timer text.
                if (aliQRImg != null && qrAliBitmap != null) {
                    aliQRImg.setBackgroundDrawable(new BitmapDrawable(qrAliBitmap));
                    if (!TextUtils.isEmpty(aliOrderId)) {
                        queryAliOrderStatus(aliOrderId);
                        showAliQRView();
                        isWeixinPay = false;
                        aliPayTimerTxt.setText(String.format(PAY_ALI_QR, "05:00"));
                        mHandler.sendEmptyMessage(PAY_TIMER_GOING);
                        DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_ali_pay_show_succ", map);
                    } else {
                        showAliErrorView();
                        DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_ali_pay_show_fail", map);
                    }
                } else {
                    showAliErrorView();
                    DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_ali_pay_show_fail", map);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the whole view tree at once. Panels stay hidden or in their default state until
     * initData decides what to show.
     */
    public QRPayView(Context context) {
        super(context);
        mContext = context;
        mResLoader = ResourceLoader.getInstance(context);
        initView();
        map.put("isRecharge", "0");
        map.put("isCoupon", "0");
    }

    /**
     * Drops both order ids and both QR sources and recycles the bitmaps. Afterwards, a pending QR
     * message finds a null bitmap and shows the error panel. A refresh tap finds an empty path and
     * shows the final quit panel, so an old QR is never shown.
     */
    private void clear() {
        aliOrderId = "";
        weixinOrderId = "";
        aliQRImgPath = "";
        weixinQRImgPath = "";
        if (qrWeixinBitmap != null) {
            qrWeixinBitmap.recycle();
            qrWeixinBitmap = null;
        }
        if (qrAliBitmap != null) {
            qrAliBitmap.recycle();
            qrAliBitmap = null;
        }
    }

    /**
     * Downloads on a worker thread because the network call blocks. QR_ALIPAY is posted whether or
     * not the download worked, and the handler checks the bitmap.
     */
    private void createAliQRImg(final String path) {
        new Thread(new Runnable() {
            public void run() {
                getNetworkImageBitmap(path);
                mHandler.sendEmptyMessage(QR_ALIPAY);
            }
        }) .start();
    }

    /**
     * Recharge flow only. It creates the recharge order first and stores its trade id in the
     * intent as app_order_id. It then continues with the selected channel's request, whose pay URL
     * is built from that intent.
     */
    private void createQCoinOrder() {
        if (mCreateOrder != null) {
            return;
        }
        mCreateOrder = new RechargeQcoinOrderTask(mContext, mIntent);
        mCreateOrder.setResultListener(new ViewActionListener() {
            public void doAction(int actionId, View v, Object... params) {
                // Action 65313 is handled as success, with the trade id taken from params[0]. Any
                // other action sends a failure callback and ends in the final quit panel.
                if (actionId == 65313 ){
                    isGetOrder = true;
                    String tradeId = (String) params[0];
                    mIntent.putExtra("app_order_id", tradeId);
                    SdkLogger.logVerbose("", "360Coin tradeId:" + tradeId);
                    if (isWeixinPay) {
                        startWeixinPay();
                    } else {
                        startAliPay();
                    }

                } else {
                    payStatusStr = "";
                    makePayCallbackJson(1, payStatusStr);
                    DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_ali_pay_order_fail", map);
                    showPayQuitView(true);
                    isGetOrder = false;
                }
                // Cleared for both outcomes, so a later startPay can create a new order after a
                // failure.
                mCreateOrder = null;
            }
        });
        mCreateOrder.createOrder();
    }

    /**
     * Encodes the QR on a worker thread, then posts QR_WEIXIN even when encoding threw.
     */
    private void createWeixinQRImg(final String content) {
        new Thread(new Runnable() {
            public void run() {
                generateQRBitmap(content);
                mHandler.sendEmptyMessage(QR_WEIXIN);
            }
        }) .start();
    }

    /**
     * Renders content as a square QR bitmap 150 dp wide, matching the 150 dp image view. Each
     * matrix cell becomes one pixel in a row-major array with stride w; if 150 dp came to 450 px,
     * the array holds 202,500 ints. Set cells get 0x00000000 and the rest opaque white, and the
     * bitmap is stored as RGB_565.
     */
    private void generateQRBitmap(String content) {
        int w = DeviceUtils.dpToPx(mContext, 150); // image width
        int h = w; // image height
        com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();
        BitMatrix matrix = null;
        Map<EncodeHintType, String> encodeHintMap = new HashMap<EncodeHintType, String>();
        // A UTF-8 character set so payload text outside ASCII is encoded as intended.
        encodeHintMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
        try {
            matrix = writer.encode(content, BarcodeFormat.QR_CODE, w, h, encodeHintMap);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * w + x] = 0x00000000;
                    } else {
                        pixels[y * w + x] = 0xffffffff;
                    }
                }
            }
            qrWeixinBitmap = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.RGB_565);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the image with a GET and a 5-second connect timeout. Only a 200 response is decoded
     * into qrAliBitmap. Every exception is swallowed, so a failure shows up only as qrAliBitmap
     * keeping its previous value.
     */
    private void getNetworkImageBitmap(String path) {
        InputStream inputStream = null;
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(5*1000);
            conn.setRequestMethod("GET");
            if(conn.getResponseCode() == 200){
                inputStream = conn.getInputStream();
                qrAliBitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
        } finally {
            // Errors from closing are also ignored, so this method never throws to the worker
            // thread.
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loading panel: the shared PluginLoadingView above a text line. initView must create mLoading
     * before this runs, because it is added here.
     */
    private void initPayLoadingView(LinearLayout container) {
        payLoadingView = new LinearLayout(mContext);
        payLoadingView.setGravity(Gravity.CENTER);
        payLoadingView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams payLoadingViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.MATCH_PARENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        payLoadingViewLayoutParams.gravity = Gravity.CENTER;
        payLoadingView.setLayoutParams(payLoadingViewLayoutParams);
        container.addView(payLoadingView);
        payLoadingView.setVisibility(View.GONE);

        LinearLayout.LayoutParams mLoadingParams = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.WRAP_CONTENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        mLoadingParams.gravity = Gravity.CENTER_HORIZONTAL;
        payLoadingView.addView(mLoading, mLoadingParams);

        TextView loadingTxt = new TextView(mContext);
        loadingTxt.setText("");
        loadingTxt.setTextColor(0xff49bff5);
        loadingTxt.setTextSize(12);
        LinearLayout.LayoutParams loadingTxtLayoutParams = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.WRAP_CONTENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        loadingTxtLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        loadingTxtLayoutParams.topMargin = DeviceUtils.dpToPx(mContext, 16);
        loadingTxt.setLayoutParams(loadingTxtLayoutParams);
        payLoadingView.addView(loadingTxt);
    }

    /**
     * Quit panel with a status text and two buttons: one leaves, one returns to the recorded
     * panel. showPayQuitView hides the continue button for the final variant.
     */
    private void initPayQuitView(LinearLayout container) {
        int pad = DeviceUtils.dpToPx(mContext, 16);
        payQuitView = new LinearLayout(mContext);
        payQuitView.setOrientation(LinearLayout.VERTICAL);
        payQuitView.setGravity(Gravity.CENTER);
        payQuitView.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams payQuitViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.MATCH_PARENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        payQuitViewLayoutParams.topMargin = pad;
        payQuitView.setLayoutParams(payQuitViewLayoutParams);
        container.addView(payQuitView);
        payQuitView.setVisibility(View.GONE);
        payStatusTxt = new TextView(mContext);
        LinearLayout.LayoutParams payStatusTxtLp = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.WRAP_CONTENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        payStatusTxtLp.gravity = Gravity.CENTER_HORIZONTAL;
        payStatusTxtLp.bottomMargin = pad;
        payStatusTxt.setText("支付尚未完成，是否结束支付");
        payStatusTxt.setTextColor(0xff333333);
        payStatusTxt.setTextSize(15);
        payStatusTxt.setLayoutParams(payStatusTxtLp);
        payQuitView.addView(payStatusTxt);
        LinearLayout txtContainer = new LinearLayout(mContext);
        LinearLayout.LayoutParams txtContainerLayoutParams = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.WRAP_CONTENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        txtContainerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        txtContainer.setLayoutParams(txtContainerLayoutParams);
        txtContainerLayoutParams.topMargin = DeviceUtils.dpToPx(mContext, 10);
        payQuitView.addView(txtContainer);
        qrPayQuitView = new TextView(mContext);
        LinearLayout.LayoutParams  qrPayQuitViewLayoutParams = new LinearLayout.LayoutParams( DeviceUtils.dpToPx(mContext,90),DeviceUtils.dpToPx(mContext, 32));
        qrPayQuitView.setLayoutParams(qrPayQuitViewLayoutParams);
        qrPayQuitView.setGravity(Gravity.CENTER);
        qrPayQuitView.setText("");
        qrPayQuitView.setTextColor(0xffffffff);
        qrPayQuitView.setTextSize(14);
        txtContainer.addView(qrPayQuitView);
        qrPayContinueView = new TextView(mContext);
        LinearLayout.LayoutParams qrPayContinueViewLayoutParams = new LinearLayout.LayoutParams( DeviceUtils.dpToPx(mContext,90),DeviceUtils.dpToPx(mContext, 32));
        qrPayContinueViewLayoutParams.leftMargin = DeviceUtils.dpToPx(mContext, 10);
        qrPayContinueView.setLayoutParams(qrPayContinueViewLayoutParams);
        qrPayContinueView.setGravity(Gravity.CENTER);
        qrPayContinueView.setText("");
        qrPayContinueView.setTextColor(0xffffffff);
        qrPayContinueView.setTextSize(14);
        txtContainer.addView(qrPayContinueView);
        mResLoader.setViewBackgroundStates(qrPayQuitView, 1073742113, 1073742114, 1073742113);
        mResLoader.setViewBackgroundStates(qrPayContinueView, 1073742113, 1073742114, 1073742113);
        mResLoader.setViewBackground(payQuitView, 1073741834);

        // Leaving clears bitmaps and ids first. For a cancelable panel the payment is still open,
        // so the countdown is forced into its quit sentinel and a failure callback is sent. A
        // final panel has already reported its result, so only the listener is told.
        qrPayQuitView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clear();
                if (!isQuitError) {
                    payTime = Integer.MIN_VALUE;
                    mHandler.sendEmptyMessage(PAY_TIMER_GOING);
                    makePayCallbackJson(1, "");
                    DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_pay_close_quit_click", null);
                }
                if (quitListener != null) {
                    quitListener.onQuit();
                }
            }

        });
        // The error panels and the quit panel do not record payStatus. Continue therefore returns
        // to whichever of start, loading or a QR panel was recorded last.
        qrPayContinueView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                SdkLogger.logVerbose("", "status:" + payStatus);
                DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_pay_close_continue_click", null);
                switch (payStatus) {
                    case PAY_LOADING:
                        showPayLoadingView();
                        break;
                    case PAY_SHOWWEIXINQR:
                        showWeixinQRView();
                        break;
                    case PAY_SHOWALIQR:
                        showAliQRView();
                        break;
                    case PAY_SHOWWEIXINERROR:
                        showWeixinErrorView();
                        break;
                    case PAY_SHOWALIERROR:
                        showAliErrorView();
                        break;
                    case PAY_START:
                        showStartPayView();
                        break;
                    default:
                        showStartPayView();
                        break;
                }
            }

        });
    }

    /**
     * Builds one error panel per channel. Each is a 150 dp box centered where the QR would be,
     * with an info line and a refresh button that retries from the stored QR source.
     */
    private void initQRPayErrorView(LinearLayout container) {
        int pad = DeviceUtils.dpToPx(mContext, 16);
        weixinQRErrorView = new RelativeLayout(mContext);
        LinearLayout.LayoutParams weixinQRErrorViewLp = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.MATCH_PARENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        weixinQRErrorView.setLayoutParams(weixinQRErrorViewLp);

        container.addView(weixinQRErrorView);
        weixinQRErrorView.setVisibility(View.GONE);

        LinearLayout contentV = new LinearLayout(mContext);
        contentV.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams contentVLp = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(mContext,150),DeviceUtils.dpToPx(mContext,150));
        contentVLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentV.setLayoutParams(contentVLp);
        weixinQRErrorView.addView(contentV);
        contentV.setPadding(pad, pad, pad, pad);

        weixinRefreshTxt = new TextView(mContext);
        weixinRefreshTxt.setText("");
        weixinRefreshTxt.setTextSize(14);
        weixinRefreshTxt.setTextColor(0xffffffff);
        weixinRefreshTxt.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams weixinRefreshTxtLp = new LinearLayout.LayoutParams( LinearLayout. LayoutParams.MATCH_PARENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        weixinRefreshTxtLp.topMargin = DeviceUtils.dpToPx(mContext, 16);
        weixinRefreshTxtLp.rightMargin = weixinRefreshTxtLp.leftMargin = DeviceUtils.dpToPx(mContext, 16);
        weixinRefreshTxtLp.bottomMargin = DeviceUtils.dpToPx(mContext, 10);
        weixinRefreshTxt.setLayoutParams(weixinRefreshTxtLp);
        TextView weixinErrInfoTxt = new TextView(mContext);
        weixinErrInfoTxt.setText("");
        weixinErrInfoTxt.setTextSize(14);
        weixinErrInfoTxt.setTextColor(0xff333333);
        weixinErrInfoTxt.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams  weixinErrInfoTxtLp = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.WRAP_CONTENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        weixinErrInfoTxt.setLayoutParams(weixinErrInfoTxtLp);
        contentV.addView(weixinErrInfoTxt);
        contentV.addView(weixinRefreshTxt);

        //AliPay QR
        aliQRErrorView = new RelativeLayout(mContext);
        LinearLayout.LayoutParams aliQRErrorViewLp = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.MATCH_PARENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        aliQRErrorView.setLayoutParams(aliQRErrorViewLp);

        container.addView(aliQRErrorView);
        aliQRErrorView.setVisibility(View.GONE);

        LinearLayout aliContentV = new LinearLayout(mContext);
        aliContentV.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams aliContentVLp = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(mContext,150),DeviceUtils.dpToPx(mContext,150));
        aliContentVLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        aliContentV.setLayoutParams(aliContentVLp);
        aliQRErrorView.addView(aliContentV);
        aliContentV.setPadding(pad, pad, pad, pad);

        aliRefreshTxt = new TextView(mContext);
        aliRefreshTxt.setText("");
        aliRefreshTxt.setTextSize(14);
        aliRefreshTxt.setTextColor(0xffffffff);
        aliRefreshTxt.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams aliRefreshTxtLp = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.MATCH_PARENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        aliRefreshTxtLp.topMargin = DeviceUtils.dpToPx(mContext, 16);
        aliRefreshTxtLp.rightMargin = aliRefreshTxtLp.leftMargin = DeviceUtils.dpToPx(mContext, 16);
        aliRefreshTxt.setLayoutParams(aliRefreshTxtLp);
        TextView aliErrInfoTxt = new TextView(mContext);
        aliErrInfoTxt.setText("");
        aliErrInfoTxt.setTextSize(14);
        aliErrInfoTxt.setTextColor(0xff333333);
        aliErrInfoTxt.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams aliErrInfoTxtLp = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.WRAP_CONTENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        aliErrInfoTxt.setLayoutParams(aliErrInfoTxtLp);
        aliContentV.addView(aliErrInfoTxt);
        aliContentV.addView(aliRefreshTxt);

        mResLoader.setViewBackgroundStates(weixinRefreshTxt, 1073742113, 1073742114, 1073742113);
        weixinRefreshTxt.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_weixin_pay_refresh_click", null);
                // An empty path means no order result is held, either never set or wiped by
                // clear(). There is nothing to retry, so the final quit panel is shown.
                if (!TextUtils.isEmpty(weixinQRImgPath)) {
                    createWeixinQRImg(weixinQRImgPath);
                } else {
                    showPayQuitView(true);
                }
            }

        });
        mResLoader.setViewBackgroundStates(aliRefreshTxt, 1073742113, 1073742114, 1073742113);
        aliRefreshTxt.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_ali_pay_refresh_click", null);
                // Retries the download from the stored URL. The result again arrives through
                // QR_ALIPAY, which shows the QR or this error panel.
                if (!TextUtils.isEmpty(aliQRImgPath)) {
                    createAliQRImg(aliQRImgPath);
                } else {
                    showPayQuitView(true);
                }
            }

        });

        mResLoader.setViewBackground(contentV, 1073742118);
        mResLoader.setViewBackground(aliContentV, 1073742117);
    }

    /**
     * Builds the two QR panels. Each holds a 150 dp image above its countdown text, and both start
     * hidden.
     */
    private void initQRPayView(LinearLayout container) {
        weixinQRView = new LinearLayout(mContext);
        LinearLayout.LayoutParams weixinQRViewLp = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.MATCH_PARENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        weixinQRView.setOrientation(LinearLayout.VERTICAL);
        weixinQRView.setLayoutParams(weixinQRViewLp);
        container.addView(weixinQRView);
        weixinQRView.setVisibility(View.GONE);

        aliQRView = new LinearLayout(mContext);
        aliQRView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams aliQRViewViewLp = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.MATCH_PARENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        aliQRView.setOrientation(LinearLayout.VERTICAL);
        aliQRView.setLayoutParams(aliQRViewViewLp);
        container.addView(aliQRView);
        aliQRView.setVisibility(View.GONE);
        weixinQRImg = new ImageView(mContext);
        LinearLayout.LayoutParams weixinQRImgLayoutParams = new LinearLayout.LayoutParams( DeviceUtils.dpToPx(mContext, 150),DeviceUtils.dpToPx(mContext, 150));
        weixinQRImgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        weixinQRImg.setLayoutParams(weixinQRImgLayoutParams);
        weixinQRView.addView(weixinQRImg);
        weixinPayTimerTxt = new TextView(mContext);
        weixinPayTimerTxt.setTextSize(12);
        weixinPayTimerTxt.setTextColor(0xff887766);
        LinearLayout.LayoutParams weixinPayTimerTxtLayoutParams = new LinearLayout.LayoutParams( LinearLayout. LayoutParams.WRAP_CONTENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        weixinPayTimerTxtLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        weixinPayTimerTxt.setLayoutParams(weixinPayTimerTxtLayoutParams);
        weixinPayTimerTxt.setText(String.format(PAY_WEIXIN_QR, "05:00"));
        weixinQRView.addView(weixinPayTimerTxt);
        aliQRImg = new ImageView(mContext);
        LinearLayout.LayoutParams aliQRImgLayoutParams = new LinearLayout.LayoutParams( DeviceUtils.dpToPx(mContext, 150),DeviceUtils.dpToPx(mContext, 150));
        aliQRImgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        aliQRImg.setLayoutParams(aliQRImgLayoutParams);
        aliQRView.addView(aliQRImg);
        aliPayTimerTxt = new TextView(mContext);
        aliPayTimerTxt.setTextSize(12);
        LinearLayout.LayoutParams aliPayTimerTxtLayoutParams = new LinearLayout.LayoutParams( LinearLayout. LayoutParams.WRAP_CONTENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        aliPayTimerTxtLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        aliPayTimerTxt.setLayoutParams(aliPayTimerTxtLayoutParams);
        aliPayTimerTxt.setText(String.format(PAY_ALI_QR, "05:00"));
        aliQRView.addView(aliPayTimerTxt);
    }

    /**
     * Channel picker with one 50 dp row per channel. initData may hide the weixin row when the
     * amount is over that channel's limit.
     */
    private void initStartPayView(LinearLayout container) {
        int pad = DeviceUtils.dpToPx(mContext, 12);
        startPayView = new LinearLayout(mContext);
        startPayView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams startPayViewLp = new LinearLayout.LayoutParams( LinearLayout. LayoutParams.MATCH_PARENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        startPayViewLp.topMargin = DeviceUtils.dpToPx(mContext, 16);
        startPayView.setLayoutParams(startPayViewLp);
        container.addView(startPayView);

        weixinPayLogo = new ImageView(mContext);
        aliPayLogo = new ImageView(mContext);
        weixinGoPayLogo = new ImageView(mContext);
        aliGoPayLogo = new ImageView(mContext);
        weixinPayLayout = new RelativeLayout(mContext);
        weixinPayLayout.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams weixinPayLayoutLp = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.MATCH_PARENT,DeviceUtils.dpToPx(mContext, 50));
        weixinPayLayoutLp.rightMargin = weixinPayLayoutLp.leftMargin = pad * 2;
        weixinPayLayout.setLayoutParams(weixinPayLayoutLp);
        LinearLayout weixinPayContainer1 = new LinearLayout(mContext);
        weixinPayContainer1.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout. LayoutParams.WRAP_CONTENT, LinearLayout. LayoutParams.MATCH_PARENT));
        weixinPayLayout.addView(weixinPayContainer1);
        LinearLayout.LayoutParams weixinPayLogoLp = new LinearLayout.LayoutParams( DeviceUtils.dpToPx(mContext, 28),DeviceUtils.dpToPx(mContext, 28));
        weixinPayLogoLp.gravity = Gravity.CENTER_VERTICAL;
        weixinPayLogo.setLayoutParams(weixinPayLogoLp);
        weixinPayContainer1.addView(weixinPayLogo);
        TextView weixinTxt = new TextView(mContext);
        weixinTxt.setText("");
        weixinTxt.setTextSize(14);
        weixinTxt.setTextColor(0xff666666);
        LinearLayout.LayoutParams weixinTxtLp = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.WRAP_CONTENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        weixinTxtLp.gravity = Gravity.CENTER_VERTICAL;
        weixinTxtLp.leftMargin = pad;
        weixinTxt.setLayoutParams(weixinTxtLp);
        weixinPayContainer1.addView(weixinTxt);
        RelativeLayout.LayoutParams weixinPayGoLogoLp = new RelativeLayout.LayoutParams( DeviceUtils.dpToPx(mContext, 22),DeviceUtils.dpToPx(mContext, 22));
        weixinPayGoLogoLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        weixinPayGoLogoLp.addRule(RelativeLayout.CENTER_VERTICAL);
        weixinGoPayLogo.setLayoutParams(weixinPayGoLogoLp);
        weixinPayLayout.addView(weixinGoPayLogo);
        startPayView.addView(weixinPayLayout);

        aliPayLayout = new RelativeLayout(mContext);
        aliPayLayout.setPadding(pad, pad, pad, pad);
        LinearLayout aliPayContainer1 = new LinearLayout(mContext);
        aliPayContainer1.setLayoutParams(new RelativeLayout.LayoutParams( LinearLayout. LayoutParams.WRAP_CONTENT,LinearLayout. LayoutParams.MATCH_PARENT));
        aliPayLayout.addView(aliPayContainer1);
        LinearLayout.LayoutParams aliPayLayoutLp = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.MATCH_PARENT,DeviceUtils.dpToPx(mContext, 50));
        aliPayLayoutLp.topMargin = pad;
        aliPayLayoutLp.rightMargin = aliPayLayoutLp.leftMargin = pad * 2;
        aliPayLayout.setLayoutParams(aliPayLayoutLp);
        LinearLayout.LayoutParams aliPayLogoLp = new LinearLayout.LayoutParams( DeviceUtils.dpToPx(mContext, 28),DeviceUtils.dpToPx(mContext, 28));
        aliPayLogoLp.gravity = Gravity.CENTER_VERTICAL;
        aliPayLogo.setLayoutParams(aliPayLogoLp);
        aliPayContainer1.addView(aliPayLogo);
        TextView aliTxt = new TextView(mContext);
        aliTxt.setText("");
        aliTxt.setTextSize(14);
        aliTxt.setTextColor(0xff666666);
        LinearLayout.LayoutParams aliTxtLp = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.WRAP_CONTENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        aliTxtLp.gravity = Gravity.CENTER_VERTICAL;
        aliTxtLp.leftMargin = pad;
        aliTxt.setLayoutParams(aliTxtLp);
        aliPayContainer1.addView(aliTxt);
        RelativeLayout.LayoutParams aliPayGoLogoLp = new RelativeLayout.LayoutParams( DeviceUtils.dpToPx(mContext, 22),DeviceUtils.dpToPx(mContext, 22));
        aliPayGoLogoLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        aliPayGoLogoLp.addRule(RelativeLayout.CENTER_VERTICAL);
        aliGoPayLogo.setLayoutParams(aliPayGoLogoLp);
        aliPayLayout.addView(aliGoPayLogo);
        startPayView.addView(aliPayLayout);

        mResLoader.setViewBackgroundStates(weixinPayLayout, 1073741877, 1073741878, 1073741877);
        weixinPayLayout.setOnClickListener(new OnClickListener() {

            // Refuses the tap without network before any state changes. Otherwise it records the
            // channel before calling startPay, which reads isWeixinPay.
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastHelper.showShortToast(mContext, "");
                    return;
                }
                isWeixinPay = true;
                showPayLoadingView();
                startPay();
                DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_weixin_pay_click", null);
            }

        });
        mResLoader.setViewBackgroundStates(aliPayLayout, 1073741861, 1073741862, 1073741861);
        aliPayLayout.setOnClickListener(new OnClickListener() {

            // Same flow as the weixin row, with isWeixinPay set false so startPay sends the ali
            // request.
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastHelper.showShortToast(mContext, "");
                    return;
                }
                isWeixinPay = false;
                showPayLoadingView();
                startPay();
                DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_ali_pay_click", null);
            }

        });
        mResLoader.setImageResource(weixinPayLogo, 1073741967);
        mResLoader.setImageResource(aliPayLogo, 1073741964);
        mResLoader.setImageResource(weixinGoPayLogo, 1073741965);
        mResLoader.setImageResource(aliGoPayLogo, 1073741965);
    }

    /**
     * Lays out, top to bottom: a title bar with the close icon, a divider, price and product name,
     * another divider, a 180 dp area holding all seven panels, and a footer with the version text.
     */
    private void initView() {
        // Must exist before initPayLoadingView runs, because that method adds it to the loading
        // panel.
        mLoading = new PluginLoadingView(mContext);

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);

        int p16 = DeviceUtils.dpToPx(mContext, 16);

        RelativeLayout titleV = new RelativeLayout(mContext);
        titleV.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView titleTxt = new TextView(mContext);
        RelativeLayout.LayoutParams titleTxtLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleTxtLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTxt.setLayoutParams(titleTxtLp);
        titleV.addView(titleTxt);
        titleTxt.setText("");
        titleTxt.setTextColor(0xff333333);
        titleTxt.setTextSize(18);
        closeImg = new ImageView(mContext);
        root.addView(titleV);
        View spaceView = new View(mContext);
        LinearLayout.LayoutParams spaceViewLayout = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.MATCH_PARENT,1);
        spaceView.setBackgroundColor(0xffdddddd);
        spaceView.setLayoutParams(spaceViewLayout);
        root.addView(spaceView);

        LinearLayout payContainerV = new LinearLayout(mContext);
        payContainerV.setOrientation(LinearLayout.VERTICAL);
        payContainerV.setPadding(p16, p16 / 2, p16, p16 / 2);
        LinearLayout.LayoutParams payContainerVlp = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.WRAP_CONTENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        payContainerVlp.bottomMargin = DeviceUtils.dpToPx(mContext, 8);
        payPriceTxt = new TextView(mContext);
        payPriceTxt.setTextSize(16);
        payPriceTxt.setTextColor(0xff333333);
        payPriceTxt.setLayoutParams(payContainerVlp);
        payContainerV.addView(payPriceTxt);
        payNameTxt = new TextView(mContext);
        payNameTxt.setTextSize(14);
        payNameTxt.setTextColor(0xff333333);
        LinearLayout.LayoutParams payNameTxtLp = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.WRAP_CONTENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        payNameTxt.setLayoutParams(payNameTxtLp);
        payContainerV.addView(payNameTxt);
        payContainerV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout. LayoutParams.MATCH_PARENT,LinearLayout. LayoutParams.WRAP_CONTENT));
        root.addView(payContainerV);

        View spView = new View(mContext);
        LinearLayout.LayoutParams spViewLp = new LinearLayout.LayoutParams(LinearLayout. LayoutParams.MATCH_PARENT,1);
        spViewLp.rightMargin = p16;
        spViewLp.leftMargin = p16;
        spView.setLayoutParams(spViewLp);
        mResLoader.setViewBackground(spView, 1073742115);
        root.addView(spView);
        RelativeLayout qrV = new RelativeLayout(mContext);
        LinearLayout.LayoutParams qrVLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LinearLayout. LayoutParams.WRAP_CONTENT);
        qrVLp.gravity = Gravity.BOTTOM;
        qrV.setPadding(p16, 0, p16, p16);
        RelativeLayout.LayoutParams qrTxtLp = new RelativeLayout.LayoutParams(LinearLayout. LayoutParams.WRAP_CONTENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        versionTxt = new TextView(mContext);
        TextView sdkName = new TextView(mContext);
        sdkName.setText("");
        sdkName.setTextSize(12);
        sdkName.setTextColor(0xff666666);
        sdkName.setLayoutParams(qrTxtLp);

        versionTxt.setTextSize(12);
        versionTxt.setTextColor(0xff666666);
        RelativeLayout.LayoutParams versionTxtLp = new RelativeLayout.LayoutParams(LinearLayout. LayoutParams.WRAP_CONTENT,LinearLayout. LayoutParams.WRAP_CONTENT);
        versionTxtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        versionTxt.setLayoutParams(versionTxtLp);

        qrV.addView(sdkName);
        qrV.addView(versionTxt);

        LinearLayout payV = new LinearLayout(mContext);
        payV.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContext,180)));
        payV.setPadding(p16, 0, p16, p16);
        root.addView(payV);
        // Only the child order is set here. Visibility, not position, decides what the user sees,
        // since the show methods keep one panel visible.
        initStartPayView(payV);
        initQRPayView(payV);
        initQRPayErrorView(payV);
        initPayQuitView(payV);
        initPayLoadingView(payV);
        root.addView(qrV);
        LinearLayout topCloseV = new LinearLayout(mContext);
        RelativeLayout.LayoutParams topCloseVlp = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 32),DeviceUtils.dpToPx(mContext,48));
        topCloseVlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topCloseVlp.addRule(RelativeLayout.CENTER_VERTICAL);
        topCloseV.setLayoutParams(topCloseVlp);
        LinearLayout.LayoutParams closeImgLp = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 16),DeviceUtils.dpToPx(mContext,16));
        closeImgLp.gravity = Gravity.CENTER;
        closeImg.setLayoutParams(closeImgLp);

        titleV.addView(topCloseV);
        topCloseV.addView(closeImg);

        mResLoader.setViewBackgroundStates((View) closeImg, 1073741857, 1073741858, 1073741857);

        closeImg.setOnClickListener(new OnClickListener() {

            // A final quit panel has already reported the result, so the close icon leaves at
            // once. Otherwise it asks for the cancelable quit panel, and showPayQuitView ignores
            // that request if a quit panel is already up.
            public void onClick(View v) {
                if (isQuitError && quitListener != null) {
                    quitListener.onQuit();
                    return;
                }
                payStatusStr = "";
                showPayQuitView(false);
                DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_pay_close_click", null);
            }

        });
        mResLoader.setViewBackground(root, -1073741800);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the panel is 300 dp wide and as tall as
        // its content, with 20 dp side margins.
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 300),-2);
        rootLp.gravity = Gravity.CENTER;
        root.setLayoutParams(rootLp);
        rootLp.leftMargin = rootLp.rightMargin = DeviceUtils.dpToPx(mContext, 20);
        addView(root);
        setBackgroundColor(0xdd333333);
    }

    /**
     * Builds the result JSON from a status code and a message and sends it to mCpCallback. Callers
     * pass 0 for success, 1 for failure, or ERR_TOKEN_INVALID or ERR_QT for those error groups.
     * The string is also returned, though callers here do not use it.
     */
    private String makePayCallbackJson(int from, String info) {
        String res =JsonUtil2.toJsonObject(from, info,null).toString();
        DebugHelper.sendCallback(mCpCallback, res);
        return res;
    }

    /**
     * Starts the status query for the shown order. When it reports, code 0 sends a success
     * callback and any other code a failure. The final quit panel then replaces the QR, and
     * payTime is set to the stop sentinel so the tick sent next does nothing.
     */
    private void queryAliOrderStatus(String orderId) {
        AliPayQuickOrderTask.queryCardsWithRetry(mContext, CurrentUser.getQid(), orderId, CurrentUser.getAccessToken(),
                new AliPayQuickOrderTask.BindStatusCallback() {
                    public void onResult(int code, String desc, PayStatusResult model) {
                        SdkLogger.logVerbose("", "code:" + code);
                        if (code == 0) {
                            payStatusStr = "";
                            makePayCallbackJson(0, "");
                            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_ali_pay_succ", map);
                        } else {
                            payStatusStr = "";
                            makePayCallbackJson(1, "");
                            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_ali_pay_fail", map);
                        }
                        showPayQuitView(true);
                        payTime = Integer.MAX_VALUE;
                        mHandler.sendEmptyMessage(PAY_TIMER_GOING);
                    }
                });
    }

    /**
     * Same flow as queryAliOrderStatus, with the weixin event names; both go through
     * AliPayQuickOrderTask.queryCardsWithRetry.
     */
    private void queryWeixinOrderStatus(String orderId) {
        AliPayQuickOrderTask.queryCardsWithRetry(mContext, CurrentUser.getQid(), orderId, CurrentUser.getAccessToken(),
                new AliPayQuickOrderTask.BindStatusCallback() {
                    public void onResult(int code, String desc, PayStatusResult model) {
                        SdkLogger.logVerbose("", "code:" + code);
                        if (code == 0) {
                            payStatusStr = "";
                            makePayCallbackJson(0, "");
                            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_weixin_pay_succ", map);
                        } else {
                            payStatusStr = "";
                            makePayCallbackJson(1, "");
                            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_weixin_pay_fail", map);
                        }
                        showPayQuitView(true);
                        payTime = Integer.MAX_VALUE;
                        mHandler.sendEmptyMessage(PAY_TIMER_GOING);
                    }
                });
    }

    /**
     * Error panels leave payStatus unchanged and stop the loading animation.
     */
    private void showAliErrorView() {
        isShowQuit = false;
        if (mLoading != null) {
            mLoading.stopLoading();
        }
        startPayView.setVisibility(View.GONE);
        weixinQRErrorView.setVisibility(View.GONE);
        aliQRErrorView.setVisibility(View.VISIBLE);
        weixinQRView.setVisibility(View.GONE);
        aliQRView.setVisibility(View.GONE);
        payLoadingView.setVisibility(View.GONE);
        payQuitView.setVisibility(View.GONE);
    }

    /**
     * Records PAY_SHOWALIQR, so continue from a cancelable quit panel returns to the QR while the
     * countdown keeps running underneath.
     */
    private void showAliQRView() {
        isShowQuit = false;
        payStatus = PayStatus.PAY_SHOWALIQR;
        if (mLoading != null) {
            mLoading.stopLoading();
        }
        startPayView.setVisibility(View.GONE);
        weixinQRErrorView.setVisibility(View.GONE);
        aliQRErrorView.setVisibility(View.GONE);
        weixinQRView.setVisibility(View.GONE);
        aliQRView.setVisibility(View.VISIBLE);
        payLoadingView.setVisibility(View.GONE);
        payQuitView.setVisibility(View.GONE);
    }

    /**
     * Records PAY_LOADING so continue returns here. It calls mLoading.startLoading() without the
     * null check the other show methods use, and relies on initView having created it.
     */
    private void showPayLoadingView() {
        isShowQuit = false;
        payStatus = PayStatus.PAY_LOADING;
        startPayView.setVisibility(View.GONE);
        weixinQRErrorView.setVisibility(View.GONE);
        aliQRErrorView.setVisibility(View.GONE);
        weixinQRView.setVisibility(View.GONE);
        aliQRView.setVisibility(View.GONE);
        payLoadingView.setVisibility(View.VISIBLE);
        payQuitView.setVisibility(View.GONE);
        mLoading.startLoading();
    }

    /**
     * The guard skips one case only: a quit panel is already up and this call asks for the
     * cancelable variant. A final request (isAddCloseBtn true) always shows, even over a
     * cancelable panel. A later close tap therefore cannot turn a final panel back into a
     * cancelable one.
     */
    private void showPayQuitView(boolean isAddCloseBtn) {
        SdkLogger.logVerbose("", "iserr:" + isAddCloseBtn + ",isQuit:" + isShowQuit);
        if (!(isShowQuit && !isAddCloseBtn)) {
            isShowQuit = true;
            // Remembered for the quit and close buttons, which skip the failure callback when the
            // panel is final.
            isQuitError = isAddCloseBtn;
            if (mLoading != null) {
                mLoading.stopLoading();
            }
            SdkLogger.logVerbose("", "status str:" + payStatusStr);
            payStatusTxt.setText(payStatusStr);
            startPayView.setVisibility(View.GONE);
            weixinQRErrorView.setVisibility(View.GONE);
            aliQRErrorView.setVisibility(View.GONE);
            weixinQRView.setVisibility(View.GONE);
            aliQRView.setVisibility(View.GONE);
            payLoadingView.setVisibility(View.GONE);
            payQuitView.setVisibility(View.VISIBLE);
            qrPayContinueView.setVisibility(isAddCloseBtn ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Records PAY_START, so continue returns to the picker after the user opened the quit panel
     * from it.
     */
    private void showStartPayView() {
        isShowQuit = false;
        payStatus = PayStatus.PAY_START;
        if (mLoading != null) {
            mLoading.stopLoading();
        }
        startPayView.setVisibility(View.VISIBLE);
        weixinQRErrorView.setVisibility(View.GONE);
        aliQRErrorView.setVisibility(View.GONE);
        weixinQRView.setVisibility(View.GONE);
        aliQRView.setVisibility(View.GONE);
        payLoadingView.setVisibility(View.GONE);
        payQuitView.setVisibility(View.GONE);
    }

    private void showWeixinErrorView() {
        isShowQuit = false;
        if (mLoading != null) {
            mLoading.stopLoading();
        }
        startPayView.setVisibility(View.GONE);
        weixinQRErrorView.setVisibility(View.VISIBLE);
        aliQRErrorView.setVisibility(View.GONE);
        weixinQRView.setVisibility(View.GONE);
        aliQRView.setVisibility(View.GONE);
        payLoadingView.setVisibility(View.GONE);
        payQuitView.setVisibility(View.GONE);
    }

    /**
     * Records PAY_SHOWWEIXINQR, so continue from a cancelable quit panel returns to the weixin QR.
     */
    private void showWeixinQRView() {
        isShowQuit = false;
        payStatus = PayStatus.PAY_SHOWWEIXINQR;
        if (mLoading != null) {
            mLoading.stopLoading();
        }
        startPayView.setVisibility(View.GONE);
        weixinQRErrorView.setVisibility(View.GONE);
        aliQRErrorView.setVisibility(View.GONE);
        weixinQRView.setVisibility(View.VISIBLE);
        aliQRView.setVisibility(View.GONE);
        payLoadingView.setVisibility(View.GONE);
        payQuitView.setVisibility(View.GONE);
    }

    /**
     * Requests an ali QR order. It sets bank_code in the intent, builds the pay URL from the
     * intent and sends it with RecordQueryTask. A good response carries the QR image URL in result
     * plus the order id, which lead to the download. Every other outcome sends a failure callback
     * and shows the final quit panel.
     */
    private void startAliPay() {
        // Without an intent there is nothing to build the URL from, so the flow ends with a
        // failure callback and the final quit panel.
        if (mIntent == null) {
            ToastHelper.showShortToast(mContext, "");
            makePayCallbackJson(1, "");
            showPayQuitView(true);
            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_ali_pay_order_fail", map);
            return;
        }
        // When isOfflineModeBlocked is true, bank_code is empty; otherwise it is the channel's QR
        // bank code.
        if (PayUtilsHelper.isOfflineModeBlocked(mIntent)) {
            mIntent.putExtra("bank_code", "");
        } else {
            mIntent.putExtra("bank_code", "YY_ALIPAYQRCODE");
        }
        String orderUrl = PayHelper.generatePayUrl(mContext, mIntent, getIsRecharge());
        RecordQueryTask task = new RecordQueryTask(mContext, new CancelableCallback() {
            public void onResponse(int statusCode, String extraMsg, JSONObject jsonObject) {
                if (statusCode != 0) {
                    payStatusStr = "";
                    makePayCallbackJson(1, payStatusStr);
                    DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_ali_pay_order_fail", map);
                    showPayQuitView(true);
                } else {
                    if (jsonObject != null) {
                        String json = jsonObject.toString();
                        // Tests the serialized text, so "result" anywhere in a key or value
                        // selects this branch. Inside it, error_code must be "0", and both result
                        // and order_id must be non-empty.
                        if (json.indexOf("result") >= 0) {
                            String result = "";
                            String errCode = jsonObject.optString("error_code");
                            result = jsonObject.optString("result");
                            aliOrderId = jsonObject.optString("order_id");
                            if ("0".equals(errCode) && !TextUtils.isEmpty(result) && !TextUtils.isEmpty(aliOrderId)) {
                                aliQRImgPath = result;
                                createAliQRImg(result);
                                DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_ali_pay_order_succ", map);
                            } else {
                                payStatusStr = "";
                                showPayQuitView(true);
                                makePayCallbackJson(1, payStatusStr);
                                DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_ali_pay_order_fail", map);
                            }
                        } else {
                            // A missing error_code defaults to Integer.MAX_VALUE, which falls to
                            // the default case and reports 1. Example: error_code 4010202 reports
                            // ERR_TOKEN_INVALID and 4009912 reports ERR_QT, each with the server's
                            // error text.
                            int errorCode = jsonObject.optInt("error_code", Integer.MAX_VALUE);
                            String errMsg = jsonObject.optString("error");
                            switch (errorCode) {
                                case PAY_STATUS_ORDER_ID_NONE_400:
                                case PAY_STATUS_ORDER_ID_REPEAT_4009909:
                                    makePayCallbackJson(1, errMsg);
                                    break;

                                case ERR_TOKEN_EXPIRED:
                                case ERR_TOKEN_INVALID:
                                    makePayCallbackJson(ERR_TOKEN_INVALID, errMsg);
                                    break;

                                case ERR_QT:
                                case ERR_QT_EXPIRED:
                                case ERR_QT_PARAMS_MAPPING:
                                case ERR_QT_PARAMS_NULL:
                                    makePayCallbackJson(ERR_QT, errMsg);
                                    break;

                                default:
                                    makePayCallbackJson(1, errMsg);
                            }
                            payStatusStr = "";
                            showPayQuitView(true);
                            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_ali_pay_order_fail", map);
                        }
                    } else {
                        payStatusStr = "";
                        showPayQuitView(true);
                        makePayCallbackJson(1, payStatusStr);
                        DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_ali_pay_order_fail", map);
                    }
                }
            }
        });
        task.execute(new String[] {orderUrl});
    }

    /**
     * Recharge payments need a recharge order first. Once isGetOrder is set, later calls go
     * straight to the selected channel's request.
     */
    private void startPay() {
        if (getIsRecharge() && !isGetOrder) {
            createQCoinOrder();
        }  else {
            if (isWeixinPay) {
                startWeixinPay();
            } else {
                startAliPay();
            }
        }
    }

    /**
     * Requests a weixin QR order. The flow matches startAliPay, except the response's paydata is
     * QR content encoded locally rather than an image URL.
     */
    private void startWeixinPay() {
        if (mIntent == null) {
            ToastHelper.showShortToast(mContext, "");
            payStatusStr = "";
            makePayCallbackJson(1, payStatusStr);
            showPayQuitView(true);
            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_weixin_pay_order_fail", map);
            return;
        }
        if (PayUtilsHelper.isOfflineModeBlocked(mIntent)) {
            mIntent.putExtra("bank_code", "");
        } else {
            mIntent.putExtra("bank_code", "WEIXIN_QRCODE");
        }
        String orderUrl = PayHelper.generatePayUrl(mContext, mIntent, getIsRecharge());
        // Logs only the host extracted from the order URL, not the whole URL.
        SdkLogger.logVerbose("", "order url host:" + PayHelper.extractHost(orderUrl));
        RecordQueryTask task = new RecordQueryTask(mContext, new CancelableCallback() {
            public void onResponse(int statusCode, String extraMsg, JSONObject jsonObject) {
                if (statusCode != 0) {
                    payStatusStr = "";
                    showPayQuitView(true);
                    makePayCallbackJson(1, payStatusStr);
                    DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_weixin_pay_order_fail", map);
                } else {
                    if (jsonObject != null) {
                        String json = jsonObject.toString();
                        // Both substrings must appear in the serialized text. Then code must equal
                        // "success", and paydata and order_id must be non-empty.
                        if (json.indexOf("paydata") >= 0 && json.indexOf("code") >= 0) {
                            String paydata = "";
                            String code = jsonObject.optString("code");
                            paydata = jsonObject.optString("paydata");
                            weixinOrderId = jsonObject.optString("order_id");
                            if (!TextUtils.isEmpty(paydata) && !TextUtils.isEmpty(weixinOrderId) && "success".equals(code)) {
                                weixinQRImgPath = paydata;
                                createWeixinQRImg(paydata);
                                DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_weixin_pay_order_succ", map);
                            } else {
                                payStatusStr = "";
                                showPayQuitView(true);
                                makePayCallbackJson(1, payStatusStr);
                                DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_weixin_pay_order_fail", map);
                            }
                        } else {
                            // A missing error_code defaults to Integer.MAX_VALUE and reports 1.
                            // Token and ERR_QT codes are grouped the same way as in startAliPay.
                            int errorCode = jsonObject.optInt("error_code", Integer.MAX_VALUE);
                            String errMsg = jsonObject.optString("error");
                            switch (errorCode) {
                                case PAY_STATUS_ORDER_ID_NONE_400:
                                case PAY_STATUS_ORDER_ID_REPEAT_4009909:
                                    makePayCallbackJson(1, errMsg);
                                    break;

                                case ERR_TOKEN_EXPIRED:
                                case ERR_TOKEN_INVALID:
                                    makePayCallbackJson(ERR_TOKEN_INVALID, errMsg);
                                    break;

                                case ERR_QT:
                                case ERR_QT_EXPIRED:
                                case ERR_QT_PARAMS_MAPPING:
                                case ERR_QT_PARAMS_NULL:
                                    makePayCallbackJson(ERR_QT, errMsg);
                                    break;

                                default:
                                    makePayCallbackJson(1, errMsg);
                            }
                            payStatusStr = "";
                            showPayQuitView(true);
                            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_weixin_pay_order_fail", map);
                        }
                    } else {
                        payStatusStr = "";
                        showPayQuitView(true);
                        makePayCallbackJson(1, payStatusStr);
                        DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_weixin_pay_order_fail", map);
                    }
                }
            }
        });
        task.execute(new String[] {orderUrl});
    }

    /**
     * Reads from mIntent, so it only works after initData has accepted an intent.
     */
    protected boolean getIsRecharge(){
        return mIntent.getBooleanExtra("isRecharge", false);
    }

    /**
     * Validates the pay intent and resets the view for a new payment. It returns false when the
     * intent, network, login, amount or product name is not usable. After the callback lookup,
     * each such failure also sends a failure callback.
     */
    public boolean initData(Intent intent) {
        if (intent == null) {
            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_pay_enter_fail", null);
            return false;
        }
        // Looked up before any other check, so later failures can reach the caller's callback. A
        // missing callback_id passes 0 to the registry.
        mCpCallback = CallbackRegistry.get(intent.getLongExtra("callback_id", 0));
        // Resets order ids, QR sources and bitmaps from any earlier payment shown in this view.
        clear();
        isShowQuit = false;
        isWeixinPay = true;
        mIntent = intent;
        if (intent == null) {
            ToastHelper.showShortToast(mContext, "");
            makePayCallbackJson(1, "");
            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_pay_enter_fail", null);
            return false;
        }
        boolean isR = intent.getBooleanExtra("isRecharge", false);
        boolean isC = "1".equals(mIntent.getStringExtra("order_source"));
        // Event parameters now reflect this intent: isCoupon is "1" only when order_source is "1".
        map.put("isRecharge", isR ? "1" : "0");
        map.put("isCoupon", isC ? "1" : "0");
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastHelper.showShortToast(mContext, "");
            makePayCallbackJson(1, "");
            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_pay_enter_fail", map);
            return false;
        }
        // The login check is skipped when QhSdkToggle reports isDanjiInHost for this view;
        // otherwise a valid cookie is required.
        if (!QhSdkToggle.getInstance().isDanjiInHost("QRPayView") && !CurrentUser.hasValidCookie()) {
            ToastHelper.showShortToast(mContext, "请登录后，再支付");
            makePayCallbackJson(1, "");
            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_pay_enter_fail", map);
            return false;
        }
        // Copies amount into pay_amount, and the next line reads it back from there.
        intent.putExtra("pay_amount", intent.getStringExtra("amount"));
        String amountStr = intent.getStringExtra("pay_amount");
        String productName = intent.getStringExtra("product_name");
        if (TextUtils.isEmpty(amountStr) || TextUtils.isEmpty(productName)) {
            ToastHelper.showShortToast(mContext, "");
            makePayCallbackJson(1, "");
            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_pay_enter_fail", map);
            return false;
        }
        // The parsed amount is in hundredths, since the price display divides it by 100. A parsed
        // value of zero is rejected.
        long amount = DeviceUtils.parseAmount(amountStr);
        if (amount == 0) {
            ToastHelper.showShortToast(mContext, "");
            makePayCallbackJson(1, "");
            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_pay_enter_fail", map);
            return false;
        }

        // 1036: WeChat QR only, 1035: Alipay QR only, 1025: both
        int fcode = mIntent.getIntExtra("function_code", 1025);
        // The 300000 limit applies to the weixin channel only. With 1036 the payment is refused;
        // with 1025 the weixin row is hidden and only the ali row is offered. Example: 350000,
        // shown as 3500.00, with code 1025 shows just the ali row.
        if (fcode == 1036) {
            if (amount > 300000) {
                ToastHelper.showShortToast(mContext, "支付金额超过限额");
                makePayCallbackJson(1, "支付金额超过限额");
                DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_pay_enter_fail", map);
                return false;
            }
        } else if (fcode == 1025 && amount > 300000) {
            weixinPayLayout.setVisibility(View.GONE);
        }

        // Puts the current access token into the intent, which PayHelper.generatePayUrl receives
        // when the order URL is built.
        mIntent.putExtra("access_token", CurrentUser.getAccessToken());

        payPriceTxt.setText(Html.fromHtml(String.format(PAY_PRICE, ((double) amount) / 100)));
        payNameTxt.setText("" + productName);
        DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_pay_enter_succ", map);

        // Single-channel codes skip the picker and start the order at once. Any other code, 1025
        // included, shows the picker.
        if (1036 == fcode) {
            isWeixinPay = true;
            showPayLoadingView();
            startPay();
            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_pay_weixin_channel", map);
        } else if (1035 == fcode) {
            isWeixinPay = false;
            showPayLoadingView();
            startPay();
            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_pay_ali_channel", map);
        } else {
            showStartPayView();
            DebugHelper.reportEvent(mContext, "360sdk_qrpay_host_qr_pay_all_channel", map);
        }
        // Footer text joins the SDK version code and version name with an underscore.
        versionTxt.setText("" + SDKVersion.SDK_NEW_VERSION_CODE + "_" + SDKVersion.SDK_NEW_VERSION_NAME);
        return true;
    }

    /**
     * The listener is called when the user leaves through the quit button, or through the close
     * icon on a final panel. Without a listener, those taps only clear state.
     */
    public void setQuitListener(QuitListener listener) {
        quitListener = listener;
    }

    /**
     * Implemented by the host to close or remove this view once the user leaves.
     */
    public interface QuitListener {
        public void onQuit();
    }

}
