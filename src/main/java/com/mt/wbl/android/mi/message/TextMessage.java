/*
 * Adds the text content to the msgtype kept by BaseMessage; both are set once in the constructor.
 */
package com.mt.wbl.android.mi.message;

/**
 * Text card (msgtype 1).
 */
public class TextMessage extends BaseMessage {
    private String content;

    public TextMessage(int msgType, String content) {
        super(msgType);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
