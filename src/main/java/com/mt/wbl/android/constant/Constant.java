/*
 * Builds two absolute paths under the external storage root: a base directory and a voice folder
 * inside it.
 */
package com.mt.wbl.android.constant;

import android.os.Environment;

public class Constant {

    public static final String WBL_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wbl/";
    public static final String VOICE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wbl/voice/";

}
