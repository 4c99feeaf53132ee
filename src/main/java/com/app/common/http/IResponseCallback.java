package com.app.common.http;

/**
 * onStart runs on the calling thread before the request is sent; onFinish and onError run on the
 * main thread.
 */
public interface IResponseCallback<T> {

    void onStart();

    /** The parser's result, null when there is no parser. */
    void onFinish(T result);

    void onError(Exception e);
}
