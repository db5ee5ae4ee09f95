/*
 * Builds signed query URLs for a report client and handles the payload crypto around them.
 * createSignUrl RSA-encrypts a caller-made DES key as rkey, hashes the sorted pairs through
 * getParamsSign, DES-encrypts that sign plus extra params through getSignByDES as signid, then
 * URL-encodes every pair onto the URL. The same DES key must later go to parseResult to decrypt
 * the Base64 reply. Other helpers make 8-character DES keys, zlib-compress or inflate bytes with
 * Deflater/Inflater, and build JSON text from a map.
 */
package com.qihoo.sdk.ureport.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class UReportUtils {

	/**
	 * Mutable name/value pair; toString joins them with no separator, so ("a","1") gives "a1",
	 * which is the form getParamsSign sorts and hashes.
	 */
	public static class UrlNameValuePair {

		private String name;
		private String value;

		public UrlNameValuePair(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setValue(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return name + value;
		}
	}

	/**
	 * Uppercase table for toHexString; encode() instead emits lowercase through
	 * Integer.toHexString.
	 */
	private static final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3',
			'4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * encryptDES and decryptDES pass the key bytes as both key and IV, so the key must be 8 bytes
	 * or init throws and the method returns null.
	 */
	private static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";

	public static String createSignUrl(final String url,
			List<UrlNameValuePair> data, List<UrlNameValuePair> postParamsPair,
			List<UrlNameValuePair> paramsPair, String desKey) {
		// generateDesKey makes 8 ASCII hex characters, which meets the 8-byte requirement above.
		byte[] encryptForSignID = RSAUtil.encrypt(desKey.getBytes());
		String rkey = new String(android.util.Base64.encode(encryptForSignID, android.util.Base64.DEFAULT));
		QLOG.debug("ReportLogic", "rkey=" + rkey );
		// Base64.DEFAULT inserts line breaks and a trailing newline; they are removed so rkey is
		// one token in the sign and query.
		rkey = rkey.replace("\n", "");
		QLOG.debug("ReportLogic", "rkey=" + rkey );
		// The caller's list is reused, so rkey and signid are appended to it in place.
		if (null == data) {
			data = new ArrayList<UrlNameValuePair>();
		}
		data.add(new UrlNameValuePair("rkey", rkey));
		String sign = "";
		// With POST params, the sign covers the query pairs, rkey included, plus the POST pairs;
		// signid is added later and is never part of the sign.
		if (null != postParamsPair && !postParamsPair.isEmpty()) {
			List<UrlNameValuePair> totalParamsPair = new ArrayList<UrlNameValuePair>();
			totalParamsPair.addAll(data);
			totalParamsPair.addAll(postParamsPair);
			sign = getParamsSign(totalParamsPair);
		} else {
			sign = getParamsSign(data);
		}
		QLOG.debug("ReportLogic", "sign=" + sign );

		List<UrlNameValuePair> signPair = new ArrayList<UrlNameValuePair>();
		signPair.add(new UrlNameValuePair("sign", sign));
		if (null != paramsPair && !paramsPair.isEmpty()) {
			signPair.addAll(paramsPair);
		}
		// Plaintext is "sign=<hash>&k=v..." with extra paramsPair; a null result from encryptDES
		// would make the Base64 encode below fail.
		byte[] tmpDesPair = getSignByDES(signPair, desKey);
		String signId = new String(android.util.Base64.encode(tmpDesPair, android.util.Base64.DEFAULT));
		QLOG.debug("ReportLogic", "signid=" + signId );
		data.add(new UrlNameValuePair("signid", signId));
		StringBuilder signedUrl = new StringBuilder();
		signedUrl.append(url);

		if (-1 == signedUrl.indexOf("?")) {
			signedUrl.append("?");
		}
		for (int i = 0, size = data.size(); i < size; i++) {

			if ('?' != signedUrl.charAt(signedUrl.length() - 1)) {
				signedUrl.append("&");
			}
			// Non-empty values use the one-argument URLEncoder.encode with the platform default
			// charset; a null value is written literally, as "name=null".
			if (!TextUtils.isEmpty(data.get(i).getValue())) {
				signedUrl.append(data.get(i).getName() + "="
						+ URLEncoder.encode(data.get(i).getValue()));
			} else {
				signedUrl.append(data.get(i).getName() + "="
						+ data.get(i).getValue());
			}
		}
		QLOG.debug("ReportLogic", "url=" + signedUrl.toString() );
		return signedUrl.toString();
	}


	 /**
     * 数据解密
     */
    public static byte[] decryptDES(byte[] data, byte[] cKey) {
        // Yields null for null or empty data and for any cipher failure, such as a wrong-length
        // key or bad padding.
        byte[] returnByte = null;
        try {
            if (null != data && data.length > 0) {
                IvParameterSpec zeroIv = new IvParameterSpec(cKey);
                SecretKeySpec key = new SecretKeySpec(cKey, "DES");
                Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
                cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
                returnByte = cipher.doFinal(data);
            }
        } catch (Exception e) {
            /* ignore */
        }
        return returnByte;
    }

    public static String encode(String ps){
    	try {
			// Returns the MD5 of the default-charset bytes as 32 lowercase hex characters, or null
			// when ps is null or hashing fails.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(ps.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Signed bytes are lifted to 0..255 and zero-padded: -1 becomes "ff" and 10
				// becomes "0a".
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		} catch (Exception e) {
			return null;
		}	
    }
	
    public static byte[] encryptDES(byte[] data, byte[] cKey) {
        byte[] returnByte = null;
        try {
            if (null != data && data.length > 0) {
                IvParameterSpec zeroIv = new IvParameterSpec(cKey);
                SecretKeySpec key = new SecretKeySpec(cKey, "DES");
                Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
                cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
                returnByte = cipher.doFinal(data);
            }
        } catch (Exception e) {
            /* ignore */
        }
        return returnByte;
    }
	
	public static String generateDesKey(){
		// The first 8 of 32 uppercase hex characters from 16 random bytes.
		return generateRandomString().substring(0, 8);
	}
	
	public static String generateDesKey(String laststamp){
		// Deterministic: the same laststamp always yields the same key, the first 8 lowercase hex
		// characters of its MD5.
		return encode(laststamp).substring(0, 8);
	}
	
	public static String generateRandomString() {
		byte[] seed = new byte[16];
		try {
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			sr.nextBytes(seed);
			return toHexString(seed);
		} catch (NoSuchAlgorithmException e) {
			// fall back to the platform default generator
			new SecureRandom().nextBytes(seed);
			return toHexString(seed);
		}
	}
	
	public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
	}

	/**
	 * 添加键值对，已存在同名键时不添加
	 */
	public static void makePair(List<UrlNameValuePair> params, String key, String value) {
		// A null or empty key, or a null list, is ignored; a null value is still stored.
		if (TextUtils.isEmpty(key) || params == null) {
			return;
		}
		// First write wins: a later pair with the same name is dropped, not replaced.
		for (int i = 0; i < params.size(); i++) {
			UrlNameValuePair pair = params.get(i);
			if (pair != null && !TextUtils.isEmpty(pair.getName()) && pair.getName().equals(key)) {
				return;
			}
		}
		params.add(new UrlNameValuePair(key, value));
	}
	
	/**
	 * 做 map到JSON字符串的转换，每个map值为简单数据类型、JSONObject、JSONArray
	 */
	@SuppressWarnings({ "rawtypes" })
	public static String simpleMapToJsonStr(Map param){
		// An empty or null map gives the bare text null, not "{}".
		if (param == null || param.isEmpty()) {
			return "null";
		}
		String re = "{";

		for (Object key : param.keySet()) {			
			Object value = param.get(key);
			
			// JSONArray and JSONObject values go in through their toString, unquoted.
			if(value instanceof JSONArray){
				if(((String)key).equals("rolename")){
				QLOG.debug("ReportLogic","srolename=====" + value);
				}
				re += "\"" + key + "\":" + value + ",";
			}else if(value instanceof JSONObject){
				if(((String)key).equals("rolename")){
				QLOG.debug("ReportLogic","srolename=====" + value);
				}
				re += "\"" + key + "\":" + value + ",";
			}else if(value instanceof String){

				// A String that parses as a JSON object or array is written raw; otherwise it is
				// quoted as-is with no escaping. For example {"a":"x","b":"[1]"} becomes
				// {"a":"x","b":[1]}.
				try{
					JSONObject  tmpObject = new JSONObject((String)value);
					if(((String)key).equals("rolename")){
						QLOG.debug("ReportLogic","srolename1=====" + value);
					}
					re += "\"" + key + "\":" + value + ",";
				}catch(Exception e){
					try{
					JSONArray   tmpArray = new JSONArray((String)value);
					if(((String)key).equals("rolename")){
						QLOG.debug("ReportLogic","srolename2=====" + value);
					}
					re += "\"" + key + "\":" + value + ",";
					}catch(Exception e1){
						re += "\"" + key + "\":\"" + param.get(key) + "\",";
					}
				}
			}else{
				re += "\"" + key + "\":\"" + param.get(key) + "\",";
			}

		}
		// Drops the trailing comma left by the last entry; the map is non-empty here, so one
		// always exists.
		re = re.substring(0, re.length() - 1);
		re += "}";

		return re;

	}
	
	/**
	 * Joins pairs as name=value with '&' in list order, with no encoding, then DES-encrypts with
	 * secretKey as both key and IV.
	 */
	public static byte[] getSignByDES(List<UrlNameValuePair> paramsPair, String secretKey) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < paramsPair.size(); i++) {
			UrlNameValuePair urlNameValuePair = paramsPair.get(i);
			String item = urlNameValuePair.getName() + "=" + urlNameValuePair.getValue();
			sb.append(item);
			if (i != (paramsPair.size() - 1)) {
				sb.append("&");
			}
		}
		QLOG.debug("ReportLogic", "sb=" + sb.toString() );
		return encryptDES(sb.toString().getBytes(), secretKey.getBytes());
	}
	
	public static String getParamsSign(List<UrlNameValuePair> data) {
		List<String> tmp = new ArrayList<String>();
		for (UrlNameValuePair urlNameValuePair : data) {
			QLOG.debug("ReportLogic", "valuePair=" + urlNameValuePair.toString() );
			tmp.add(urlNameValuePair.toString());
		}
		// Sorting the "name+value" strings makes the sign independent of pair order:
		// ("b","2"),("a","1") hashes "a1b2".
		Collections.sort(tmp);

		StringBuilder sb = new StringBuilder();
		for (String string : tmp) {
			sb.append(string);
		}
		QLOG.debug("ReportLogic", "sss=" + sb.toString() );
		return Md5Util.md5LowerCase(sb.toString());
	}
	
	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Masking before the unsigned shift keeps the index in 0..15 for negative bytes: 0x3C
			// becomes "3C".
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	//压缩成二进制数据
	public static byte[] getGZipCompressed(String str) {
		byte[] output = null;
		try {
			byte[] input = str.getBytes();
			
			ByteArrayOutputStream o = new ByteArrayOutputStream(input.length);
			// Deflater's default format includes the zlib header, which Inflater in
			// getGZipUncompress expects; level 4 trades some ratio for speed.
			Deflater compresser = new Deflater();
			compresser.setLevel(4);
			
			compresser.setInput(input, 0, input.length);
			compresser.finish();
			
			byte[] buf = new byte[1024];
			// finish() must precede this loop; output is drained in 1 KB chunks until the stream
			// ends, and any exception yields null.
			while (!compresser.finished()) {
				// 根据普通的deflate算法对输入数据缓冲区或压缩数据字典中的数据进行压缩，并使用指定的压缩数据类型作为输出。
				int iBuffer = compresser.deflate(buf);
				o.write(buf, 0, iBuffer);
			}
			compresser.end();
			
			output = o.toByteArray();
			o.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	//解压二进制数据
	public static byte[] getGZipUncompress(byte[] input) throws IOException {
		byte[] output = null;
		ByteArrayOutputStream o = new ByteArrayOutputStream(input.length);
		Inflater decompresser = new Inflater();
		try {
			decompresser.setInput(input);
			byte[] buf = new byte[1024];
			while (!decompresser.finished()) {
				int iBuffer = decompresser.inflate(buf);
				o.write(buf, 0, iBuffer);
			}
			output = o.toByteArray();
			o.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// end() in finally frees the native inflater even if inflate throws.
			decompresser.end();
		}
		return output;
	}
	
	//解析结果
	public static String parseResult(String response, String desKey){
		if(null == response || null == desKey){
			return null;
		}
	    byte[] desBack = null;
	    String result = response;
		try {
			// Path: Base64 decode, DES decrypt with the same key used in createSignUrl, then UTF-8
			// decode.
			byte[] responseByte = android.util.Base64.decode(response, android.util.Base64.DEFAULT);
			desBack = UReportUtils.decryptDES(responseByte, desKey.getBytes());
			result = new String(desBack, "UTF-8");
		}catch (Exception e) {
       	 	// If decryption fails, including a null desBack making new String throw, a reply that
       	 	// parses as a JSON object is returned in re-serialized form; anything else returns the
       	 	// raw response unchanged.
       	 	JSONObject jResponse;
			try {
				jResponse = new JSONObject(response);
				result = jResponse.toString();
			} catch (Exception ee) {
				/* ignore */
			}
        }
		return result;
	}
}
