/*
 * Shows a ListView as a focusable drop-down PopupWindow under an anchor view. The list is created
 * in initialize, so initialize must run before setAdapter or setOnItemClickListener, which throw
 * IllegalArgumentException otherwise. After that, show can be called again and again with a size.
 * Clicking an item closes the popup before the caller's listener hears of the click.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;

public class PopupListView implements PayViewInitializer {
    private ListAdapter adapter;
    private Context context;
    private ResourceLoader drawableHelper;
    private ListView listView;
    private int mode;
    private PopupWindow popupWindow;

    /**
     * The popup window and its background exist from construction, and the list content is added
     * later by initialize.
     */
    public PopupListView(Context context) {
        this.context = context;
        this.drawableHelper = ResourceLoader.getInstance(context);
        this.popupWindow = new PopupWindow(context);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        this.popupWindow.setBackgroundDrawable(this.drawableHelper.loadDrawable(-1073741818));
    }

    @Override
    public void initialize(int mode) {
        this.mode = mode;
        this.listView = new ListView(this.context);
        this.listView.setCacheColorHint(0);
        this.listView.setDivider(new ColorDrawable(-2105377));
        this.listView.setDividerHeight(1);
        this.listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        this.listView.setScrollBarStyle(33554432);
        this.listView.setPadding(1, 1, 1, 1);
        this.popupWindow.setContentView(this.listView);
    }

    public void show(View anchor, int width, int height) {
        this.popupWindow.setWidth(width);
        this.popupWindow.setHeight(height);
        // Clipping to the screen is on only when mode equals 65282. With any other mode the popup
        // may extend past the screen edges.
        this.popupWindow.setClippingEnabled(this.mode == 65282);
        this.popupWindow.showAsDropDown(anchor);
        // With zero or one row there is nothing to separate, so the divider is hidden. With more
        // rows, or with no adapter set, it is 1 px. This runs after showAsDropDown, so it applies
        // to the popup already on screen.
        if (this.adapter != null && this.adapter.getCount() <= 1) {
            this.listView.setDividerHeight(0);
        } else {
            this.listView.setDividerHeight(1);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.listView == null) {
            throw new IllegalArgumentException("@PayPopupListView: 设置 adapter 之前必须先调用 initialize(int) 方法");
        }
        ViewParent viewParent = this.listView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(this.listView);
        }
        this.adapter = adapter;
        this.listView.setAdapter(adapter);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.popupWindow.setOnDismissListener(listener);
    }

    public void setOnItemClickListener(final AdapterView.OnItemClickListener itemClickListener) {
        if (this.listView == null) {
            throw new IllegalArgumentException("@PayPopupListView: 设置 ItemClickListener 之前必须先调用 initialize(int) 方法");
        }
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The popup is dismissed before the listener runs, so the listener sees it closed.
                // A null listener still closes it.
                PopupListView.this.popupWindow.dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(adapterView, view, position, id);
                }
            }
        });
    }
}
