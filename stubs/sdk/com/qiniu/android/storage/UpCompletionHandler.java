package com.qiniu.android.storage;

/*
 * Stand-in for the Qiniu Android upload SDK: only the members this app calls.
 */

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/** Receives the outcome of one upload, on the main thread. */
public interface UpCompletionHandler {

    /**
     * @param key      the key the file was uploaded under
     * @param info     the status of the upload
     * @param response the JSON body of the answer, or null
     */
    void complete(String key, ResponseInfo info, JSONObject response);
}
