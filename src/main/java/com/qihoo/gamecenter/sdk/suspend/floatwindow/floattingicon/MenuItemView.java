/*
 * Drives one floating-menu entry. bind attaches it to an inflated view, fills in icon, label, text
 * color and click handler, then sets the red dot from a per-account preference flag. Placement is
 * kept in mBounds and written to the view as FrameLayout parameters. The slide methods fade and
 * translate the view horizontally by offsets measured from that position. Every method except
 * setBounds returns early or changes nothing visible until bind has stored the view, so bind must
 * come first. Showing the icon and showing the red dot each report statistics events.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableResLoader;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.suspend.check.LocalService;
import com.qihoo.gamecenter.sdk.suspend.model.entity.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.floatsettings.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.floatwin.FloatLog;
import com.qihoo.gamecenter.sdk.suspend.floatwin.StatEvents;
import com.qihoo.gamecenter.sdk.suspend.ui.ResIds;

import java.util.HashMap;

/**
 * 菜单项视图
 */
public class MenuItemView {

    private static final String TAG = "MenuItemView";

    private View mItemView;
    private ImageView mIconView;
    private ImageView mRedPointView;
    private TextView mTextView;

    /**
     * May be null, in which case clicks are ignored.
     */
    private MenuCallback mCallback;
    /**
     * Its extra is cast to FloatMenuItem to build red-dot keys and statistics event names.
     */
    private MenuCallback.MenuData mMenuItem;
    private Context mContext;

    /**
     * Set while a slide-out runs so that repeat calls are ignored. Only the slide-out's end
     * listener clears it; slideIn neither checks nor resets it.
     */
    private boolean mAnimating = false;
    /**
     * Target x in parent coordinates. The slide offset is this value minus mBounds.left, so 0 -
     * 200 = -200 moves an item at x 200 to the parent's left edge.
     */
    private int mAniLeftOffset = 0;
    /**
     * Relative x offset reused by slideInCurrent and slideOutCurrent. Set by setBoundsAndOffset or
     * setBoundsAndSlideIn, so the item leaves toward the side it came from.
     */
    private int mCurrentOffset = 0;
    /**
     * Final, and getBounds hands out this same instance, so a caller that edits the returned Rect
     * changes this item's stored position.
     */
    private final Rect mBounds = new Rect();

    public MenuItemView() {
        super();
    }

    private void restoreLeftPosition() {
        slideIn(mAniLeftOffset - mBounds.left);
    }

    private void slideInCurrent() {
        slideIn(mCurrentOffset);
    }

    public void slideOutCurrent() {
        slideOut(mCurrentOffset);
    }

    /**
     * INVISIBLE keeps the dot's layout space, so the label and icon do not shift. A failed cast of
     * extra is caught and logged.
     */
    public void hideRedPointIfRead() {
        try {
            if (mRedPointView != null && this.mMenuItem != null && this.mMenuItem.extra != null) {
                FloatMenuItem itemInfo = (FloatMenuItem) this.mMenuItem.extra;
                if (itemInfo != null && !TextUtils.isEmpty(itemInfo.getPkgName())) {
                    // The flag key ends with the uid, so each account has its own read state.
                    // MoreMenuItemView builds the same key.
                    if (!FloatPrefs.getBooleanByKey(mContext, "qlocal_" + itemInfo.getKey() + "_" + itemInfo.getPkgName() + LocalService.getInstance(mContext).getUid()))
                        mRedPointView.setVisibility(View.INVISIBLE);
                }
            }

        } catch (Exception ex) {
            FloatLog.logException(TAG, ex);
        }
    }

    /**
     * Zeroes only the stored bounds. The view's layout parameters keep the last position until
     * bounds are applied again.
     */
    public void reset() {
        if (mItemView == null || mBounds == null)
            return;

        mBounds.left = 0;
        mBounds.right = 0;
        mBounds.top = 0;
        mBounds.bottom = 0;
        mItemView.setVisibility(View.GONE);
    }

    public boolean isHidden() {
        if (mItemView == null)
            return true;
        // Both INVISIBLE and GONE count as hidden.
        return mItemView.getVisibility() == View.VISIBLE ? false : true;
    }

