/*
 * Builds, entirely in code, the view tree for a full-screen personal-center page: a translucent
 * dark backdrop holding a margined content frame (list, loading spinner, reload prompt and a
 * corner close button) and a separate floating strip above it. The constructor builds the content
 * frame first because that step sets the close-button size from which the floating strip's margins
 * are computed. Both the content frame and the floating strip start hidden, and showChild makes
 * them visible together. The flag passed at construction switches the margins between portrait and
 * landscape values. A private helper can load an asset image into an ImageView after checking its
 * byte size and pixel count.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.suspend.ui.DrawableManager;
import com.qihoo.gamecenter.sdk.suspend.ui.ResIds;
import com.qihoo.gamecenter.sdk.suspend.personal.FloatingImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 个人中心Activity布局
 */
public class ActivityPersonalLayout extends FrameLayout {

    /**
     * Stays null if the constructor received a null context, in which case no children are built.
     */
    Context mContext;
    /**
     * Upper bound of 5 MiB, compared against the asset stream's available() byte count.
     */
    private static final long MAX_BG_PIC_FILE_LENGTH = 5 * 1024 * 1024;
    /**
     * Upper bound on width times height; a 640x1440 or 720x1280 image (921,600 pixels) passes,
     * while 1080x1920 does not.
     */
    private static final long MAX_BG_PIC_SIZE = 640 * 1440;

    String bg_path = "360sdk_res/360_personal_bg.png";
    String close_path = "360sdk_res/360_personal_close.png";

    /**
     * 用于装载子视图
     */
    private FrameLayout mFrameChild;

    /**
     * 浮动图层包装视图
     */
    private FrameLayout mFloatingLayerView;

    /**
     * 关闭按钮的大小
     */
    private int mCloseImageSize = 0;

    /**
     * Set once in the constructor and read by getContentParams, the loading view and the reload
     * view to pick their margins.
     */
    private boolean mLandScape = false;

    public ActivityPersonalLayout(Context context, boolean isLandscape) {
        this(context, null, isLandscape);
    }

    public ActivityPersonalLayout(Context context, AttributeSet attrs, boolean isLandscape) {
        super(context, attrs);
        // With a null context the layout stays empty and both child fields stay null, so showChild
        // must not be called on such an instance.
        if (context == null) {
            return;
        }
        mContext = context;
        mLandScape = isLandscape;
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(0x40000000);
        // Order matters: addChildView sets mCloseImageSize, which addFloatingLayerView reads for
        // its top and right margins. The floating strip is also added second, so it draws above
        // the content frame.
        addChildView();
        addFloatingLayerView();
    }

    private View createBgView() {
        ImageView imageView = new ImageView(mContext);
        // Fills the whole parent, pinned to the top, and FIT_XY stretches the image to those
        // bounds regardless of its aspect ratio.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        imageView.setLayoutParams(params);
        imageView.setImageDrawable(DrawableManager.getInstance(mContext).getDrawable(201326976));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    /**
     * 增加子Frame视图(用于个人中心页装载各个子视图)
     */
    public void addChildView() {
        // A 28dp close button; a quarter of this size later becomes the inset of the inner
        // container.
        mCloseImageSize = DeviceUtils.dpToPx(mContext, 28);

        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setId(ResIds.ID_PERSONAL_FRAME);
        frameLayout.setLayoutParams(getContentParams());

        // 加入子视图
        addCChildView(frameLayout);

        // 关闭按钮
        View closeView = createCloseView();
        // Added after the inner container so the close button draws over its corner.
        frameLayout.addView(closeView);

        mFrameChild = frameLayout;
        // Hidden until showChild is called.
        mFrameChild.setVisibility(View.GONE);
        // 加到Activity布局中
        addView(frameLayout);
    }

    /**
     * 增加浮动图层视图
     */
    public void addFloatingLayerView() {
        if (mContext == null)
            return;
        FrameLayout.LayoutParams params = getContentParams();
        int leftMargin = 0;
        // Puts the strip's centre line just inside the inner container's top edge plus 3dp. If
        // dpToPx yields 2 px per dp in portrait, this is 90 + 56/4 + 6 = 110 px, giving a 220 px
        // strip.
        int topMargin = params.topMargin + mCloseImageSize / 4 + DeviceUtils.dpToPx(mContext, 3);
        // The strip has no top margin, so it spans from the layout's top down to twice topMargin,
        // which centres it vertically on that line.
        int paletteSize = topMargin * 2;
        // Stops the strip at the close button's left edge: the content frame's right margin plus
        // the button width.
        int rightMargin = params.rightMargin + mCloseImageSize;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, paletteSize);
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;

        FrameLayout palette = new FrameLayout(mContext);
        palette.setId(ResIds.ID_FLOATING_LAYER);
        palette.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        FloatingImageView imageView = new FloatingImageView(mContext);
        imageView.setId(ResIds.ID_FLOATING_IMAGE);
        imageView.setLayoutParams(imageParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        palette.addView(imageView);

        mFloatingLayerView = palette;
        mFloatingLayerView.setVisibility(View.GONE);
        addView(palette);
    }

    private View createCloseView() {
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setId(ResIds.ID_CLOSE_BUTTON);
        // Pinned to the top-right corner of the content frame, which has no inset, so it overhangs
        // the inner container.
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(mCloseImageSize, mCloseImageSize, Gravity.TOP | Gravity.RIGHT));

        ImageView closeImg = new ImageView(mContext);
        closeImg.setLayoutParams(new FrameLayout.LayoutParams(mCloseImageSize, mCloseImageSize, Gravity.CENTER));
        DrawableManager.getInstance(mContext).setDrawableBackground(closeImg, 4194750, 4194751, 4194750);
        frameLayout.addView(closeImg);

        return frameLayout;
    }

