/*
 * Supplies WalletItemView rows for a list from a list of MenuItem2 entries. It creates a view only
 * when the list offers none to reuse, and refreshes the row with updateui for each position.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class WalletItemAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<WalletItemView.MenuItem2> items = new ArrayList<>();

    static class ViewHolder {
        WalletItemView itemView;
    }

    public WalletItemAdapter(Context context, ArrayList<WalletItemView.MenuItem2> items) {
        this.context = context;
        // The given list replaces the empty default; getCount calls size on it, so it must not be
        // null.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WalletItemView.MenuItem2 getItem(int position) {
        int count = getCount();
        // Out-of-range positions give null rather than an exception, and getView passes that null
        // on to updateui.
        if (count > 0 && position >= 0 && position < count) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (position >= 0 && position < getCount()) {
            // The id is the position itself, or -1 when the position is out of range.
            return position;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            WalletItemView itemView = new WalletItemView(context);
            holder.itemView = itemView;
            itemView.setTag(holder);
            convertView = itemView;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.itemView.updateui(getItem(position));
        return convertView;
    }

}
