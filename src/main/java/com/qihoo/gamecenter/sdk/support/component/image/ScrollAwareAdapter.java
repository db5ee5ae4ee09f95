/*
 * Adapter base that requires subclasses to accept a position and attach to a list view.
 */
package com.qihoo.gamecenter.sdk.support.component.image;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

public abstract class ScrollAwareAdapter extends BaseAdapter {

    public abstract void setPosition(int position);

    public abstract void bindListView(final AbsListView absListView);
}
