/*
 * Stand-in for the chat SDK's message: its type and body.
 */
package com.easemob.chat;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, VOICE
    }

    private final Type type;
    private MessageBody body;

    public EMMessage(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }
}
