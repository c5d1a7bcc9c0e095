/*
 * Stand-in for the chat SDK's image body: the file on this device, where it came from, its
 * thumbnail and its name. For a received image all three paths name files on this device.
 */
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
    String localUrl;
    String remoteUrl;
    String thumbnailUrl;
    String fileName;

    ImageMessageBody() {
    }

    public ImageMessageBody(File file) {
        localUrl = file.getAbsolutePath();
        fileName = file.getName();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getFileName() {
        return fileName;
    }
}
