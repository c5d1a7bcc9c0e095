package com.lidroid.xutils.http;

/*
 * Stand-in for the xUtils HTTP library: only the members this app calls.
 */

/** A successful response: the body as a String, or the downloaded File. */
public class ResponseInfo<T> {

    /** The response body (send) or the written file (download). */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
