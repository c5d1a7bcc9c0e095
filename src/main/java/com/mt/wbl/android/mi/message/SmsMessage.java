/*
 * Text message that adds content, four add-on strings and a list of Long ids named to_msg_who to a
 * type handed to BaseMessage. The list is stored and returned as the very reference the caller
 * passed, not a copy, so changes made to it after construction, or through the list returned by
 * getTo_msg_who, also show up in this message.
 */
package com.mt.wbl.android.mi.message;

import java.util.List;

public class SmsMessage extends BaseMessage{
    private String msg_content;
    private String for_msg_addon1;
    private String for_msg_addon2;
    private String for_msg_addon3;
    private String for_msg_addon4;
    /**
     * May be null or empty, since nothing here checks it; elements are boxed Long, so the list can
     * also hold null entries that fail on unboxing.
     */
    private List<Long> to_msg_who;

    public SmsMessage(int msgType, String msg_content, String for_msg_addon1,
                      String for_msg_addon2, String for_msg_addon3,
                      String for_msg_addon4, List<Long> to_msg_who){
        super(msgType);
        this.msg_content = msg_content;
        this.for_msg_addon1 = for_msg_addon1;
        this.for_msg_addon2 = for_msg_addon2;
        this.for_msg_addon3 = for_msg_addon3;
        this.for_msg_addon4 = for_msg_addon4;
        // The caller's list object is kept as is, so both sides share it.
        this.to_msg_who = to_msg_who;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public void setFor_msg_addon1(String for_msg_addon1) {
        this.for_msg_addon1 = for_msg_addon1;
    }

    public void setFor_msg_addon2(String for_msg_addon2) {
        this.for_msg_addon2 = for_msg_addon2;
    }

    public void setFor_msg_addon3(String for_msg_addon3) {
        this.for_msg_addon3 = for_msg_addon3;
    }

    public void setFor_msg_addon4(String for_msg_addon4) {
        this.for_msg_addon4 = for_msg_addon4;
    }

    /**
     * Replaces the shared reference; the old list is left untouched and the new one is shared in
     * the same way.
     */
    public void setTo_msg_who(List<Long> to_msg_who) {
        this.to_msg_who = to_msg_who;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public String getFor_msg_addon1() {
        return for_msg_addon1;
    }

    public String getFor_msg_addon2() {
        return for_msg_addon2;
    }

    public String getFor_msg_addon3() {
        return for_msg_addon3;
    }

    public String getFor_msg_addon4() {
        return for_msg_addon4;
    }

    public List<Long> getTo_msg_who() {
        return to_msg_who;
    }
}
