/*
 * Static helpers for OkHttp responses and request data. They drain streams to bytes or UTF-8 text,
 * open gzip-aware body streams and collect Set-Cookie headers. They also percent-encode non-ASCII
 * URL characters, compress bitmaps to JPEG and test for emptiness. Callers open a body with
 * getResponseStream, read it with readAllBytes or readAsString, and close it themselves, because
 * neither reader closes it.
 */
package com.qihoo.gamecenter.sdk.common.config;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.Response;

public class HttpErrorMessages {

    private static String MESSAGES = "HttpHelper";

    public static byte[] readAllBytes(final InputStream inStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int readBytes = 0;
        // Reads 4 KB chunks until end of stream; a null stream throws NullPointerException.
        while ((readBytes = inStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, readBytes);
        }
        return outputStream.toByteArray();
    }

    public static String readAsString(final InputStream inStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int readBytes = 0;
        while ((readBytes = inStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, readBytes);
        }
        // The bytes are decoded once, after the whole stream is read, so a multi-byte character
        // split across two 1 KB reads still decodes correctly.
        return new String(outputStream.toByteArray(), "UTF-8");
    }

    public static String encodeUrl(final String uri) throws UnsupportedEncodingException {

        SdkLogger.logDebug(MESSAGES, "encodeUrl = ", uri);

        // Null or empty input returns null, not "".
        if(TextUtils.isEmpty(uri)) {
            return null;
        }

        // \u66ff\u6362\u7a7a\u683c
        String replaceUrl = uri.replaceAll(" ", "%20");
        StringBuilder builder = new StringBuilder();

        byte[] bytes = null;
        // A character whose default-charset encoding is one byte is kept as is, including the
        // "%20" added above and reserved characters such as "?". Any other character is
        // percent-encoded as UTF-8, so "a é" becomes "a%20%C3%A9".
        for(int i = 0; i < replaceUrl.length(); i++) {
            char c = replaceUrl.charAt(i);
            bytes = String.valueOf(c).getBytes();
            if(null != bytes && bytes.length > 0) {
                if(bytes.length == 1) {
                    builder.append(c);
                } else {
                    builder.append(URLEncoder.encode(new String(bytes), "UTF-8"));
                }
            } else {
                throw new UnsupportedEncodingException();
            }
        }
        return builder.toString();
    }

    /**
     * \u83b7\u53d6\u7f51\u7edc\u8bf7\u6c42\u7684\u6d41\u6570\u636e
     *
     * @return
     * @throws IllegalStateException
     * @throws IOException
     */
    public static InputStream getResponseStream(Response response) throws IllegalStateException, IOException {
        InputStream is = null;
        if (response != null) {
            is = response.body().byteStream();
            String header = response.header("Content-Encoding");
            SdkLogger.logDebug(MESSAGES, "Content Encoding = ", header);
            // The stream is wrapped in a GZIPInputStream when Content-Encoding mentions gzip, so
            // callers get decompressed bytes; a null response gives a null stream.
            if (!TextUtils.isEmpty(header) && header.contains("gzip")) {
                is = new GZIPInputStream(is);
            }
        }
        return is;
    }

    /**
     * \u662f\u5426\u662f\u5b89\u5168\u7684\u534f\u8bae
     */
    public static boolean isHttps(final String url) {
        // A case-insensitive prefix check; a null url throws NullPointerException.
        return url.toLowerCase().startsWith("https");
    }

    public static byte[] bitmapToBytes(final Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses to JPEG at quality 60, whatever the source format.
        bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] byteArray = baos.toByteArray();
        return byteArray;
    }

    /**
     * Only null and empty strings count as empty; any other object, even an empty collection,
     * gives false.
     */
    public static boolean isEmpty(final Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof String) {
            return TextUtils.isEmpty((String) obj);
        }
        return false;
    }

    public static String[] getCookies(Response response) {
        List<String> cookieList = response.headers("set-cookie");
        // Has one slot per Set-Cookie header, and OkHttp matches header names case-insensitively;
        // an empty header value leaves its slot null.
        String[] cookieArray = new String[cookieList.size()];
        for (int i = 0; i < cookieArray.length; i++) {
            String cookie = cookieList.get(i);
            if (!TextUtils.isEmpty(cookie)) {
                cookieArray[i] = cookie;
                SdkLogger.logDebug(MESSAGES, "getHttpCookie, cookie = ", cookie);
            }
        }
        return cookieArray;
    }
}
