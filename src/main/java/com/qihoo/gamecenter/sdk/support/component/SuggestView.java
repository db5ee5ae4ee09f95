/*
 * A dropdown, hidden by default, that lists suggested names under a fixed tip line and writes the
 * chosen one into the TextView given at construction. show refills the list the SuggestAdapter was
 * built with, calls notifyDataSetChanged and makes the panel visible. Picking an item or calling
 * hide sets it GONE again. The panel's look comes from a ResourceLoader background, a tinted tip
 * bar and a 1 px grey rule above the list.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.support.adapter.SuggestAdapter;

import java.util.ArrayList;
import java.util.List;

public class SuggestView extends LinearLayout {

	private static final String TAG = "SuggestView";
	
	private TextView mTextView;
	private ResourceLoader mResource;
	
	private List<String> mSuggestData;
	private SuggestAdapter mSuggestAdapter;
	
	/**
	 * Leaves every field null; the public constructor is the one that builds the view.
	 */
	private SuggestView(Context context) {
		super(context);
	}
	
	public SuggestView(Context context, TextView view) {
		super(context);
		init(view);
	}

	private void init(TextView view) {
		mTextView = view;
		mResource = ResourceLoader.getInstance(getContext());
		initSuggestView();
	}
	
	private void initSuggestView() {
		setOrientation(VERTICAL);
		setBackgroundDrawable(mResource.loadDrawable(-1073741514));
		setVisibility(GONE);
		// An empty click listener makes the panel clickable, so taps on its blank areas are
		// consumed and do not reach views behind it.
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { }
		});
		
		TextView tipsView = new TextView(getContext());
		tipsView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(getContext(), 25.0F)));
		tipsView.setText(StringResources.getString(StringResources.StringKey.suggest_name_tips));
		tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), 13.7F));
		tipsView.setPadding(DeviceUtils.dpToPx(getContext(), 15.0F), 0, 0, 0);
		tipsView.setBackgroundColor(0xffffffe8);
		tipsView.setTextColor(0xffe46052);
		tipsView.setGravity(Gravity.CENTER_VERTICAL);
		addView(tipsView);
		
		View breakLineView = new View(getContext());
		breakLineView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		breakLineView.setBackgroundColor(0xffb7b7b7);
		addView(breakLineView);

		ListView listView = new ListView(getContext());
		listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// show clears and refills this same list instance, then notifies the adapter, instead of
		// creating a new list.
		mSuggestData = new ArrayList<String>();
		listView.setAdapter(mSuggestAdapter = new SuggestAdapter(getContext(), mSuggestData));
		listView.setDivider(new ColorDrawable(0xffb7b7b7));
		listView.setDividerHeight(1);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter's item at the tapped position is written into the target TextView,
				// if one was given, and the panel closes.
				String itemText = mSuggestAdapter.getItem(position);
				if (mTextView != null) {
					mTextView.setText(itemText);
				}
				setVisibility(GONE);
			}
		});
		addView(listView);
	}
	
	public void hide() {
		if (getVisibility() != GONE) {
			setVisibility(GONE);
		}
	}
	
	public void show(List<String> nameList) {
		// A null or empty list is ignored: the previous items stay and visibility is unchanged, so
		// callers must use hide() to close the panel.
		if (nameList != null && !nameList.isEmpty()) {
			mSuggestData.clear();
			mSuggestData.addAll(nameList);
			mSuggestAdapter.notifyDataSetChanged();
			if (getVisibility() != VISIBLE) {
				setVisibility(VISIBLE);
			}
		}
	}
}
