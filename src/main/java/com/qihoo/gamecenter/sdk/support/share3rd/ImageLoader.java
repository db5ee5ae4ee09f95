/*
 * Downloads up to two images, an icon and a picture, on an AsyncTask and passes them to an
 * ImageCallback on the main thread. Callers set the URLs and the callback through the chained
 * setters, then start one of two methods. loadBitmapsAsync delivers decoded bitmaps with null
 * paths. saveImagesToLocal writes the bitmaps to storage and delivers file paths with null
 * bitmaps. An empty or null URL skips that slot, and any failure leaves its slot null instead of
 * raising an error.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.download.util.UrlUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
	
	/**
	 * Both slots arrive in one call, and each call fills either the bitmap pair or the path pair,
	 * never both.
	 */
	public interface ImageCallback{
		public void onImagesReady(Bitmap bitmap1, Bitmap bitmap2, String imgPath1, String imgPath2);
	}
	
	private String iconUrl;
	
	private String picUrl;
	
	private ImageCallback callback;
	
	private boolean isExternalStorageMounted() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * The result always has two entries. A slot stays null when its URL is empty, its download
	 * fails, its extension is not png, jpg or jpeg, or writing throws.
	 */
	public void saveImagesToLocal(){
		new AsyncTask<Void, Void, String[]>() {

			@Override
			protected String[] doInBackground(Void... arg0) {
				Bitmap[] result = new Bitmap[2];
				result[0] = TextUtils.isEmpty(iconUrl) ? null : downloadBitmap(iconUrl);
				result[1] = TextUtils.isEmpty(picUrl) ? null : downloadBitmap(picUrl);
				String[] ims = new String[2];
				try{
					String localPath;
					// Files go to the external storage root when it is mounted and to the data
					// directory otherwise, so each call overwrites the same two file names.
					if (isExternalStorageMounted()) {
						localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
					} else {
						localPath = Environment.getDataDirectory().getAbsolutePath() + File.separator;
					}
					if(result[0] != null){
						// The extension comes from the last dot in the URL path's file name, so
						// ".../logo.png?v=2" becomes "360sdk_share_icon.png". A file name without
						// a dot gets no extension, which saveBitmap refuses.
						String imgName = "360sdk_share_icon" + UrlUtils.getFileExtension(iconUrl);
						boolean success = saveBitmap(localPath, imgName, result[0]);
						if(success){
							ims[0] = localPath + imgName;
						}
					}
					if(result[1] != null){
						String imgName = "360sdk_share_img" + UrlUtils.getFileExtension(picUrl);
						boolean success = saveBitmap(localPath, imgName, result[1]);
						if(success){
							ims[1] = localPath + imgName;
						}
					}					
				}catch(Exception e){
					
				}
				
				return ims;
			}
			
			@Override
			protected void onPostExecute(String[] result) {
				super.onPostExecute(result);
				if(callback != null){
					callback.onImagesReady(null, null, result[0], result[1]);
				}
			}
		}.execute();
	}

	public ImageLoader setUrls(String icon, String pic){
		this.iconUrl = icon;
		this.picUrl = pic;
		return this;
	}
	
	public ImageLoader setCallback(ImageCallback cb){
		this.callback = cb;
		return this;
	}
	
	public void loadBitmapsAsync(){
		new AsyncTask<Void, Void, Bitmap[]>() {

			@Override
			protected Bitmap[] doInBackground(Void... arg0) {
				Bitmap[] result = new Bitmap[2];
				result[0] = TextUtils.isEmpty(iconUrl) ? null : downloadBitmap(iconUrl);
				result[1] = TextUtils.isEmpty(picUrl) ? null : downloadBitmap(picUrl);
				return result;
			}
			
			@Override
			protected void onPostExecute(Bitmap[] result) {
				super.onPostExecute(result);
				if(callback != null){
					callback.onImagesReady(result[0], result[1], null, null);
				}
			}
			
			
		}.execute();
	}
	
	/**
	 * Recreates the target file and picks the encoding from the extension: png becomes lossless
	 * PNG at quality 100, and jpg or jpeg becomes JPEG at quality 75. Any other extension returns
	 * false after the output file has already been created.
	 */
	private boolean saveBitmap(String path, String fileName, Bitmap bm) { 
	    File d = new File(path); 
	    if (!d.exists()) d.mkdirs(); 
	    File f = new File(path + fileName);
	    // Deleting first means a failed encode never leaves an earlier image behind under this
	    // name.
	    if (f.exists()) { 
	        f.delete();
	    }
	    FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			boolean success = false;
			if(fileName != null && !"".equals(fileName)){
				int dotIndex = fileName.lastIndexOf(".");
				if(dotIndex != -1 && dotIndex < fileName.length()){
					String postfix = fileName.substring(dotIndex + 1).toLowerCase();
					if("png".equals(postfix)){
						success = bm.compress(Bitmap.CompressFormat.PNG, 100, out);
					}else if("jpg".equals(postfix) || "jpeg".equals(postfix)){
						success = bm.compress(Bitmap.CompressFormat.JPEG, 75, out);
					}
				}
			}
			return success;
		} catch (FileNotFoundException e) {
			return false;
		}finally{ 
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    }
	}

	
	
	/**
	 * Returns null on any failure, such as a malformed URL, a network error or data that does not
	 * decode, because result.getByteCount() then throws inside the try.
	 */
	private Bitmap downloadBitmap(String path){
		try {
			URL url = new URL(path);
			InputStream in = url.openConnection().getInputStream();
			Bitmap result;
			try {
				result = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			// Images over 4,096,000 bytes in memory are fetched again with a sample size equal to
			// the integer byte ratio. For example, 10,000,000 bytes gives 10,000,000 / 4,096,000 =
			// 2, which halves the width and height.
			if(result.getByteCount() > 4096 * 1000){
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = result.getByteCount() / (4096 * 1000);
				opts.inJustDecodeBounds = false; 
				in = url.openConnection().getInputStream();
				try {
					result = BitmapFactory.decodeStream(in, null, opts);
				} finally {
					in.close();
				}
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}
}
