/*
 * Wraps a supplied WebView in a centred frame with a fixed aspect ratio, over a translucent
 * backdrop, and pins a close button to the frame's top-right corner. The constructor only records
 * the orientation. The first onContainerWindowFocusChangedControl call runs init, which loads the
 * drawables, sizes the frame from this view's current width and height, and then adds the frame
 * container and the close button. createCloseBtn reads the frame size that initUI stores in
 * fields, so that order has to stay.
 */
package com.qihoo.gamecenter.sdk.support.gameunionplugin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gameunionforsdk.hostapi.IGameUnionPluginWebView;

/**
 * @description: 代表wrapper窗口
 */
public class GameUnionPluginWebFrameView extends RelativeLayout
        implements IGameUnionPluginWebView {

    private static final String TAG = "GameUnionPluginWebFrameView";

    // 是否横屏
    private boolean mIsLandscape;
    // UI是否初始化
    private boolean mIsInited = false;
    /**
     * Stays null until the first focus callback builds the UI, so getCloseView returns null before
     * then.
     */
    private ImageView mIvClose;

    // 游戏联盟内容视图
    private WebView mWebView;

    // 边框高度, 宽度
    private int mFrameHeight;
    private int mFrameWidth;

    // 外框背景
    private Drawable mFrameDrawable;
    // 关闭按钮背景
    private Drawable mCloseBtnDrawable;

    /**
     * Orientation is read only here, so a later rotation does not change the aspect ratio chosen
     * in initUI.
     */
    public GameUnionPluginWebFrameView(Activity activity, WebView webView) {
        super(activity);
        final Configuration config = activity.getResources().getConfiguration();
        mIsLandscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
        mWebView = webView;
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final View getCloseView() {
        return mIvClose;
    }

    @Override
    public final void onContainerWindowFocusChangedControl(boolean hasFocus) {
        // Every focus change, gained or lost, reaches init. Building here rather than in the
        // constructor matters because initUI sizes everything from getWidth and getHeight, which
        // stay zero until this view has been laid out.
        init();
    }

    private void init() {
        if (mIsInited) {
            return;
        }
        // The flag is set before building, so repeated focus changes never add a second frame, and
        // a failed initUI is not retried.
        mIsInited = true;
        initUI(getContext());
    }

    private void initUI(Context context) {
        createDrawablesFromDefault();
        final int w = getWidth();
        final int h = getHeight();
        SdkLogger.logDebug(TAG, "new w = ", w, " h = ", h);
        setBackgroundDrawable(new ColorDrawable(0x40000000)); // 半透明
        final RelativeLayout frameContainer = new RelativeLayout(context);
        final int d = DeviceUtils.dpToPx(context, 10f);
        mFrameWidth = w - d - d;
        // Width to height is 1000:610 in landscape and 640:990 in portrait. Example: a 1920x1080
        // landscape view where 10dp is 30px gives d=30, width 1920-60=1860 and height
        // 1860*610/1000=1134.
        if (mIsLandscape) {
            mFrameHeight = mFrameWidth * 610 / 1000;
        } else {
            mFrameHeight = mFrameWidth * 990 / 640;
        }
        // The frame may be at most the view height minus 40dp. In the example th=1080-120=960, so
        // the height of 1134 is cut to 960.
        final int th = h - DeviceUtils.dpToPx(context, 40f);
        if (mFrameHeight > th) {
            mFrameHeight = th;
            // 高度超出时按同一宽高比缩小宽度
            if (mIsLandscape) {
                // Width is recomputed from th with the same ratio: (int)(960*1000/610)=1573, with
                // the fraction truncated.
                mFrameWidth = (int) (th * ((float) 1000 / 610));
            } else {
                mFrameWidth = (int) (th * ((float) 640 / 990));
            }
        }
        SdkLogger.logDebug(TAG, "frame width = ", mFrameWidth, " frame height = ", mFrameHeight);
        final RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
                mFrameWidth, mFrameHeight);
        llp.topMargin = (h - mFrameHeight) / 2;
        llp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        frameContainer.setLayoutParams(llp);

        // The content layer is added before the frame layer, so the frame draws on top of the
        // WebView.
        frameContainer.addView(createContentView(context));
        frameContainer.addView(createFrame(context));

        addView(frameContainer);
        // The button is added last so it draws above the frame. Its margins need mFrameWidth and
        // mFrameHeight, which are set above.
        addView(createCloseBtn(context));
    }

    private View createContentView(Context context) {
        final FrameLayout frameV = new FrameLayout(context);
        frameV.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frameV.setBackgroundDrawable(mFrameDrawable);
        frameV.addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frameV;
    }

    private View createCloseBtn(Context context) {
        mIvClose = new ImageView(context);
        final int w = DeviceUtils.dpToPx(context, 41f);

        final int fw = getWidth();
        final int fh = getHeight();

        // Half the vertical gap minus half the button puts the button's centre on the frame's top
        // edge. In the example, with a 123px button, (1080-960)/2-123/2=60-61=-1, which is clamped
        // to 0.
        int marginTop = (fh - mFrameHeight) / 2 - w / 2;
        if (marginTop < 0) {
            marginTop = 0;
        }
        // The frame is centred, so (fw - mFrameWidth)/2 is the gap to the right edge, and
        // subtracting a quarter of the button lets it overhang the frame's corner. In the example,
        // (1920-1573)/2-123/4=173-30=143.
        int marginRight = (fw - mFrameWidth) / 2 - w / 4;
        if (marginRight < 0) {
            marginRight = 0;
        }

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, w);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rlp.topMargin = marginTop;
        rlp.rightMargin = marginRight;
        mIvClose.setLayoutParams(rlp);

        mIvClose.setBackgroundDrawable(mCloseBtnDrawable);
        return mIvClose;
    }

    private View createFrame(Context context) {
        final RelativeLayout frameV = new RelativeLayout(context);
        frameV.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameV.setBackgroundDrawable(mFrameDrawable);
        // don't add any more childen
        return frameV;
    }

    private void createDrawablesFromDefault() {
        final ResourceLoader resImpl = ResourceLoader.getInstance(getContext());
        mFrameDrawable = resImpl.loadDrawable(12583347);

        final Drawable normal = resImpl.loadDrawable(4194750);
        final Drawable pressedDrawable = resImpl.loadDrawable(4194751);

        final StateListDrawable drawable = new StateListDrawable();
        // States match in insertion order and the first match wins. So an enabled button that is
        // pressed or focused shows the pressed image, any other enabled state shows the normal
        // one, and the last entry applies only to a focused button that is disabled.
        drawable.addState(new int[]{
                android.R.attr.state_pressed,
                android.R.attr.state_enabled}, pressedDrawable);
        drawable.addState(new int[]{
                android.R.attr.state_enabled,
                android.R.attr.state_focused}, pressedDrawable);
        drawable.addState(new int[]{
                android.R.attr.state_enabled,
        }, normal);
        drawable.addState(new int[]{
                android.R.attr.state_focused}, pressedDrawable);

        mCloseBtnDrawable = drawable;
    }
}