    /**
     * 获取子视图的布局位置信息
     */
    private LayoutParams getContentParams() {
        // Portrait uses 5dp at the sides and 45dp at the top and bottom; landscape uses 60dp at
        // the sides and 15dp at the top and bottom, leaving more height on the shorter landscape
        // screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.leftMargin = DeviceUtils.dpToPx(mContext, 5);
        params.rightMargin = DeviceUtils.dpToPx(mContext, 5);
        params.topMargin = DeviceUtils.dpToPx(mContext, 45);
        params.bottomMargin = DeviceUtils.dpToPx(mContext, 45);
        if (mLandScape) {
            params.leftMargin = DeviceUtils.dpToPx(mContext, 60);
            params.rightMargin = DeviceUtils.dpToPx(mContext, 60);
            params.topMargin = DeviceUtils.dpToPx(mContext, 15);
            params.bottomMargin = DeviceUtils.dpToPx(mContext, 15);
        }
        return params;
    }

    /**
     * 增加子试图
     * 
     * @param parent
     *            父视图
     */
    private void addCChildView(FrameLayout parent) {
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setId(ResIds.ID_CHILD_CONTAINER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        // An inset of a quarter of the close button on every side (7dp for 28dp) lets the corner
        // button overlap the container's top-right corner.
        int margin = mCloseImageSize / 4;
        params.setMargins(margin, margin, margin, margin);
        frameLayout.setLayoutParams(params);
        
        // The container draws its background through ResourceLoader, while the list inside stays
        // transparent over it.
        ResourceLoader.getInstance(mContext).setViewBackground(frameLayout, 201326976);

        // 加入ContentView
        frameLayout.addView(createListView());

        // 加入loadingView
        frameLayout.addView(createLoadingView());

        // 加入reloadingView
        frameLayout.addView(createReloadingView());

        // 加到父视图中
        parent.addView(frameLayout);

    }

    private View createListView() {
        ListView lv = new ListView(mContext);
        lv.setId(ResIds.ID_LIST_VIEW);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 6dp gaps keep the list rows clear of the container's top and bottom edges.
        params.bottomMargin = DeviceUtils.dpToPx(mContext, 6);
        params.topMargin = DeviceUtils.dpToPx(mContext, 6);
        params.gravity = Gravity.TOP;
        lv.setLayoutParams(params);

        // A zero divider height plus a transparent selector, divider and cache hint mean rows show
        // no separators, press highlight or scroll tint over the container background.
        lv.setDividerHeight(0);
        lv.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        lv.setDivider(new ColorDrawable(Color.parseColor("#00000000")));
        lv.setCacheColorHint(Color.parseColor("#00000000"));
        lv.setFooterDividersEnabled(false);
        return lv;
    }

    private View createLoadingView() {
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setId(ResIds.ID_LOADING_LAYOUT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Bottom-centred, 30dp up in landscape and 60dp up in portrait.
        params.bottomMargin = mLandScape ? DeviceUtils.dpToPx(mContext, 30) : DeviceUtils.dpToPx(mContext, 60);
        frameLayout.setLayoutParams(params);

        ProgressBar progress = new ProgressBar(mContext);
        progress.setId(ResIds.ID_LOADING_PROGRESS);
        int width = DeviceUtils.dpToPx(mContext, 45);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
        progress.setLayoutParams(layoutParams);
        progress.setIndeterminate(true);
        Drawable progressDrawable = DrawableManager.getInstance(mContext).getDrawable(67109241);
        progress.setIndeterminateDrawable(progressDrawable);
        frameLayout.addView(progress);
        // Starts hidden; its id is the handle for finding it and toggling its visibility later.
        frameLayout.setVisibility(View.GONE);

        // Turns from 360 to 0 degrees, one full counter-clockwise turn every 500ms about the
        // view's centre. The turn repeats without end, and the linear interpolator keeps the speed
        // constant.
        RotateAnimation rotateAnimation = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        progress.startAnimation(rotateAnimation);

        return frameLayout;
    }

    private View createReloadingView() {
        FrameLayout reloadingParent = new FrameLayout(mContext);
        reloadingParent.setId(ResIds.ID_RELOADING_LAYOUT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Sits 15dp up in landscape and 45dp up in portrait, which is lower than the spinner in
        // both orientations.
        params.bottomMargin = mLandScape ? DeviceUtils.dpToPx(mContext, 15) : DeviceUtils.dpToPx(mContext, 45);
        reloadingParent.setLayoutParams(params);

        LinearLayout viewContent = new LinearLayout(mContext);
        // A vertical stack places the refresh icon above its caption.
        FrameLayout.LayoutParams paramsContent = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        viewContent.setLayoutParams(paramsContent);
        viewContent.setOrientation(LinearLayout.VERTICAL);

        ImageView reloadingImg = new ImageView(mContext);
        reloadingImg.setId(ResIds.ID_RELOADING_IMAGE);
        int width = DeviceUtils.dpToPx(mContext, 45);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(width, width, Gravity.CENTER);
        reloadingImg.setLayoutParams(imgParams);
        reloadingImg.setScaleType(ImageView.ScaleType.FIT_XY);
        reloadingImg.setImageDrawable(DrawableManager.getInstance(mContext).getDrawable(67109256));

        TextView textViewReload = new TextView(mContext);
        textViewReload.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textViewReload.setTextColor(0xFF333333);
        textViewReload.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 12));
        // The caption reads "tap to refresh".
        textViewReload.setText("点击刷新");

        viewContent.addView(reloadingImg);
        viewContent.addView(textViewReload);

        reloadingParent.addView(viewContent);
        reloadingParent.setVisibility(View.GONE);

        return reloadingParent;
    }

    /**
     * Reveals the content frame and floating strip together; the loading and reload views inside
     * keep whatever visibility they already have.
     */
    public void showChild() {
        mFrameChild.setVisibility(View.VISIBLE);
        mFloatingLayerView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when the asset opens, its available() count is within
     * MAX_BG_PIC_FILE_LENGTH and the pixel check passes; the image then becomes the view's
     * background. A missing asset returns false without a message, while an oversized one shows a
     * toast.
     */
    private boolean getAssetFile(String path, ImageView imageView) {
        try {
            AssetManager manager = mContext.getAssets();
            InputStream inputStream = null;

            try {
                inputStream = manager.open(path);
            } catch (FileNotFoundException e) {
                return false;
            }
            catch (Throwable e) {
                e.printStackTrace();
            }

            // 文件体积判断
            long length = inputStream.available();
            // Any value over 5,242,880 bytes is rejected with a toast naming the asset path.
            if (length > MAX_BG_PIC_FILE_LENGTH) {
                ToastHelper.showShortToast(mContext, "Assets中指定的图片[" + path + "]文件过大");
                return false;
            }
            
            // 像素总数判断
            if (!checkAssetsPicStreamResolution(mContext, inputStream)) {
                return false;
            }

            imageView.setBackgroundDrawable(new BitmapDrawable(inputStream));

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Throwable e) {
        }

        // Reached when any IOException or other throwable escapes the steps above.
        return false;
    }
    
    /**
     * 判断一个图片输入流的别分辨率是否超过最大值
     * 此方法不会关闭入参的输入流
     * @param context
     *            上下文
     * @param assetInputStream
     *            输入流
     * @return true-没有超过，false-超过
     */
    private boolean checkAssetsPicStreamResolution(Context context,
            InputStream assetInputStream) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream reads only the header, fills outWidth and
            // outHeight, and allocates no pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(assetInputStream, null, opts);
            // 检查像素数量是否在限制范围内
            if ((opts.outHeight * opts.outWidth) > MAX_BG_PIC_SIZE) {
                ToastHelper.showShortToast(context,
                        "Assest中指定的背景图片尺寸过大 width = " + opts.outWidth
                                + " height = " + opts.outHeight);

                return false;
            }

            return true;
        } catch (Throwable e) {
            // Any decoding failure shows a toast saying the size could not be read, and the method
            // returns false.
            ToastHelper.showShortToast(context, "解析Assest中指定的背景图片宽高失败");
            e.printStackTrace();
        }

        return false;
    }
}
