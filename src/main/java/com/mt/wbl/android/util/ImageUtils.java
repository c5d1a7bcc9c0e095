package com.mt.wbl.android.util;

import com.easemob.util.PathUtil;

public class ImageUtils {

	public static String getImageFilePath(String path) {
		String remote = path.substring(path.lastIndexOf("/") + 1, path.length());
		return PathUtil.getInstance().getImagePath() + "/" + remote;
	}

	public static String getThumbnailImagePath(String thumbnailImageName) {
		String thumbnailImage = thumbnailImageName.substring(thumbnailImageName.lastIndexOf("/") + 1,
				thumbnailImageName.length());
		return PathUtil.getInstance().getImagePath() + "/" + "th" + thumbnailImage;
	}
}
