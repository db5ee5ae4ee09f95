package com.qihoo.sdk.ureport.network;

/**
 * Asynchronous HTTP for the user-report module. The id passed to execute comes back to the handler.
 */
public interface QHttpClient {

    interface RequestHandler {
        void onFinish(QResponse response, String id);

        void onFail(QResponse response, String id);
    }

    /** GET when body is null, else POST of body. */
    void execute(String id, String url, String body, RequestHandler handler);
}
