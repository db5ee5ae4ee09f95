/*
 * Builds and drives the payment panel for one order: a header with the amount, login name and
 * balance, plus a swappable container that holds the pay-password form, the mobile-password form
 * with an on-screen numeric keyboard, a "no more" notice, or a set-password prompt. Calls must run
 * in this order: construct, then showOrder (or renderOrder), then showContent. Those two create
 * containerLayout and need orderModel. setScrollView must be called before the keyboard is first
 * shown. Pay actions go through PayPageCallbacks.clickBuy. On rotation, applyConfiguration
 * rebuilds the header and current state and rebuilds the keyboard if it had been shown.
 */
package com.zentero.qcoinpay.payview.mainpage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.framework.Logger;
import com.zentero.framework.listener.SafeClickListener;
import com.zentero.qcoinpay.common.BackgroundFactory;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.common.StringResources.StringKey;
import com.zentero.qcoinpay.controller.PayPageCallbacks;
import com.zentero.qcoinpay.json.models.OrderModel2;
import com.zentero.qcoinpay.payview.customview.BubbleView;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ToastUtil2;

/**
 * Info: Q币支付页面
 */

@SuppressWarnings("deprecation")
public class ModuleQCoin {

    //支付密码
    public static final int STATE_PAY_PWD_INPUT = 0;
    //移动数字密码
    public static final int STATE_MOBILE_PWD = 1;
    //设置支付密码
    public static final int STATE_SET_PAY_PWD = 2;
    //设置移动数字密码
    public static final int STATE_SET_MOBILE_PWD = 3;
    //tip_nomore提示
    public static final int STATE_NO_MORE = 4;
    /**
     * Holds one of the STATE_* values last passed to showContent. applyConfiguration reuses it to
     * rebuild the same screen after rotation, and toggleMobileKeyboard checks it before opening
     * the keyboard.
     */
    public int currentState = 0;

    private Activity activity;
    /**
     * Log tag passed to every Logger.debug call in this class.
     */
    private final String tag = "ModuleQCion";
    /**
     * Receives pay, set-password and new-window requests, and supplies the root ViewGroup that the
     * keyboard is attached to and resized in applyConfiguration.
     */
    private PayPageCallbacks payController;

    //各状态内容的容器
    private LinearLayout containerLayout;

    /**
     * A single bubble reused for every inline error. It is added once, as the last child of the
     * RelativeLayout built in renderOrder, so that it overlays the form.
     */
    private BubbleView bubbleView;

    //根视图
    private ModuleQCionView contentView;
    //包含订单信息(金额,Q币数)和容器的布局
    private LinearLayout contentLayout;

    //支付密码输入布局
    private LinearLayout payPwdLayout;
    //移动数字密码布局
    private LinearLayout mobilePwdLayout;
    //设置支付密码/设置移动数字密码布局
    private LinearLayout setPwdLayout;
    //tip_nomore提示布局
    private LinearLayout noMoreLayout;

    //支付密码忘记密码框容器
    private RelativeLayout payPwdLinkLayout;
    //移动数字密码忘记密码框容器
    private RelativeLayout mobilePwdLinkLayout;

    //移动数字密码输入框
    private MobileKeyBoardEditView mobilePwdView;
    //支付密码输入框
    private EditText payPwdEdit;

    //支付按钮
    private TextView payButton;
    //移动数字支付按钮
    private TextView mobilePayButton;

    /**
     * Order data read when the header is built and when links and buttons are clicked. It must be
     * set before createAmountLayout or createInfoLayout run, or those dereference null.
     */
    private OrderModel2 orderModel;

    //数字键盘容器
    private KeyboardView keyboardView;

    //滚动层
    private CustomScrollView scrollView;

    /**
     * Loader used to give the set-password and mobile pay buttons their state-based backgrounds.
     */
    private ResourceLoader mButtonStyleLoader;

    /**
     * Vertical gap of 8dp placed above the mobile-password views and the set-password buttons.
     */
    private int spacing;
    /**
     * Width of the mobile-password box and its buttons, computed once at construction by
     * computeKeyboardWidth.
     */
    private int buttonWidth;

    /**
     * Creates the root view and caches the sizes. Nothing is shown until showOrder and showContent
     * are called.
     */
    public ModuleQCoin(Activity aActivity, PayPageCallbacks controller) {
        activity = aActivity;
        payController = controller;
        mButtonStyleLoader = ResourceLoader.getInstance(aActivity);
        bubbleView = new BubbleView(activity);
        initViews();
    }

