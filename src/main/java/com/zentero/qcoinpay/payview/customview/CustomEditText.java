/*
 * An EditText with a clear button drawn as its right compound drawable and an optional maximum
 * length reported through a callback. One TextWatcher drives both features: onTextChanged shows or
 * hides the clear icon depending on whether the text is empty, and afterTextChanged trims overflow
 * and reports crossings of the limit. onTouchEvent treats a press and release inside the icon's
 * strip at the right edge as a clear. A callback has to be set before setMaxCount or clearMaxCount
 * is used, because the watcher and clearMaxCount call it directly.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.zentero.framework.Logger;
import com.zentero.qcoinpay.common.BackgroundFactory;
import com.zentero.qcoinpay.utils.PayUtils;

/*
 ***支付流程 : EditText 自定义
 */
public class CustomEditText extends EditText {
    private static final String TAG = "CustomEditText";
    /**
     * Set on ACTION_DOWN inside the icon strip and reset after the matching ACTION_UP, so a
     * release clears the text only when the press also began on the icon.
     */
    private boolean ifCrossDown;// 是否按下了删除键
    private Drawable delBtn;// X号
    private ResourceLoader loadResource;
    private CountNumCallback mCountnumCallback;// 最大位数回调
    private Context mContext;// 上下文
    private int mMaxCountNum = -1;// 最大位数，默认-1即无限制
    /**
     * Makes the callback fire only on transitions: once on reaching the limit and once on dropping
     * back below it.
     */
    private boolean isMeetMax = false;// 是否已经达到最大位数

    public CustomEditText(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void addDelBtn() {

        // The array is ordered left, top, right, bottom; only index 2 is replaced and the other
        // three are kept.
        final Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], delBtn, drawables[3]);
    }

    /**
     * 初始化
     */
    private void initView() {
        loadResource = ResourceLoader.getInstance(mContext);
        delBtn = loadResource.loadDrawable(0x400000ac);
        setBackgroundDrawable(BackgroundFactory.create(Color.WHITE, 0));
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER_VERTICAL);
        // mTextWatcher is a field initializer, which runs before the constructor body, so it is
        // already non-null here.
        addTextChangedListener(mTextWatcher);
        int size = PayUtils.dipToPx(mContext, 45);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set; the icon
        // is half of 45dp on each side.
        delBtn.setBounds(0, 0, size / 2, size / 2);
        setCursorVisible(true);
    }

    /**
     * 清空最大位数
     */
    public void clearMaxCount() {// 输入位数已满
        // Reports the limit as reached, marks it met, and sets the limit back to -1 so
        // afterTextChanged stops checking length.
        mCountnumCallback.onMaxCountReached();
        isMeetMax = true;
        mMaxCountNum = -1;
    }

    /**
     * set 清除按钮
     */
    public void handleDelBtn() {

        if (TextUtils.isEmpty(getText().toString())) {// 是否显示清除控件
            removeDelBtn();
        } else {
            addDelBtn();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // No right drawable means the clear button is hidden, so the event gets the normal
        // EditText handling.
        if (getCompoundDrawables()[2] == null) {
            return super.onTouchEvent(event);
        }

        // Hit test for the icon strip: with width 600, right padding 0 and icon width 45, only x
        // greater than 555 counts.
        if (event.getX() > getWidth() - getPaddingRight() - delBtn.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
                ifCrossDown = true;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP && ifCrossDown) {// 抬起
                // setText("") also runs the watcher, which removes the icon; the explicit
                // handleDelBtn call repeats that.
                setText("");
                handleDelBtn();// 移除清除控件
                ifCrossDown = false;
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 关闭删除按钮
     */
    public void removeDelBtn() {

        final Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
    }

    /**
     * 设置input位数回调
     * 
     * @param callback 回调
     */
    public void setCountNumCallback(CountNumCallback callback) {
        if (callback == null) {
            Logger.log(TAG, "setCountNumCallback callback == null.");
            return;
        }
        mCountnumCallback = callback;
    }

    /**
     * 设置input最大值
     * 
     * @param count 支持的最大位数
     */
    public void setMaxCount(int count) {
        // Zero or negative counts are ignored; clearMaxCount is the route that lifts a limit.
        if (count <= 0) {
            Logger.log(TAG, "setMaxCount count <= 0.");
            return;
        }
        mMaxCountNum = count;
    }

    // 监听输入框的变化，限制最大位数并更新清除按钮
    private final TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (mMaxCountNum > 0) {
                int len = s.length();
                if (len > mMaxCountNum) {
                    // Deleting inside afterTextChanged runs the watcher again. With a limit of 6
                    // and a paste that makes 9 characters, characters 6 to 8 are removed and the
                    // second pass sees length 6, which fires onMaxCountReached if not already
                    // reported.
                    s.delete(mMaxCountNum, len);
                } else if (len == mMaxCountNum && !isMeetMax) {
                    mCountnumCallback.onMaxCountReached();
                    isMeetMax = true;
                } else if (len < mMaxCountNum && isMeetMax) {
                    mCountnumCallback.onBelowMaxCount();
                    isMeetMax = false;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, so the clear icon tracks whether the field is empty.
            handleDelBtn();
        }
    };

    /**
     * 编辑框的位数回调
     */
    public interface CountNumCallback {
        /**
         * 达到最大位数
         */
        void onMaxCountReached();

        /**
         * 小于最大位数
         */
        void onBelowMaxCount();
    }
}
