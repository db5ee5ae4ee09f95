/*
 * A dark title bar with optional edge views aligned left and right, both vertically centered, and
 * a single-line white title centered between them. The two-argument constructor builds a default
 * back icon through obtainBackView. The three-argument constructor takes both edge views as given,
 * either of which may be null. The one-argument constructor only stores the context and loader and
 * adds no children, so the title and left views stay null until the protected initView is called.
 * setLeftClickListener and setTitle need those views to exist.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.zentero.framework.listener.SafeClickListener;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.utils.PayUtils;

public class CustomTitlebar extends RelativeLayout {

    protected Context mContext;
    protected TextView tv_titlebar;
    protected View btn_titleBar_left;
    protected View btn_titleBar_right;
    protected ResourceLoader mLoadResource;

    public CustomTitlebar(Context context) {
        super(context);
        mContext = context;
        mLoadResource = ResourceLoader.getInstance(mContext);
    }

    /**
     * 初始化控件
     */
    protected void initView(View aIvLeftBack, View aIvRightDialogClose) {
        // Fixed dark gray background, set on every initView call.
        setBackgroundColor(Color.parseColor("#383736"));
        if (aIvLeftBack != null) {
            // 左侧返回按钮
            btn_titleBar_left = aIvLeftBack;
            // 设置按钮左对齐
            RelativeLayout.LayoutParams params = (LayoutParams) aIvLeftBack.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            addView(btn_titleBar_left, params);
        }
        if (aIvRightDialogClose != null) {
            // 右侧关闭按钮
            btn_titleBar_right = aIvRightDialogClose;
            // 设置按钮右对齐
            RelativeLayout.LayoutParams params = (LayoutParams) aIvRightDialogClose.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            addView(btn_titleBar_right, params);
        }

        // 中间标题
        tv_titlebar = new TextView(mContext);
        tv_titlebar.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv_titlebar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tv_titlebar.setTextColor(0xffffffff);
        tv_titlebar.setSingleLine();
        // Default title from string resources; setTitle replaces it.
        tv_titlebar.setText(StringResources.getString(StringResources.StringKey.app_title));
        // 设置标题居中
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.leftMargin = params.rightMargin = PayUtils.dipToPx(mContext, 80);
        addView(tv_titlebar, params);
    }

    public View obtainBackView() {
        ImageView ivLeftBack = new ImageView(mContext);
        Drawable stateNormal = mLoadResource.loadDrawable(0x40000019);
        Drawable statePress = mLoadResource.loadDrawable(0x4000001a);
        StateListDrawable status = new StateListDrawable();
        // The not-pressed entry holds the normal image and the pressed entry holds the press
        // image, so the icon swaps while touched.
        status.addState(new int[] { -android.R.attr.state_pressed }, stateNormal);
        status.addState(new int[] { android.R.attr.state_pressed }, statePress);
        ivLeftBack.setImageDrawable(status);

        // Gives the view an id from PayUtils.nextSequenceOne.
        ivLeftBack.setId(PayUtils.nextSequenceOne());
        int iconSize = PayUtils.dipToPx(mContext, 20);
        int leftPadding = PayUtils.dipToPx(mContext, 15);
        int rightPadding = PayUtils.dipToPx(mContext, 15);
        int topPadding = PayUtils.dipToPx(mContext, 14);
        int bottomPadding = PayUtils.dipToPx(mContext, 14);
        ivLeftBack.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

        // Height is icon plus paddings, 20 + 14 + 14 = 48dp, so the touch area is larger than the
        // 20dp icon; width wraps the 15dp side paddings.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, iconSize + topPadding + bottomPadding);
        ivLeftBack.setLayoutParams(params);
        return ivLeftBack;
    }

    public void setLeftClickListener(SafeClickListener aButtonClickListener) {
        // Needs a left view, which exists only when initView received one.
        btn_titleBar_left.setOnClickListener(aButtonClickListener);
    }

    public void setTitle(String aContent) {
        tv_titlebar.setText(aContent);
    }

    public CustomTitlebar(Context context, View rightButton) {
        super(context);
        mContext = context;
        mLoadResource = ResourceLoader.getInstance(mContext);
        // 左侧返回按钮
        View aIvLeftBack = obtainBackView();
        initView(aIvLeftBack, rightButton);
    }

    public CustomTitlebar(Context context, View aIvLeftBack, View aIvRightDialogClose) {
        super(context);
        mContext = context;
        mLoadResource = ResourceLoader.getInstance(mContext);
        initView(aIvLeftBack, aIvRightDialogClose);
    }
}
