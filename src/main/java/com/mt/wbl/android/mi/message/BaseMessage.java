/*
 * Holds a card's msgtype, fixed at construction and read through getMsgtype.
 */
package com.mt.wbl.android.mi.message;

/**
 * Base of the assistant's card payloads: every card carries its msgtype.
 */
public class BaseMessage {
    private int msgtype;

    public BaseMessage(int msgType) {
        this.msgtype = msgType;
    }

    public int getMsgtype() {
        return msgtype;
    }
}
