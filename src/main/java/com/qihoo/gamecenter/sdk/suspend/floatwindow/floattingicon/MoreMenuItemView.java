/*
 * Drives the floating menu's more entry with the same placement and slide animations as
 * MenuItemView, but reports no statistics. bind wires the view and takes the icon from the image
 * file cache keyed by title, or from a packed default. It then shows the red dot when the
 * per-account preference flag is set. Bounds live in mBounds and are written to FrameLayout
 * parameters by applyBounds, which is public here. The view-changing methods do nothing until bind
 * has stored the view.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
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
import com.qihoo.gamecenter.sdk.suspend.model.entity.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.floatsettings.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.check.LocalService;
import com.qihoo.gamecenter.sdk.suspend.floatwin.FloatLog;
import com.qihoo.gamecenter.sdk.suspend.image.ImageFileCache;
import com.qihoo.gamecenter.sdk.suspend.ui.ResIds;

/**
 * 更多菜单项视图
 */
public class MoreMenuItemView {

    private static final String TAG = "MoreMenuIcon";

    private View mItemView;
    private ImageView mIconView;
    private ImageView mRedPointView;
    private TextView mTextView;

    private MenuCallback mCallback;
    private MenuCallback.MenuData mMenuItem;
    private Context mContext;

    /**
     * Guards slideOut against overlapping runs. Only the slide-out's end listener clears it.
     */
    private boolean mAnimating = false;
    /**
     * Set only by setBoundsAndSlideInLeft. Subtracting mBounds.left gives the relative slide, so
     * 40 - 240 = -200.
     */
    private int mAniLeftOffset = 0;
    /**
     * Set only by setBoundsAndSlideIn and reused by slideOutCurrent, so the item leaves toward the
     * side it entered from.
     */
    private int mCurrentOffset = 0;
    private final Rect mBounds = new Rect();

    public MoreMenuItemView() {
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
     * INVISIBLE keeps the dot's layout space. There is no catch here, so a cast failure on extra
     * reaches the caller.
     */
    public void hideRedPointIfRead() {
        if (mRedPointView != null && this.mMenuItem != null && this.mMenuItem.extra != null) {
            FloatMenuItem itemInfo = (FloatMenuItem) this.mMenuItem.extra;
            if (itemInfo != null && !TextUtils.isEmpty(itemInfo.getPkgName())) {
                // The key ends with the uid, as FloatPrefs saves it and MenuItemView reads it.
                if (!FloatPrefs.getBooleanByKey(mContext, "qlocal_" + itemInfo.getKey() + "_" + itemInfo.getPkgName() + LocalService.getInstance(mContext).getUid()))
                    mRedPointView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Zeroes only the stored bounds. The layout parameters keep the last position until
     * applyBounds runs again.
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
        return mItemView.getVisibility() == View.VISIBLE ? false : true;
    }

    /**
     * Only ever shows the dot and reports nothing. Hiding is done by hideRedPointIfRead.
     */
    public void showRedPoint() {
        if (mRedPointView != null && this.mMenuItem != null && this.mMenuItem.extra != null) {
            FloatMenuItem itemInfo = (FloatMenuItem) this.mMenuItem.extra;
            if (itemInfo != null && !TextUtils.isEmpty(itemInfo.getPkgName())) {
                if (FloatPrefs.getBooleanByKey(mContext, "qlocal_" + itemInfo.getKey() + "_" + itemInfo.getPkgName() + LocalService.getInstance(mContext).getUid())) {
                    mRedPointView.setVisibility(View.VISIBLE);
                }
            }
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
        // With mAniLeftOffset 40 and left 240, the view moves by -200 px to x 40 as it fades out.
        int toXOffset = mAniLeftOffset - mBounds.left;
        slideOut(toXOffset);
    }

    public Rect getBounds() {
        return mBounds;
    }

    private void slideOut(int toXOffset) {
        // Skips views that are not VISIBLE, and ignores calls while a previous slide-out runs.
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

            @Override
            public void onAnimationEnd(Animation animation) {
                // No fillAfter is set, so hiding at the end keeps the view from reappearing at its
                // start position. Clearing the flag allows the next slide-out.
                mItemView.setVisibility(View.GONE);
                mAnimating = false;
            }
        });

        mItemView.setVisibility(View.VISIBLE);
        mItemView.startAnimation(animationSet);
    }

    /**
     * Unlike MenuItemView, this does not clear a running or filled slide animation first.
     */
    public void setItemVisibility(int visibility) {
        if (mItemView == null)
            return;
        mItemView.setVisibility(visibility);
    }

    /**
     * Runs without visibility or mAnimating checks, restarting any current animation.
     */
    private void slideIn(int fromXOffset) {
        if (mItemView == null)
            return;

        mItemView.clearAnimation();
        FloatLog.log(TAG, "mAniLeftOffset=" + mAniLeftOffset + " xOffset=" + fromXOffset + " left=" + mBounds.left + " right=" + mBounds.right + " top=" + mBounds.top + " bottom=" + mBounds.bottom);
        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        Animation transAnimation = new TranslateAnimation(fromXOffset, 0, 0, 0);
        transAnimation.setInterpolator(new OvershootInterpolator());
        transAnimation.setDuration(500);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(transAnimation);
        // Keeps the end frame, alpha 1 at offset 0, after the 500 ms end.
        animationSet.setFillAfter(true);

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
     * Only stores the rectangle. The view stays where it is until applyBounds lays it out.
     */
    public void setBounds(Rect bounds) {
        if (bounds == null || mBounds == null)
            return;

        mBounds.left = bounds.left;
        mBounds.right = bounds.right;
        mBounds.top = bounds.top;
        mBounds.bottom = bounds.bottom;

    }

    public void setBoundsAndSlideInLeft(Rect bounds, int offset) {
        if (mItemView == null || bounds == null || mBounds == null || bounds.width() <= 0 || bounds.height() <= 0)
            return;
        mAniLeftOffset = offset;
        applyBounds(bounds);
        restoreLeftPosition();
    }

    /**
     * Lets callers re-lay out the item without animating. Empty rectangles are rejected, and only
     * left becomes a margin, so the vertical position comes from the parent.
     */
    public void applyBounds(Rect bounds) {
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

        // 设置图标（优先缓存图片，否则用内置资源）
        Drawable mDrawable = null;
        // A cached bitmap for the title wins. An empty title or a cache miss falls back to a
        // packed default icon. If both fail, the icon view keeps its current image.
        if (!TextUtils.isEmpty(menuItem.title)) {
            Bitmap bitmap = ImageFileCache.getInstance().loadBitmap(menuItem.title);
            if (bitmap != null) {
                mDrawable = new BitmapDrawable(bitmap);
            }
        }
        if (mDrawable == null) {
            mDrawable = DrawableResLoader.readResBytes(mContext, "360sdk_res/res_816.dat", 67109237);
        }
        if (mDrawable != null) {
            mIconView.setImageDrawable(mDrawable);
        }

        // 设置文本（本地）
        if (!TextUtils.isEmpty(mMenuItem.subTitle))
            mTextView.setText(mMenuItem.subTitle);

        // 设置文本颜色（配置）
        if (mMenuItem.position != -1) {
            // Any position other than -1 is used directly as the color value.
            mTextView.setTextColor(mMenuItem.position);
        }

        // 设置点击监听
        mItemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCallback != null) {
                    // Passes the bound entry unchanged, and writes no log, unlike MenuItemView.
                    mCallback.onMenuItemClick(mMenuItem);
                }
            }

        });

        // 根据本地状态显示小红点
        showRedPoint();
    }
}
