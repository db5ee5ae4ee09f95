/*
 * Page base that places an optional title bar, with a shadow image under it, at the top of the
 * base layout and fills the rest with a content area that subclasses build in setupContent.
 * addContentLayout is final, so subclasses shape the page only through createTitlebar,
 * setupContent and the configuration and dialog callbacks; returning null from createTitlebar
 * drops both the bar and the shadow. showError picks a toast or a non-cancelable dialog from a
 * show-type code. The dialog's single button dismisses it and then calls onDialogConfirmed or
 * onDialogCancelled, and dismissDialog closes and forgets the last dialog.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentero.framework.listener.SafeClickListener;
import com.zentero.framework.util.DeviceUtil;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.payview.customview.QihooPayDialog;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ToastUtil2;

public abstract class TitledPageView
  extends RootPageView
{
  private RelativeLayout contentLayout;
  protected QihooPayDialog dialog;
  protected String title;
  
  public TitledPageView(Activity activity)
  {
    super(activity);
  }
  
  @Override
  protected final void addContentLayout(RelativeLayout parent)
  {
    CustomTitlebar titlebar = createTitlebar();
    if (titlebar != null)
    {
      // This id replaces the one createTitlebar set; the shadow and the content both use it in
      // BELOW rules.
      titlebar.setId(DeviceUtil.generateViewId());
      RelativeLayout.LayoutParams titleParams;
      if (titlebar.getLayoutParams() == null)
      {
        // A bar without its own layout params gets full width and a 48 dip height, and is pinned
        // to the top.
        titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PayUtils.dipToPx(this.activity, 48.0F));
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
      }
      else
      {
        titleParams = (RelativeLayout.LayoutParams)titlebar.getLayoutParams();
      }
      parent.addView(titlebar, titleParams);
      ImageView shadowView = new ImageView(this.activity);
      shadowView.setId(PayUtils.nextSequenceOne());
      shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
      shadowView.setImageDrawable(this.sdkHelper.loadDrawable(1073741973));
      RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      // The shadow sits under the bar, and the content is also placed under the bar rather than
      // under the shadow, so the two overlap at the content's top edge.
      shadowParams.addRule(RelativeLayout.BELOW, titlebar.getId());
      parent.addView(shadowView, shadowParams);
    }
    RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    if (titlebar != null) {
      contentParams.addRule(RelativeLayout.BELOW, titlebar.getId());
    }
    this.contentLayout = new RelativeLayout(this.activity);
    parent.addView(this.contentLayout, contentParams);
    Configuration configuration = PayUtils.getCorrectedConfiguration(this.activity);
    // setupContent runs once here, during initViews, with the configuration from
    // PayUtils.getCorrectedConfiguration.
    setupContent(this.contentLayout, configuration);
  }
  
  public void dismissDialog()
  {
    // The reference is cleared after dismissing, so a second call does nothing.
    if (this.dialog != null)
    {
      this.dialog.dismiss();
      this.dialog = null;
    }
  }
  
  /**
   * Default bar whose left control finishes the hosting activity; override it to change the bar,
   * or return null to have none.
   */
  protected CustomTitlebar createTitlebar()
  {
    CustomTitlebar titlebar = new CustomTitlebar(this.activity, null);
    titlebar.setId(PayUtils.nextSequenceOne());
    titlebar.setLeftClickListener(new SafeClickListener()
    {
      @Override
      public void onSafeClick(View view)
      {
        TitledPageView.this.activity.finish();
      }
    });
    return titlebar;
  }
  
  public abstract void onConfigurationChanged(Configuration configuration);
  
  protected void onDialogCancelled() {}
  
  protected abstract void onDialogConfirmed();
  
  public abstract void setupContent(RelativeLayout layout, Configuration configuration);
  
  public void showError(String errShowType, String defaultType, String message)
  {
    String showType = errShowType;
    // An empty errShowType falls back to defaultType; code "1" shows a toast, "2" a dialog ending
    // in onDialogCancelled, "3" a dialog ending in onDialogConfirmed, and any other value shows
    // nothing.
    if (TextUtils.isEmpty(errShowType)) {
      showType = defaultType;
    }
    if (showType.equals("2")) {
      showDialog(message, false);
    } else if (showType.equals("3")) {
      showDialog(message, true);
    } else if (showType.equals("1")) {
      ToastUtil2.showShortToast(this.activity, message);
    }
  }
  
  public void showDialog(String message, final boolean confirm)
  {
    QihooPayDialog.DialogBuilder builder = new QihooPayDialog.DialogBuilder(this.activity);
    builder.setMessage(message);
    builder.setPositiveButton(StringResources.getString(StringResources.StringKey.confirm), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialogInterface, int which)
      {
        dialogInterface.dismiss();
        // The confirm flag fixed when the dialog was built, not the button, picks the callback,
        // since the dialog has only this one button.
        if (confirm)
        {
          TitledPageView.this.onDialogConfirmed();
          return;
        }
        TitledPageView.this.onDialogCancelled();
      }
    });
    this.dialog = builder.create();
    // Not cancelable, so back or outside taps can't close it; only the button can, and pressing it
    // always triggers one of the two callbacks.
    this.dialog.setCancelable(false);
    this.dialog.show();
  }
}
