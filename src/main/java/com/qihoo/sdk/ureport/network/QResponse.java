package com.qihoo.sdk.ureport.network;

/**
 * The answer to one QHttpClient request: HTTP status, body text, or the error of a failed exchange.
 */
public class QResponse {
    private final int statusCode;
    private final String body;
    private final String errmsg;

    public QResponse(int statusCode, String body, String errmsg) {
        this.statusCode = statusCode;
        this.body = body;
        this.errmsg = errmsg;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
