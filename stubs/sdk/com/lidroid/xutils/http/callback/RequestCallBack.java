package com.lidroid.xutils.http.callback;

/*
 * Stand-in for the xUtils HTTP library: only the members this app calls. Every method is
 * called on the main thread.
 */

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Receives the outcome of one request. */
public abstract class RequestCallBack<T> {

    /** Called before the request is sent. */
    public void onStart() {
    }

    /** Progress; this stand-in never reports it. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /** Called with the body (or file) of a 2xx response. */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /**
     * Called for a non-2xx status (the exception carries the status code) or an IO error (code
     * 0); {@code msg} is the exception's message.
     */
    public abstract void onFailure(HttpException error, String msg);
}
