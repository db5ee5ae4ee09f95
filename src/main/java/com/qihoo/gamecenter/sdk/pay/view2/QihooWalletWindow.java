/*
 * Builds a full-screen wallet overlay inside the hosting activity. The overlay is a dimmed
 * background holding a centered, fixed-aspect panel with a title bar, a close icon on the panel's
 * top-right corner, and a content view whose menu list sends taps to customer service,
 * payment-password management or other menu pages. init() must run after this view has been laid
 * out, because every size comes from getWidth() and getHeight(); it builds the layout first and
 * then loads content into the panel. Quitting goes through a confirm action that clears any
 * pending order, reports -1 to the registered callback and finishes the activity.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.pay.PayOrder;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdManageView;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.pay.view2.WalletItemView.MenuItem2;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageMgr;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QihooWalletWindow extends FrameLayout {
    private static final String TAG = "QihooWalletWindow";

    /**
     * Activity used to create views, send broadcasts, open menu pages and finish on quit.
     */
    private Activity mContainer;
    private ImageView mIvClose;
    /**
     * The panel. loadData appends the content view to it, so initUI must have created it first.
     */
    private LinearLayout total;
    private PayScrollView mScroll;
    private FrameLayout mFrameLin;
    private QihooBiChargeHeader mQihooBiHeader;
    private String mUrl;
    /**
     * Launch intent. Its "params" and "callback_id" extras are read, and it is changed (params
     * removed, user id and token added) before it is handed to a menu page.
     */
    private Intent mIntent;
    /**
     * Created on the first password-menu tap and reused for later taps.
     */
    private PayPwdManageView mPwdManageView;
    FrameLayout.LayoutParams lpmenu;


    /**
     * Panel size in pixels, set by createMainFrame and read by createCloseBtn and
     * createLoadingView, so createMainFrame must run first.
     */
    private int mFrameHeight;
    private int mFrameWidth;

    /**
     * Reference design sizes; in portrait the panel keeps a 640:990 width-to-height ratio.
     */
    private static int DESIGN_WIDTH = 640;
    private static int DESIGN_HEIGHT = 990;
    private static int DESIGN_LANDSCAPE_WIDTH = 520;

    protected ViewPagerTabView mVerticalViewPager;

    /**
     * Only the close icon is handled, and it opens a confirmation dialog instead of closing at
     * once.
     */
    private OnClickListener mOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mIvClose) {
                showQuitDialog();
            }
        }
    };

    public QihooWalletWindow(Activity container, Intent intent) {
        super(container);
        this.mContainer = container;
        this.mIntent = intent;
    }

    /**
     * Centers the icon on the panel's top edge and lets it overhang the panel's right edge by a
     * quarter of its size. Example at 720x1280 with a 680x1051 panel and d=82: vmargin = 114-41 =
     * 73 and hmargin = 20-20 = 0. Negative margins are clamped to 0 so the icon stays on screen.
     */
    private View createCloseBtn(Activity activty) {

        mIvClose = new ImageView(activty);
        int d = DeviceUtils.dpToPx(activty, 41);
        int w = getWidth();
        int h = getHeight();

        SdkLogger.logDebug(TAG, " width = ", w, " height = ", h);
        int vmargin = (h - mFrameHeight) / 2 - d / 2;

        if (vmargin < 0) {
            vmargin = 0;
        }
        int hmargin = (w - mFrameWidth) / 2 - d / 4;

        if (hmargin < 0) {
            hmargin = 0;
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(d, d);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        lp.topMargin = vmargin;
        lp.rightMargin = hmargin;
        mIvClose.setLayoutParams(lp);
        ResourceLoader.getInstance(activty).setViewBackgroundStates(mIvClose, 1073741916,
                    1073741917, 1073741917);

        mIvClose.setOnClickListener(mOnClick);

        return mIvClose;
    }

    /**
     * The height depends on mFrameHeight, so this only gives a sensible size after createMainFrame
     * has run.
     */
    private View createLoadingView(Activity activity) {
        LinearLayout mParent = new LinearLayout(activity);
        mParent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mFrameHeight - 47));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(activity, 35));
        lp.gravity = Gravity.CENTER;
        TextView tip = new TextView(activity);
        tip.setLayoutParams(lp);
        tip.setGravity(Gravity.CENTER);
        String loadingText = StringResources.getString(StringKey.loading_tip);
        tip.setText(loadingText);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(activity, 14));
        tip.setTextColor(0xff4b4b47);
        mParent.addView(tip);
        return mParent;
    }

    /**
     * Width is the screen width minus 10dp on each side, and height follows the design ratio. If
     * that height exceeds the screen height minus 40dp, height is clamped and width recomputed.
     * Portrait example 720x1280 with 20px padding: width 680, height 680*990/640 = 1051, under
     * maxH 1200, so kept. Landscape example 1280x720: width 1240, height 1240*640/990 = 801 > maxH
     * 640, so height 640 and width (int)(640*990/520f - 40) = 1178.
     */
    private View createMainFrame(Activity activity) {
        int w = getWidth();
        int h = getHeight();
        SdkLogger.logDebug(TAG,"width = ",w," height = ",h);
        int mPadding = DeviceUtils.dpToPx(activity, 10);
        if(h > w) {
            mFrameWidth = w - mPadding - mPadding;
            mFrameHeight = mFrameWidth * DESIGN_HEIGHT / DESIGN_WIDTH;
            int maxH = h - DeviceUtils.dpToPx(activity,40);
            if(mFrameHeight > maxH) {
                SdkLogger.logDebug(TAG,"mFrameHeight > maxH");
                mFrameHeight = maxH;
                mFrameWidth = (int)(maxH * ((float)DESIGN_WIDTH/DESIGN_HEIGHT));
            }
        } else {
            mFrameWidth = w - mPadding - mPadding;
            mFrameHeight = mFrameWidth * DESIGN_WIDTH / DESIGN_HEIGHT;
            int maxH = h - DeviceUtils.dpToPx(activity, 40);
            if (mFrameHeight > maxH) {
                SdkLogger.logDebug(TAG,"mFrameHeight > maxH");
                mFrameHeight = maxH;
                mFrameWidth = (int)(maxH * ((float)DESIGN_HEIGHT/DESIGN_LANDSCAPE_WIDTH) - 40) ;
            }
        }

        total = new LinearLayout(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mFrameWidth, mFrameHeight);
        // Vertical centering comes from the top margin; horizontal centering comes from the
        // gravity.
        lp.topMargin = (h - mFrameHeight) / 2;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        total.setOrientation(LinearLayout.VERTICAL);
        total.setLayoutParams(lp);
        ResourceLoader.getInstance(activity).setViewBackground(total, -1073741544);

        View mTitleView = createTitleView(activity);
        total.addView(mTitleView);
        return total;
    }

    /**
     * Builds a 45dp title bar with its text centered in both directions.
     */
    private View createTitleView(Activity activity) {
        RelativeLayout mRelativeLayout = new RelativeLayout(activity);
        LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(activity, 45));
        mRelativeLayout.setLayoutParams(relParams);
        ResourceLoader.getInstance(activity).setViewBackground(mRelativeLayout, -1073741499);

        TextView mTitleTextView = new TextView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mTitleTextView.setLayoutParams(params);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(activity, 16));
        mTitleTextView.setTextColor(0xff333333);

        mTitleTextView.setText("Acme钱包");

        mRelativeLayout.addView(mTitleTextView);
        return mRelativeLayout;
    }

    /**
     * The main frame is built before the close icon because the icon's margins read the frame
     * size. The icon is added second so it draws above the panel. In landscape the frame is
     * wrapped in a PayScrollView so a panel taller than a short screen can scroll; in portrait it
     * is added directly.
     */
    private void initUI(Activity activity) {
        // Semi-transparent black (alpha 0x40) dims the activity beneath the panel.
        setBackgroundColor(0x40000000);
        mFrameLin = new FrameLayout(activity);
        FrameLayout.LayoutParams lpc = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mFrameLin.setLayoutParams(lpc);
        mFrameLin.addView(createMainFrame(activity));
        mFrameLin.addView(createCloseBtn(activity));
        if (getWidth() > getHeight()) {
            SdkLogger.logDebug(TAG, "add srcoll");
            mScroll = new PayScrollView(activity);
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            mScroll.setLayoutParams(lps);
            mScroll.setFillViewport(true);
            mScroll.addView(mFrameLin);
            mScroll.smoothScrollTo(0, 0);
            addView(mScroll);

        } else {
            addView(mFrameLin);
        }
    }

    /**
     * Reads the head URL from the nested "params" JSON, builds the wallet content, wires the menu
     * clicks and appends the content under the title bar.
     */
    private void loadData(final Activity activity) {
        try {
            // A JSONException is only printed, which leaves mUrl null; the content is still built
            // with that null URL.
            JSONObject jsonOb = new JSONObject(mIntent.getStringExtra("params"));
            mUrl = jsonOb.optJSONObject("params").optString("headurl");
                SdkLogger.logDebug(TAG, "params = " + jsonOb.toString()
                        + " mUrl = " + mUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final QihooWalletNewContent contentlayout = new QihooWalletNewContent(mContainer, mUrl);
        // The balance refresh is requested only for users who are not verified.
        if (!CurrentUser.isVerified()) {
            contentlayout.refreshBalance(false);
        }
        contentlayout.getTotalCoupon();
        // The list is captured once, and each click position indexes into it, so it must stay
        // aligned with the list view's rows.
        final ArrayList list = contentlayout.getmList();
        ListView listview = contentlayout.getWalletListView();
        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                    String code = ((MenuItem2)list.get(position)).getMenuCode();
                // Before any page is opened, the launch params are dropped and the current user id
                // and access token are added to the shared intent.
                mIntent.removeExtra("params");
                mIntent.putExtra("qihoo_user_id", CurrentUser.getQid());
                mIntent.putExtra("access_token", CurrentUser.getAccessToken());

                if ("service".equalsIgnoreCase(code)) {
                    QHStatDo.event("360sdk_account_manage_customer_service", null);
                    // 当前为客服
                    Intent intent = new Intent("action_no_new_service_message");
                    intent.putExtra("packagename", mContainer.getPackageName());
                    mContainer.sendBroadcast(intent);
                    SystemMessageMgr.getInstance(activity).setCustomerService(false);
                    // The frame argument is "2" when the service item is below the first row and
                    // "0" when it is at position 0.
                    String mFrame = position > 0 ?"2" :"0";
                    PayHelper.openCustomerService(mContainer, mIntent, mFrame);
                } else if ("paypwd".equalsIgnoreCase(code)) {
                    // The first tap constructs the view; later taps rebuild its content with the
                    // current mobile-password limit and credit verification amount.
                    if(mPwdManageView == null)
                        mPwdManageView = new PayPwdManageView(mContainer, mIntent);
                        else
                        mPwdManageView.buildContent(PayConfig.isMobilePwdLimit(), PayConfig.getCreditVerifyAmount());
                } else {
                    PayHelper.openCheckedMenu(mContainer, mIntent, code);
                }
            }
        });
        // Needs total from initUI; the content lands below the title bar.
        total.addView(contentlayout);
    }

    /**
     * The order matters: loadData adds to the panel that initUI creates.
     */
    public void init() {
        initUI(mContainer);
        loadData(mContainer);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Forwards the result to the charge header when one is set; otherwise the call does nothing.
     */
    public void setOnresult(int supportUnion, int payVerifyUnion, Intent payVerifyData) {
        if (mQihooBiHeader != null) {
            mQihooBiHeader.setOnresult(supportUnion, payVerifyUnion, payVerifyData);
        }
    }

    /**
     * Asks the user to confirm leaving the page. The confirm action is reused directly if the
     * dialog fails to show.
     */
    public void showQuitDialog() {
        PayDialog payDialog = new PayDialog(mContainer);
        payDialog.initialize(mContainer.getResources().getConfiguration().orientation);
        OnClickListener confirm = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mQihooBiHeader) {
                    mQihooBiHeader.cancleCount();
                }
                // A result is reported only when a pending order exists. The callback is found by
                // the intent's "callback_id" extra, with 0 as the default.
                PayOrder mOrder = PayOrder.Builder.getInstance();
                if (mOrder != null) {
                    PayOrder.Builder.clearInstance();
                    IDispatcherCallback callback =
                        CallbackRegistry.get(mIntent.getLongExtra("callback_id", 0));
                    if (callback != null) {
                        callback.onFinished(PayHelper.getPayResultMessage(-1));
                    }
                }
                // The guard avoids calling finish on an activity that is already finishing.
                if (null != mContainer && !mContainer.isFinishing()) {
                    mContainer.finish();
                }
            }
        };
        payDialog.setLeftButton("确认退出", confirm);
        // "继续" keeps the page open; its listener does nothing itself.
        payDialog.setRightButton("继续", new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        payDialog.setMessageWithGravity("您确定要退出此页面吗？", Gravity.CENTER,
                new LayoutParams(DeviceUtils.dpToPx(mContainer, 280), LayoutParams.WRAP_CONTENT));
        payDialog.setBackgroundRes(-1073741636);
        payDialog.applyMinSize(false);
        // Back or an outside tap can also dismiss the dialog, which leaves the page open without
        // running confirm.
        payDialog.setCancelable(true);
        payDialog.setCanceledOnTouchOutside(true);
        payDialog.show();

        // If the dialog cannot be shown, the activity is finished at once so the user is not left
        // without a way out. The confirm button's action runs, so a pending order is cleared and -1 reported.
        if (payDialog.isShowFailed()) {
            if (null != mContainer && !mContainer.isFinishing()) {
                confirm.onClick(null);
            }
        }
    }

}
