/*
 * Backs a list of coupon records, drawing each row as a PayRecordListItemView that receives its
 * record and the shared record time. At most one position counts as expanded. getView opens the
 * detail panel on that row and closes it on every other row, so a recycled row never keeps an open
 * panel. expandItem only stores the position and takes effect on the next getView, while
 * expandView and collapseView change a row that is already visible.
 */
package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.CouponItem;
import com.qihoo.gamecenter.sdk.pay.view2.PayRecordListItemView;

import java.util.ArrayList;

/**
 * expandedPosition holds the expanded position (-1 for none), expandedView the last view shown expanded,
 * and recordTime the record time passed to every row.
 */
public class PayRecordAdapter extends BaseAdapter {
    private static final String TAG = "PayRecordAdapter";
    private long recordTime = 0L;
    private Context activity = null;
    private ArrayList<CouponItem> records = null;
    private int expandedPosition = -1;
    private View expandedView = null;
    private Intent intent = null;

    static class ViewHolder {
        PayRecordListItemView itemView;

        ViewHolder() {
        }
    }

    public PayRecordAdapter(Context activity, Intent intent) {
        this.activity = activity;
        this.records = new ArrayList<>();
        this.intent = intent;
    }

    @Override
    public CouponItem getItem(int position) {
        int count = getCount();
        // An out-of-range position, including any position on an empty list, yields null instead
        // of throwing.
        if (count <= 0 || position < 0 || position >= count) {
            return null;
        }
        return this.records.get(position);
    }

    /**
     * The position is stored even when out of range, and then no row matches it, so every row
     * renders collapsed. Only an in-range item is flagged clicked. Nothing is redrawn here.
     */
    public void expandItem(int pos) {
        this.expandedPosition = pos;
        if (pos >= 0 && pos < getCount()) {
            CouponItem item = getItem(pos);
            item.setClicked(true);
        }
    }

    @Override
    public int getCount() {
        if (this.records != null) {
            return this.records.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they do not follow a record across setData. -1
        // marks a position outside the list.
        if (position < 0 || position >= getCount()) {
            return -1L;
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is tagged with its holder, and the else branch relies on that tag when the
        // list hands the view back for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            holder.itemView = new PayRecordListItemView(this.activity, this.intent);
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches are needed because a recycled row may still be expanded from another
        // position.
        if (this.expandedPosition == position) {
            holder.itemView.showExpendview(getItem(position));
            this.expandedView = holder.itemView;
            SdkLogger.logDebug(TAG, "mLastClickedView=", this.expandedView, " pos=", position);
        } else {
            holder.itemView.hideExpendview();
        }
        holder.itemView.updateUi(getItem(position), this.recordTime);
        return convertView;
    }

    public void setData(ArrayList<CouponItem> records) {
        // Only an empty or null list clears the expanded state. A non-empty list keeps
        // expandedPosition, which then points at whatever record now sits at that index. A null
        // list is stored as is, and getCount treats it as 0.
        if (records == null || records.isEmpty()) {
            this.expandedPosition = -1;
            this.expandedView = null;
        }
        this.records = records;
        notifyDataSetChanged();
        SdkLogger.logDebug(TAG, "setData: records size=", getCount());
    }

    public boolean isExpanded(View view) {
        if (view instanceof PayRecordListItemView) {
            return ((PayRecordListItemView) view).isExpended();
        }
        return false;
    }

    public View getExpandedView() {
        return this.expandedView;
    }

    public void expandView(View convertView, int position) {
        SdkLogger.logDebug(TAG, "-----------> showExpendview, pos = ", position);
        if (convertView instanceof PayRecordListItemView) {
            PayRecordListItemView itemView = (PayRecordListItemView) convertView;
            itemView.showExpendview(getItem(position));
            this.expandedView = convertView;
        }
    }

    public void collapseView(View convertView) {
        if (convertView instanceof PayRecordListItemView) {
            ((PayRecordListItemView) convertView).hideExpendview();
        }
    }

    /**
     * No notifyDataSetChanged follows, so visible rows show the new time only when they are
     * redrawn.
     */
    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }
}
