/*
 * Base RelativeLayout for pay views. It gives subclasses a shared ResourceLoader, a TAG set to the
 * concrete class name, a dp-to-px helper and a no-op initialize. Two static helpers walk the view
 * parent chain: one sums offsets to place a view inside an ancestor, the other tests whether a
 * ViewParent is an ancestor.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public abstract class APayWidget extends RelativeLayout implements
        PayViewInitializer {

	protected String TAG = APayWidget.class.getSimpleName();

    protected final ResourceLoader mResLoader;

    public APayWidget(Context context) {
        super(context);
        mResLoader = ResourceLoader.getInstance(context);
        // Replaces the base-class default so the tag names the runtime subclass.
        TAG = getClass().getSimpleName();
    }
    
    /**
     * 将view相对于parent的坐标累加到loc中，计入途经各层父View的滚动偏移。
     * 若向上遍历到null仍未遇到parent，则坐标置0。
     *
     * @param view              要获取坐标的View对象
     * @param parent            坐标所相对的父View对象
     * @param loc				坐标。
     */
    public static final void getLocationInParent(View view, View parent, int[] loc) {

        // Values are added to loc, so the caller must zero it first; for example, a view at left
        // 10 inside a container at left 20 scrolled by 5, below parent, gives 10 + 20 - 5 = 25.
        int scrollX, scrollY;

        // 获取View的父对象
        ViewParent viewParent = view.getParent();

        // View左上角的坐标
        loc[0] += view.getLeft();
        loc[1] += view.getTop();

        // 一直向上循环，直到遇到parent或不再是View
        while (viewParent instanceof View && (viewParent != parent)) {

            View viewTemp = (View) viewParent;

            // 累加父View的位置并减去其滚动距离
            scrollX = viewTemp.getScrollX();
            scrollY = viewTemp.getScrollY();
            loc[0] += (viewTemp.getLeft() - scrollX);
            loc[1] += (viewTemp.getTop() - scrollY);

            viewParent = viewTemp.getParent();
        }

        // A null here means the chain ran out without meeting parent; a non-View parent such as
        // the window root stops the loop with the summed values kept.
        if (viewParent == null) {

            loc[0] = 0;
            loc[1] = 0;
        }
    }

    /**
     * 判断view是否在指定层级结构中。
     *
     * @return
     * 			如果view在viewParent关系树父层级中，则返回true，否则返回false。
     * */
    public static final boolean isInHierarchy(View view, ViewParent viewParent) {

        ViewParent viewParentTemp;

        // 最底层的父节点
        viewParentTemp = view.getParent();

        // 一直循环到最顶层的根节点
        do
        {

            // Comparison is by identity and starts at view's direct parent, so view itself never
            // matches.
            if (viewParentTemp == viewParent) {

                return true;
            }

            viewParentTemp = viewParentTemp.getParent();

        } while(viewParentTemp != null);

        return false;
    }

    /**
     * Treats size as dp and returns pixels for this widget's display.
     */
    protected float parseSize(float size) {
        return DeviceUtils.dpToPx(getContext(), size);
    }

    @Override
    public void initialize(int orientation) {}

}
