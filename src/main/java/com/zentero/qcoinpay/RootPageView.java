/*
 * Base for a page built in code inside an Activity. initViews builds a FrameLayout root holding
 * three full-size layers: a base layout that subclasses fill through addContentLayout, a hidden
 * layout, and a progress overlay. They are added in that order, so later layers draw on top.
 * showView swaps one extra view into the frame and hides the base layer, and showBaseLayout
 * reverses that. showProgress and showProgressOverlay bring the overlay to the front and consume
 * touches so the page beneath can't be used while it shows. initViews must run before the other
 * methods, since the layouts are null until then.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.zentero.framework.Logger;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.payview.customview.ProgressLayout;

public abstract class RootPageView
{
  public static final String LANDSCAPE_KEY = "IS_LAND";
  public static final String PORTRAIT_KEY  = "IS_PORT";
  private static final String TAG          = "rootViewPage";
  protected Activity activity;
  private View currentView;
  private RelativeLayout hiddenLayout;
  private RelativeLayout baseLayout;
  private FrameLayout rootFrame;
  protected ResourceLoader sdkHelper;
  private ProgressLayout progressLayout;
  
  public RootPageView(Activity activity)
  {
    this.activity = activity;
  }
    
  protected abstract void addContentLayout(RelativeLayout layout);
  
  public boolean canGoBack(){
	  return false;
  }
  
  public void showView(View nextView)
  {
	  // The first view is simply added; a different view replaces the old one, and passing the
	  // current view again only resets visibility.
	  if (currentView == null){
		  rootFrame.addView(nextView);
	      this.currentView = nextView;
	  }else if (nextView != currentView){
		  rootFrame.removeView(currentView);
		  // Views added here land above the progress overlay in drawing order, which is why the
		  // progress methods call bringToFront.
		  rootFrame.addView(nextView);
	      this.currentView = nextView;
	  }
	  this.baseLayout.setVisibility(View.GONE);
	  this.currentView.setVisibility(View.VISIBLE);
  }
  
  public void showProgress(String content)
  {
    Logger.d("rootViewPage", "showProgress : content " + content);
    // A null or empty content keeps the text already on the overlay, which is initially the
    // loading string set in initViews.
    if (!TextUtils.isEmpty(content)) {
      this.progressLayout.setContent(content);
    }
    this.progressLayout.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        Logger.d("rootViewPage", "click progressLayout.");
        return true;
      }
    });
    this.progressLayout.setClickable(true);
    this.progressLayout.setEnabled(true);
    this.progressLayout.bringToFront();
    this.progressLayout.setVisibility(View.VISIBLE);
  }
  
  public void hideLayout()
  {
    if (this.hiddenLayout == null) {
      return;
    }
    this.hiddenLayout.setVisibility(View.GONE);
  }
  
  public void showBaseLayout()
  {
	  // Does nothing before the first showView; the current view is hidden, not removed, so a
	  // later showView with the same view just makes it visible again.
	  if (this.currentView != null) {
		  this.currentView.setVisibility(View.GONE);
		  this.baseLayout.setVisibility(View.VISIBLE);
      }
  }
  
  public void dismissProgress()
  {
    Logger.d("rootViewPage", "dismissProgress");
    this.progressLayout.setVisibility(View.GONE);
  }
  
  public FrameLayout getRootFrame()
  {
    return this.rootFrame;
  }
  
  protected final void initViews()
  {
    this.sdkHelper = ResourceLoader.getInstance(this.activity);
    this.rootFrame = new FrameLayout(this.activity);
    this.baseLayout = new RelativeLayout(this.activity);
    // Layers are added in the order base, hidden, progress, so each later one draws above the
    // earlier ones.
    this.rootFrame.addView(this.baseLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    this.hiddenLayout = new RelativeLayout(this.activity);
    this.rootFrame.addView(this.hiddenLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    this.hiddenLayout.setVisibility(View.GONE);
    this.progressLayout = new ProgressLayout(this.activity);
    this.progressLayout.setContent(StringResources.getString(StringResources.StringKey.process_loading));
    this.rootFrame.addView(this.progressLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    this.progressLayout.setVisibility(View.GONE);
    // The subclass fills the base layer last, after sdkHelper and all layers exist, so its layout
    // code can use them.
    addContentLayout(this.baseLayout);
  }
  
  public boolean isProgressShowing()
  {
    return this.progressLayout.getVisibility() == View.VISIBLE;
  }
  
  public boolean isHiddenLayoutShowing()
  {
    return this.hiddenLayout.getVisibility() == View.VISIBLE;
  }
  
  /**
   * Same as showProgress except that it leaves the overlay text unchanged.
   */
  public void showProgressOverlay()
  {
    Logger.d("rootViewPage", "showProgress");
    this.progressLayout.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        Logger.d("rootViewPage", "click progressLayout.");
        return true;
      }
    });
    this.progressLayout.setClickable(true);
    this.progressLayout.setEnabled(true);
    this.progressLayout.bringToFront();
    this.progressLayout.setVisibility(View.VISIBLE);
  }
}
