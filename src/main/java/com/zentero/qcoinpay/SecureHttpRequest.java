/*
 * HTTP client that overrides prepareHeaders and prepareParams of the base client to attach a
 * session cookie and signed parameters. prepareHeaders builds the Cookie from SessionStore's login
 * name and user id. prepareParams makes sure qid and from are present, and it forces a logout when
 * there is no session token. Then buildSecureParams adds device and app fields through
 * addCommonParams, moves the DES_PARAM_KEYS fields out of the plain parameters into one query
 * string, and turns that string into secure_url_paras through SignUtil.getDesSign and
 * EncodeUtil.encode. Last, the remaining text parameters are sorted, joined and signed into a sign
 * parameter.
 */
package com.zentero.qcoinpay;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zentero.framework.Logger;
import com.zentero.qcoinpay.utils.HexMd5;
import com.zentero.framework.http.AsyncHttpClient;
import com.zentero.framework.http.BaseResponseHandler;
import com.zentero.framework.http.RequestHandle;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.util.DeviceUtil;
import com.zentero.framework.util.EncodeUtil;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.session.SessionStore;
import com.zentero.qcoinpay.utils.AppInfo;
import com.zentero.qcoinpay.utils.SignUtil;
import com.zentero.qcoinpay.utils.ToastUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SecureHttpRequest extends AsyncHttpClient
{
	private Context context;
	
	public static final String COOKIE = "Cookie";
	  public static final String QID = "qid";
	  public static final String FROM = "from";
	  public static final String SIGN = "sign";
	  
	 /**
	  * These statics are read in the constructor, so changing them affects only clients created
	  * afterwards.
	  */
	 public static  int connectTimeout    = 20000;
	 public static int                          readTimeout           = 30000;
	  private static final String               TAG                   = "QcoinBaseHttpRequest";
	  /**
	   * Keys moved out of the plain parameters into the encoded secure_url_paras value, in this
	   * order.
	   */
	  private static final String[] DES_PARAM_KEYS = { "imei", "imsi", "client_ip", "mac", "version", "isapk","os_version","phone_type","lineNum" };
  
  
  private static final String[] PLAIN_PARAM_KEYS = new String[0];
  
  public SecureHttpRequest(Context context)
  {
    super(context);
    setHttpsRetry(false);
    this.context = context;
    setConnectTimeout(connectTimeout);
    setRequestTimeout(readTimeout);
  }
  
  @Override
  public RequestHandle get(String url, Map<String, String> headers, RequestParams params, BaseResponseHandler<?> responseHandler)
  {
    return super.get(url, headers, params, responseHandler);
  }
  
  @Override
  public RequestHandle post(String url, Map<String, String> headers, RequestParams params, BaseResponseHandler<?> responseHandler)
  {
    return super.post(url, headers, params, responseHandler);
  }
  
  /**
   * Fills device and app fields into the given map in place, never overwriting a key the caller
   * already set.
   */
  private void addCommonParams(HashMap<String, String> params)
  {
    String imei = DeviceUtil.getImei(this.context);
    String imsi = DeviceUtil.getImsi(this.context);
    String clientIp = DeviceUtil.getClientIp();
    String mac = DeviceUtil.getMacAddress();
    String lineNum = DeviceUtil.getLineNumber(this.context);
    String phoneType = DeviceUtil.getPhoneType();
    // imei, imsi and mac are stored as MD5 hex digests rather than raw values; empty device values
    // are left out entirely.
    if ((!TextUtils.isEmpty(imei)) && (!params.containsKey("imei")))
    {
      params.put("imei", HexMd5.md5Hex(imei));
    }
    if ((!TextUtils.isEmpty(imsi)) && (!params.containsKey("imsi"))) {
      params.put("imsi", HexMd5.md5Hex(imsi));
    }
    if ((!TextUtils.isEmpty(clientIp)) && (!params.containsKey("client_ip"))) {
      params.put("client_ip", clientIp);
    }
    if ((!TextUtils.isEmpty(mac)) && (!params.containsKey("mac"))) {
      params.put("mac", HexMd5.md5Hex(mac));
    }
    if ((!TextUtils.isEmpty(lineNum)) && (!params.containsKey("lineNum"))) {
      params.put("lineNum", lineNum);
    }
    if ((!TextUtils.isEmpty(phoneType)) && (!params.containsKey("phone_type"))) {
      params.put("phone_type", phoneType);
    }
    if (!params.containsKey("os_version")) {
      // os_version is the platform SDK level as a decimal string.
      params.put("os_version", Build.VERSION.SDK_INT+"");
    }
    if (!params.containsKey("version")) {
      params.put("version", AppInfo.VERSION);
    }
    // app_version, qid and from are not in DES_PARAM_KEYS, so they stay plain parameters and are
    // covered by the sign.
    if (!params.containsKey("app_version")) {
      params.put("app_version", DeviceUtil.getAppVersion(this.context)+"");
    }
    if (!params.containsKey("isapk")) {
      params.put("isapk", "Y");
    }
    if (!params.containsKey("qid")) {
      params.put("qid", SessionStore.sessionToken);
    }
    if (!params.containsKey("from")) {
      params.put("from", AppInfo.FROM);
    }
  }
  
  @Override
  protected void prepareHeaders(Map<String, String> headers)
  {
    // The cookie is rebuilt from SessionStore on each call, so it reflects the session at that
    // moment.
    headers.put("Cookie", "Q=" + SessionStore.loginName + ";T=" + SessionStore.userId);
  }
  
  @Override
  protected void prepareParams(RequestParams params)
  {
    if (!params.getTextParams().containsKey("qid"))
    {
      // Without a session token the user sees a logout toast, all activities are finished, and the
      // method returns before secure_url_paras and sign are added.
      if (TextUtils.isEmpty(SessionStore.sessionToken))
      {
        ToastUtil2.showShortToast(this.context, StringResources.getString(StringResources.StringKey.force_logout));
        RootActivity.finishAll();
        return;
      }
      params.put("qid", SessionStore.sessionToken);
    }
    if (!params.getTextParams().containsKey("from")) {
      params.put("from", AppInfo.FROM);
    }
    String secureParams;
    try
    {
      secureParams = buildSecureParams(params.getTextParams());
    }
    catch (Exception exception)
    {
      Logger.d("QcoinBaseHttpRequest", "Exception", exception);
      // On failure an empty value is stored; the join below skips empty values, so it then takes
      // no part in the sign.
      secureParams = "";
    }
    params.put("secure_url_paras", secureParams);
    Logger.d("QcoinBaseHttpRequest", "secureParams = " + secureParams);
    LinkedHashMap textParams = params.getTextParams();
    List keys = new ArrayList(textParams.keySet());
    // Keys are sorted in natural String order so the signed text doesn't depend on insertion
    // order; for example {qid=a, from=b} gives "from=b&qid=a".
    Collections.sort(keys);
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < keys.size(); i++)
    {
      String key = (String)keys.get(i);
      String value = (String)textParams.get(key);
      // Pairs with an empty key or value are skipped, and sign is added only after signing, so it
      // is never part of the signed text.
      if ((!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(value)))
      {
        if (builder.length() > 0) {
          builder.append('&');
        }
        builder.append(key).append('=').append(value);
      }
    }
    Logger.d("QcoinBaseHttpRequest", "SB addparam : " + builder.toString());
    String sign = SignUtil.getSign(builder.toString());
    Logger.d("QcoinBaseHttpRequest", "STR = " + sign);
    params.put("sign", sign);
    Logger.d("QcoinBaseHttpRequest", "addparam : " + params.toEncodedString());
  }
  
  private String buildSecureParams(HashMap<String, String> params) throws Exception
  {
    addCommonParams(params);
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < PLAIN_PARAM_KEYS.length; i++)
    {
      if (params.containsKey(PLAIN_PARAM_KEYS[i]))
      {
        builder.append(PLAIN_PARAM_KEYS[i] + "=" + params.get(PLAIN_PARAM_KEYS[i]) + "&");
        params.remove(PLAIN_PARAM_KEYS[i]);
      }
    }
    // Each present key is appended as key=value& and then removed, so those fields travel only
    // inside the encoded value; example: with only imei and version present the text is
    // imei=<digest>&version=<v>.
    for (int j = 0; j < DES_PARAM_KEYS.length; j++)
    {
      if (params.containsKey(DES_PARAM_KEYS[j]))
      {
        builder.append(DES_PARAM_KEYS[j] + "=" + params.get(DES_PARAM_KEYS[j]) + "&");
        params.remove(DES_PARAM_KEYS[j]);
      }
    }
    if (builder.length() > 0) {
      // Drops the trailing '&' left by the last appended pair.
      builder.deleteCharAt(builder.length() - 1);
    }
    String desSign = SignUtil.getDesSign(builder.toString());
    return EncodeUtil.encode(desSign);
  }
}
