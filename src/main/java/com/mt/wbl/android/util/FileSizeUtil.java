/*
 * Reads a file's length in bytes and divides it by 1024 once for each unit step above 1.
 */
package com.mt.wbl.android.util;

import java.io.File;

/**
 * Size of a file in a unit: 1 B, 2 KB, 3 MB, 4 GB.
 */
public class FileSizeUtil {

    public static double getFileSize(String path, int unitType) {
        double size = new File(path).length();
        // unitType 3 divides twice, so 3145728 bytes gives 3.0; a file that does not exist has
        // length 0 and gives 0.
        for (int i = 1; i < unitType; i++) {
            size /= 1024;
        }
        return size;
    }
}
