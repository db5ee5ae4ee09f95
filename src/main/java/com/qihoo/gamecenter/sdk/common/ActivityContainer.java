package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * The Activity callbacks under "...Control" names. ContainerActivity forwards its own callbacks
 * through them, and each BaseActivityControl passes them on to the container it wraps.
 */
public interface ActivityContainer {
	boolean dispatchKeyEventControl(KeyEvent event);

	boolean dispatchTouchEventControl(MotionEvent ev);

	int getRequestedOrientationControl();

	boolean hasWindowFocusControl();

	void onActivityResultControl(int requestCode, int resultCode, Intent data);

	void onApplyThemeResourceControl(Resources.Theme theme, int resid, boolean first);

	void onAttachedToWindowControl();

	void onBackPressedControl();

	void onChildTitleChangedControl(Activity childActivity, CharSequence title);

	void onConfigurationChangedControl(Configuration newConfig);

	void onContentChangedControl();

	boolean onContextItemSelectedControl(MenuItem item);

	void onContextMenuClosedControl(Menu menu);

	void onCreateContextMenuControl(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

	void onCreateControl(Bundle savedInstanceState);

	CharSequence onCreateDescriptionControl();

	Dialog onCreateDialogControl(int id);

	boolean onCreateOptionsMenuControl(Menu menu);

	boolean onCreatePanelMenuControl(int featureId, Menu menu);

	View onCreatePanelViewControl(int featureId);

	boolean onCreateThumbnailControl(Bitmap outBitmap, Canvas canvas);

	View onCreateViewControl(String name, Context context, AttributeSet attrs);

	void onDestroyControl();

	void onDetachedFromWindowControl();

	boolean onKeyDownControl(int keyCode, KeyEvent event);

	boolean onKeyLongPressControl(int keyCode, KeyEvent event);

	boolean onKeyMultipleControl(int keyCode, int repeatCount, KeyEvent event);

	boolean onKeyUpControl(int keyCode, KeyEvent event);

	void onLowMemoryControl();

	boolean onMenuItemSelectedControl(int featureId, MenuItem item);

	boolean onMenuOpenedControl(int featureId, Menu menu);

	void onNewIntentControl(Intent intent);

	boolean onOptionsItemSelectedControl(MenuItem item);

	void onOptionsMenuClosedControl(Menu menu);

	void onPanelClosedControl(int featureId, Menu menu);

	void onPauseControl();

	void onPostCreateControl(Bundle savedInstanceState);

	void onPostResumeControl();

	void onPrepareDialogControl(int id, Dialog dialog);

	boolean onPrepareOptionsMenuControl(Menu menu);

	boolean onPreparePanelControl(int featureId, View view, Menu menu);

	void onRestartControl();

	void onRestoreInstanceStateControl(Bundle savedInstanceState);

	void onResumeControl();

	Object onRetainNonConfigurationInstanceControl();

	void onSaveInstanceStateControl(Bundle outState);

	boolean onSearchRequestedControl();

	void onStartControl();

	void onStopControl();

	void onTitleChangedControl(CharSequence title, int color);

	boolean onTouchEventControl(MotionEvent event);

	boolean onTrackballEventControl(MotionEvent event);

	void onUserInteractionControl();

	void onUserLeaveHintControl();

	void onWindowAttributesChangedControl(WindowManager.LayoutParams params);

	void onWindowFocusChangedControl(boolean hasFocus);

	void overridePendingTransitionControl(int enterAnim, int exitAnim);
}
