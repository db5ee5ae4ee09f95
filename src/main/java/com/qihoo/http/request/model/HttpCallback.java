package com.qihoo.http.request.model;

public interface HttpCallback {

    void onResponse(HttpData httpData);
}