    /**
     * Builds the header: the amount row, a portrait-only divider, then the login and balance block
     * from createInfoLayout. Landscape gives a 10dp top margin and a 2px grey rule at the bottom.
     * Portrait gives a 15dp top margin, a 15dp left inset and a white background with a 1px
     * border.
     */
    private LinearLayout createAmountLayout(Configuration configuration) {
        LinearLayout _MainLayout = new LinearLayout(activity);
        _MainLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout _AmountLayout = new LinearLayout(activity);
        _AmountLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView _FuhaoView = new TextView(activity);
        _FuhaoView.setTextColor(0xFF333333);
        _FuhaoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        _FuhaoView.setText(StringResources.getString(StringKey.pay_amount));
        _AmountLayout.addView(_FuhaoView);
        TextView _AmountValueView = new TextView(activity);
        _AmountValueView.setSingleLine();
        _AmountValueView.setTextColor(0xFFFB6A00);
        _AmountValueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        // Reads orderModel directly, so this throws if renderOrder runs before any order has been
        // stored.
        _AmountValueView.setText(orderModel.recAmount);
        _AmountLayout.addView(_AmountValueView);
        TextView _YuanView = new TextView(activity);
        _YuanView.setTextColor(0xFF666666);
        _YuanView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        _YuanView.setText(StringResources.getString(StringKey.tip_yuan));
        _AmountLayout.addView(_YuanView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.topMargin = PayUtils.dipToPx(activity, 10f);
        } else {
            params.topMargin = PayUtils.dipToPx(activity, 15f);
        }
        _MainLayout.addView(_AmountLayout, params);

        //竖屏下金额和Q币布局之间的分割线
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ImageView divider = new ImageView(activity);
            divider.setBackgroundColor(0xffdddddd);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
            params1.topMargin = PayUtils.dipToPx(activity, 15f);
            params1.bottomMargin = PayUtils.dipToPx(activity, 15f);
            _MainLayout.addView(divider, params1);
        }

