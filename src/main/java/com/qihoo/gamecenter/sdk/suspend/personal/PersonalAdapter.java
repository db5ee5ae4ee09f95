/*
 * Supplies a list view with benefit rows and opens benefit URLs. The adapter keeps its own copy of
 * the benefit list, replaced through setBenefits. It creates one ViewHolder per new row view,
 * keeps it in the view's tag, and binds each position's Benefit into it. openSdkWebView first
 * offers a URL to GameUnionHelper and only reports a stat event if that helper handles it.
 * Otherwise it builds a JSON parameter object and passes it to startContainerActivity, which
 * starts an explicit ContainerActivity intent in the calling app's own package.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.suspend.floatwin.FloatLog;
import com.qihoo.gamecenter.sdk.suspend.model.benefit.Benefit;
import com.qihoo.gamecenter.sdk.support.gameunion.GameUnionHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalAdapter extends BaseAdapter {

	private static final String LOG_TAG = "PersonalAdapter";

	/**
	 * Backing list owned by the adapter; setBenefits copies entries into it rather than keeping
	 * the caller's list.
	 */
	ArrayList<Benefit> benefits = new ArrayList<Benefit>();

	Context context;

	/**
	 * packageName and qid are handed to each ViewHolder when it is created, so setQid only affects
	 * holders created afterwards.
	 */
	String packageName;
	String qid;

	public boolean landScape;

	public PersonalAdapter(Context context, String packname, String qid, boolean landScape) {
		this.context = context;
		this.packageName = packname;
		this.qid = qid;
		this.landScape = landScape;
	}

	@Override
	public int getCount() {
		return benefits.size();
	}

	@Override
	public Benefit getItem(int position) {
		// Gives null past the end: with 3 benefits, position 3 yields null, and bind ignores null,
		// so the row keeps its previous content.
		return benefits.size() - 1 >= position ? benefits.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view already carries the holder stored in its tag by the else branch below.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder(context, packageName, qid, landScape);
			convertView = holder.itemView;
			convertView.setTag(holder);
		}
		Benefit item = getItem(position);
		holder.bind(item);
		return convertView;
	}

	public void setBenefits(ArrayList<Benefit> benefits) {
		// A null list is ignored and the current rows stay; an empty list clears them.
		if (null != benefits) {
			this.benefits.clear();
			this.benefits.addAll(benefits);
			notifyDataSetChanged();
		}
	}

	public void setQid(String qid) {
		// A null or empty qid keeps the previous value.
		if (!TextUtils.isEmpty(qid)) {
			this.qid = qid;
		}
	}

	protected static boolean hasLoginInfo() {
		String cookie = CookieUtils.getCookie();
		String userName = CookieUtils.getUserName();
		String nickName = CookieUtils.getNickname();
		return !TextUtils.isEmpty(cookie) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(nickName);
	}

	public static void openSdkWebView(String url, Context context, String from) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (context == null) {
			return;
		}
		JSONObject jsonObject = null;
		try {
			FloatLog.log(LOG_TAG, "[go2SdkWebView] url = " + url);
			// When the helper reports the URL handled, the url and source tag are reported as a
			// stat event and no activity is started.
			if(GameUnionHelper.handleGameUnionUrl(context, url)) {
				FloatLog.log(LOG_TAG, "[go2SdkWebView] GameUnionPlugin.loadUrl");
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("url", url);
				map.put("from", from);
				StatReporter.reportEvent(context, "360sdk_support_gameunion_plugin_call", map);
				return;
			}

            // Parameters for the container activity: a screen orientation and a params object
            // carrying a function code and the URL.
            jsonObject = new JSONObject();
            jsonObject.put("screen_orientation", 2);
            JSONObject params = new JSONObject();
            params.put("function_code", 0x801);
            params.put("url", url);
            params.put("app_name", "");
            params.put("sms", "");
            jsonObject.put("params", params);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		FloatLog.log(LOG_TAG, "JSON:[" + jsonObject.toString() + "]");
		try {
			// The caller's own package is used both as the pkg_name extra and as the component's
			// package, so the activity must exist in the same app.
			String packgename = context.getPackageName();
			startContainerActivity(context, packgename, packgename, "com.qihoo.gamecenter.sdk.activity.ContainerActivity",
					jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startContainerActivity(Context context, final String packgename, final String actionPkgname,
			final String activityName, final String paramJson) {
		if (null == context || TextUtils.isEmpty(packgename) || TextUtils.isEmpty(actionPkgname)
				|| TextUtils.isEmpty(activityName)) {
			return;
		}
		FloatLog.log(LOG_TAG, "packgename:[" + packgename + "] .activityName:[" + activityName + "] . paramJson:[" + paramJson + "]");
		Intent intent = new Intent();
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("params", paramJson);
		intent.putExtra("pkg_name", packgename);
		intent.setComponent(new ComponentName(actionPkgname, activityName));
		context.startActivity(intent);
	}

}
