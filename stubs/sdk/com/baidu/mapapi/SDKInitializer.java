/*
 * Stand-in for the Baidu map SDK's initializer. There is no native map engine here, so this only
 * records that the app asked for initialization.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static boolean initialized;

    private SDKInitializer() {
    }

    /** Does nothing but remember the call; the stand-in map needs no setup. */
    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