        // The info block follows the divider in portrait and follows the amount row directly in
        // landscape.
        _MainLayout.addView(createInfoLayout(configuration), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            _MainLayout.setPadding(0, 0, 0, 0);
            ImageView _View = new ImageView(activity);
            _View.setBackgroundColor(0xFFCCCCCC);
            LinearLayout.LayoutParams _Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2);
            _MainLayout.addView(_View, _Params);
        } else {
            _MainLayout.setPadding(PayUtils.dipToPx(activity, 15f), 0, 0, 0);
            _MainLayout.setBackgroundDrawable(BackgroundFactory.createShape(0xFFFFFFFF, 0, 0xFFdddddd, 1));
        }
        return _MainLayout;
    }

    //计算输入框和按钮的宽度
    private int computeKeyboardWidth() {
        int _GestureWidth = PayUtils.dipToPx(activity, 54f);
        // Uses the shorter screen side, so the width does not change with rotation. For example,
        // on a 1080x1920 display where 54dp converts to 162px, the result is 1080 - 162 = 918px.
        int _SreenWidth = activity.getResources().getDisplayMetrics().heightPixels > activity.getResources().getDisplayMetrics().widthPixels ? activity.getResources().getDisplayMetrics().widthPixels : activity.getResources().getDisplayMetrics().heightPixels;
        return _SreenWidth - _GestureWidth;
    }

    //为了让密码键盘全部显示出来(整体滚上去)，所以动态设置滚动层的高度
    private void adjustScrollOffset(final int up) {
        // Gives the mobile-password layout a bottom padding of the full display height minus the
        // status bar. This creates enough scrollable room for the scroll view to move the box
        // above the keyboard. It then scrolls by up pixels after 500ms.
        Logger.debug(tag, "updateSelfParam up is : " + up);
        DisplayMetrics _Dm = activity.getResources().getDisplayMetrics();
        int _StatusBarHeight = PayUtils.getStatusBarHeight(activity);
        // For example, with heightPixels 1920 and a 75px status bar, the padding becomes 1845px.
        int _NeedUp = _Dm.heightPixels - _StatusBarHeight;
        mobilePwdLayout.setPadding(0, 0, 0, _NeedUp);
        LinearLayout.LayoutParams _Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        _Params.gravity = Gravity.CENTER_HORIZONTAL;
        // The layout is detached and added back with centered WRAP_CONTENT params so the container
        // lays it out again with the new padding.
        containerLayout.removeView(mobilePwdLayout);
        containerLayout.addView(mobilePwdLayout, _Params);
        // The scroll runs after a delay so it happens after the re-added layout has been measured.
        // scrollView must already be set through setScrollView.
        PayUtils.smoothScrollAfterDelay(activity, scrollView, up, 500);
    }

    private void initViews() {
        // Creates the root view and caches the dimensions. The state layouts are built later, on
        // demand, in showContent.
        contentView = new ModuleQCionView(activity);
        spacing = PayUtils.dipToPx(activity, 8.0f);
        // Computed once here, so rotation never changes the width of the password box or its
        // buttons.
        buttonWidth = computeKeyboardWidth();
    }

    //切换移动数字密码键盘
    private void toggleMobileKeyboard() {
        // Simulates a tap on the password box, which opens the keyboard through its click
        // listener. It does this only when the box is currently on screen and the mobile-password
        // state is still active.
        if (mobilePwdView != null && mobilePwdView.isShown()) {
            if (currentState == STATE_MOBILE_PWD) {
                mobilePwdView.performClick();
            }
        }
    }

    //根据不同状态显示不同的内容
    public void showContent(int _State) {
        // Swaps the container's content for the given state. The pay-password form is rebuilt on
        // every call, so any typed password is lost, including on rotation. The other layouts are
        // built once and then reused. A value that matches no STATE_* constant changes only
        // currentState. containerLayout must already exist from renderOrder.
        currentState = _State;
        Logger.debug(tag, "showTargetContent state is : " + _State);
        if (_State == STATE_PAY_PWD_INPUT) {
            // The layout is reused but emptied, because a new EditText, link row and button are
            // added below on every call.
            if (payPwdLayout == null) {
                payPwdLayout = new LinearLayout(activity);
                payPwdLayout.setOrientation(LinearLayout.VERTICAL);
            } else {
                payPwdLayout.removeAllViews();
            }
            // 支付密码输入框
            payPwdEdit = new EditText(activity);
            int _PadingSpace = PayUtils.dipToPx(activity, 15f);
            payPwdEdit.setPadding(_PadingSpace, 0, _PadingSpace, 0);
            payPwdEdit.setBackgroundDrawable(BackgroundFactory.createShape(0xFFFFFFFF, 0, 0xFFdddddd, 1));
            payPwdEdit.setSingleLine();
            payPwdEdit.setTextColor(0xFF666666);
            payPwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            payPwdEdit.setHint(StringResources.getString(StringKey.tip_paypwd));
            payPwdEdit.setHintTextColor(0xff999999);
            // Combines the text class with the password variation so typed characters are masked.
            payPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            LinearLayout.LayoutParams params;
            // The height of the edit box depends on orientation: 45dp in landscape and 50dp in
            // portrait. It has a 15dp margin above and below in both cases.
            Configuration configuration = PayUtils.getCorrectedConfiguration(activity);
            int paddingSpace;
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                paddingSpace = PayUtils.dipToPx(activity, 45f);
                _PadingSpace = PayUtils.dipToPx(activity, 15f);
            } else {
                paddingSpace = PayUtils.dipToPx(activity, 50f);
                _PadingSpace = PayUtils.dipToPx(activity, 15f);
            }
            params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, paddingSpace);
            params.setMargins(0, _PadingSpace, 0, _PadingSpace);
            payPwdLayout.addView(payPwdEdit, params);

            //忘记密码框
            payPwdLinkLayout = new RelativeLayout(activity);
            // payPwdLinkLayout must be assigned just before this call, because updatePayPwdLink
            // clears and fills it.
            updatePayPwdLink(orderModel);
            payPwdLayout.addView(payPwdLinkLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            // 支付按钮
            payButton = new TextView(activity);
            payButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Surrounding whitespace is removed, so a password of only spaces counts as
                    // empty and shows the bubble instead of paying.
                    String pwd = payPwdEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(pwd)) {
                        // Places the bubble at the edit box's top offset within the container plus
                        // the container's own top, aligned with the container's left edge.
                        showBubble(payPwdEdit.getTop() + containerLayout.getTop(), containerLayout.getLeft(), StringResources.getString(StringKey.error_pwd_none));
                        return;
                    }
                    // Sends the typed password under the "MOBILE_QCOIN" mode with a false final
                    // flag. The mobile-password path sends true.
                    payController.clickBuy(payButton, "MOBILE_QCOIN", null, pwd, null, false);
                }
            });
            // Orange normal background, grey disabled background and darker pressed background,
            // with 3dp corners.
            payButton.setBackgroundDrawable(BackgroundFactory.createSelector(0xFFFB6A00, 0xffcccccc, 0xFFE15F00, PayUtils.dipToPx(activity, 3f)));
            payButton.setGravity(Gravity.CENTER);
            payButton.setTextColor(0xffffffff);
            payButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            payButton.setText(StringResources.getString(StringKey.paymode_btn_nor));
            params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, PayUtils.dipToPx(activity, 45f));
            params.topMargin = PayUtils.dipToPx(activity, 25f);
            params.bottomMargin = PayUtils.dipToPx(activity, 25f);
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.leftMargin = PayUtils.dipToPx(activity, 15f);
                params.rightMargin = PayUtils.dipToPx(activity, 15f);
            }
            payPwdLayout.addView(payButton, params);

            // Removes whatever earlier state was shown, so the container always holds exactly one
            // state layout.
            containerLayout.removeAllViews();
            containerLayout.addView(payPwdLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        } else if (_State == STATE_MOBILE_PWD) {
            // Built only on first use. Later calls reattach the same layout, so the box, link and
            // button keep their listeners.
            if (mobilePwdLayout == null) {
                mobilePwdLayout = new LinearLayout(activity);
                mobilePwdLayout.setOrientation(LinearLayout.VERTICAL);
                // Tapping the box opens the numeric keyboard for the current orientation instead
                // of a system input method.
                mobilePwdView = new MobileKeyBoardEditView(activity);
                mobilePwdView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        showKeyboard(PayUtils.getScreenOrientation(activity));
                    }
                });
                // Fixed width from computeKeyboardWidth and a height of 45dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, PayUtils.dipToPx(activity, 45));
                params.setMargins(0, spacing, 0, 0);
                mobilePwdLayout.addView(mobilePwdView, params);

                //忘记移动数字密码框
                mobilePwdLinkLayout = new RelativeLayout(activity);
                updateMobilePwdLink(orderModel);
                mobilePwdLayout.addView(mobilePwdLinkLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

                // 支付按钮
                mobilePayButton = new TextView(activity);
                mobilePayButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        //检查安全输入midView输入状况
                        if (TextUtils.isEmpty(secCode)) {
                            ToastUtil2.showShortToast(activity, StringResources.getString(StringKey.mp_check_fail));
                            return;
                        }

                        if (TextUtils.isEmpty(secCode)) {
                            ToastUtil2.showShortToast(activity, StringResources.getString(StringKey.mp_check_fail));
                            return;
                        }
                        // secCode is filled only by the keyboard's onCompleted. This sends it
                        // under the "MOBILE_QCOIN" mode with a true final flag.
                        payController.clickBuy(mobilePayButton, "MOBILE_QCOIN", null, secCode, null, true);
                    }
                });

                // Same background states as the set-password buttons.
                mButtonStyleLoader.setViewBackgroundStates(mobilePayButton,
                        -1073741781,
                        -1073741780,
                        -1073741781);

                mobilePayButton.setGravity(Gravity.CENTER);
                mobilePayButton.setTextColor(0xffffffff);
                mobilePayButton.setTextSize(16);
                mobilePayButton.setText(StringResources.getString(StringKey.paymode_btn_nor));
                params = new LinearLayout.LayoutParams(buttonWidth, PayUtils.dipToPx(activity, 45));
                params.topMargin = spacing;
                mobilePwdLayout.addView(mobilePayButton, params);
            }
            // The reused layout is added with the container's default params. adjustScrollOffset
            // later replaces these with centered params.
            containerLayout.removeAllViews();
            containerLayout.addView(mobilePwdLayout);
            // After 200ms, taps the box on the UI thread so that the keyboard opens automatically
            // once the reattached box is visible.
            refreshAfterDelay(200);
        } else if (_State == STATE_NO_MORE) {
            // Built once: a red headline, then a smaller grey hint whose middle part is styled
            // through an HTML font tag.
            if (noMoreLayout == null) {
                noMoreLayout = new LinearLayout(activity);
                noMoreLayout.setOrientation(LinearLayout.VERTICAL);
                TextView noMoreView = new TextView(activity);
                noMoreView.setTextSize(16);
                noMoreView.setTextColor(0xffd90000);
                noMoreView.setText(StringResources.getString(StringKey.tip_nomore));
                noMoreLayout.addView(noMoreView);
                TextView tipView = new TextView(activity);
                tipView.setTextSize(12);
                tipView.setTextColor(Color.GRAY);
                // Html.fromHtml turns the font tag into colored text, so the hint shows in two
                // colors.
                tipView.setText(Html.fromHtml(StringResources.getString(StringKey.tip_nomore2) +
                        "<font color='#333333'>wallet.example</font>" +
                        StringResources.getString(StringKey.tip_nomore3)));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, PayUtils.dipToPx(activity, 45));
                params.topMargin = spacing;
                noMoreLayout.addView(tipView, params);
            }
            containerLayout.removeAllViews();
            containerLayout.addView(noMoreLayout);
        } else if (_State == STATE_SET_PAY_PWD) {
            // Built once. The button asks the controller to open a new window for setting the pay
            // password for this login name.
            if (setPwdLayout == null) {
                setPwdLayout = new LinearLayout(activity);
                setPwdLayout.setOrientation(LinearLayout.VERTICAL);
                //设置支付密码按钮
                final TextView setPwdButton = new TextView(activity);
                setPwdButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // Disabled before the call, so further taps are ignored while the
                        // controller, which receives the button, handles the new window.
                        setPwdButton.setEnabled(false);
                        payController.showNewWindow("MOBILE_QCOIN", orderModel.logName, setPwdButton);
                    }
                });
                mButtonStyleLoader.setViewBackgroundStates(setPwdButton,
                        -1073741781,
                        -1073741780,
                        -1073741781);

                setPwdButton.setGravity(Gravity.CENTER);
                setPwdButton.setTextColor(0xffffffff);
                setPwdButton.setTextSize(16);
                setPwdButton.setText(StringResources.getString(StringKey.tip_setpaypwd));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, PayUtils.dipToPx(activity, 45));
                params.topMargin = spacing;
                setPwdLayout.addView(setPwdButton, params);

                //提示信息
                TextView tipText = new TextView(activity);
                tipText.setTextSize(12);
                tipText.setTextColor(Color.GRAY);
                tipText.setText(StringResources.getString(StringKey.tip_nopaypwd));
                setPwdLayout.addView(tipText);
            }
            containerLayout.removeAllViews();
            containerLayout.addView(setPwdLayout);
        } else if (_State == STATE_SET_MOBILE_PWD) {
            // Built once. The button calls clickSetMobilePwd with the order's qid and cookies and
            // a false final flag.
            if (setPwdLayout == null) {
                setPwdLayout = new LinearLayout(activity);
                setPwdLayout.setOrientation(LinearLayout.VERTICAL);
                //设置移动数字密码按钮
                final TextView setPwdButton = new TextView(activity);
                setPwdButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        payController.clickSetMobilePwd(orderModel.qid, orderModel.qcookie, orderModel.tcookie, false);
                    }
                });
                mButtonStyleLoader.setViewBackgroundStates(setPwdButton,
                        -1073741781,
                        -1073741780,
                        -1073741781);

                setPwdButton.setGravity(Gravity.CENTER);
                setPwdButton.setTextColor(0xffffffff);
                setPwdButton.setTextSize(16);
                setPwdButton.setText(StringResources.getString(StringKey.tip_setmobilepwd));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, PayUtils.dipToPx(activity, 45));
                params.topMargin = spacing;
                setPwdLayout.addView(setPwdButton, params);

                //提示信息
                TextView tipText = new TextView(activity);
                tipText.setTextSize(12);
                tipText.setTextColor(Color.GRAY);
                tipText.setText(StringResources.getString(StringKey.tip_nomobilepwd));
                setPwdLayout.addView(tipText);
            }
            containerLayout.removeAllViews();
            containerLayout.addView(setPwdLayout);
        }
    }

    public void hideBubble() {
        // INVISIBLE keeps the bubble in the layout, so showBubble only needs to move it and make
        // it visible again.
        bubbleView.setVisibility(View.INVISIBLE);
    }

    /**
     * keyboardtop is the screen y coordinate of the keyboard's top edge. The box's reference point
     * is its top on screen plus 10dp. If that point is below the keyboard top, the content is
     * scrolled up by the difference.
     */
    private void updatePosition(int keyboardtop) {
        int[] onScreenLocation = new int[2];
        mobilePwdView.getLocationOnScreen(onScreenLocation);
        // For example, if the box top is at y=1500 and 10dp converts to 30px, then bottom is 1530.
        // With keyboardtop at 1250, the content scrolls up by 280.
        int bottom = onScreenLocation[1] + PayUtils.dipToPx(activity, 10f);
        Logger.debug(tag, "mMobilePwdView Bottom : " + bottom);
        if (bottom <= keyboardtop) {
            Logger.debug(tag, "updatePosition bottom <= keyboardtop");
            return;
        } else {
            // 设置上移
            adjustScrollOffset(bottom - keyboardtop);
        }
    }

    /**
     * The first call builds the fixed frame: a RelativeLayout holding contentLayout and then
     * bubbleView, and an empty containerLayout. Later calls empty both layouts and rebuild the
     * header for the given configuration. Landscape adds 25dp side margins to the header and the
     * container.
     */
    public void renderOrder(OrderModel2 info, Configuration configuration) {
        if (contentLayout == null) {
            // Stored only on the first call. Later calls render from the stored orderModel, which
            // setOrderModel can replace.
            orderModel = info;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            RelativeLayout layout = new RelativeLayout(activity);
            contentView.addView(layout, params);
            contentLayout = new LinearLayout(activity);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            layout.addView(contentLayout, params1);
            layout.addView(bubbleView);
            // Created once and kept across rebuilds, so showContent always targets the same
            // container.
            containerLayout = new LinearLayout(activity);
        } else {
            // The container is emptied as well, so showContent must run after this to fill it
            // again.
            contentLayout.removeAllViews();
            containerLayout.removeAllViews();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.leftMargin = PayUtils.dipToPx(activity, 25f);
            params.rightMargin = PayUtils.dipToPx(activity, 25f);
        } else {
            params.leftMargin = 0;
            params.rightMargin = 0;
        }
        // The same params object is passed to both addView calls, so the header and the container
        // get the same margins.
        LinearLayout _InfoLayout = createAmountLayout(configuration);
        contentLayout.addView(_InfoLayout, params);
        contentLayout.addView(containerLayout, params);
    }

    //首次显示订单信息
    public void showOrder(OrderModel2 info) {
        // Uses PayUtils' corrected configuration rather than the one passed in, so the first
        // layout matches the orientation that PayUtils reports.
        Configuration configuration = PayUtils.getCorrectedConfiguration(activity);
        renderOrder(info, configuration);
    }

    //显示数字键盘
    private void showKeyboard(int orientation) {
        //初始化数字键盘
        if (keyboardView == null) {
            // The keyboard view is created lazily and kept afterwards. It is attached to the root
            // ViewGroup only by addKeyboard.
            keyboardView = new KeyboardView(activity);
            keyboardView.setPadding(0, 1, 0, 0);
            // keyboardListener is a field initializer, so it is already assigned by the time the
            // constructor body runs.
            keyboardView.setOnKeyboardLegalActionListener(keyboardListener);
        }
        // Rebuilds the keyboard only when the orientation differs from the last one shown. On the
        // first call the stored value is ORIENTATION_UNDEFINED, so the keyboard is always built
        // then. Repeated calls with the same orientation only make it visible again.
        if (keyboardOrientation != orientation) {
            needsKeyboardRefresh = true;
            keyboardOrientation = orientation;
            // Detaches the keyboard from its old parent before addKeyboard adds it again, because
            // ViewGroup.addView rejects a view that already has a parent. This also clears the
            // entered digits and secCode.
            resetKeyboard(true);
            // 当屏幕方向改变后重置滚动层位置
            resetScrollPosition();
            // Builds a standard key layout for the given orientation and installs it in the view
            // before it is attached.
            KeyboardInfo info = KeyboardInfo.newStandardInstance(activity, orientation);
            Keyboard keyboard = new Keyboard(activity, info);
            keyboardView.setKeyboard(keyboard);
            keyboardView.setVisibility(View.VISIBLE);

            int keyboardHeight = PayUtils.dipToPx(activity, 230f);
            // addKeyboard returns the height of the installed keyboard, not the 230dp value passed
            // to it.
            int top_position = addKeyboard(keyboardHeight);
            Logger.debug(tag, "real_top_position is : " + top_position);
            // The keyboard is anchored to the bottom, so its top edge is the display height minus
            // its height. updatePosition scrolls the box above that line.
            updatePosition(activity.getResources().getDisplayMetrics().heightPixels - top_position);
        } else {
            // Same orientation: the keyboard is still attached, and hideKeyboard only set it to
            // GONE, so making it visible again is enough.
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    //数字键盘是否已显示
    public boolean isKeyboardShowing() {
        // False before the keyboard is first created, and false after hideKeyboard sets it to
        // GONE.
        return keyboardView != null && keyboardView.getVisibility() == View.VISIBLE;
    }

    //订单信息布局(用户名和Q币数)
    public LinearLayout createInfoLayout(Configuration newConfig) {

        // Shows the login name and the balance. In landscape they sit side by side with a 50dp
        // gap. In portrait they are stacked with 15dp between them. There is a 15dp bottom margin
        // in both cases.
        LinearLayout main = new LinearLayout(activity);

        LinearLayout _NameLayout = new LinearLayout(activity);
        _NameLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView _StaticName = new TextView(activity);
        _StaticName.setTextColor(0xFF333333);
        _StaticName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        _StaticName.setText(StringResources.getString(StringKey.tip_logname));
        _NameLayout.addView(_StaticName);
        TextView _Name = new TextView(activity);
        _Name.setTextColor(0xFF666666);
        _Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        _Name.setText(orderModel.logName);
        _NameLayout.addView(_Name);

        LinearLayout _AmountLayout = new LinearLayout(activity);
        _AmountLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView _StaticAmount = new TextView(activity);
        _StaticAmount.setTextColor(0xFF333333);
        _StaticAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        _StaticAmount.setText(StringResources.getString(StringKey.tip_qcoin_amount));
        _AmountLayout.addView(_StaticAmount);
        TextView _Amount = new TextView(activity);
        _Amount.setTextColor(0xFF666666);
        _Amount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The balance is followed by the tip_ge suffix string.
        _Amount.setText(orderModel.balance + StringResources.getString(StringKey.tip_ge));
        _AmountLayout.addView(_Amount);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            main.setOrientation(LinearLayout.HORIZONTAL);
            params1.leftMargin = PayUtils.dipToPx(activity, 50f);
        } else {
            main.setOrientation(LinearLayout.VERTICAL);
            params1.topMargin = PayUtils.dipToPx(activity, 15f);
        }
        params1.bottomMargin = PayUtils.dipToPx(activity, 15f);
        main.addView(_NameLayout);
        main.addView(_AmountLayout, params1);

        return main;
    }

    /**
     * Resizes the root to the full display minus the status bar, rebuilds the header and the
     * current state for the new configuration, and then rebuilds the keyboard, but only if it had
     * been shown at least once.
     */
    public void applyConfiguration(Configuration newConfig) {
        //根视图适配屏幕尺寸
        ViewGroup rootViewGroup = payController.getRootViewGroup();
        DisplayMetrics _Dm = activity.getResources().getDisplayMetrics();
        // The LayoutParams are changed in place. No requestLayout is made here, so the new size
        // takes effect when the rebuilt views trigger a layout pass.
        rootViewGroup.getLayoutParams().width = _Dm.widthPixels;
        rootViewGroup.getLayoutParams().height = _Dm.heightPixels - PayUtils.getStatusBarHeight(activity);

        // Passes the stored orderModel back in. renderOrder keeps it and only rebuilds the views.
        renderOrder(orderModel, newConfig);
        showContent(currentState);

        // needsKeyboardRefresh becomes true the first time showKeyboard builds the keyboard and
        // nothing here resets it. From then on, every configuration change rebuilds the keyboard
        // for a portrait or landscape orientation.
        if (!needsKeyboardRefresh) return;
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            showKeyboard(Configuration.ORIENTATION_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showKeyboard(Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    //更新移动安全密码忘记密码框
    private void updateMobilePwdLink(final OrderModel2 ordermodel) {
        // Clears the row first, so calling this again leaves one link, not a stack of links.
        mobilePwdLinkLayout.removeAllViews();
        TextView linkView = new TextView(activity);
        linkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        linkView.setTextColor(0xff0c67ff);
        linkView.setText(StringResources.getString(StringKey.tip_findpassword));
        linkView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Reads the current orderModel when tapped, not the ordermodel parameter. It
                // passes a true final flag, where the set-mobile-password button passes false.
                payController.clickSetMobilePwd(orderModel.qid, orderModel.qcookie, orderModel.tcookie, true);
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mobilePwdLinkLayout.addView(linkView, params);
        // INVISIBLE rather than GONE keeps the row's height, so the pay button below does not
        // shift when the link is hidden.
        if (TextUtils.isEmpty(ordermodel.qid) ||
                TextUtils.isEmpty(ordermodel.qcookie) ||
                TextUtils.isEmpty(ordermodel.tcookie)) {
            linkView.setVisibility(View.INVISIBLE);
        }
    }

    //更新支付密码忘记密码框
    private void updatePayPwdLink(final OrderModel2 ordermodel) {
        // Replaces any earlier link, so the row holds a single view after each call.
        payPwdLinkLayout.removeAllViews();
        final TextView linkView = new TextView(activity);
        linkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        linkView.setTextColor(0xff0c67ff);
        linkView.setText(StringResources.getString(StringKey.tip_findpassword));
        linkView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Without a bound phone, the link is disabled and the reset window opens with the
                // login name and the security question. With a bound phone, the link goes to
                // clickSetMobilePwd with a false final flag.
                if (TextUtils.isEmpty(ordermodel.userBindPhone)) {
                    linkView.setEnabled(false);
                    payController.showNewWindow("MOBILE_QCOIN_RESET", ordermodel.logName, ordermodel.userBindPhone, ordermodel.questionKey, ordermodel.questionDesc, linkView);
                } else {
                    payController.clickSetMobilePwd(orderModel.qid, orderModel.qcookie, orderModel.tcookie, false);
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        payPwdLinkLayout.addView(linkView, params);
        // Hidden only when the order has neither a bound phone nor a question key.
        if (TextUtils.isEmpty(ordermodel.userBindPhone) && TextUtils.isEmpty(ordermodel.questionKey)) {
            linkView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Moves the shared bubble to the given top and left position with the message. bringToFront
     * raises it above contentLayout inside their common RelativeLayout.
     */
    public void showBubble(int top, int left, String Msg) {
        bubbleView.setLocation(top, left, Msg);
        bubbleView.setVisibility(View.VISIBLE);
        bubbleView.bringToFront();
    }

    //清空滚动层(密码框)位置
    public void resetScrollPosition() {
        // Scrolls back to the top after 500ms, and at the same delay removes the extra bottom
        // padding that adjustScrollOffset added.
        Logger.debug(tag, "enter clear position.");
        PayUtils.smoothScrollAfterDelay(activity, scrollView, 0, 500);
        // The Handler is bound to the calling thread's Looper, so this must be called from a
        // thread that has one, such as the UI thread.
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mobilePwdLayout.setPadding(0, 0, 0, 0);
            }
        }, 500);
    }

    //清空数字键盘
    public void resetKeyboard(boolean rmKeyboard) {
        // Clears the box and the keyboard's internal state, and always clears secCode, so a stale
        // code cannot be sent by a later pay tap.
        if (mobilePwdView != null) {
            mobilePwdView.clear();
        }
        if (keyboardView != null) {
            ViewParent parent = keyboardView.getParent();
            // The keyboard is detached only when requested. When rmKeyboard is false, it stays in
            // the root and only its entries are reset.
            if ((parent != null) && rmKeyboard) {
                ((ViewGroup) parent).removeView(keyboardView);
            }
            keyboardView.reset();
        }
        // secCode is also declared below this method. Instance field order does not matter for a
        // method body.
        secCode = "";
    }

    //数字键盘在横竖屏切换时需要刷新
    private boolean needsKeyboardRefresh = false;
    //键盘横竖屏状态
    private int keyboardOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * The code collected from the keyboard when input completes. It is read by the mobile pay
     * button and emptied by resetKeyboard.
     */
    private String secCode;

    //设置滚动层
    public void setScrollView(CustomScrollView scroll) {
        // Must be set before the keyboard is first shown, because adjustScrollOffset and
        // resetScrollPosition scroll this view.
        scrollView = scroll;
    }

    /**
     * Waits on a background thread, so the UI thread is not blocked, then switches back to it to
     * touch views.
     */
    public void refreshAfterDelay(final int delay) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the stack trace is printed and the UI step
                    // still runs, only sooner.
                    Thread.sleep(delay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // toggleMobileKeyboard changes views, so it is posted to the UI thread instead of
                // running on this worker thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toggleMobileKeyboard();
                    }
                });
            }
        }).start();
    }

    /**
     * 添加密码键盘, 返回键盘高度
     */
    private int addKeyboard(int topPosition) {
        // Anchored to the bottom of the root FrameLayout at full width, so the keyboard sits at
        // the bottom edge of the root.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        // Throws if keyboardView still has a parent. showKeyboard prevents this by calling
        // resetKeyboard(true) first.
        payController.getRootViewGroup().addView(keyboardView, params);
        // Returns the keyboard's own height, which showKeyboard subtracts from the display height
        // to find the keyboard's top.
        return keyboardView.getKeyboard().getHeight();
    }

    /**
     * GONE hides the keyboard without detaching it, so a later showKeyboard in the same
     * orientation just makes it visible again.
     */
    public void hideKeyboard() {
        if (keyboardView != null) {
            keyboardView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the model used by later rebuilds and clicks. Views that are already built keep the
     * text they were given.
     */
    public void setOrderModel(OrderModel2 ordermodel) {
        orderModel = ordermodel;
    }

    public RelativeLayout getContentView() {
        return contentView;
    }

    /**
     * Root view of the panel. It intercepts touches only to hide the error bubble.
     */
    public class ModuleQCionView extends RelativeLayout {

        public ModuleQCionView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Any touch that reaches this view group first hides the bubble. The super result is
            // then returned, so touch dispatch to children goes on as normal.
            hideBubble();
            boolean result = super.onInterceptTouchEvent(ev);
            Logger.debug(tag, "onInterceptTouchEvent = " + result);
            return result;
        }

    }

    //数字键盘监听事件
    private KeyboardView.OnKeyboardLegalActionListener keyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {
        @Override
        public void onChanged(int _Length) {
            // Mirrors the number of digits entered so far in the box, which shows the count rather
            // than the digits.
            mobilePwdView.setLength(_Length);
        }

        @Override
        public void onCompleted() {
            // Takes the code from the keyboard and submits it by simulating a tap on the mobile
            // pay button, which passes it to clickBuy. It then scrolls the panel back down.
            secCode = keyboardView.getSec();
            mobilePayButton.performClick();
            resetScrollPosition();
        }

        @Override
        public void onError(int error) {
            StringKey key;
            // Codes 200, 300 and 400 each select their own message key. Any other code falls back
            // to illegal_input_other.
            if (error == 200) {
                key = StringKey.illegal_input_repeat;
            } else if (error == 300) {
                key = StringKey.illegal_input_loopup;
            } else if (error == 400) {
                key = StringKey.illegal_input_loopdown;
            } else {
                key = StringKey.illegal_input_other;
            }
            ToastUtil2.showShortToast(activity.getApplicationContext(), StringResources.getString(key));
        }
    };
}
