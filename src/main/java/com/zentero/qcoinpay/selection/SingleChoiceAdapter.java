/*
 * Adapts a string array to list rows, each with single-line text on the left and an 18.5dp icon on
 * the right whose background marks whether that row is the selected one. setSelectedPosition
 * stores the index and calls notifyDataSetChanged, so the list redraws and getView picks the
 * selected or unselected background for every visible row. Rows are built once and reused through
 * a ViewHolder stored as the view's tag.
 */
package com.zentero.qcoinpay.selection;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.zentero.qcoinpay.utils.PayUtils;

public class SingleChoiceAdapter extends BaseAdapter {

    private String[] items;
    private Activity activity;
    /**
     * Defaults to 0, so the first row shows as selected until setSelectedPosition is called. An
     * index outside 0 to count-1 marks no row.
     */
    private int selectedPosition;

    // 图片加载工具
    private ResourceLoader imageHelper;

    private class ViewHolder {
        public TextView textView;
        public ImageView iconView;
    }

    // 初始化
    public SingleChoiceAdapter(Activity mActivity, String[] items) {
        activity = mActivity;
        this.items = items;
        imageHelper = ResourceLoader.getInstance(mActivity);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array gives an empty list, so getView and getItem are not asked for any row.
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 避免重复生成控件
        ViewHolder holder;
        // A new row is built only when the list has no recycled view to hand back; otherwise the
        // holder from its tag is reused.
        if (convertView == null) {
            convertView = new RelativeLayout(activity);
            int padding = PayUtils.dipToPx(activity, 10f);
            ((RelativeLayout) convertView).setPadding(padding, padding, padding, padding);

            // 图标尺寸
            int size = PayUtils.dipToPx(activity, 18.5f);

            TextView textView = new TextView(activity);
            textView.setTextColor(0xff333333);
            textView.setSingleLine();
            textView.setTextSize(14f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A right margin equal to the icon size keeps long text from running under the icon.
            layoutParams.rightMargin = size;
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            ((RelativeLayout) convertView).addView(textView, layoutParams);

            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            layoutParams = new RelativeLayout.LayoutParams(size, size);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            ((RelativeLayout) convertView).addView(imageView, layoutParams);

            holder = new ViewHolder();
            holder.textView = textView;
            holder.iconView = imageView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 选中与未选中状态的图标
        if (position == selectedPosition) {
            imageHelper.setViewBackground((View) holder.iconView, 1073741969);
        } else {
            imageHelper.setViewBackground((View) holder.iconView, 1073741968);
        }

        holder.textView.setText(items[position]);

        return convertView;
    }
}
