package com.qihoo.http.client2;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloader {

	private static final OkHttpClientHolder clientHolder = new OkHttpClientHolder();
	
	/**
	 * Negative results tell the failing step apart: -1 empty URL, -2 no call, -3 no response, -4
	 * no body, -5 length zero or unknown, -100 any exception.
	 */
	public static long fetchContentLength(String downLoadUrl) {
		
		//对于非法url，返回负值
		if (TextUtils.isEmpty(downLoadUrl) || clientHolder.getClient() == null) {
			return -1;
		}
		
		try{
			Request request = new Request.Builder().url(downLoadUrl).build();
			Call call = clientHolder.getClient().newCall(request);
			
			if (call == null) return -2;

			Response response = call.execute();
			if (response == null) return -3;

			ResponseBody body = response.body();
			if (body == null) return -4;
			
			try {
				long contentLength = body.contentLength();
				if (contentLength <= 0) return -5;
				
				return contentLength;
			} finally {
				body.close();
			}
		}
		catch(Exception error) {
			return -100;
		}
	}
	
	/**
	 * Blocks the calling thread for the whole download. False means the request failed or the file
	 * was not written.
	 */
	public static boolean download(final String downloadUrl, final String savePath, final DownloadCallback downloadCallback) {
		
		if (TextUtils.isEmpty(downloadUrl) ||clientHolder.getClient() == null) {
			return false;
		}
		
		try {
			Request request = new Request.Builder().url(downloadUrl).build();
			Call call = clientHolder.getClient().newCall(request);
			
			if (call == null) return false;
			
			Response response = call.execute();
			return saveResponse(response, savePath, downloadCallback);
		}
		catch(Exception error) {
			return false;
		}
	}
	
	
	private static boolean saveResponse(Response response, String savePath, DownloadCallback downloadCallback) {
		
		// Returns before onDownloadBegin, so no callback fires at all for these inputs.
		if (response == null || TextUtils.isEmpty(savePath)) {
			return false;
		}
		
		boolean isFail = false;
		String errorStr = "";
		
		// Begin fires before the body is checked, so an error callback can follow it.
		if (downloadCallback != null) {
			downloadCallback.onDownloadBegin();
		}
		
		InputStream in = null;
		FileOutputStream fos = null;
		try {
			if (!response.isSuccessful()) {
				isFail = true;
				errorStr = "response code error : " + response.code();
				return false;
			}
			ResponseBody body = response.body();
			if (body == null) {
				isFail = true;
				errorStr = "get ResponseBody error";
				// The finally block reports this through onDownloadError, because isFail is set
				// first.
				return false;
			}
			
			long contentLength = body.contentLength();
			// A length of zero or less (unknown length) is refused, because the percentage below
			// divides by it.
			if (contentLength <= 0) {
				isFail = true;
				errorStr = "get contentLength error";
				return false;
			}
			
			in = body.byteStream();
			if (in == null) {
				isFail = true;
				errorStr = "get byteStream error";
				return false;
			}
			
			int bufferSize = 1024 * 10;
			byte[] buffer = new byte[bufferSize];
			int len;
			
			long total = 0;
			int progress = 0;
			int lastProgress = 0;
			
			if (downloadCallback != null) {
				downloadCallback.onDownloadProgress(0);
			}
			
			File file = new File(savePath);
			fos = new FileOutputStream(file);
			while ((len = in.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				
				// Float division, e.g. total 1024 of 2048 gives 50. Progress is only reported when
				// the whole percent changes.
				progress = (int) ((total * 1.0f / contentLength) * 100);
				if (lastProgress != progress) {
					lastProgress = progress;
					if (downloadCallback != null) {
						downloadCallback.onDownloadProgress(progress);
					}
				}
			}
			fos.flush();
			fos.close();
			// Success is reported once the file is flushed and closed. If the stream ends below
			// 100%, neither success nor error fires and true is returned.
			if (lastProgress >= 100 && downloadCallback != null) {
				downloadCallback.onDownloadSuccess();
			}
			errorStr = "download unknow error";
			
		} catch (Exception e) {
			isFail = true;
			errorStr = "saveResponse exception : " + e.toString();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			ResponseBody responseBody = response.body();
			if (responseBody != null) {
				responseBody.close();
			}
			
			if(isFail) {
				if (downloadCallback != null) {
					downloadCallback.onDownloadError(-1, errorStr);
				}
			}
		}

		return !isFail;
	}
}
