/*
 * Builds the floating icon's view tree: a 70dp square root holding one clickable frame. Inside
 * that frame, a background frame stacks the icon image, an empty overlay image and a hidden red
 * dot, and a RotateIconView is added after it so it draws above all three. The icon image goes
 * through ResourceLoader with the iconUrl of the FloatInfos passed in, together with a default
 * resource chosen by a QhSdkToggle flag. Most pieces get a ResIds id, so other code can reach them
 * by id once construction is done. The FloatInfos must be stored before the views are built,
 * because the image step reads it.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.drawable.DrawableResLoader;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.suspend.floatinfo.FloatInfoRequest;
import com.qihoo.gamecenter.sdk.suspend.floatwin.FloatLog;
import com.qihoo.gamecenter.sdk.suspend.ui.ResIds;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.RotateIconView;

public class GameunionFloatingIconLayout extends FrameLayout {
    private static final String TAG = "GameunionFloatingIconLayout";
    /**
     * May be null; the icon is then requested with an empty URL.
     */
    FloatInfoRequest.FloatInfos mFloatInfos;
    Bitmap mBitmap = null;
    public GameunionFloatingIconLayout(Context context, FloatInfoRequest.FloatInfos floatInfos) {
        super(context);
        // The assignment has to come before createViews, since creatIconImageView reads
        // mFloatInfos; swapping the two would always load with an empty URL.
        mFloatInfos = floatInfos; createViews(context);
    }

    /**
     * Delegates with defStyle 0, so this path stores the FloatInfos and builds the same tree as
     * the full constructor.
     */
    public GameunionFloatingIconLayout(Context context, AttributeSet attrs, FloatInfoRequest.FloatInfos floatInfos) {
        this(context, attrs, 0, floatInfos);
    }

    public GameunionFloatingIconLayout(Context context, AttributeSet attrs, int defStyle, FloatInfoRequest.FloatInfos floatInfos) {
        super(context, attrs, defStyle);
        mFloatInfos = floatInfos; createViews(context);
    }

    private void createViews(Context ctx) {
        // A null context builds nothing, and the layout stays empty with no id and no layout
        // params of its own.
        if(ctx == null)return;
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                DeviceUtils.dpToPx(ctx, 70), DeviceUtils.dpToPx(ctx, 70), Gravity.LEFT | Gravity.TOP);
        // The layout sets its own 70dp, top-left params, so a parent that adds it without params
        // uses this size.
        this.setLayoutParams(frameLayoutParams);
        this.setId(ResIds.floatingIconRoot);

        View frameLayout = createFrameLayout(ctx);  // frameLayout w=70dp, h=70dp
        this.addView(frameLayout);
    }
    public void clear() {
        // Recycles only a bitmap that is set and not yet recycled, so a second call does nothing.
        if(mBitmap != null && !mBitmap.isRecycled()) mBitmap.recycle();
    }

    public View createFrameLayout(Context ctx){
        FrameLayout iconFrame = new FrameLayout(ctx);
        iconFrame.setId(ResIds.floatingIconFrame);
        // The frame is the click target; the image children below are made unclickable, so their
        // touches pass up to it.
        iconFrame.setClickable(true);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        iconFrame.setLayoutParams(frameLayoutParams);

        View rotateIconView = creatRotateIconView(ctx);


        FrameLayout iconBgFrame = new FrameLayout(ctx);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        layoutParams.bottomMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        iconBgFrame.setLayoutParams(layoutParams);

        ImageView imgIconBg = creatIconImageView(ctx);

        ImageView imgRedDot = create_iv_red_dot(ctx);
        ImageView imgUxsVip = create_iv_deskvip(ctx);
        // Children draw in the order they are added, giving the icon at the bottom, the overlay
        // over it and the red dot on top.
        iconBgFrame.addView(imgIconBg);
        iconBgFrame.addView(imgUxsVip);
        iconBgFrame.addView(imgRedDot);

        iconFrame.addView(iconBgFrame);
        // Added after iconBgFrame, so the rotating view, same size and centred, draws above the
        // whole icon stack.
        iconFrame.addView(rotateIconView);
        return iconFrame;
    }

    private View creatRotateIconView(Context ctx) {
        // 旋转动画
        RotateIconView rotateIconView = new RotateIconView(ctx);
        rotateIconView.setId(ResIds.rotateIcon);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        rotateIconView.setLayoutParams(layoutParams);

        return rotateIconView;
    }



    private ImageView creatIconImageView(Context ctx) {
        // An ImageButton is used, but with clicking turned off and a transparent background it
        // only shows its image and leaves taps to iconFrame.
        ImageView imgIconBg = new ImageButton(ctx);
        imgIconBg.setClickable(false);
        imgIconBg.setId(ResIds.iconImage);
        imgIconBg.setBackgroundColor(Color.parseColor("#00000000"));
        LayoutParams fl = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        imgIconBg.setLayoutParams(fl);

        imgIconBg.setPadding(0,0,0, 0);
        imgIconBg.setScaleType(ImageView.ScaleType.FIT_XY);

        // The default resource id is swapped for another when the isDudai toggle is on, and this
        // one value fills all three resource arguments of loadImage.
        int defaultResId = 67109250;
        if (QhSdkToggle.getInstance().isDudai()) {
            defaultResId = 67109215;
        }
        int overLoadingDefault = defaultResId;
        // Stays empty when mFloatInfos is null; otherwise iconUrl is passed on as it is.
        String imageUrl = "";
        if(mFloatInfos != null){
            imageUrl = mFloatInfos.iconUrl;
        }
        FloatLog.log(TAG, "[ImageLoader] imageUrl="+imageUrl+", defaultResId="+defaultResId);

        ResourceLoader.getInstance(ctx).loadImage(imgIconBg, imageUrl, defaultResId, defaultResId, overLoadingDefault);

        return imgIconBg;
    }


    private ImageView create_iv_red_dot(Context ctx) {
        ImageView ivRedDot = new ImageButton(ctx);
        ivRedDot.setClickable(false);
        ivRedDot.setId(ResIds.iconRedDot);
        ivRedDot.setScaleType(ImageView.ScaleType.FIT_XY);
        ivRedDot.setBackgroundColor(Color.parseColor("#00000000"));
        // A 12dp square in the top-right corner, inset 18dp from the top and 10dp from the right
        // of the 70dp frame.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                DeviceUtils.dpToPx(ctx, 12),
                DeviceUtils.dpToPx(ctx, 12),
                Gravity.RIGHT|Gravity.TOP
        );
        fl.bottomMargin = 0;
        fl.topMargin = DeviceUtils.dpToPx(getContext(), 18);
        fl.leftMargin = 0;
        fl.rightMargin = DeviceUtils.dpToPx(getContext(), 10);

        ivRedDot.setPadding(0,0,0,0);
        ivRedDot.setLayoutParams(fl);
        ivRedDot.setImageDrawable(DrawableResLoader.readResBytes(ctx, "360sdk_res/res_816.dat", 1157628003));

        // Starts GONE; it shows only after something looks it up by ResIds.iconRedDot and changes
        // its visibility.
        ivRedDot.setVisibility(View.GONE);
        return ivRedDot;
    }

    private ImageView create_iv_deskvip(Context ctx) {
        // Full size and transparent with no image set here, so it draws nothing until an image is
        // given to the view with ResIds.iconOverlay.
        ImageView ivUxsVip = new ImageButton(ctx);
        ivUxsVip.setClickable(false);
        ivUxsVip.setId(ResIds.iconOverlay);
        ivUxsVip.setBackgroundColor(Color.parseColor("#00000000"));
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        ivUxsVip.setLayoutParams(fl);

        ivUxsVip.setPadding(0,0,0,0);
        ivUxsVip.setScaleType(ImageView.ScaleType.FIT_XY);
        return ivUxsVip;
    }

}
