package com.qihoo.http.request.model;

import java.io.IOException;

/**
 * One HTTP exchange as the client2 requests fill it in: the URL sent, the response text (result),
 * the server's or the client's error code and message, the DES key of a signed request, and the
 * I/O failure if there was one.
 */
public class HttpData {

    public String url;

    public String result;

    public int errorCode;

    public String errorMsg;

    public String desKey;

    public String errorBody;

    public IOException exception;

    public boolean isSuccess() {
        return errorCode == 0 && exception == null;
    }
}
