package com.lidroid.xutils.exception;

/*
 * Stand-in for the xUtils HTTP library: only the members this app calls.
 */

/** A failed request: the HTTP status code, or 0 for an IO error. */
public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int exceptionCode;

    /** A non-2xx response: its status code and message. */
    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    /** An IO error (timeout, refused connection, ...): code 0. */
    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    /** The HTTP status code, or 0 when no response arrived. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
