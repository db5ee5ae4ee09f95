/*
 * Backs a list of PayType records, drawing each row as a QiHooWalletRecordListItemView that is
 * built once and reused through the holder kept in its tag. The showBox flag given at construction
 * is passed to every row's updateUi and also decides whether rows can be selected. setData swaps
 * the list and redraws, while setRecords swaps it without redrawing.
 */
package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.view2.QiHooWalletRecordListItemView;

import java.util.ArrayList;

public class WalletRecordAdapter2 extends BaseAdapter {
    private static final String TAG = "QiHooWalletRecordAdapter";
    private Context context = null;
    private ArrayList<PayType> records = null;
    private boolean showBox = false;

    static class ViewHolder {
        QiHooWalletRecordListItemView itemView;

        ViewHolder() {
        }
    }

    public WalletRecordAdapter2(Context activity, boolean haveBox) {
        this.context = activity;
        this.records = new ArrayList<>();
        this.showBox = haveBox;
    }

    @Override
    public PayType getItem(int position) {
        int count = getCount();
        // An out-of-range position, and any position on an empty or null list, gives null.
        if (count <= 0 || position < 0 || position >= count) {
            return null;
        }
        return this.records.get(position);
    }

    /**
     * Does not call notifyDataSetChanged, so the list keeps showing the old rows until something
     * else triggers a redraw.
     */
    public void setRecords(ArrayList<PayType> record) {
        this.records = record;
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
        if (position < 0 || position >= getCount()) {
            return -1L;
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            holder.itemView = new QiHooWalletRecordListItemView(this.context);
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.itemView.updateUi(getItem(position), this.showBox);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // When showBox is false, every row is disabled, so the list delivers no item clicks for
        // any row.
        if (this.showBox) {
            return true;
        }
        return false;
    }

    public void setData(ArrayList<PayType> records) {
        this.records = records;
        notifyDataSetChanged();
        SdkLogger.logDebug(TAG, "setData: records size=", getCount());
    }

    /**
     * Returns the held list itself, so changes made to it by the caller also change what this
     * adapter shows.
     */
    public ArrayList<PayType> getRecords() {
        return this.records;
    }
}
