/*
 * A ContentProvider for Robolectric tests that answers nothing by default, so subclasses override
 * only the calls a test needs; MediaScan answers any call by turning its argument into a file Uri.
 */
package com.mt.wbl.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * A content provider of the device that a test stands up (Robolectric.setupContentProvider):
 * it answers nothing but what a subclass overrides.
 */
public abstract class TestProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true lets setup finish, while every other override below yields null or zero.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    /**
     * The media store as far as starting the camera needs it: Android scans a file Uri given to the
     * camera; this scan answers with the file's own Uri, so the camera writes to that file.
     */
    public static class MediaScan extends TestProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }
}
