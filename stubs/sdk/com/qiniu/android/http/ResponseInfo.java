package com.qiniu.android.http;

/*
 * Stand-in for the Qiniu Android upload SDK: only the members this app calls.
 */

/** The status of one upload. */
public final class ResponseInfo {

    /** The HTTP status, or a negative code when no answer arrived (-1 network, -4 bad input). */
    public final int statusCode;
    /** The X-Reqid header of the answer, or null. */
    public final String reqId;
    /** What went wrong, or null. */
    public final String error;

    public ResponseInfo(int statusCode, String reqId, String error) {
        this.statusCode = statusCode;
        this.reqId = reqId;
        this.error = error;
    }

    /** True when the upload host answered 200 and sent an X-Reqid header. */
    public boolean isOK() {
        return statusCode == 200 && reqId != null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", reqId:" + reqId + ", error:" + error + "}";
    }
}
