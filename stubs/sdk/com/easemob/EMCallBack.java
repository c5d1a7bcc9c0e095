/*
 * Stand-in for the chat SDK's callback interface: only the members this app calls.
 */
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
