/*
 * Builds an SMS verification-code row: a tips line, a numeric code editor with a clear icon, and a
 * sender button. Pressing the sender reads the cooldown VerifyCodeResult keeps under the
 * getIntervalId key; with none left it starts a VerifyCodeTask, otherwise it replays the stored
 * message and resumes the countdown. The task callback sets the tips and either starts the
 * countdown or restores the button through reGet. Ticks run once a second via CountdownRunnable
 * and RestartRunnable, the pending one held in mIntervalRunnable. initialize must run before
 * methods that touch the child views, which it creates.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task2.VerifyCodeTask;
import com.qihoo.gamecenter.sdk.pay.task2.VerifyCodeTask.VerifyCodeResult;

public class PaySMSVerifyBox extends APayWidget {
    /** 短信验证码长度 */
    public static final int VERIFY_LENGTH = 6;
    /** 默认提示信息 */
    public static final String DEFAULT_MSG = "为了您的支付安全，请输入短信校验码";
    /**
     * View ids come from enum ordinals so the RelativeLayout rules can place the children against
     * each other; they must stay distinct.
     */
    private static final int ID_TIPS = PayDelegate.PAY_SMS_VERIFY_TIPS.ordinal();
    private static final int ID_INPUTOR = PayDelegate.PAY_SMS_VERIFY_INPUTOR.ordinal();
    private static final int ID_CLEAR = PayDelegate.PAY_SMS_VERIFY_CLEAR.ordinal();
    private static final int ID_SENDER = PayDelegate.PAY_SMS_VERIFY_SENDER.ordinal();
    private String mBankCode = "BANK_QUICKPAY";
    private TextView mTipsInfo;
    private EditText mEditor;
    private ImageView mClear;
    TextView mSender;
    /**
     * Maximum digits the editor accepts; the Done action needs exactly this many and
     * isVerifylegaled at least this many.
     */
    private int mSmsVerifyLen = VERIFY_LENGTH;
    private Intent mIntent;
    private String mMo9OrderId;
    private String mMo9Mobile;
    /**
     * The default getter returns null for every value, so until setVerifyDataGetter supplies one,
     * requests carry null ids and getIntervalId hashes the text Java makes of two nulls.
     */
    private VerifyDataGetter mDataGetter = new VerifyDataGetter() {

        @Override
        public String getOrderId() {
            return null;
        }

        @Override
        public String getMobile() {
            return null;
        }

        @Override
        public String getBindId() {
            return null;
        }

        @Override
        public String getAmount() {
            return null;
        }
    };
    private String mMo9InnerTradeCode;
    private String mBindId;
    /**
     * Handle of the running code request, kept so a new request, hide or detach can cancel it.
     */
    private AsyncTask mRequestTask;
    private ViewActionListener mPayActionListener;
    /**
     * The pending RestartRunnable of the countdown; removing it from the queue stops the next
     * tick.
     */
    Runnable mIntervalRunnable;

    public PaySMSVerifyBox(Context context) {
        super(context);
    }

    /**
     * Runs on the shared DeviceUtils.threadPool with bind id and order id as task arguments; the
     * result comes back through genHttpListener.
     */
    private void doCreditVerifyRequest(Context context, String amount) {
        mRequestTask = new VerifyCodeTask(context, mIntent, genHttpListener()).executeOnExecutor(DeviceUtils.threadPool,
                new String[]{mDataGetter.getBindId(), mDataGetter.getOrderId()});
    }

    /**
     * Cancels any earlier request and the pending tick before starting a new request, and keeps
     * the sender disabled meanwhile.
     */
    private void doVerifyRequest(Context context, String amount) {
        if (null != mRequestTask) {
            mRequestTask.cancel(true);
        }
        if (null != mIntervalRunnable) {
            removeCallbacks(mIntervalRunnable);
        }
        mSender.setEnabled(false);
        mSender.setText("正在请求...");
        doCreditVerifyRequest(context, amount);
    }

    private HttpAsyncTask.ResultCallback<VerifyCodeResult> genHttpListener() {
        return new HttpAsyncTask.ResultCallback<VerifyCodeResult>() {

            @Override
            public void onResponse(int errorCode, String errorMsg, VerifyCodeResult response) {
                // A nonzero transport error code means no usable response: red tip and an enabled
                // sender so the user can retry.
                if (0 != errorCode) {
                    setVerifyTips("网络不通，请稍后重试", 0xFFFF5D4A);
                    reGet(true);
                    return;
                }
                String msg = "校验码发送失败，请稍后重试";
                if (null == response) {
                    setVerifyTips(msg, 0xFFFF5D4A);
                    reGet(true);
                    return;
                }
                int errcode = response.getErrorCode();
                String errmsg = response.getErrorMsg();
                SdkLogger.logDebug(TAG, "SMSVerify Response:{\"errcode\":", errcode, ",\"errmsg:\":", errmsg, "}");
                // Success: startTimer(false, false) begins the countdown without replaying the
                // stored tip and without resetting the tips when it ends.
                if (0 == errcode) {
                    setVerifyTips(errmsg);
                    startTimer(false, false);
                    if (null != mPayActionListener)
                        mPayActionListener.doAction(65297, null, response);
                } else if (20 == errcode) {
                    setVerifyTips(errmsg);
                    reGet(false);
                    if (null != mPayActionListener)
                        mPayActionListener.doAction(65297, null, response);
                } else {
                    // Other codes show the server message in red, or the fallback if it is empty;
                    // only 23 keeps the sender disabled, e.g. errcode 23 with an empty errmsg
                    // shows the fallback text and a disabled button.
                    msg = TextUtils.isEmpty(errmsg) ? msg : errmsg;
                    setVerifyTips(msg, 0xFFFF5D4A);
                    reGet(23 == errcode ? false : true);
                }
            }
        };
    }

    /**
     * Key for the stored cooldown and message: the bind id when present, else the MD5 of mobile
     * followed by order id. It is recomputed and cached into mBindId on every call, so a getter
     * whose values change moves the key.
     */
    final String getIntervalId() {
        mBindId = mDataGetter.getBindId();
        if (TextUtils.isEmpty(mBindId)) {
            String key = mDataGetter.getMobile() + mDataGetter.getOrderId();
            mBindId = Md5Util.md5String(key);
        }
        return mBindId;
    }

    /**
     * Grey prompt shown when a countdown started with needResetTips runs out, asking the user to
     * tap the sender again.
     */
    final void setTimeOutTips() {
        mTipsInfo.setTextColor(0xFF666666);
        mTipsInfo.setText("·点击右侧按钮，可以重新获取短信校验码");
    }

    final void startInterval(final boolean needResetTips) {
        post(new CountdownRunnable(this, needResetTips));
    }

    /**
     * 绑定支付相关ActionListener 用于提供用户对输入框操作时请求的变更事务，以及相关按钮的反馈事务
     */
    public void bindPaysActionListener(ViewActionListener listener) {
        mPayActionListener = listener;
    }

    /**
     * @return 返回用户输入的短信校验码
     */
    public String getVerify() {
        return mEditor.getText().toString();
    }

    /**
     * The stored cooldown is not reset here, so a later sendSmsVerify can resume it.
     */
    public void hide() {
        setVisibility(GONE);
        if (null != mRequestTask) {
            mRequestTask.cancel(true);
        }
        if (null != mIntervalRunnable) {
            removeCallbacks(mIntervalRunnable);
        }
        setVerify("");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initialize(int orientation) {
        // Removing the children first lets a second initialize rebuild the layout instead of
        // adding another set of views.
        this.removeAllViews();
        final int padding = DeviceUtils.dpToPx(getContext(), 8);

        // Tips For User
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipsParams.bottomMargin = DeviceUtils.dpToPx(getContext(), 10);
        // With orientation -65281 the input row sits at the top and the tips go below it; any
        // other value puts the tips on top and the input row below.
        if (-65281 == orientation) {
            tipsParams.addRule(RelativeLayout.BELOW, ID_INPUTOR);
        } else {
            tipsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tipsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        mTipsInfo = new TextView(getContext());
        mTipsInfo.setId(ID_TIPS);
        mTipsInfo.setLayoutParams(tipsParams);
        mTipsInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), 13.3f));
        mTipsInfo.setTextColor(0xFF666666);
        this.addView(mTipsInfo);

        // Input Box Initialize
        RelativeLayout.LayoutParams editParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DeviceUtils
                .dpToPx(getContext(), 36));
        editParam.rightMargin = DeviceUtils.dpToPx(getContext(), 10);
        editParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        editParam.addRule(RelativeLayout.LEFT_OF, ID_SENDER);
        if (-65281 == orientation) {
            editParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            editParam.addRule(RelativeLayout.BELOW, ID_TIPS);
        }
        mEditor = new EditText(getContext());
        mEditor.setId(ID_INPUTOR);
        mEditor.setLayoutParams(editParam);
        mEditor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), 13.3f));
        mEditor.setTextColor(0xFF000000);
        mEditor.setHintTextColor(0xFFCCCCCC);
        mEditor.setHint("请输入短信校验码");
        mEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mSmsVerifyLen)});
        mEditor.setInputType(InputType.TYPE_CLASS_NUMBER);
        mResLoader.setViewBackgroundStates(mEditor, -1073741669, -1073741669, -1073741670);
        mEditor.setPadding(padding, padding, padding, padding);
        mEditor.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        mEditor.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done and IME_NULL (a hardware Enter) are consumed only when the code has exactly
                // mSmsVerifyLen digits; the listener fires on key-up or when there is no key
                // event, so one Enter press does not fire twice.
                if (EditorInfo.IME_ACTION_DONE == actionId || EditorInfo.IME_NULL == actionId) {
                    String verify = getVerify();
                    if (!TextUtils.isEmpty(verify) && verify.length() == mSmsVerifyLen) {
                        if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                            if (null != mPayActionListener) {
                                mPayActionListener.doAction(65291, v);
                            }
                        }
                        return true;
                    }
                }

                return false;
            }
        });
        mEditor.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable edit) {
                // The listener hears each edit, and the clear icon is shown only while there is
                // text to clear.
                if (null != mPayActionListener) {
                    mPayActionListener.doAction(65287, mEditor);
                }
                if (TextUtils.isEmpty(edit.toString())) {
                    mClear.setVisibility(View.GONE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                }
            }
        });
        this.addView(mEditor);

        // Sender Button Intializing
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DeviceUtils.dpToPx(
                getContext(), 36));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (-65281 == orientation) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, ID_TIPS);
        }
        mSender = new TextView(getContext());
        // The first matching state row wins, so pressed-and-enabled is listed before enabled, and
        // a disabled sender gets the last colour.
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_enabled}},
                new int[]{0xFF5580C8, 0xFF686868, 0xFFC7C7C7});
        mSender.setId(ID_SENDER);
        mSender.setLayoutParams(layoutParams);
        mSender.setTextColor(colors);
        mSender.setGravity(Gravity.CENTER);
        mSender.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), 13.3f));
        mSender.setText("获取短信");
        mResLoader.setViewBackgroundStates(mSender, -1073741772, -1073741772, -1073741773);
        mSender.setPadding(padding, 0, padding, 0);
        mSender.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendSmsVerify(getContext());
            }
        });
        this.addView(mSender);

        // Clear Button Initializing
        RelativeLayout.LayoutParams clearParam = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(
                getContext(), 18), DeviceUtils.dpToPx(getContext(), 18));
        clearParam.rightMargin = DeviceUtils.dpToPx(getContext(), 8);
        clearParam.topMargin = DeviceUtils.dpToPx(getContext(), 8);
        clearParam.leftMargin = DeviceUtils.dpToPx(getContext(), 8);
        clearParam.addRule(RelativeLayout.LEFT_OF, ID_SENDER);
        // Aligned to the editor's right edge so the 18 dp clear icon sits inside the input box; it
        // starts hidden until text is typed.
        clearParam.addRule(RelativeLayout.ALIGN_RIGHT, ID_INPUTOR);
        if (-65281 == orientation) {
            clearParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            clearParam.addRule(RelativeLayout.BELOW, ID_TIPS);
        }
        mClear = new ImageView(getContext());
        mClear.setId(ID_CLEAR);
        mClear.setVisibility(View.GONE);
        mClear.setLayoutParams(clearParam);
        mClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mEditor.setText("");
            }
        });
        mResLoader.setViewBackgroundStates(mClear, 1073742014, 1073742015, 0);
        this.addView(mClear);

    }

    /**
     * Accepts at least mSmsVerifyLen characters, unlike the Done action which needs exactly that
     * many.
     */
    public boolean isVerifylegaled() {
        return !TextUtils.isEmpty(getVerify()) && getVerify().length() >= mSmsVerifyLen;
    }

    /**
     * True only while VISIBLE; INVISIBLE and GONE both count as not needed.
     */
    public boolean needVerifyNum() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the request and the pending tick once the view leaves the window; the stored
        // cooldown and message stay in VerifyCodeResult.
        if (null != mRequestTask) {
            mRequestTask.cancel(true);
        }
        if (null != mIntervalRunnable) {
            removeCallbacks(mIntervalRunnable);
        }
    }

    /**
     * 停止倒计时，恢复获取短信按钮
     */
    public void reGet(boolean enable) {
        // Stops the countdown and records a zero interval for this key.
        if (null != mIntervalRunnable) {
            removeCallbacks(mIntervalRunnable);
        }
        VerifyCodeResult.startInterval(getIntervalId(), 0L, new String[0]);
        // Posted to mSender so the update runs on the UI thread whichever thread called reGet:
        // restores the label, plays a 250 ms zoom from 1.8x down with a fade-in, applies enable
        // and notifies the listener.
        mSender.post(new Runnable() {

            @Override
            public void run() {
                mSender.setText("获取短信");
                ScaleAnimation scale = new ScaleAnimation(1.8f, 1f, 1.8f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(scale);
                set.addAnimation(alpha);
                set.setInterpolator(new DecelerateInterpolator(2f));
                set.setDuration(250);
                mSender.startAnimation(set);
                mSender.setEnabled(enable);
                if (null != mPayActionListener) {
                    mPayActionListener.doAction(65296, mSender);
                }
            }
        });
    }

    /**
     * Like reGet but immediate, with no animation or listener call, and it leaves the sender's
     * enabled state alone.
     */
    public void resetSMSVerifyInterval() {
        VerifyCodeResult.startInterval(getIntervalId(), 0L, new String[0]);
        if (null != mIntervalRunnable) {
            removeCallbacks(mIntervalRunnable);
        }
        mSender.setText("获取短信");
    }

    /**
     * With no cooldown left a new request starts. Otherwise the stored message is shown, the
     * listener gets a built success result (code 0, that message) like a real success would give,
     * and the countdown resumes from the remaining time.
     */
    public void sendSmsVerify(Context context) {
        long interval = VerifyCodeResult
                .getRemainingInterval(getIntervalId());
        if (interval <= 0) {
            mSender.setEnabled(false);
            doVerifyRequest(context, mDataGetter.getAmount());
        } else {
            String msg = VerifyCodeResult.getResponseMsg(getIntervalId());
            setVerifyTips(msg);
            if (null != mPayActionListener) {
                VerifyCodeResult resultData = new VerifyCodeResult();
                resultData.setErrorCode(0);
                resultData.setErrorMsg(msg);
                mPayActionListener.doAction(65297, null, resultData);
            }
            // startTimer() also replays the stored message in red, replacing the grey tip set just
            // above.
            startTimer();
        }
    }

    /**
     * Disabling also stops the countdown and zeroes the stored interval for this key.
     */
    @Override
    public void setEnabled(boolean enable) {
        mSender.setEnabled(enable);
        mEditor.setEnabled(enable);
        if (!enable) {
            if (null != mIntervalRunnable) {
                removeCallbacks(mIntervalRunnable);
            }
            resetSMSVerifyInterval();
            mSender.setText("获取短信");
        }
    }

    /**
     * Keeps the intent for VerifyCodeTask and reads params positions 0, 1 and 2 via
     * DeviceUtils.getParam.
     */
    public void setParams(Intent intent, String... params) {
        mIntent = intent;
        mMo9InnerTradeCode = DeviceUtils.getParam(0, params);
        mMo9OrderId = DeviceUtils.getParam(1, params);
        mMo9Mobile = DeviceUtils.getParam(2, params);
    }

    public void setPayType(String bankType) {
        mBankCode = bankType;
    }

    /**
     * Negative lengths are ignored and zero keeps the current length while still reapplying the
     * filter; e.g. 4 caps input at 4 digits and makes Done need exactly 4. Needs initialize first,
     * as it uses mEditor.
     */
    public void setSMSVerifyLength(int length) {
        if (length < 0) {
            return;
        }
        if (length != 0) {
            mSmsVerifyLen = length;
        }
        mEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                mSmsVerifyLen)});
    }

    public void setVerify(String verify) {
        mEditor.setText(verify);
    }

    /**
     * A null getter is ignored and the previous one stays.
     */
    public void setVerifyDataGetter(VerifyDataGetter dataGetter) {
        if (null != dataGetter) {
            mDataGetter = dataGetter;
        }
    }

    public void setVerifyTips(String msg) {
        setVerifyTips(msg, 0xFF666666);
    }

    public void show() {
        setVerify("");
        setVisibility(View.VISIBLE);
        this.requestFocus();
    }

    /**
     * Resets the tips when the countdown ends and replays the stored message in red before it
     * starts.
     */
    public void startTimer() {
        startTimer(true, true);
    }

    public void verifyRequestFocus() {
        mEditor.requestFocus();
    }

    @SuppressWarnings("deprecation")
    public void setVerifyTips(String tips, int color) {
        if (!TextUtils.isEmpty(tips)) {
            if (!tips.startsWith("·")) {
                tips = new String("·").concat(tips);
            }
            VerifyCodeResult.setResponseMsg(getIntervalId(), tips);
        } else {
            tips = "·" + DEFAULT_MSG;
        }
        mTipsInfo.setText(tips);
        mTipsInfo.setTextColor(color);
    }

    public void startTimer(boolean needLastTips) {
        startTimer(true, needLastTips);
    }

    /**
     * With time left it optionally shows the stored message in red, drops any pending tick so two
     * countdowns cannot overlap, and starts a new one; with none left reGet(true) re-enables the
     * sender at once.
     */
    private void startTimer(boolean needResetTips, boolean needLastTips) {
        long interval = VerifyCodeResult
                .getRemainingInterval(getIntervalId());
        boolean needReget = interval <= 0L;
        mSender.setEnabled(false);
        mEditor.setEnabled(true);
        if (!needReget) {
            if (needLastTips) {
                String msg = VerifyCodeResult.getResponseMsg(getIntervalId());
                setVerifyTips(msg, 0xFFFF5D4A);
            }
            if (null != mIntervalRunnable) {
                removeCallbacks(mIntervalRunnable);
            }
            startInterval(needResetTips);
        } else {
            reGet(true);
        }
    }

    public interface VerifyDataGetter {
        String getAmount();

        String getOrderId();

        String getBindId();

        String getMobile();
    }

}
