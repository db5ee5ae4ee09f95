/*
 * A title-less, transparent dialog that shows one ad image with a close button in its top-right
 * corner. showAd wires the image click to the item's action, then loads the picture from a cache
 * file named by the MD5 of its URL. When that file is absent, it first downloads the picture on
 * DeviceUtils.threadPool. The dialog only shows itself after the image decodes and the host is a
 * non-finishing Activity, so a failed download or decode leaves it hidden.
 */
package com.qihoo.gamecenter.sdk.pay.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.io.File;

public class PaySuccAdDialog extends Dialog {

    private ImageView adImageView;
    private Context context;
    protected ResourceLoader resLoader;
    private LinearLayout contentLayout;

    /**
     * The layout is built here, so adImageView exists before any showAd call.
     */
    public PaySuccAdDialog(Context context) {
        super(context);
        this.context = context;
        this.resLoader = ResourceLoader.getInstance(context);
        initLayout();
    }

    /**
     * These window calls come before setContentView at the end of the method; requestFeature in
     * particular is only accepted before content is set.
     */
    private void initLayout() {
        // 透明窗口背景
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 输入法弹出时调整窗口大小，并默认隐藏输入法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // 去掉标题栏
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        FrameLayout bgLayout = new FrameLayout(context);
        // 内容面板
        contentLayout = new LinearLayout(context);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentParams);
        
        // 关闭按钮
        ImageView closeBtn = new ImageView(context);
        // The close button is a 25dp square inset 12dp from the top and right edges of the frame.
        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(
                DeviceUtils.dpToPx(context, 25),
                DeviceUtils.dpToPx(context, 25));
        btnParams.rightMargin = btnParams.topMargin=DeviceUtils.dpToPx(context, 12);
        
        btnParams.gravity = Gravity.TOP|Gravity.RIGHT;
        closeBtn.setLayoutParams(btnParams);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // buildImageView needs contentLayout, which is created above; closeBtn is added after
        // contentLayout so it draws on top of the image.
        buildImageView();
        bgLayout.addView(contentLayout);
        bgLayout.addView(closeBtn);
        resLoader.setImageStateDrawables(closeBtn, 1073741913, 1073741918, 1073741913);
        setContentView(bgLayout);
    }

    private void buildImageView() {
        // 预设的广告尺寸 dp
    	int imgWidth = DeviceUtils.dpToPx(context, 310);
    	// A fixed 310x230 dp box; FIT_XY below stretches any picture into it, ignoring its aspect
    	// ratio.
    	int imgHeight = DeviceUtils.dpToPx(context, 230);
    	adImageView = new ImageView(context);
    	LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(imgWidth, imgHeight);
    	imgParams.gravity = Gravity.CENTER_HORIZONTAL;
    	adImageView.setLayoutParams(imgParams);
        adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        contentLayout.addView(adImageView, imgParams);
    }


	public void showAd(final AdItem item) {
        adImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without a network, a tap does nothing and the dialog stays open.
				if(NetworkUtils.isNetworkAvailable(context)){
	                item.handleClick(context);
	                dismiss();
				}
			}
		});
        // Naming the file by the MD5 of picUrl lets later dialogs for the same URL reuse the
        // download without fetching again.
        String savePath = context.getCacheDir() + "/"
                + Md5Util.md5String(item.picUrl);
        if(new File(savePath).exists()){
        	showImage(savePath);
        }else{
	        new AsyncTask<String, Void, String>() {
	            @Override
	            protected String doInBackground(String... params) {
	            	String url = DeviceUtils.getParam(0, params);
	                String savePath = DeviceUtils.getParam(1, params);
	                // The early message is returned like a download result, and onPostExecute
	                // ignores both.
	                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
	                    return "Url or savePath is null";
	                }
	                return OkHttpExecuter.downloadToPath(url, savePath);
	            }
	            @Override
	            protected void onPostExecute(String result) {
	            	// The returned status is not inspected; showImage's null-drawable check is
	            	// what keeps a missing or undecodable file from being displayed.
	            	showImage(savePath);
	            }
	        }.executeOnExecutor(DeviceUtils.threadPool, item.picUrl, savePath);
        }
    }

    private void showImage(String imgPath){
    	SdkLogger.logVerbose("img path:" + imgPath);
    	
        // createFromPath returns null when the file is missing or can't be decoded, and the dialog
        // then stays hidden.
        Drawable drawable = Drawable.createFromPath(imgPath);
        if (drawable != null) {
            adImageView.setImageDrawable(drawable);
            // A non-Activity context never shows the dialog; the isFinishing check avoids adding a
            // window to an Activity that is closing.
            if(context instanceof Activity && !((Activity)context).isFinishing()) {
            	SdkLogger.logVerbose("PayAdLog", "show ad dialog...");
            	show();
            }
        }
    }
}
