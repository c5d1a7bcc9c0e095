/*
 * Stand-in for the chat SDK's voice body: the file on this device, its name and its length in
 * seconds.
 */
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {
    String localUrl;
    String remoteUrl;
    String fileName;
    int length;

    VoiceMessageBody() {
    }

    public VoiceMessageBody(File file, int length) {
        localUrl = file.getAbsolutePath();
        fileName = file.getName();
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getFileName() {
        return fileName;
    }
}
