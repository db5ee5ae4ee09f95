/*
 * Receives a finished request's HttpData, including its result and error fields.
 */
package com.qihoo.http.request.model;

public interface HttpCallback {

    void onResult(HttpData httpData);
}
