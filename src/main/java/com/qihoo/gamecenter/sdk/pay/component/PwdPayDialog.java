/*
 * A PayDialog shows a column made of an optional header and divider, the amount in VERIFY mode, a
 * MobileKeyBoardEditView and then a forgot-password link or the button bar, centered in a root
 * view sized to the screen. The constructor creates every view, fixes the two buttons to cancel
 * and confirm actions that report to PwdPayListener, and builds the layout once. setPayAmount
 * later switches to VERIFY, rebuilding only when the mode changes. The password field is emptied
 * by keyboard taps and set to null after a confirm has passed it on.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;

/**
 * Payment password dialog. VERIFY mode shows the amount and a forgot-password link; AUTH mode puts
 * the button bar below the keyboard.
 */
public class PwdPayDialog extends PayDialog {
    /**
     * Mode values compared against payMode; any type other than PAY_TYPE_VERIFY is treated as
     * AUTH.
     */
    public static final int PAY_TYPE_AUTH = 0;
    public static final int PAY_TYPE_VERIFY = 1;

    private MobileKeyBoardEditView keyBoard; // 密码输入框布局
    private TextView amountText;
    private TextView forgetPwdText;
    /**
     * Passed to onConfirm; emptied by keyboard taps and set to null after each confirm that
     * reaches a listener.
     */
    private String password; // 用户输入的密码

    private PwdPayListener pwdListener;

    private LinearLayout contentLayout;
    private FrameLayout container;
    private int payMode;
    private int amount;

    /**
     * Kept for the sp conversion in setPayAmount.
     */
    private Context context4;

