/*
 * Builds, entirely in code, a full-screen white page with an error message, a retry link and two
 * tiles that switch Wi-Fi and mobile data. The constructor lays out the widgets and then calls
 * refreshSwitch to paint the tiles from the device state. bWifiOpen and bGprsOpen mirror what each
 * tile shows. refreshSwitch sets them from NetworkUtils, while the click listeners request a
 * change and flip them through SwitchWifiState and SwitchGprsState. A refresh tap runs the
 * RefreshCallback and hides the view.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.drawable.DrawableResLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;

public class NotOpenView extends LinearLayout {
    /**
     * Records whether the gprs tile currently shows the on drawable; only refreshSwitch and
     * SwitchGprsState write it.
     */
    boolean bGprsOpen = false;
    boolean bWifiOpen = false;
    private Context mContext = null;
    private GprsClickListener onGprsClick = new GprsClickListener();
    private RefreshClickListener onRefreshClick = new RefreshClickListener();
    private WifiClickListener onWifiClick = new WifiClickListener();
    /**
     * Stays null until setOnRefreshWebview is called, and a refresh tap then only hides the view.
     */
    private RefreshCallback mOnRefresh = null;
    private TextView refresh = null;
    private TextView wifiSwitch = null;
    private TextView gprsSwitch = null;

    public interface RefreshCallback {
        void onRefresh();
    }

    public void setOnRefreshWebview(RefreshCallback r) {
        // Passing null removes the callback; only the last one set is kept.
        mOnRefresh = r;
    }

    private class WifiClickListener implements OnClickListener {
        public void onClick(View v) {
            // The request is the opposite of what the tile shows, not of a fresh device read, so
            // the tile must be in sync for the request to be right.
            NetworkUtils.setWifiEnabled(NotOpenView.this.mContext, !NotOpenView.this.bWifiOpen);
            // The word is chosen from the state before the flip: with bWifiOpen true the request
            // is off, and the toast formats wait_for_wifi_opt with turn_off.
            String newState = NotOpenView.this.bWifiOpen ? StringResources.getString(
                    StringKey.turn_off) : StringResources.getString(
                            StringKey.turn_on);
            ToastHelper.showToast(NotOpenView.this.mContext, String.format(StringResources.getString(
                    StringKey.wait_for_wifi_opt),
                    newState), Toast.LENGTH_SHORT, Gravity.BOTTOM);
            // The tile and flag flip without looking at the outcome of setWifiEnabled;
            // refreshSwitch repaints from the real state on the next connectivity change while the
            // view is visible.
            NotOpenView.this.SwitchWifiState();
        }
    }

    private class GprsClickListener implements OnClickListener {
        public void onClick(View v) {
            // In airplane mode nothing is requested or flipped; only a warning toast is shown.
            if (NetworkUtils.isAirplaneMode(NotOpenView.this.mContext)) {
                ToastHelper.showToast(NotOpenView.this.mContext, StringResources.getString(
                        StringKey.flight_mode_forbid_data), Toast.LENGTH_SHORT, Gravity.BOTTOM);
                return;
            }
            // The toast below shows in every case, but the tile and flag flip only when
            // setMobileDataEnabled returns true.
            boolean bSuccess = NetworkUtils.setMobileDataEnabled(NotOpenView.this.mContext, !NotOpenView.this.bGprsOpen);
            String newState = NotOpenView.this.bGprsOpen ? StringResources.getString(
                    StringKey.turn_off) : StringResources.getString(
                            StringKey.turn_on);
            ToastHelper.showToast(NotOpenView.this.mContext, String.format(StringResources.getString(
                    StringKey.wait_for_data_connect),
                    newState), Toast.LENGTH_SHORT, Gravity.BOTTOM);
            if (bSuccess) {
                NotOpenView.this.SwitchGprsState();
            }
        }
    }

    private class RefreshClickListener implements OnClickListener {
        public void onClick(View v) {
            // The callback runs before the view is hidden; once GONE, the controller's refreshView
            // stops repainting the tiles.
            if (NotOpenView.this.mOnRefresh != null) {
                NotOpenView.this.mOnRefresh.onRefresh();
            }
            NotOpenView.this.setVisibility(View.GONE);
        }
    }

    public NotOpenView(Context ctx) {
        super(ctx);
        this.mContext = ctx;
        // The page fills its parent, so it covers whatever it is added over.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);
        ScrollView scroll = new ScrollView(this.mContext);
        scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scroll.setBackgroundColor(Color.WHITE);
        // As a clickable view the scroll view consumes taps on empty areas, so they are not passed
        // to views beneath the page.
        scroll.setClickable(true);
        // Stretches the content to the full viewport height when it is shorter than the screen,
        // keeping the white page full size.
        scroll.setFillViewport(true);
        addView(scroll);
        LinearLayout contentView = new LinearLayout(this.mContext);
        contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentView.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(contentView);
        // The image is 158 by 85 dp, converted by DeviceUtils.dpToPx and centered with 20 dp above
        // and 30 dp below.
        LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(this.mContext, 158.0f), DeviceUtils.dpToPx(this.mContext, 85.0f));
        paramsImg.gravity = Gravity.CENTER;
        paramsImg.topMargin = DeviceUtils.dpToPx(this.mContext, 20.0f);
        paramsImg.bottomMargin = DeviceUtils.dpToPx(this.mContext, 30.0f);
        ImageView cerImage = new ImageView(this.mContext);
        cerImage.setLayoutParams(paramsImg);
        // Every drawable here comes from the same asset file, and its id depends on
        // SDK_NEW_VERSION_CODE: one id below 792 and another from 792 up.
        cerImage.setImageDrawable(DrawableResLoader.loadDrawable(this.mContext, "360sdk_res/res_816.dat",
                SDKVersion.SDK_NEW_VERSION_CODE < 792 ? 1073741826 : 1073741888));
        contentView.addView(cerImage);
        TextView webErrorForth = new TextView(this.mContext);
        webErrorForth.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        webErrorForth.setGravity(Gravity.CENTER);
        webErrorForth.setText(StringResources.getString(StringKey.web_page_error));
        // Negative literals are packed ARGB color ints, negative because the top bit of the alpha
        // byte is set.
        webErrorForth.setTextColor(-10658467);
        // Text sizes are in dip, so they follow display density.
        webErrorForth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
        contentView.addView(webErrorForth);
        LinearLayout.LayoutParams paramsDashLine = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsDashLine.bottomMargin = DeviceUtils.dpToPx(this.mContext, 25.0f);
        paramsDashLine.topMargin = DeviceUtils.dpToPx(this.mContext, 25.0f);
        paramsDashLine.rightMargin = DeviceUtils.dpToPx(this.mContext, 0.0f);
        paramsDashLine.leftMargin = DeviceUtils.dpToPx(this.mContext, 0.0f);
        ImageView imageDashLine = new ImageView(this.mContext);
        imageDashLine.setLayoutParams(paramsDashLine);
        // FIT_XY stretches the divider across the full width, whatever the image's own ratio; the
        // zero side margins keep it edge to edge.
        imageDashLine.setScaleType(ImageView.ScaleType.FIT_XY);
        imageDashLine.setImageDrawable(DrawableResLoader.loadDrawable(this.mContext, "360sdk_res/res_816.dat",
                SDKVersion.SDK_NEW_VERSION_CODE < 792 ? 1073741827 : 1073741889));
        contentView.addView(imageDashLine);
        // With the default horizontal orientation, this row places the hint and the refresh link
        // side by side, centered.
        LinearLayout contentViewRefreshLayout = new LinearLayout(this.mContext);
        contentViewRefreshLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentViewRefreshLayout.setGravity(Gravity.CENTER);
        contentView.addView(contentViewRefreshLayout);
        TextView checkNetwork = new TextView(this.mContext);
        checkNetwork.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        checkNetwork.setText(StringResources.getString(StringKey.restart_then_refresh));
        checkNetwork.setTextColor(-5131855);
        checkNetwork.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        contentViewRefreshLayout.addView(checkNetwork);
        this.refresh = new TextView(this.mContext);
        this.refresh.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.refresh.setGravity(Gravity.CENTER_VERTICAL);
        this.refresh.setText(StringResources.getString(StringKey.refresh));
        this.refresh.setTextColor(-7546334);
        this.refresh.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        // Only the refresh text takes taps; the hint beside it is plain text.
        this.refresh.setOnClickListener(this.onRefreshClick);
        // The drawable goes to the left of the refresh text, at its intrinsic size.
        this.refresh.setCompoundDrawablesWithIntrinsicBounds(DrawableResLoader.loadDrawable(this.mContext, "360sdk_res/res_816.dat",
                SDKVersion.SDK_NEW_VERSION_CODE < 792 ? 1073741828 : 1073741890), null, null, null);
        contentViewRefreshLayout.addView(this.refresh);
        LinearLayout.LayoutParams gprsWifiLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        gprsWifiLp.topMargin = DeviceUtils.dpToPx(this.mContext, 20.0f);
        // Holds the Wi-Fi and gprs columns side by side, centered, 20 dp below the refresh row.
        LinearLayout gprsWifiGroup = new LinearLayout(mContext);
        gprsWifiGroup.setLayoutParams(gprsWifiLp);
        gprsWifiGroup.setGravity(Gravity.CENTER);
        contentView.addView(gprsWifiGroup);
        LinearLayout wifiLyt = new LinearLayout(mContext);
        wifiLyt.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        wifiLyt.setOrientation(LinearLayout.VERTICAL);
        gprsWifiGroup.addView(wifiLyt);
        // Each tile is 86 by 76 dp with a 5 dp margin on every side.
        LinearLayout.LayoutParams paramSwitch = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(this.mContext, 86.0f), DeviceUtils.dpToPx(this.mContext, 76.0f));
        int margin = DeviceUtils.dpToPx(this.mContext, 5.0f);
        paramSwitch.setMargins(margin, margin, margin, margin);
        this.wifiSwitch = new TextView(this.mContext);
        this.wifiSwitch.setLayoutParams(paramSwitch);
        this.wifiSwitch.setGravity(Gravity.CENTER);
        this.wifiSwitch.setOnClickListener(this.onWifiClick);
        // This first background is replaced by refreshSwitch at the end of the constructor.
        this.wifiSwitch.setBackgroundDrawable(DrawableResLoader.loadDrawable(this.mContext, "360sdk_res/res_816.dat",
                SDKVersion.SDK_NEW_VERSION_CODE < 792 ? 1073741830 : 1073741892));
        wifiLyt.addView(this.wifiSwitch);
        TextView wifiLabel = new TextView(this.mContext);
        wifiLabel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        wifiLabel.setGravity(Gravity.CENTER);
        // Only the left side is padded, by 22 dp, which shifts the label right under its tile.
        wifiLabel.setPadding(DeviceUtils.dpToPx(this.mContext, 22.0f), 0, 0, 0);
        wifiLabel.setText("WIFI");
        wifiLabel.setTextColor(-10658467);
        wifiLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        wifiLyt.addView(wifiLabel);
        LinearLayout gprsLyt = new LinearLayout(mContext);
        gprsLyt.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        gprsLyt.setOrientation(LinearLayout.VERTICAL);
        gprsWifiGroup.addView(gprsLyt);
        LinearLayout.LayoutParams gprsParamSwitch = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(this.mContext, 86.0f), DeviceUtils.dpToPx(this.mContext, 76.0f));
        int gprsMargin = DeviceUtils.dpToPx(this.mContext, 5.0f);
        gprsParamSwitch.setMargins(gprsMargin, gprsMargin, gprsMargin, gprsMargin);
        this.gprsSwitch = new TextView(mContext);
        this.gprsSwitch.setLayoutParams(paramSwitch);
        this.gprsSwitch.setOnClickListener(this.onGprsClick);
        this.gprsSwitch.setBackgroundDrawable(DrawableResLoader.loadDrawable(
                this.mContext, "360sdk_res/res_816.dat", SDKVersion.SDK_NEW_VERSION_CODE < 792 ? 1073741824 : 1073741886));
        gprsLyt.addView(this.gprsSwitch);
        TextView gprsLabel = new TextView(mContext);
        gprsLabel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        gprsLabel.setGravity(Gravity.CENTER);
        gprsLabel.setPadding(DeviceUtils.dpToPx(this.mContext, 22.0f), 0, 0, 0);
        gprsLabel.setText("2G/3G");
        gprsLabel.setTextColor(-10658467);
        gprsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        gprsLyt.addView(gprsLabel);
        // This has to come last, since it sets backgrounds on both tiles and needs them created.
        refreshSwitch();
    }

    /**
     * Flips bGprsOpen and paints the matching drawable; only a successful data toggle calls it.
     */
    private void SwitchGprsState() {
        this.bGprsOpen = this.bGprsOpen ? false : true;
        int id;
        if (this.bGprsOpen) {
            id = SDKVersion.SDK_NEW_VERSION_CODE < 792 ? 1073741825 : 1073741887;
            this.gprsSwitch.setBackgroundDrawable(DrawableResLoader.loadDrawable(this.mContext, "360sdk_res/res_816.dat", id));
            return;
        }
        id = SDKVersion.SDK_NEW_VERSION_CODE < 792 ? 1073741824 : 1073741886;
        this.gprsSwitch.setBackgroundDrawable(DrawableResLoader.loadDrawable(this.mContext, "360sdk_res/res_816.dat", id));
    }

    /**
     * Flips bWifiOpen and paints the matching drawable; every Wi-Fi tap calls it, whatever the
     * request did.
     */
    private void SwitchWifiState() {
        this.bWifiOpen = this.bWifiOpen ? false : true;
        int id;
        if (this.bWifiOpen) {
            id = SDKVersion.SDK_NEW_VERSION_CODE < 792 ? 1073741830 : 1073741892;
            this.wifiSwitch.setBackgroundDrawable(DrawableResLoader.loadDrawable(this.mContext, "360sdk_res/res_816.dat", id));
            return;
        }
        id = SDKVersion.SDK_NEW_VERSION_CODE < 792 ? 1073741829 : 1073741891;
        this.wifiSwitch.setBackgroundDrawable(DrawableResLoader.loadDrawable(this.mContext, "360sdk_res/res_816.dat", id));
    }

    /**
     * Reads the device state instead of trusting the flags, then resets both tiles and flags to
     * match. For example, with Wi-Fi on and data off, the Wi-Fi tile gets its on drawable and
     * bWifiOpen becomes true, while the gprs tile gets its off drawable and bGprsOpen becomes
     * false.
     */
    public void refreshSwitch() {
        int id;
        if (NetworkUtils.isWifiEnabled(this.mContext)) {
            id = SDKVersion.SDK_NEW_VERSION_CODE < 792 ? 1073741830 : 1073741892;
            this.wifiSwitch.setBackgroundDrawable(DrawableResLoader.loadDrawable(this.mContext, "360sdk_res/res_816.dat", id));
            this.bWifiOpen = true;
        } else {
            id = SDKVersion.SDK_NEW_VERSION_CODE < 792 ? 1073741829 : 1073741891;
            this.wifiSwitch.setBackgroundDrawable(DrawableResLoader.loadDrawable(this.mContext, "360sdk_res/res_816.dat", id));
            this.bWifiOpen = false;
        }
        // The return inside this branch skips the off drawable below, so each call paints each
        // tile only once.
        if (NetworkUtils.isMobileDataEnabled(this.mContext)) {
            id = SDKVersion.SDK_NEW_VERSION_CODE < 792 ? 1073741825 : 1073741887;
            this.gprsSwitch.setBackgroundDrawable(DrawableResLoader.loadDrawable(this.mContext, "360sdk_res/res_816.dat", id));
            this.bGprsOpen = true;
            return;
        }
        id = SDKVersion.SDK_NEW_VERSION_CODE < 792 ? 1073741824 : 1073741886;
        this.gprsSwitch.setBackgroundDrawable(DrawableResLoader.loadDrawable(this.mContext, "360sdk_res/res_816.dat", id));
        this.bGprsOpen = false;
    }
}
