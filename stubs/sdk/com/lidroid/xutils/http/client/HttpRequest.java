package com.lidroid.xutils.http.client;

/*
 * Stand-in for the xUtils HTTP library: only the members this app calls.
 */

/** Holder of the request methods. */
public final class HttpRequest {

    private HttpRequest() {
    }

    /** The HTTP methods the app uses. */
    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
