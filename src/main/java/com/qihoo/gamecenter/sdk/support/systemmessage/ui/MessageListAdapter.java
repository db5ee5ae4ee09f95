/*
 * Renders a list of SystemMessage rows as views built in code, with at most one row expanded at a
 * time. Three pieces of state drive each row: the messages list, the shownIds set of ids opened in
 * this adapter, and selectedMsgId. A row counts as finished, and is drawn grey, once its id is in
 * shownIds or the message manager reports it read. Tapping a row toggles the selection. Opening an
 * unfinished message for the first time records it and reports it through onItemExpanded. The
 * action link under an expanded row calls onDetailClick or onShareClick and logs a statistics
 * event. addMessage, addMessages, clearMessages and selectMessage do not refresh the list, so
 * callers must call notifyDataSetChanged afterwards.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.support.message.SystemMessage;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageMgr;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 
 * 消息动态列表适配器
 * 
 */
public class MessageListAdapter extends BaseAdapter {
	
	/**
	 * Used to build row views, to query the message manager for read state, and to log statistics
	 * events.
	 */
	private Context context;

	/**
	 * view holder class
	 */
	private class ViewHolder {

		// view id
		private static final int ID_TITLE = 1000001;
		/**
		 * Each id must match the setId call for the same view in createItemView, or bindViews gets
		 * null and getView fails on first use.
		 */
		private static final int ID_SUBTITLE = 1000002;
		private static final int ID_TIME = 1000003;
		private static final int ID_ROW = 1000004;
		private static final int ID_ACTION = 1000005;

		public LinearLayout rowLayout;
		public TextView titleView;
		public TextView summaryView;
		public TextView timeView;
		public TextView actionView;

		// bind UI views
		public void bindViews(View view) {
			titleView = (TextView) view.findViewById(ID_TITLE);
			summaryView = (TextView) view.findViewById(ID_SUBTITLE);
			timeView = (TextView) view.findViewById(ID_TIME);
			rowLayout = (LinearLayout) view.findViewById(ID_ROW);
			actionView = (TextView) view.findViewById(ID_ACTION);
		}
	}

	/**
	 * Every call is skipped when the adapter was built with a null callback.
	 */
	public interface ActionListener {

		/**
		 * 点击了详情按钮回调
		 * 
		 * @param url
		 */
		public void onDetailClick(String url);

		/**
		 * 点击了分享按钮回调
		 * 
		 * @param shareId
		 * @param slot
		 */
		public void onShareClick(String shareId, String slot);

		/**
		 * 展开了一条消息
		 * @param msgId
		 */
		public void onItemExpanded(String msgId);
	}
	
	/**
	 * 链接文字
	 */
	private static class LinkText {

		/**
		 * The u tags are parsed by Html.fromHtml so the link text renders underlined.
		 */
		public static final String LINK_DETAIL = "<u>查看详情</u>";
		public static final String LINK_SHARE = "<u>立即分享</u>";
	}

	/** 消息数据表 */
	private List<SystemMessage> messages = new ArrayList<SystemMessage>();

	private ActionListener callback;

	/** 已展现的消息集 */
	private HashSet<String> shownIds = new HashSet<String>();

