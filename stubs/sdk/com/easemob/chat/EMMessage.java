/*
 * Stand-in for the chat SDK's message: type, chat type, sender, receiver, time, string
 * attributes, body, and the public status, direction and progress fields the app reads and writes.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, VOICE
    }

    public enum ChatType {
        Chat, GroupChat
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    private static final AtomicLong LAST_ID = new AtomicLong();

    public Status status = Status.CREATE;
    public Direct direct = Direct.SEND;
    public int progressPercent;

    private final Type type;
    private MessageBody body;
    ChatType chatType = ChatType.Chat;
    String msgId = newMsgId();
    String from;
    String to;
    long msgTime = System.currentTimeMillis();
    final Map<String, String> attributes = new LinkedHashMap<>();

    public EMMessage(Type type) {
        this.type = type;
    }

    /** A message to send, from the signed-in user, in status CREATE. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.from = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    /** A received message, to the signed-in user, in status SUCCESS. */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.direct = Direct.RECEIVE;
        message.status = Status.SUCCESS;
        message.to = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    /**
     * A new numeric id (the app parses ids with Long.parseLong): the current time in milliseconds,
     * moved on by one when that was already handed out in this process.
     */
    static String newMsgId() {
        long now = System.currentTimeMillis();
        while (true) {
            long last = LAST_ID.get();
            long next = Math.max(now, last + 1);
            if (LAST_ID.compareAndSet(last, next)) {
                return String.valueOf(next);
            }
        }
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

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    /** The receiver: a user name, or the group id for a group message. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    /**
     * Only string attributes exist in this stub, unlike the SDK's message, which also has setters
     * and getters for int, boolean and JSON attribute values.
     */
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws EaseMobException {
        String value = attributes.get(key);
        if (value == null) {
            throw new EaseMobException("attribute " + key + " not found");
        }
        return value;
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : value;
    }
}
