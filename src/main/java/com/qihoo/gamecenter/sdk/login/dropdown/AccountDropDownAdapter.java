/*
 * Supplies a list of account names and the selected name to DropDownItemView rows in a drop-down
 * list. Callers load names with setUserNames, change the selection with setSelectedUser and drop
 * entries with removeUserName. Each of these calls notifyDataSetChanged so the list redraws. Every
 * row receives the current selection, the delete listener, its position and the list size so it
 * can render itself.
 */
package com.qihoo.gamecenter.sdk.login.dropdown;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.login.plugin.login.view.DropDownItemView;

import java.util.ArrayList;

public class AccountDropDownAdapter extends BaseAdapter {
	private ArrayList<String> userNames;
	private Context context;
	private String selectedUserName;
	private DropDownItemView.DeleteUserListener listener;
	private String sdkVersion;

	public AccountDropDownAdapter(Context context, String inSDKVer, DropDownItemView.DeleteUserListener impl){
		this.context = context;
		userNames = new ArrayList<String>();
		this.sdkVersion = inSDKVer;
		listener = impl;
	}

	@Override
	public int getCount() {
		return userNames.size();
	}

	@Override
	public String getItem(int position) {
		return userNames.get(position);
	}

	public void setSelectedUser(String user) {
		this.selectedUserName = user;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DropDownItemView view = null;
		ViewHolder holder = null;
		// New rows create a DropDownItemView and store it in a ViewHolder tag; recycled rows reuse
		// the view from that tag.
		if (convertView == null) {
			view = new DropDownItemView(context, sdkVersion);
			holder = new ViewHolder();
			holder.view = view;
			view.setTag(holder);
			convertView = view;
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		view = holder.view;
		view.updateUi(userNames.get(position), selectedUserName, listener, position, userNames.size());
		return convertView;
	}

	public void removeUserName(String userToRemove) {
		if(userNames.remove(userToRemove)) {
			// If the removed name was selected, the selection moves to the first remaining name.
			// When the list becomes empty, the old name stays selected.
			if(selectedUserName != null &&selectedUserName.equals(userToRemove)) {
				if(userNames.size() > 0) {
					selectedUserName = userNames.get(0);
				}
			}
		}
		notifyDataSetChanged();
	}

	public void setUserNames(String[] toUsers, String selectedUser) {
		// A null or empty array returns early, leaving the existing names and selection untouched
		// and sending no change notification.
		if(toUsers == null || toUsers.length == 0) return;
		userNames.clear();
		this.selectedUserName = selectedUser;
		for(String user: toUsers) {
			userNames.add(user);
		}
		notifyDataSetChanged();
	}

	static class ViewHolder {
		DropDownItemView view;
	}

}
