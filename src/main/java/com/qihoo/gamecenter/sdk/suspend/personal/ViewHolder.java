/*
 * Builds one benefit row, keeps its child views, fills them from a Benefit and handles the action
 * button. The constructor creates a PersonalListItemLayout and looks up the icon, title,
 * description, status icon and button by id. bind stores the benefit, reports show events, and
 * sets the texts, the icon and the status marker. A click checks the network, saves the benefit as
 * clicked in FloatPrefs, updates the marker, reports click events and opens the URL through
 * PersonalAdapter.openSdkWebView. The clicked flag read back by isInstalled decides the marker on
 * later binds.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.suspend.floatsettings.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.floatwin.StatEvents;
import com.qihoo.gamecenter.sdk.suspend.image.ImageLoader;
import com.qihoo.gamecenter.sdk.suspend.model.benefit.Benefit;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.PersonalListItemLayout;
import com.qihoo.gamecenter.sdk.suspend.ui.DrawableManager;
import com.qihoo.gamecenter.sdk.suspend.ui.ResIds;

import java.util.HashMap;

class ViewHolder {

	private static final String LOG_TAG = "ViewHolder";

	View itemView;

	ImageView iconView;
	Button actionButton;
	TextView titleView;
	TextView descView;
	ImageView statusIcon;

	/**
	 * Last bound benefit; the click listener acts on it, so a benefit must be bound before the
	 * button is clicked.
	 */
	Benefit benefit;

	Context context;
	String packageName;
	String qid;

	boolean landScape = false;

	public ViewHolder(Context context, String packname, String qid, boolean landScape) {
		// With a null context no views are created and every field stays unset.
		if (context == null) {
			return;
		}
		this.context = context;
		this.packageName = packname;
		this.qid = qid;
		this.landScape = landScape;
		itemView = new PersonalListItemLayout(context, this.landScape);
		iconView = (ImageView) itemView.findViewById(ResIds.ICON_ID);
		titleView = (TextView) itemView.findViewById(ResIds.TITLE_ID);
		descView = (TextView) itemView.findViewById(ResIds.DESC_ID);
		statusIcon = (ImageView) itemView.findViewById(ResIds.STATUS_ICON_ID);
		actionButton = (Button) itemView.findViewById(ResIds.ACTION_BUTTON_ID);
		// Field initialisers run before the constructor body, so clickListener is already set
		// here.
		actionButton.setOnClickListener(clickListener);
	}

	public void bind(Benefit benefit) {
		// A null benefit leaves both the row and the stored benefit unchanged.
		if (null != benefit) {
			this.benefit = benefit;
			// Show events fire on every bind, so a recycled row that is bound again reports again.
			StatEvents.reportEvent("360FloatSdk_fuli_show_" + benefit.getType(), packageName, context);

			HashMap<String,String> map = new HashMap<String, String>();
			map.put("type", benefit.getType());
			map.put("url", benefit.getUrl());
			map.put("id", benefit.getId());
			StatReporter.reportEvent(context, "360sdk_support_fuli_show", map);

			// 使用内置Loader显示图片
			ImageLoader.getInstance(context).display(benefit.getIconUrl(), iconView, false);
			titleView.setText(benefit.getTitle());
			descView.setText(benefit.getDescription());
			// Marker: one drawable while the benefit was never clicked, another for updated ones
			if (!isInstalled(this.benefit.getId())) {
				statusIcon.setImageDrawable(DrawableManager.getInstance(context).getDrawable(
						67109221));
				statusIcon.setVisibility(View.VISIBLE);
			} else {
				if (benefit.isUpdated()) {
					statusIcon.setImageDrawable(DrawableManager.getInstance(context).getDrawable(
							67109220));
					statusIcon.setVisibility(View.VISIBLE);
				} else {
					statusIcon.setVisibility(View.GONE);
				}

			}
		}
	}

	/**
	 * Only saves the clicked flag; the click listener opens the URL. A missing context or an empty
	 * id skips the save, and save errors are only printed.
	 */
	protected void openBenefit() {
		String benefitId = benefit.getId();
		if (null != context && !TextUtils.isEmpty(benefitId)) {
			try {
				FloatPrefs.saveBenefitClicked(context, benefitId, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the clicked flag saved for this id; an empty id or a read error gives false.
	 */
	protected boolean isInstalled(String benefitId) {
		if (TextUtils.isEmpty(benefitId)) {
			return false;
		}
		boolean clicked = false;
		try {
			clicked = FloatPrefs.isBenefitClicked(context, benefitId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clicked;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (context == null) {
				return;
			}
			// Without network the click shows a toast and stops, so nothing is saved, reported or
			// opened.
			if (!LoginModuleUtils.isNetworkReachable(context)) {
				ToastHelper.showToastWithGravity(context, "网络环境不通，请检查后重试", Gravity.BOTTOM);
				return;
			}
			openBenefit();
			// After a click the never-clicked marker is dropped: an updated benefit shows the
			// second marker, and any other benefit hides it.
			if (null != benefit && benefit.isUpdated()) {
				statusIcon.setImageDrawable(DrawableManager.getInstance(context).getDrawable(
						67109220));
				statusIcon.setVisibility(View.VISIBLE);
			} else {
				statusIcon.setVisibility(View.GONE);
			}
			StatEvents.reportEvent("360FloatSdk_fuli_click_" + benefit.getType(), packageName, context);

			HashMap<String,String> map = new HashMap<String, String>();
			map.put("type", benefit.getType());
			map.put("url", benefit.getUrl());
			map.put("id", benefit.getId());
			StatReporter.reportEvent(context, "360sdk_support_fuli_click", map);

			// The URL is opened only when it is non-empty and the holder has a package name.
			if (null != benefit && !TextUtils.isEmpty(benefit.getUrl()) && !TextUtils.isEmpty(packageName)) {
				PersonalAdapter.openSdkWebView(benefit.getUrl(), context,"personalCenter_fuli");
			}
		}
	};

}
