/*
 * Reads the privacy_style.json asset as text and parses it into a PrivacyModel. The model gets a
 * title, description and hide value, plus a list of link entries. readAssetText supplies the raw
 * text and loadPrivacyModel does the parsing. A link entry is kept only when its title appears in
 * the description, and the entry records where that title starts.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacyConfigLoader2 {
	
	/**
	 * Returns null only when the asset text comes back empty. If JSON parsing fails, the partly
	 * filled model is still returned, and contents is never assigned because that assignment comes
	 * last.
	 */
	public static PrivacyModel loadPrivacyModel(Context context){
		SdkLogger.logDebug("privacy_set", "privacy set start");
		PrivacyModel model = new PrivacyModel();
		String json = readAssetText(context, "privacy_style.json");
		SdkLogger.logDebug("privacy_set", "privacy set json:" + json);
		if(TextUtils.isEmpty(json)){
			SdkLogger.logDebug("privacy_set", "json is null, stop!!!");
			return null;
		}
		
		try{
			JSONObject jObj = new JSONObject(json);	
			model.hide = JsonUtils.optString(jObj, "privacy_hide");
			model.title = JsonUtils.optString(jObj, "privacy_title");
			model.desc = JsonUtils.optString(jObj, "privacy_desc");
		
			LinkedList<PrivacyName> contents = new LinkedList<PrivacyName>();
			JSONArray content_arr = JsonUtils.optJSONArray(jObj, "content");
			if(content_arr != null && content_arr.length() > 0){
				for(int i= 0; i < content_arr.length(); i++){
					JSONObject item = JsonUtils.optJSONObjectAt(content_arr, i);
					String url = JsonUtils.optString(item,"privacy_url");
					String name = JsonUtils.optString(item,"privacy_title");
					// Entries missing either the url or the title are skipped.
					if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)){
						// Records the first occurrence only. For example, desc "Read the Terms"
						// with name "Terms" gives 9. Names not found in the description are
						// dropped.
						int spanIndex = model.desc.indexOf(name);
						if(spanIndex >= 0){
							PrivacyName pn = new PrivacyName();
							pn.name = name;
							SdkLogger.logDebug("privacy_set", "privacy_ name:" + name);
							pn.url = url;
							SdkLogger.logDebug("privacy_set", "privacy_ url:" + url);
							pn.spanIndex = spanIndex;
							SdkLogger.logDebug("privacy_set", "privacy_ spanIndex:" + spanIndex);
							contents.add(pn);
						}
					}
				}
			}
			model.contents = contents;
		}catch(Exception e ){
			return model;
		}
		return model;
	}
	
	/**
	 * Returns "" for a null context, an empty file name or any read failure. Lines are joined
	 * without newline characters, so "a" and "b" on two lines become "ab".
	 */
	public static String readAssetText (Context context, String fileName)
	{
		String content = "";
		StringBuilder result = new StringBuilder();
		
		if(context == null || TextUtils.isEmpty(fileName)){
			return content;
		}
		 try {             
			 InputStreamReader inputReader = new InputStreamReader( context.getResources().getAssets().open(fileName) );
			 BufferedReader bufReader = new BufferedReader(inputReader);
			 String line="";
			 while((line = bufReader.readLine()) != null)
				 result.append(line);		
			 inputReader.close();
			 bufReader.close();
			 content = result.toString();
			 // strip a leading UTF-8 byte order mark
			 if(!TextUtils.isEmpty(content) && content.startsWith("\uFEFF")){
				 content = content.substring(1);
			 }
			 
		 } catch (Exception e) {
			 return content;
		 }
		 return content;
	}
	
}