    /**
     * Only ever turns the dot on; turning it off is left to hideRedPointIfRead. Each time the flag
     * is found set, two events are reported with the title under iconurl: one named per item key
     * and one total. Repeated calls therefore report again.
     */
    public void showRedPoint() {
        try {
            if (mRedPointView != null && this.mMenuItem != null && this.mMenuItem.extra != null) {
                FloatMenuItem itemInfo = (FloatMenuItem) mMenuItem.extra;
                if (itemInfo != null && !TextUtils.isEmpty(itemInfo.getPkgName())) {
                    if (FloatPrefs.getBooleanByKey(mContext, "qlocal_" + itemInfo.getKey() + "_" + itemInfo.getPkgName() + LocalService.getInstance(mContext).getUid())) {
                        mRedPointView.setVisibility(View.VISIBLE);

                        // 360sdk_support_floaticon_red_point_item_$itemName
                        // 360sdk_support_floaticon_red_point_total
                        if (mContext != null) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("iconurl", mMenuItem.title);
                            String event = "360sdk_support_floaticon_red_point_item_" + itemInfo.getKey();
                            StatReporter.reportEvent(mContext, event, params);
                            StatReporter.reportEvent(mContext, "360sdk_support_floaticon_red_point_total", params);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            FloatLog.logException(TAG, ex);
        }
    }

    public int getVisibility() {
        if (mItemView == null)
            return View.GONE;
        return mItemView.getVisibility();
    }

    /**
     * 滑动到左侧
     */
    public void slideOutToLeft() {
        // With mAniLeftOffset 0 and left 150, the view moves by -150 px to the parent's left edge
        // as it fades out.
        int toXOffset = mAniLeftOffset - mBounds.left;
        slideOut(toXOffset);
    }

    /**
     * Stores the offset for a later slideOutCurrent without animating. Empty or missing bounds
     * leave both the offset and the position unchanged.
     */
    public void setBoundsAndOffset(Rect bounds, int toXOffset) {
        if (mItemView == null || bounds == null || mBounds == null || bounds.width() <= 0 || bounds.height() <= 0)
            return;

        mCurrentOffset = toXOffset;
        applyBounds(bounds);
    }

    public Rect getBounds() {
        return mBounds;
    }

    private void slideOut(int toXOffset) {
        // Skips views that are not VISIBLE, and ignores calls while a previous slide-out is still
        // running.
        if (mItemView == null || mItemView.getVisibility() != View.VISIBLE || mAnimating)
            return;
        mAnimating = true;
        mItemView.clearAnimation();

        FloatLog.log(TAG, "mAniLeftOffset=" + mAniLeftOffset + " xOffset=" + toXOffset + " left=" + mBounds.left + " right=" + mBounds.right + " top=" + mBounds.top + " bottom=" + mBounds.bottom);

        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(300);
        Animation transAnimation = new TranslateAnimation(0, toXOffset, 0, 0);
        transAnimation.setInterpolator(new DecelerateInterpolator());
        transAnimation.setDuration(300);

        // false lets each child keep its own interpolator, so only the translation decelerates
        // while the fade keeps its default.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(transAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Without fillAfter the view would snap back once the 300 ms end. Hiding it here
            // removes it from layout, and clearing mAnimating lets the next slide-out start.
            @Override
            public void onAnimationEnd(Animation animation) {
                mItemView.setVisibility(View.GONE);
                mAnimating = false;
            }
        });

        mItemView.setVisibility(View.VISIBLE);
        mItemView.startAnimation(animationSet);
    }

    public void setBoundsAndSlideIn(Rect bounds, int fromXOffset) {
        if (mItemView == null || bounds == null || mBounds == null || bounds.width() <= 0 || bounds.height() <= 0)
            return;
        mCurrentOffset = fromXOffset;
        applyBounds(bounds);
        slideInCurrent();
    }

    /**
     * Unlike slideOut, there is no visibility or mAnimating check, so this restarts even over a
     * running animation.
     */
    private void slideIn(int fromXOffset) {
        if (mItemView == null)
            return;

        mItemView.clearAnimation();
        FloatLog.log(TAG, "mAniLeftOffset=" + mAniLeftOffset + " xOffset=" + fromXOffset + " left=" + mBounds.left + " right=" + mBounds.right + " top=" + mBounds.top + " bottom=" + mBounds.bottom);
        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        // Starts displaced by fromXOffset and settles at the laid-out position; the overshoot
        // briefly passes that position.
        Animation transAnimation = new TranslateAnimation(fromXOffset, 0, 0, 0);
        transAnimation.setInterpolator(new OvershootInterpolator());
        transAnimation.setDuration(500);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(transAnimation);
        // Keeps the final frame, which is alpha 1 at offset 0, after the 500 ms end.
        animationSet.setFillAfter(true);

        mItemView.setVisibility(View.VISIBLE);
        mItemView.startAnimation(animationSet);

        // 上报图标展示统计
        if (mMenuItem != null && mMenuItem.extra != null && mMenuItem.extra instanceof FloatMenuItem) {
            FloatMenuItem item = (FloatMenuItem) mMenuItem.extra;
            String name = item.getKey();
            if (!TextUtils.isEmpty(name)) {
                StatEvents.reportEvent("360FloatSdk_showicon_" + name, mContext.getPackageName(), mContext);
            }
        }
    }

    public void setItemVisibility(int visibility) {
        if (mItemView == null)
            return;
        // Drops any running or filled slide animation before the new visibility applies.
        mItemView.clearAnimation();
        mItemView.setVisibility(visibility);
    }

    /**
     * Works like setBoundsAndOffset, but stores the left target used by slideOutToLeft and
     * restoreLeftPosition.
     */
    public void setLeftOffsetBounds(Rect bounds, int offset) {
        if (mItemView == null || bounds == null || mBounds == null || bounds.width() <= 0 || bounds.height() <= 0)
            return;

        mAniLeftOffset = offset;
        applyBounds(bounds);
    }

    public void setBoundsAndSlideInLeft(Rect bounds, int offset) {
        if (mItemView == null || bounds == null || mBounds == null || bounds.width() <= 0 || bounds.height() <= 0)
            return;
        mAniLeftOffset = offset;
        applyBounds(bounds);
        restoreLeftPosition();
    }

    /**
     * Copies the rectangle without size checks and without touching the view. The item does not
     * move until one of the bounds-and-offset methods lays it out.
     */
    public void setBounds(Rect bounds) {
        if (bounds == null || mBounds == null)
            return;

        mBounds.left = bounds.left;
        mBounds.right = bounds.right;
        mBounds.top = bounds.top;
        mBounds.bottom = bounds.bottom;

    }


    /**
     * Only left becomes a margin. Top and bottom serve just to compute the height, so the vertical
     * position comes from the parent layout. Width and height must both be positive.
     */
    private void applyBounds(Rect bounds) {
        if (mItemView == null || bounds == null || mBounds == null || bounds.width() <= 0 || bounds.height() <= 0)
            return;
        mBounds.left = bounds.left;
        mBounds.right = bounds.right;
        mBounds.top = bounds.top;
        mBounds.bottom = bounds.bottom;

        FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(mBounds.width(), mBounds.height(), Gravity.LEFT | Gravity.TOP);
        itemParams.leftMargin = mBounds.left;
        mItemView.setLayoutParams(itemParams);
    }

    /**
     * 绑定调用
     */
    public void bind(final Context context, final View itemView, final MenuCallback.MenuData menuItem, final MenuCallback callback) {
        // The callback may be null. If any of the three required arguments is missing, the object
        // is left unchanged.
        if (context == null || menuItem == null || itemView == null) {
            return;
        }

        mContext = context;
        mCallback = callback;
        mMenuItem = menuItem;
        mItemView = itemView;

        mIconView = (ImageView) itemView.findViewById(ResIds.ID_ICON);
        mRedPointView = (ImageView) mItemView.findViewById(ResIds.ID_RED_POINT);
        mTextView = (TextView) mItemView.findViewById(ResIds.ID_TEXT);

        if (menuItem.redDot) {
            // Items with redDot set get a fixed packed icon instead of a loaded image. If the read
            // returns null, the icon view keeps whatever it already shows.
            Drawable mDrawable = DrawableResLoader.readResBytes(mContext, "360sdk_res/res_816.dat", 67109238);
            if (mDrawable != null) {
                mIconView.setImageDrawable(mDrawable);
            }
        } else {
            // 设置图标（加载网络或本地）
            int defaultResId = menuItem.count;
            FloatLog.log("MenuItemView", "[ImageLoader] imageUrl=" + mMenuItem.title + ", defaultResId=" + defaultResId + ",menuText=" + mMenuItem.subTitle);
            // title is passed as the image source, and count is passed as the fallback resource
            // for all three placeholder slots.
            ResourceLoader.getInstance(mContext).loadImage(mIconView, menuItem.title, defaultResId, defaultResId, defaultResId);
        }

        // 设置文本（本地）
        if (!TextUtils.isEmpty(mMenuItem.subTitle))
            mTextView.setText(mMenuItem.subTitle);

        // 设置文本颜色（配置）
        if (mMenuItem.position != -1) {
            // Any position other than -1 is used directly as the color value; -1 leaves the
            // layout's color.
            mTextView.setTextColor(mMenuItem.position);
        }

        // 设置点击监听
        mItemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCallback != null) {
                    FloatLog.log("MenuItemView", "menuIconClick" + mMenuItem.title + "，menuText=" + mMenuItem.subTitle);
                    mCallback.onMenuItemClick(mMenuItem);
                }
            }

        });

        // 自动判断显示小红点
        showRedPoint();
    }
    
}
