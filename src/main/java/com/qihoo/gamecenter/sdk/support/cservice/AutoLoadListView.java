/*
 * Extends ListView to trigger loading when the user drags past either end of the list. Touch
 * events accumulate a vertical drag distance. While scrolling, onScrollStateChanged uses that
 * distance to show a header or footer LoadButton and arm a Runnable. When scrolling goes idle, the
 * armed Runnable is posted with a one-second delay and then cleared. mIsInversion swaps which end
 * calls onLoadEarlier and which calls onRefresh, and onLoadComlete hides the matching button once
 * a load is reported finished.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public final class AutoLoadListView extends ListView implements AbsListView.OnScrollListener {
    private static final int SCROLL_IDLE = 0;
    private LoadButton mFooterBtn;
    private LoadButton mHeaderBtn;
    private Runnable mLoadEarlierRunnable;
    private Runnable mLoadMoreRunnable;
    private OnLoadListener mOnLoadListener;
    private AbsListView.OnScrollListener mOnScrollListener;
    private int mScrollState = 0;
    private float mLastY = 0;
    /**
     * Drag offset built up since the last down event; negative means the finger moved up, and up
     * or cancel resets it to zero.
     */
    private float mScrollY = 0;
    private Context mContext;
    private boolean mAnyEarlier = true;
    /**
     * When true, the top end loads earlier items and the bottom end refreshes; when false the two
     * are swapped.
     */
    private boolean mIsInversion = true;
    /**
     * Set on each down event and true only if the drag began with the first row visible; the
     * header path requires it.
     */
    private boolean mRefreshable = false;

    public interface OnLoadListener {
        void onLoadEarlier();

        void onRefresh();
    }

    public AutoLoadListView(Context context) {
        super(context);
        mContext = context;
        buildHeaderAndFooter();
        // Registers on super because the overridden setOnScrollListener only stores a delegate, so
        // the list stays its own listener.
        super.setOnScrollListener(this);
    }

    private void buildHeaderAndFooter() {
        mHeaderBtn = new LoadButton(mContext, true);
        mHeaderBtn.setOnBtnClickListener(new LoadButton.OnLoadButtonListener() {
            @Override
            public void onStateChange(View view, String action) {
                // Header clicks call onLoadEarlier only for the load_btn_to_load action, and only
                // once a listener is set.
                if ("load_btn_to_load".equals(action) && mOnLoadListener != null) {
                    mOnLoadListener.onLoadEarlier();
                }
            }
        });
        mHeaderBtn.setPadding(0, DeviceUtils.dpToPx(mContext, 10.0f), 0, 0);
        addHeaderView(mHeaderBtn);
        hideHeader();
        mFooterBtn = new LoadButton(mContext, true);
        mFooterBtn.setPadding(0, 0, 0, DeviceUtils.dpToPx(mContext, 10.0f));
        // Only a blank view is added here, so getFooterViewsCount stays at 1 until showFooter
        // attaches the button and hideFooter detaches it again.
        addFooterView(new View(mContext));
    }

    // True when the items do not all fit on screen and there is more to load in that direction.
    private boolean isFillScreen(boolean isTop) {
        // In normal order the top end always counts as loadable, which skips the adapter and fill
        // checks.
        if (!mIsInversion && isTop) {
            return true;
        }
        Adapter adapter = getAdapter();
        if (adapter == null) {
            return false;
        }
        // Example: rows 3 to 12 visible is 10 rows; with 25 items 10 < 25 passes, but with 10
        // items it fails and nothing loads.
        return getLastVisiblePosition() - getFirstVisiblePosition() + 1 < adapter.getCount() && hasEarlier(isTop);
    }

    private boolean hasEarlier(boolean top) {
        // XOR picks the end. In an inverted list, top gives false and returns mAnyEarlier, while
        // bottom gives true; normal order reverses this.
        return top ^ mIsInversion ? true : mAnyEarlier;
    }

    private void hideFooter(boolean end) {
        mFooterBtn.gone();
        removeFooterView(mFooterBtn);
    }

    private void hideHeader() {
        mHeaderBtn.gone();
    }

    private boolean showFooter() {
        // If the button is already attached the count is 2, so this returns false and the load is
        // not armed a second time.
        if (getFooterViewsCount() == 1) {
            addFooterView(mFooterBtn);
            mFooterBtn.show();
            return true;
        }
        return false;
    }

    private boolean showHeader() {
        return mHeaderBtn.show();
    }

    public void onLoadComlete(boolean earlier, boolean end) {
        // Example: in an inverted list, earlier=true gives false and hides the header, which is
        // the end where earlier items load.
        if (earlier ^ mIsInversion) {
            hideFooter(end);
        } else {
            hideHeader();
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        this.mScrollState = scrollState;
        // State 0 is idle. An armed load fires only if its end is still in view, and only after a
        // one-second delay.
        if (scrollState == 0) {
            if (getLastVisiblePosition() >= getCount() - 1 && mLoadMoreRunnable != null) {
                postDelayed(mLoadMoreRunnable, 1000L);
            } else {
                hideFooter(false);
            }
            if (getFirstVisiblePosition() < 1 && mLoadEarlierRunnable != null && mRefreshable) {
                postDelayed(mLoadEarlierRunnable, 1000L);
            } else {
                hideHeader();
            }
            // Clearing both after every idle event means an armed load is posted at most once.
            mLoadMoreRunnable = null;
            mLoadEarlierRunnable = null;
        } else {
            // Short-circuiting means showFooter, which attaches the button, runs only when the
            // last row is visible, the content overflows and the drag went upward.
            if (getLastVisiblePosition() == getCount() - 1 && isFillScreen(false) && mScrollY < 0.0f && showFooter()) {
                mLoadMoreRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mOnLoadListener != null) {
                            if (mIsInversion) {
                                mOnLoadListener.onRefresh();
                            } else {
                                mOnLoadListener.onLoadEarlier();
                            }
                        }
                    }
                };
            }
            // This path also needs mRefreshable, so a drag that began away from the top never arms
            // it.
            if (getFirstVisiblePosition() < 1 && isFillScreen(true) && mScrollY > 0.0f && mRefreshable && showHeader()) {
                mLoadEarlierRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mOnLoadListener != null) {
                            if (mIsInversion) {
                                mOnLoadListener.onLoadEarlier();
                            } else {
                                mOnLoadListener.onRefresh();
                            }
                        }
                    }
                };
            }
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(absListView, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Action codes follow MotionEvent: 0 down, 1 up, 2 move, 3 cancel.
        switch (motionEvent.getAction()) {
            case 0:
                mLastY = motionEvent.getY();
                mRefreshable = getFirstVisiblePosition() < 1;
                break;
            case 1:
                this.mScrollY = 0.0f;
                break;
            case 2:
                // mLastY is not updated on move, so each event adds its full offset from the down
                // point: down at 100, then moves to 90 and 80, gives -10 + -20 = -30.
                this.mScrollY += motionEvent.getY() - this.mLastY;
                break;
            case 3:
                this.mScrollY = 0.0f;
                break;
        }
        return super.onTouchEvent(motionEvent);
    }

    public void setAnyEarlierMore(boolean more) {
        mAnyEarlier = more;
        mHeaderBtn.reset();
    }

    public void setIsInversion(boolean isInversion) {
        mIsInversion = isInversion;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    @Override
    public final void setOnScrollListener(OnScrollListener onScrollListener) {
        // Only stored here; onScroll and onScrollStateChanged forward to it, since the list's own
        // listener slot holds this view.
        mOnScrollListener = onScrollListener;
    }

    @Override
    public void setAdapter(ListAdapter listAdapter) {
        super.setAdapter(listAdapter);
    }
}
