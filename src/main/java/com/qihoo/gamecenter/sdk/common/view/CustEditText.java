package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

/**
 * An EditText that takes a text watcher, focus listener or editor-action listener only when the
 * SDK's own code asked for it right before: enableXxx() and then confirmXxx() open the gate for
 * one registration. Other code cannot hook the input (e.g. to read a typed password).
 */
public class CustEditText extends EditText {
	private static final String TAG = "CustEditText";

	private boolean addWatcherEnabled;
	private boolean addWatcherConfirmed;
	private boolean focusEnabled;
	private boolean focusConfirmed;
	private boolean editorEnabled;
	private boolean editorConfirmed;

	public CustEditText(Context context) {
		super(context);
	}

	public void enableAddTextWatcher() {
		addWatcherEnabled = true;
	}

	public void confirmEnableAdd() {
		addWatcherConfirmed = addWatcherEnabled;
	}

	public void enableSetFocusChangeListener() {
		focusEnabled = true;
	}

	public void confirmEnableSetFocus() {
		focusConfirmed = focusEnabled;
	}

	public void enableSetOnEditorActionListener() {
		editorEnabled = true;
	}

	public void confirmEnableSetEditor() {
		editorConfirmed = editorEnabled;
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		if (!addWatcherConfirmed) {
			Log.w(TAG, "addTextChangedListener refused");
			return;
		}
		addWatcherEnabled = false;
		addWatcherConfirmed = false;
		super.addTextChangedListener(watcher);
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		if (!focusConfirmed) {
			Log.w(TAG, "setOnFocusChangeListener refused");
			return;
		}
		focusEnabled = false;
		focusConfirmed = false;
		super.setOnFocusChangeListener(l);
	}

	@Override
	public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
		if (!editorConfirmed) {
			Log.w(TAG, "setOnEditorActionListener refused");
			return;
		}
		editorEnabled = false;
		editorConfirmed = false;
		super.setOnEditorActionListener(l);
	}
}
