/*
 * Supplies GiftInfo entries to a list widget and builds each row entirely in code. createItemView
 * and its helpers create a row once and tag its children with fixed numeric ids. ViewHolder finds
 * those children by the same ids and is stored as the row's tag, so a recycled row skips the
 * lookup. getView then fills a reused row from the entry at its position: it shows or hides the
 * date header, the content row and the code row, and rebinds the copy button to that entry's code.
 */
package com.qihoo.gamecenter.sdk.support.gift;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;

import java.util.ArrayList;

public class GiftListAdapter extends BaseAdapter {

    private static final String TAG = "GiftListAdapter";

    /**
     * Used both to build rows and, cast to Activity, to reach the clipboard, so it must be an
     * Activity or a copy click throws.
     */
    private Context context;

    /**
     * setData and addData copy element references into this adapter-owned list, so later changes
     * to the caller's list do not reach it.
     */
    private ArrayList<GiftInfo> items = new ArrayList<GiftInfo>();

    public GiftListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Neither this method nor addData notifies observers, so the caller has to call
     * notifyDataSetChanged for the list to redraw.
     */
    public void setData(ArrayList<GiftInfo> newItems) {
        items.clear();
        items.addAll(newItems);
    }

    /**
     * Appends without removing duplicates. Headers depend only on each GiftInfo's isNewlyAdded
     * flag, which this adapter never recomputes.
     */
    public void addData(ArrayList<GiftInfo> newItems) {
        items.addAll(newItems);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        // getView reads items by the same index, so each list position maps to exactly one held
        // entry.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an entry when setData reorders the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemRoot;
        ViewHolder vh;
        // A fresh row is built only when there is nothing to recycle.
        if (convertView == null) {
            vh = new ViewHolder();
            listItemRoot = createItemView(context);
            vh.bindViews(listItemRoot);
            // The recycle branch below reads this tag back, so it must be set before the row is
            // returned.
            listItemRoot.setTag(vh);
        } else {
            listItemRoot = convertView;
            vh = (ViewHolder) listItemRoot.getTag();
        }

        // Every branch below sets visibility both ways, because a recycled row keeps whatever its
        // previous position left. Position 0 hides both the row divider and the header's divider.
        if (position == 0) {
            // 第一项去掉顶部的分隔线
            vh.dividerTop.setVisibility(View.GONE);
            vh.dividerBottom.setVisibility(View.GONE);
        } else {
            vh.dividerTop.setVisibility(View.VISIBLE);
            vh.dividerBottom.setVisibility(View.VISIBLE);
        }

        final GiftInfo info = items.get(position);

        // Only the first entry of each day carries isNewlyAdded, so the label and its orange line
        // appear once per day. For any other entry the whole header block is gone.
        if (info.isNewlyAdded) {
            vh.receiveLabel.setText(info.receiveLabel);
            vh.header.setVisibility(View.VISIBLE);
        } else {
            vh.header.setVisibility(View.GONE);
        }

        // Empty or null content hides the whole row, label included. The code row below follows
        // the same rule, and hiding it also hides the copy button.
        if (TextUtils.isEmpty(info.content)) {
            vh.contentRow.setVisibility(View.GONE);
        } else {
            vh.contentRow.setVisibility(View.VISIBLE);
            vh.content.setText(info.content);
        }

        if (TextUtils.isEmpty(info.code)) {
            vh.codeRow.setVisibility(View.GONE);
        } else {
            vh.codeRow.setVisibility(View.VISIBLE);
            vh.code.setText(info.code);
        }

        vh.name.setText(info.name);
        // worth holds the HTML font tag that GiftInfo builds, so it is rendered rather than shown
        // as raw text.
        vh.worth.setText(Html.fromHtml(info.worth));
        // A new listener is attached on every bind, so a recycled button copies the code of the
        // entry now shown, not the one it was first bound to.
        vh.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (copyToClipboard((Activity) context, info.code)) {
                    ToastHelper.showShortToast(context, "已复制到剪切板");
                } else {
                    ToastHelper.showShortToast(context, "复制到剪切板失败");
                }
            }
        });

        return listItemRoot;
    }

    /**
     * Builds the row skeleton: a 5dp grey divider, then the section header, then the body. The ids
     * set here and in the helpers must stay equal to the ViewHolder constants.
     */
    private View createItemView(Context context) {
        final LinearLayout root = new LinearLayout(context);
        AbsListView.LayoutParams rootLp = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(rootLp);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // top divider
        View dividerTop = new View(context);
        dividerTop.setId(10000010);
        dividerTop.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 5f)));
        dividerTop.setBackgroundColor(0xffeeeeee);
        root.addView(dividerTop);

        // header
        root.addView(createSectionHeader(context));
        // The header comes before the body, so the day label sits above the first gift of that
        // day.
        root.addView(createItemBody(context));
        return root;
    }

    /**
     * Indents the title, content and code rows by 15dp on each side and 10dp from the top.
     */
    private View createItemBody(Context context) {
        final LinearLayout wrapper = new LinearLayout(context);
        final LinearLayout.LayoutParams wrapperLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        wrapperLp.leftMargin = DeviceUtils.dpToPx(context, 15f);
        wrapperLp.rightMargin = DeviceUtils.dpToPx(context, 15f);
        wrapperLp.topMargin = DeviceUtils.dpToPx(context, 10f);
        wrapper.setLayoutParams(wrapperLp);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setBackgroundColor(Color.WHITE);

        wrapper.addView(createTitleRow(context));
        wrapper.addView(createContentRow(context));
        wrapper.addView(createCodeRow(context));
        return wrapper;
    }

    private View createTitleRow(Context context) {
        // 上半部分，名称,价值
        final LinearLayout wrapper = new LinearLayout(context);
        final LinearLayout.LayoutParams wrapperLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        wrapper.setLayoutParams(wrapperLp);
        wrapper.setOrientation(LinearLayout.HORIZONTAL);

        // 名称
        final TextView name = new TextView(context);
        name.setId(10000002);
        LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        nameLp.gravity = Gravity.LEFT;
        name.setLayoutParams(nameLp);
        name.setTextColor(0xff333333);
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 16f));
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        // The name is capped at 180dp and ellipsized at the end, so a long name cannot push the
        // worth out of the row.
        name.setMaxWidth(DeviceUtils.dpToPx(context, 180f));
        wrapper.addView(name);

        // 价值
        final TextView worth = new TextView(context);
        worth.setId(10000003);
        LinearLayout.LayoutParams worthLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        worthLp.gravity = Gravity.CENTER_VERTICAL;
        // Weight 1 lets the worth take all the width the name leaves, and right gravity pushes its
        // text to the row's right edge.
        worthLp.weight = 1;
        worth.setLayoutParams(worthLp);
        worth.setGravity(Gravity.RIGHT);
        worth.setTextColor(0xff999999);
        worth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 14f));
        worth.setSingleLine(true);
        wrapper.addView(worth);
        return wrapper;
    }

    private View createContentRow(Context context) {
        // 礼包内容
        final LinearLayout wrapper = new LinearLayout(context);
        final LinearLayout.LayoutParams wrapperLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapperLp.topMargin = DeviceUtils.dpToPx(context, 8f);
        wrapper.setLayoutParams(wrapperLp);
        wrapper.setOrientation(LinearLayout.HORIZONTAL);

        TextView contentLabel = new TextView(context);
        LinearLayout.LayoutParams contentLabelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLabelLp.gravity = Gravity.TOP;

        contentLabel.setLayoutParams(contentLabelLp);
        contentLabel.setTextColor(0xff999999);
        contentLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 14));
        contentLabel.setText("礼包内容：");
        wrapper.addView(contentLabel);

        final TextView content = new TextView(context);
        content.setId(10000004);

        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the content the width left beside the fixed label, so long text wraps
        // under itself rather than under the label.
        contentLp.weight = 1;
        content.setLayoutParams(contentLp);
        content.setMaxLines(2);
        content.setEllipsize(TextUtils.TruncateAt.END);
        content.setTextColor(0xff999999);
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 14));
        wrapper.addView(content);
        // The id is on the row, not the text, so getView hides the label together with the
        // content.
        wrapper.setId(10000008);
        return wrapper;
    }

    private View createCodeRow(Context context) {
        // 礼包激活码
        final LinearLayout wrapper = new LinearLayout(context);
        final LinearLayout.LayoutParams wrapperLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapperLp.topMargin = DeviceUtils.dpToPx(context, 12.5f);
        wrapperLp.bottomMargin = DeviceUtils.dpToPx(context, 10f);
        wrapper.setLayoutParams(wrapperLp);
        wrapper.setOrientation(LinearLayout.HORIZONTAL);

        TextView codeLabel = new TextView(context);
        LinearLayout.LayoutParams codeLabelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        codeLabelLp.gravity = Gravity.CENTER_VERTICAL;

        codeLabel.setLayoutParams(codeLabelLp);
        codeLabel.setTextColor(0xff999999);
        codeLabel.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, 16f);
        codeLabel.setText("激活码");
        wrapper.addView(codeLabel);
        TextView code = new TextView(context);
        code.setId(10000005);
        LinearLayout.LayoutParams codeLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The code takes the width between its label and the 70dp copy button. Its 35dp minimum
        // height matches the button's height.
        codeLp.weight = 1;
        codeLp.leftMargin = DeviceUtils.dpToPx(context, 5f);
        codeLp.rightMargin = DeviceUtils.dpToPx(context, 5f);

        code.setLayoutParams(codeLp);
        code.setGravity(Gravity.CENTER_VERTICAL);
        code.setTextColor(0xff999999);
        code.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        code.setMinHeight(DeviceUtils.dpToPx(context, 35f));
        code.setMaxLines(2);
        code.setEllipsize(TextUtils.TruncateAt.END);
        ResourceLoader.getInstance(context).setViewBackground(code, 12583351);
        wrapper.addView(code);

        Button copyButton = new Button(context);
        copyButton.setId(10000006);
        LinearLayout.LayoutParams copyButtonLp = new LinearLayout.LayoutParams(
                DeviceUtils.dpToPx(context, 70f), DeviceUtils.dpToPx(context, 35f));
        copyButtonLp.gravity = Gravity.CENTER_VERTICAL;

        copyButton.setLayoutParams(copyButtonLp);
        copyButton.setGravity(Gravity.CENTER);
        copyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DeviceUtils.spToPx(context, 16f));
        copyButton.setTextColor(0xffffffff);
        copyButton.setText("复制");
        ResourceLoader.getInstance(context).setViewBackgroundStates(copyButton, 12583348, 12583349, 12583349);
        wrapper.addView(copyButton);
        wrapper.setId(10000009);
        return wrapper;
    }

    /**
     * This is the block hidden for entries that are not the first of their day. Its own 5dp
     * divider is the view ViewHolder binds as dividerBottom.
     */
    private View createSectionHeader(Context context) {
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setId(10000007);
        LinearLayout.LayoutParams wrapperLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapper.setLayoutParams(wrapperLp);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setBackgroundColor(Color.WHITE);

        // 顶上一条分隔线
        View dividerTop = new View(context);
        dividerTop.setId(10000011);
        dividerTop.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 5f)));
        dividerTop.setBackgroundColor(0xffeeeeee);
        wrapper.addView(dividerTop);

        // 顶上的分隔
        View top = new View(context);
        // A fixed 2-pixel line, not converted from dp, so it stays 2 pixels on every screen
        // density.
        LinearLayout.LayoutParams topLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        top.setLayoutParams(topLp);
        top.setBackgroundColor(0xfffea313);
        wrapper.addView(top);

        final TextView receiveLabel = new TextView(context);
        receiveLabel.setId(10000001);
        // Height is fixed at 18dp and width wraps the text plus 9dp of padding on each side, so
        // the label's background spans only the date text.
        final LinearLayout.LayoutParams receiveLabelLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                DeviceUtils.dpToPx(context, 18f));
        receiveLabel.setLayoutParams(receiveLabelLp);
        ResourceLoader resImpl = ResourceLoader.getInstance(context);
        resImpl.setViewBackground(receiveLabel, 12583350);
        receiveLabel.setPadding(DeviceUtils.dpToPx(context, 9f), 0,
                DeviceUtils.dpToPx(context, 9f), 0);
        receiveLabel.setTextColor(0xffffffff);
        receiveLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        receiveLabel.setGravity(Gravity.CENTER_VERTICAL);
        wrapper.addView(receiveLabel);
        return wrapper;
    }

    /**
     * 复制到剪切板
     */
    private boolean copyToClipboard(Activity activity, String txt) {
        // Returns false instead of throwing when the clipboard service is absent or setText fails.
        // The Activity cast happens in the caller, outside this try.
        try {
            final ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(txt);
            return true;
        } catch (Throwable e) {
            // Logged as an error and reported as false, which makes the caller show the failure
            // toast.
            SdkLogger.logError(TAG, "send to clipboard error!", e);
        }
        return false;
    }

    /**
     * Caches a row's child views after one pass of lookups, so each bind only sets values.
     */
    private class ViewHolder {

        private static final int ID_RECEIVE_LABEL = 10000001;
        private static final int ID_NAME = 10000002;
        private static final int ID_WORTH = 10000003;
        private static final int ID_CONTENT = 10000004;
        private static final int ID_CODE = 10000005;
        private static final int ID_COPY_BUTTON = 10000006;
        private static final int ID_HEADER = 10000007;
        private static final int ID_CONTENT_ROW = 10000008;
        private static final int ID_CODE_ROW = 10000009;
        /**
         * Both divider ids point to grey 5dp views: 10000010 is the row's own top divider and
         * 10000011 is the one inside the section header.
         */
        private static final int ID_DIVIDER_TOP = 10000010;
        private static final int ID_DIVIDER_BOTTOM = 10000011;
        /**
         * 日期领取标签
         */
        public TextView receiveLabel;
        /**
         * 名称
         */
        public TextView name;
        /**
         * 价值
         */
        public TextView worth;

        /**
         * 内容
         */
        public TextView content;

        /**
         * 激活码
         */
        public TextView code;

        /**
         * 复制按钮
         */
        public Button copyButton;

        /**
         * 新日期头部
         */
        public View header;

        /**
         * 内容容器
         */
        private View contentRow;
        /**
         * 激活码容器
         */
        private View codeRow;
        /**
         * 列表项顶部的分隔线
         */
        private View dividerTop;
        /**
         * 日期头部顶上的分隔线
         */
        private View dividerBottom;

        /**
         * Searches the whole row once. Each id is set on only one view per row, so each lookup
         * finds the view created for it.
         */
        public void bindViews(View root) {
            receiveLabel = (TextView) root.findViewById(ID_RECEIVE_LABEL);
            name = (TextView) root.findViewById(ID_NAME);
            worth = (TextView) root.findViewById(ID_WORTH);
            content = (TextView) root.findViewById(ID_CONTENT);
            code = (TextView) root.findViewById(ID_CODE);
            copyButton = (Button) root.findViewById(ID_COPY_BUTTON);
            header = root.findViewById(ID_HEADER);
            contentRow = root.findViewById(ID_CONTENT_ROW);
            codeRow = root.findViewById(ID_CODE_ROW);
            dividerTop = root.findViewById(ID_DIVIDER_TOP);
            dividerBottom = root.findViewById(ID_DIVIDER_BOTTOM);

        }
    }
}