    public PwdPayDialog(final Context context, int type) {
        super(context);

        context4 = context;
        // Set before the keyboard view is constructed below; the path includes
        // SDKVersion.SDK_NEW_VERSION_CODE.
        QcoinUtil.setResFullPath("360sdk_res/res_"+ SDKVersion.SDK_NEW_VERSION_CODE +"_7.dat");
        // 初始化根布局
        container = new FrameLayout(context);

        // 初始化所有控件和监听
        contentLayout = new LinearLayout(context);
        forgetPwdText = new TextView(context);
        amountText = new TextView(context);
        keyBoard = new MobileKeyBoardEditView(context);

        // Must run before rebuildLayout, which throws while splitLine is null.
        this.initialize(0);

        forgetPwdText.setText("忘记密码");
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Tapping the keyboard field starts a fresh entry: the typed text and password are cleared
        // and the confirm button is disabled.
        keyBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 用户点击键盘回调
                clearPwdInput();
                setRightButtonEnabled(false);
                int h1 = contentLayout.getHeight();
                int h2 = keyBoard.getBottom();
            }
        });

        forgetPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pwdListener != null) {
                    pwdListener.onForgetPassword();
                }
            }
        });

        // Both modes are non-cancelable; only VERIFY passes true as the close flag of its title.
        if(type == PAY_TYPE_VERIFY) {
            // 验证密码
            payMode = PAY_TYPE_VERIFY;
            setTitleWithClose("请输入360手机支付密码", true);
            setCancelable(false);
        } else {
            payMode = PAY_TYPE_AUTH;
            setTitleWithClose("请输入360手机支付密码以验证身份",false);
            setCancelable(false);
        }

        // super is called because this class's own setLeftButton and setRightButton ignore their
        // arguments.
        super.setLeftButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pwdListener != null) {
                    pwdListener.onCancel();
                }
            }
        });
        super.setRightButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pwdListener != null) {
                    // The listener receives the current value, which is null after an earlier
                    // confirm.
                    pwdListener.onConfirm(password);
                    password = null;
                }
            }
        });
        // The confirm button starts disabled.
        setRightButtonEnabled(false);
        setBackgroundRes(-1073741587);

        // The first build uses the mode chosen above; setPayAmount may rebuild it later.
        rebuildLayout();
    }

    public void refreshKeyboard(){
    	if(keyBoard != null){
    		keyBoard.refreshView();
    	}
    }
    @Override
    public void show() {
        super.show();
    }

    /**
     * Both button setters are no-ops, so callers cannot replace the fixed cancel and confirm
     * actions.
     */
    @Override
    public void setLeftButton(CharSequence text, View.OnClickListener listener, int... fontColorAndBg) {
        // 忽略外部对按钮的设置
    }

    @Override
    public void setRightButton(CharSequence text, View.OnClickListener listener, int... fontColorAndBg) {
        // 忽略外部对按钮的设置
    }

    private void clearPwdInput() {
        if(keyBoard != null) {
            keyBoard.clear();
        }
        password = "";
    }

    /**
     * 重构本布局
     */
    private void rebuildLayout() {
        // Every rebuild empties all three layouts first, because views such as keyBoard are reused
        // across rebuilds and a view cannot be added while it still has a parent.
        rootLayout.removeAllViews();
        container.removeAllViews();
        contentLayout.removeAllViews();

        boolean hasHeader = header != null;
        // Header presence also sets the padding below: with spacing 20 it is (20,10,20,10) with a
        // header and (20,0,20,0) when only a showing button bar applies; with neither, the earlier
        // padding is kept.
        if(hasHeader) {
            // 首先放入标题栏
            contentLayout.addView(header, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // 初始化布局params
        LinearLayout.LayoutParams headerParams;

        // 设置padding
        if(hasHeader || buttonBar.isShowing()) {
            // 有header或者header真正显示时，才显示padding
            contentLayout.setPadding(this.spacing, hasHeader? this.spacing / 2 : 0, this.spacing, hasHeader? this.spacing / 2 : 0);
        }

        // This check comes after the clears, so a failed call has already emptied the three
        // layouts.
        if(splitLine == null) {
            throw new IllegalArgumentException("@PayDialog: 在设置内容之前，必须先调用 initialize(int) 方法!");
        }


        // 放入splitLine
        if(hasHeader && this.padding) {
            // 有标题且分割线可见时才显示
            headerParams = createButtonParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // The divider is 1 high, inset by spacing on both sides, and sits half a spacing below
            // the header; it is added only when there is a header and padding is true.
            headerParams.topMargin = this.spacing / 2;
            headerParams.rightMargin = this.spacing;
            headerParams.leftMargin = this.spacing;
            splitLine.setVisibility(View.VISIBLE);
            contentLayout.addView(splitLine, headerParams);
        }

        if(payMode == PAY_TYPE_VERIFY){
            // 添加验证金额
            amountText.setText("" + amount);
            headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            headerParams.gravity = Gravity.CENTER_HORIZONTAL;
            headerParams.topMargin = this.spacing;
            contentLayout.addView(amountText, headerParams);
        }

        // 放入键盘布局
        headerParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 260),
                DeviceUtils.dpToPx(context, 46));
        // The keyboard field is fixed at 260 by 46dp, one spacing below the view above it.
        headerParams.topMargin = this.spacing;
        contentLayout.addView(keyBoard, headerParams);

        if(payMode == PAY_TYPE_VERIFY) {
            // 创建忘记密码
            headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            // The forgot-password link is right-aligned, half a spacing under the keyboard.
            headerParams.gravity = Gravity.RIGHT;
            headerParams.topMargin = this.spacing / 2;
            contentLayout.addView(forgetPwdText, headerParams);
        } else {
            // 支付密码框为上下结构
            headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            headerParams.topMargin = this.spacing;
            // AUTH mode places the button bar below the keyboard with its padding removed.
            buttonBar.clearAllPadding();
            contentLayout.addView(buttonBar, headerParams);
        }

        // 将contentLayout放入container，使其大小居中
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(contentLayout, frameParams);
        // 将container放入rootLayout，使其居中
        headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        headerParams.gravity = Gravity.CENTER;
        rootLayout.addView(container, headerParams);
        // 将rootLayout放入根布局，使其占满全屏，从而居中
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // Pixel size of the default display; for example, a 1080 by 1920 screen gives a 1080 by
        // 1920 root.
        headerParams = new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
        rootLayout.setGravity(Gravity.CENTER);
        // 设置布局参数到页面上
        setContentViewDirect(rootLayout, headerParams);
    }

    /**
     * 支付密码支付方式
     * @param amount 总金额，单位分
     */
    public void setPayAmount(int amount) {
        this.amount = amount;
        // The amount is in fen and integer division drops the remainder, so 1999 shows as 19元.
        amountText.setText(amount / 100 + "元");
        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context4, 14));
        amountText.setTextColor(Color.BLACK);
        // Switches to VERIFY, rebuilding only if the dialog was in AUTH mode.
        setPayType(PAY_TYPE_VERIFY);
    }

    /**
     * 设置内容布局的背景图
     * @param drawable 背景图
     */
    @Override
    public void setContainerDrawable(Drawable drawable) {
        // Applies to contentLayout rather than the whole dialog, and does nothing until
        // contentLayout exists.
        if(contentLayout != null) {
            contentLayout.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 设置回调
     * @param listener 密码输入框的回调
     */
    public void setPwdListener(PwdPayListener listener) {
        pwdListener = listener;
    }

    /**
     * 延迟200毫秒模拟点击键盘输入框
     */
    public void performKeyboardClick() {
        if(keyBoard != null) {
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one, normally the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    keyBoard.performClick();
                }
            }, 200);
        }
    }
    
    

    private void setPayType(int type) {
        // No rebuild happens when the mode is unchanged.
        if(payMode != type) {
            if(type == PAY_TYPE_VERIFY){
                payMode = PAY_TYPE_VERIFY;
            } else {
                payMode = PAY_TYPE_AUTH;
            }

            rebuildLayout();
        }
    }
    /**
     * Callbacks from the fixed buttons and the forgot-password link; onConfirm gets the current
     * password field, which may be empty or null.
     */
    public interface PwdPayListener {
        /* 用户确认密码回调 */
        void onConfirm(String pwd);
        /* 用户忘记密码回调 */
        void onForgetPassword();
        void onCancel();
    }
}
