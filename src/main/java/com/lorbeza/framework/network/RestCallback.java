package com.lorbeza.framework.network;

/**
 * Receives the result of a RestRequest, on the request's own thread.
 */
public interface RestCallback {
    void onFinished(RestResult result);
}
