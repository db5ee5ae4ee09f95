/*
 * Keeps the handles of requests made by AsyncHttpClient, grouped by the Context they were made
 * with, so that all of a context's requests can be cancelled at once. register adds a handle to
 * that context's list in a lazily created singleton, and cancelAll cancels each unfinished handle
 * and then drops the list.
 */
package com.zentero.framework.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public final class RequestManager {

    private static volatile RequestManager instance;
    /**
     * Weak keys let a context's list be reclaimed once the context itself is no longer referenced.
     */
    private WeakHashMap<Context, List<RequestHandle.WeakRequestHandle>> requestsByContext;

    private RequestManager() {
        requestsByContext = new WeakHashMap<Context, List<RequestHandle.WeakRequestHandle>>();
    }

    private static RequestManager getInstance() {
        if (null == instance) {
            synchronized (RequestManager.class) {
                if (null == instance) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    private void cancelRequests(Context context) {
        List<RequestHandle.WeakRequestHandle> handles = getRequestList(context);
        for (RequestHandle.WeakRequestHandle handle : handles) {
            // isFinished returns true once the task has been collected, so handles whose task is
            // gone are skipped.
            if (!handle.isFinished()) {
                handle.cancel();
            }
        }
        // Later registrations for this context start a new list.
        requestsByContext.remove(context);
    }

    private List<RequestHandle.WeakRequestHandle> getRequestList(Context context) {
        List<RequestHandle.WeakRequestHandle> requestList = requestsByContext.get(context);
        if (requestList == null) {
            requestList = new ArrayList<RequestHandle.WeakRequestHandle>();
            requestsByContext.put(context, requestList);
        }
        return requestList;
    }

    public static void cancelAll(Context context) {
        getInstance().cancelRequests(context);
    }

    static void register(Context context, RequestHandle.WeakRequestHandle request) {
        getInstance().getRequestList(context).add(request);
    }
}
