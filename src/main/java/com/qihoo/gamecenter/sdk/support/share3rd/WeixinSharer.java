/*
 * Shares web links and images to WeChat through the Tencent open SDK's IWXAPI, either to a chat
 * session or to the timeline. A single instance is kept in a static field: getOrCreate builds it
 * once, getInstance lets the intent handler reach it, and release unregisters the API and clears
 * it. Both share methods first check that WeChat is installed and supports the feature. They then
 * build a SendMessageToWX request whose thumbnail comes from toThumbBytes, and remote images are
 * fetched through imageDownloader and sent from its callback. A separate static check reports
 * whether the app's WXEntryActivity is exported and caches the answer.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeixinSharer extends BaseSharer {

    private static boolean wxEntryExported;	//微信入口Activity是否在清单中被暴露
	/**
	 * Set once isWxEntryExported has computed wxEntryExported; release resets neither of them.
	 */
	private static boolean wxEntryChecked;

	private static WeixinSharer instance;
	
	/**
	 * PNG thumbnails up to THUMB_LIMIT bytes are used as they are, and larger ones are reduced
	 * toward THUMB_TARGET, 30,720 bytes.
	 */
	private static final long THUMB_TARGET = 30*1024;
	private static final long THUMB_LIMIT = 32*1024;
	
	private IWXAPI api;
	
	
	@Override
	public void init(){
		api = WXAPIFactory.createWXAPI(context, appId);
	}
	
	private WeixinSharer(Context context, String appId, Callback2 cb) {
		super(context, appId, cb);
		if(api == null && cb != null){
			cb.onResult(3, "-1", "微信初始化错误");
			return;
		}
		boolean sucess = api.registerApp(this.appId);
		
		if(!sucess){
			if(cb != null){
				cb.onResult(3, "-1", "微信初始化错误");
			}
		}
		
	}
	
	/**
	 * Only the first call's arguments take effect; later calls return the existing instance until
	 * release clears it.
	 */
	public static WeixinSharer getOrCreate(Context context, String appId, Callback2 cb){
		if(instance == null){
			instance = new WeixinSharer(context, appId, cb);
		}
		return instance;
	}

	public static WeixinSharer getInstance(){
		return instance;
	}
	
	
	/**
	 * 用inSampleSize压缩后，如果等比缩小后宽高小于期望值，那么就按上一级取
	 */
	private int calculateSampleSize(float ratio){
		// For example, 2.78 gives 2 and 17 gives 16, while ratios below 2, NaN included, give 1.
		int sampleSize;

		if(ratio >= 2 && ratio < 4){
			sampleSize = 2;
		}else if(ratio >= 4 && ratio < 8){
			sampleSize = 4;
		}else if(ratio >= 8 && ratio < 16){
			sampleSize = 8;
		}else if(ratio >= 16){
			sampleSize = 16;
		}else{
			sampleSize = 1;
		}
		
		return sampleSize;

	}
	
	
	private int[] getImageSize(final String path){
    	BitmapFactory.Options options = new BitmapFactory.Options();  
    	options.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(path, options);
    	return new int[]{options.outWidth, options.outHeight};
    }  
	
	
	/**
	 * Appends the millisecond clock to the name, for example "webpage" followed by the current
	 * millis, which tags each request with its send time.
	 */
	private String buildTransaction(final String transationName){
		return (transationName == null) ? String.valueOf(System.currentTimeMillis()) : transationName + System.currentTimeMillis(); 
	}
	
	
	/**
	 * Passes incoming WeChat intents to the API, with this object as the event handler.
	 */
	public void handleIntent(Intent intent){
		api.handleIntent(intent, this);
	}
	

	@Override
	public void shareLink(final String url, final String title, final String desc, final String imgUrl, final boolean toSession){
		// Each early exit reports code 3 with "-1" and a message through the callback when one is
		// set.
		if(!api.isWXAppInstalled()){
			if(callback != null){
				callback.onResult(3, "-1", "未安装微信");
				Log.e("weixin", "判断微信或支付宝是否存在失败。也许你的android targetSdk>=31,所以请检查是否在AndroidManifest.xml中配置了<queries>节点");

			}
			return;
		}
		// Clients that report a support level below this value are refused before any download
		// starts.
		if(api.getWXAppSupportAPI() < 0x25010500){
			if(callback != null){
				callback.onResult(3, "-1", "微信版本不支持此功能");
			}
			return;
		}
		
		try{
			SdkLogger.logVerbose("start donwload img...");
			// imgUrl fills the icon slot and the picture slot stays empty, so only one image is
			// fetched and it becomes the link's thumbnail. A failed download still sends the link,
			// just without a thumbnail.
			imageDownloader.setUrls(imgUrl, "").setCallback(new ImageLoader.ImageCallback() {
				@Override
				public void onImagesReady(Bitmap iconBitmap, Bitmap picBitmap, String iconPath, String imgPath) {
					WXWebpageObject webPage = new WXWebpageObject();
				    webPage.webpageUrl = url;
				    WXMediaMessage msg = new WXMediaMessage(webPage);
				    msg.title = title;
				    msg.description = desc;
					if(iconBitmap != null){
						msg.thumbData = toThumbBytes(iconBitmap);
					}
				    SendMessageToWX.Req req = new SendMessageToWX.Req();
				    req.transaction = buildTransaction("webpage");
				    req.message = msg;
				    req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				    if(api == null){
				    	if(callback != null){
				    		callback.onResult(3, "-1", "未知错误");
				    		return;
				    	}
				    }
				    api.sendReq(req);
				}
			}).loadBitmapsAsync();
		}catch(Throwable t){
			if(callback != null){
				callback.onResult(3, "-1", "未知错误");
			}
		}
	}

	
	
	@Override
	public void shareImage(String uri, final boolean toSession){

		if(!api.isWXAppInstalled()){
			if(callback != null){
				callback.onResult(3, "-1", "未安装微信");
				Log.e("weixin", "判断微信或支付宝是否存在失败。也许你的android targetSdk>=31,所以请检查是否在AndroidManifest.xml中配置了<queries>节点");

			}
			return;
		}
		if(api.getWXAppSupportAPI() < 0x25010500){
			if(callback != null){
				callback.onResult(3, "-1", "微信版本不支持此功能");
			}
			return;
		}
		

		// Any string starting with "http" is downloaded through the picture slot, and every other
		// string is read as a local file path.
		if(uri.startsWith("http")){
			try{
				imageDownloader.setUrls("", uri).setCallback(new ImageLoader.ImageCallback() {
					@Override
					public void onImagesReady(Bitmap thumb, Bitmap content,
							String thumbPath, String contentPath) {

							if(content == null){
								if(callback != null){
									callback.onResult(3, "-1", "获取图片失败");
									return;
								}
							}
					    	WXImageObject imgObj =new WXImageObject(content);
					    	WXMediaMessage msg = new WXMediaMessage();
					    	msg.mediaObject = imgObj;
					    	if(content != null){
					    		// toThumbBytes recycles the bitmap it receives, so content must
					    		// not be used again after this call.
					    		msg.thumbData = toThumbBytes(content);
					    	}
					    	SendMessageToWX.Req req = new SendMessageToWX.Req();
					        req.transaction = buildTransaction("imgshareappdata");
					        req.message = msg;
					        req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
					        if(api == null){
					        	if(callback != null){
					        		callback.onResult(3, "-1", "未知错误");
					        		return;
					        	}
					        }
					        api.sendReq(req);						
					}
				}).loadBitmapsAsync();
			}catch(Throwable t){
				if(callback != null){
					callback.onResult(3, "-1", "未知错误");
				}
			}
		}else{
			// Scales to a width of 1080 pixels and keeps the aspect ratio. A 3000 by 2000 file
			// gives toHeight 720, ratio 2.78 and sample size 2, so it decodes at 1500 by 1000 and
			// is then scaled to 1080 by 720.
			int[] size = getImageSize(uri);
			float toWidth = 1080*1.0f;
			float toHeight = 1.0f *toWidth* size[1] / size[0];
	    	
			BitmapFactory.Options opts = new BitmapFactory.Options();
	    	float ratio = size[0] *1.0f/ toWidth * (1 * 1.0f);
	    	int sampleSize = calculateSampleSize(ratio);
	    	opts.inSampleSize = sampleSize;
	    	Bitmap bmp = BitmapFactory.decodeFile(uri, opts);
	    	if(bmp == null){
	    		if(callback != null){
	    			callback.onResult(3, "-1", "获取图片失败");
	    		}
	    		return;
	    	}
			
			Bitmap newbmp = Bitmap.createScaledBitmap(bmp, (int)toWidth, (int)toHeight, true);
			WXImageObject imgObj = new WXImageObject(newbmp);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			if(newbmp != null){
				msg.thumbData = toThumbBytes(newbmp);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("imgshareappdata");
			req.message = msg;
			req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

			
			if(api == null){
				if(callback != null){
					callback.onResult(3, "-1", "未知错误");
					return;
				}
			}
			
			api.sendReq(req);
		}
	}
	
	
	/**
	 * 检查wxentry是否在清单中被暴露，结果只计算一次
	 * @param context 用于查询包信息
	 */
	public static boolean isWxEntryExported(Context context){
		// The cache is static, so the check runs once per process, whatever context later calls
		// pass in.
		if(wxEntryChecked){
			return wxEntryExported;
		}
		wxEntryExported = checkWxEntryExported(context);
		wxEntryChecked = true;
		return wxEntryExported;
	}
	

	/**
	 * Returns true only when the class <package>.wxapi.WXEntryActivity loads, extends Activity,
	 * resolves through the package manager and is marked exported. Any exception counts as not
	 * exported.
	 */
	private static boolean checkWxEntryExported(Context context){
		String wxEntryStr = context.getPackageName() + ".wxapi.WXEntryActivity";
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), wxEntryStr);
		ActivityInfo activityInfo = null;
		try {
			Class<?> activity = Class.forName(wxEntryStr);
			if(!Activity.class.isAssignableFrom(activity)){
				return false;
			}
			ComponentName componentName = intent.resolveActivity(context.getPackageManager()); 
			if(componentName == null){
				return false;
			}
		} catch (Throwable e1) {
			return false;
		}
		try {
			PackageManager packageManager = context.getPackageManager(); 
			activityInfo = packageManager.getActivityInfo(intent.getComponent(), PackageManager.GET_ACTIVITIES);			
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		if(activityInfo == null){
			return false;
		}
		if(!activityInfo.exported){
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Both paths recycle the input bitmap, so the caller gets bytes back and loses the bitmap. PNG
	 * output of 32,768 bytes or less is returned directly. Larger output is reduced by
	 * ShareUtils.compressBitmap toward 30,720 bytes and encoded to PNG again.
	 */
	private byte[] toThumbBytes(Bitmap bmp){

		if(bmp == null){
			return null;
		}

		
		//先转换成PNG字节
		byte[] bytes = compressToPng(bmp, false);
		
		if(bytes == null || bytes.length <= THUMB_LIMIT){
			bmp.recycle();
			return bytes;
		}
		
		//超过限制就测试缩放
		Bitmap newbmp = ShareUtils.compressBitmap(bmp, THUMB_TARGET);
		bmp.recycle();
		
		return compressToPng(newbmp, true);

	}
	
	
	/**
	 * Encodes losslessly into memory. needRecycle frees the bitmap right after encoding, and
	 * toThumbBytes sets it only for the bitmap that ShareUtils.compressBitmap returns.
	 */
	private byte[] compressToPng(final Bitmap bmp, final boolean needRecycle){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		if(needRecycle){
			bmp.recycle();
		}
		byte[] bytes = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;		
	}
	
	
	@Override
	public void dispose(){
		
	}
	
	/**
	 * Unregisters from WeChat and clears the static instance. The next getOrCreate then builds a
	 * new sharer, and WeixinIntentHandler ignores intents until that happens.
	 */
	@Override
	public void release(){
		if(api != null){
			api.unregisterApp();
		}
		api = null;
		instance = null;
	}

	@Override
	public void onWarning(int arg0) {
		
	}

}
