package com.zentero.framework.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Callbacks through which a request reports its progress and result
 */
interface ResponseCallback {

    /**
     * A callback invoked when a HTTP request started.
     */
    public void sendStartMessage();

    /**
     * A callback invoked when a request has finished successfully.
     * @param headers
     *            The response headers.
     * @param processObject
     *            the processed response content
     */
    public abstract void sendSuccessMessage(Header[] headers, Object processObject);

    /**
     * A callback method be invoked when an HTTP request finishes with an error.<br>
     * @param statusCode
     *            the error code
     */
    public void sendFailedMessage(int statusCode);

    /**
     * A callback method be invoked periodically when data is being send along with the progress indication.
     * @param cursor
     *            The Byte size that has been sent/received
     * @param totalBytes
     *            The Byte size of the current request/response
     */
    public void sendRequestProgressMessage(int cursor, int totalBytes);

    /**
     * A callback method be invoked when an HTTP request finishes.
     */
    public void sendFinishMessage();

    /**
     * A callback method be invoked to process the HTTP request response.
     * @param headers
     *            The headers of the {@code entity}.
     * @param entity
     *            {@link HttpEntity} the response entity
     * @return the process obejct of any type
     * @throws Exception
     *             any exception
     */
    public abstract Object processResponse(Header[] headers, HttpEntity entity) throws Exception;

    /**
     * A callback method be invoked when an HTTP request finishes with an {@code Exception}, and being retried.
     * @param time
     *            The HTTP retries count
     * @param e
     *            the {@link Exception} that the HTTP request failed in the last time
     */
    public void sendRetryMessage(int time, Exception e);


    /**
     * A callback method invoked when an HTTP request has being canceled.
     */
    public void sendCancelMessage();
}