	/** 当前选中的消息ID */
	private String selectedMsgId;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param callback
	 *            各种回调接口
	 */
	public MessageListAdapter(Context context, ActionListener callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; row data must be read through getMessages.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as a tag, so only new rows pay for
		// building and binding views.
		if (null == convertView) {
			holder = new ViewHolder();
			view = createItemView(this.context);
			holder.bindViews(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// 是否已阅读过
		String msgId = messages.get(position).id;
		// shownIds is checked first, so ids opened in this adapter skip the manager lookup. The
		// finished flag is only ever set to true here and is never cleared.
		if (shownIds.contains(msgId)) {
			messages.get(position).finished = true;
		} else if (SystemMessageMgr.getInstance(context).isMsgReaded(msgId)) {
			messages.get(position).finished = true;
		}

		// 视觉效果区分 - 是否完成
		boolean finished = messages.get(position).finished;

		// 选中状态的消息效果
		if (msgId.equals(selectedMsgId)) {

			// Only the row whose id equals selectedMsgId reaches this branch. When selectedMsgId
			// is null, equals is false for every row, so every row is collapsed.
			holder.titleView.setTextColor(0xffea6400); // 橙色
			holder.timeView.setTextColor(0xffff6c00);
			holder.summaryView.setVisibility(View.VISIBLE);

			// A url takes precedence over share_id, which matches the order in the click handler.
			// For example, a message with both shows the detail link and calls onDetailClick.
			if (!TextUtils.isEmpty(messages.get(position).url)) {
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setText(Html.fromHtml(LinkText.LINK_DETAIL));
			} else if (!TextUtils.isEmpty(messages.get(position).getParam("share_id"))) {
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setText(Html.fromHtml(LinkText.LINK_SHARE));
			} else {
				holder.actionView.setVisibility(View.GONE);
			}

			holder.summaryView.setText(messages.get(position).content);
			holder.rowLayout.setBackgroundColor(0x19ff6c00); // 淡橙色
		} else {
			// Rows are recycled, so this branch must reset every property that the selected branch
			// changes: colors, visibility and background.
			holder.timeView.setTextColor(0xffcccccc);
			if (finished) {
				holder.titleView.setTextColor(0xff999999);
			} else {
				holder.titleView.setTextColor(0xff333333);
			}
			holder.summaryView.setVisibility(View.GONE);
			holder.actionView.setVisibility(View.GONE);
			holder.rowLayout.setBackgroundColor(Color.TRANSPARENT);
		}

		// 显示标题
		holder.titleView.setText(messages.get(position).title);
		// 显示时间
		holder.timeView.setText(messages.get(position).time);

		// The listener is rebound on each call because a recycled view may now show another
		// position. The handler reads the message at click time.
		holder.actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemMessage msg = messages.get(position);
				if (!TextUtils.isEmpty(msg.url)) {
					if (null != callback) {
						callback.onDetailClick(msg.url);
					}
					// 统计 - 系统消息 - 系统消息 - 查看详情
					QHStatDo.event(context, "360sdk_system_message_detail_button_click", null);
				} else if (!TextUtils.isEmpty(msg.getParam("share_id"))) {
					if (null != callback) {
						String shareId = msg.getParam("share_id");
						String slot = msg.getParam("slot");
						callback.onShareClick(shareId, slot);
					}
					// 统计 - 系统消息 - 立即分享
					QHStatDo.event(context, "360sdk_system_message_share_button_click", null);
				}
			}
		});

		/**
		 * 点击消息，展开详情
		 */
		view.setOnClickListener(new View.OnClickListener() {
			// Tapping the selected row collapses it. Tapping any other row selects it. For
			// example, the first tap on unread row A sets selectedMsgId to A, adds A to shownIds
			// and calls onItemExpanded with A. A second tap collapses A. A third tap selects A
			// again, but A is already in shownIds, so no callback fires.
			@Override
			public void onClick(View v) {
				SystemMessage msg = messages.get(position);

				boolean newsNum = false;
				if (!TextUtils.isEmpty(selectedMsgId)
						&& selectedMsgId.equals(msgId)) {
					selectedMsgId = null;
				} else {
					// Statistics events are logged only when a row expands, never when it
					// collapses.
					selectedMsgId = msgId;
					if (!shownIds.contains(msgId)) {
						if (!msg.finished) {
							shownIds.add(msgId);
							newsNum = true;
						}
					}
					// 统计 - 系统消息 - 展开
					if (!TextUtils.isEmpty(msg.url)) {
						// 统计 - 系统消息 - 查看详情 - 展开次数
						QHStatDo.event(context, "360sdk_system_message_detail_button_show", null);
					} else if (!TextUtils.isEmpty(msg.getParam("share_id"))) {
						// 统计 - 系统消息 - 立即分享 - 展开次数
						QHStatDo.event(context, "360sdk_system_message_share_button_show", null);
					}
				}

				// 刷新界面
				notifyDataSetChanged();

				// 通知UI界面
				if (newsNum) {
					// This runs after notifyDataSetChanged, so the refresh is already scheduled,
					// and on redraw the row is marked finished through shownIds.
					if (null != callback) {
						callback.onItemExpanded(msgId);
					}
				}
			}
		});

