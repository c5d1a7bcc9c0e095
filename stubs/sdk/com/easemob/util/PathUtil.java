/*
 * Stand-in for the chat SDK's path helper: the chat image and voice folders, under the app's
 * external files folder (or its internal one when there is none), created on demand.
 */
package com.easemob.util;

import android.content.Context;

import java.io.File;

public class PathUtil {

    private static final PathUtil INSTANCE = new PathUtil();

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    public File getImagePath() {
        return dir("image");
    }

    public File getVoicePath() {
        return dir("voice");
    }

    // No Context is handed to this helper, so it asks the framework for the running Application
    // each time (on a device and under Robolectric); nothing is cached, as the app can change.
    private static File dir(String name) {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
        File base = app.getExternalFilesDir(null);
        File dir = new File(base != null ? base : app.getFilesDir(), "chat/" + name);
        dir.mkdirs();
        return dir;
    }
}
