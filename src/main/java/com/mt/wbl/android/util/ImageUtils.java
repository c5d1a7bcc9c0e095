/*
 * Maps an image path to a file of the same name in the chat library's image directory; the
 * thumbnail variant adds a "th" prefix.
 */
package com.mt.wbl.android.util;

import com.easemob.util.PathUtil;

public class ImageUtils {

	public static String getImageFilePath(String path) {
		// Takes everything after the last '/', or the whole path when there is none; e.g.
		// "a/b/c.jpg" gives "c.jpg".
		String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
		return PathUtil.getInstance().getImagePath() + "/" + fileName;
	}

	public static String getThumbnailImagePath(String path) {
		String fileName = path.substring(path.lastIndexOf("/") + 1,
				path.length());
		return PathUtil.getInstance().getImagePath() + "/" + "th" + fileName;
	}
}
