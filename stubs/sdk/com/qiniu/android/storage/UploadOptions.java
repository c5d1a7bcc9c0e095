package com.qiniu.android.storage;

/*
 * Stand-in for the Qiniu Android upload SDK: only the members this app calls. The app always
 * passes null, so this type has no options.
 */

/** Upload options; none are supported. */
public final class UploadOptions {

    public UploadOptions() {
    }
}