		return view;
	}

	/**
	 * 获取消息列表
	 * 
	 * @return
	 */
	public List<SystemMessage> getMessages() {
		// Returns the live list, so changes made by the caller show up after the next
		// notifyDataSetChanged.
		return messages;
	}

	/**
	 * 获取已选中的消息ID
	 * 
	 * @return null - 没有选中的消息
	 */
	public String getSelectedId() {
		return selectedMsgId;
	}

	/**
	 * 获取已显示的消息集合
	 * 
	 * @return
	 */
	public HashSet<String> getShownIds() {
		// Returns the live set, so callers can read or seed the opened ids directly.
		return shownIds;
	}

	/**
	 * 标记所有消息已展现
	 */
	public void markAllShown() {
		// Only unfinished messages are added, because finished rows already render grey. After the
		// refresh, getView marks every row finished.
		for (SystemMessage msg : messages) {
			if (!msg.finished) {
				shownIds.add(msg.id);
			}
		}
		notifyDataSetChanged();
	}

	public void addMessage(SystemMessage msg) {
		messages.add(msg);
	}

	public void addMessages(List<SystemMessage> msgs) {
		messages.addAll(msgs);
	}

	/**
	 * 清空所有消息
	 */
	public void clearMessages() {
		messages.clear();
	}

	/**
	 * 选中一条消息
	 * 
	 * @param msgid
	 */
	public void selectMessage(String msgid) {
		// The id goes into shownIds unconditionally, so that row renders finished and a later tap
		// on it never fires onItemExpanded.
		this.selectedMsgId = msgid;
		this.shownIds.add(msgid);
	}

	/**
	 * 创建列表项
	 * 
	 * @param context
	 * @return
	 */
	private View createItemView(Context context) {

		// row layout
		LinearLayout row = new LinearLayout(context);
		// AbsListView.LayoutParams is used because the row is the direct child of the list.
		row.setLayoutParams(new AbsListView.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		row.setOrientation(LinearLayout.VERTICAL);
		row.setId(ViewHolder.ID_ROW);
		row.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		int padding = DeviceUtils.dpToPx(context, 15f);
		// Bottom padding is zero because the underline added last closes the row.
		row.setPadding(padding, padding, padding, 0);

		// main row
		LinearLayout hbox = new LinearLayout(context);
		LinearLayout.LayoutParams hbox_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		hbox_lp.bottomMargin = DeviceUtils.dpToPx(context, 10.5f);
		hbox.setLayoutParams(hbox_lp);
		hbox.setOrientation(LinearLayout.HORIZONTAL);

		// title of message
		TextView titleView = new TextView(context);
		titleView.setId(ViewHolder.ID_TITLE);
		LinearLayout.LayoutParams tv_lp = new LinearLayout.LayoutParams(
				DeviceUtils.dpToPx(context, 0), LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_lp.weight = 1;
		tv_lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		titleView.setLayoutParams(tv_lp);
		titleView.setIncludeFontPadding(false);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(context, 16f));
		titleView.setTextColor(0xff333333); // 黑色
		hbox.addView(titleView);

		// time of message
		TextView timeView = new TextView(context);
		timeView.setId(ViewHolder.ID_TIME);
		LinearLayout.LayoutParams texttime_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		texttime_lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		texttime_lp.rightMargin = DeviceUtils.dpToPx(context, 10f);
		timeView.setLayoutParams(texttime_lp);
		timeView.setIncludeFontPadding(false);
		timeView.setSingleLine(true);
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(context, 12f));
		timeView.setTextColor(0xffcccccc); // 灰色
		hbox.addView(timeView);

		row.addView(hbox);

		// summary of message
		LinearLayout.LayoutParams summary_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView summaryView = new TextView(context);
		summaryView.setId(ViewHolder.ID_SUBTITLE);
		summaryView.setLayoutParams(summary_lp);
		summaryView.setIncludeFontPadding(false);
		summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(context, 14f));
		summaryView.setTextColor(0xffff6c00); // 橙色
		row.addView(summaryView);

		// action view
		TextView actionView = new TextView(context);
		actionView.setId(ViewHolder.ID_ACTION);
		// action view background
		ResourceLoader.getInstance(context).setViewBackgroundStates(actionView,
				new ColorDrawable(0), new ColorDrawable(0x19999999),
				new ColorDrawable(0));
		LinearLayout.LayoutParams action_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		action_lp.gravity = Gravity.RIGHT;
		action_lp.rightMargin = DeviceUtils.dpToPx(context, 14f);
		actionView.setLayoutParams(action_lp);

		int left = DeviceUtils.dpToPx(context, 10f);
		int top = DeviceUtils.dpToPx(context, 3f);
		summaryView.setIncludeFontPadding(false);
		actionView.setPadding(left, top, left, top);
		actionView.setTextColor(0xffff6c00);
		actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(context, 12f));
		// HTML underline
		actionView.setText(Html.fromHtml(LinkText.LINK_DETAIL));

		row.addView(actionView);

		// add list item underline
		ImageView line = new ImageView(context);
		LinearLayout.LayoutParams line_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		line_lp.topMargin = DeviceUtils.dpToPx(context, 4.5f);
		line.setLayoutParams(line_lp);
		line.setScaleType(ImageView.ScaleType.FIT_XY);
		line.setImageDrawable(new ColorDrawable(0xFFe6e6e6));
		row.addView(line);

		return row;
	}
}
