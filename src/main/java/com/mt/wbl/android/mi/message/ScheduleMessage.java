/*
 * Schedule message that pairs a type, handed to the BaseMessage constructor, with eight Strings:
 * content, a who value, two time values and four add-ons. Each is stored as passed and has one
 * setter and one getter. As the times are plain text, nothing here parses, orders or validates
 * them, and null or empty values pass through unchanged.
 */
package com.mt.wbl.android.mi.message;

public class ScheduleMessage extends BaseMessage{
    private String content;
    private String for_schedule_who;
    /**
     * Kept as an unparsed String; its format is whatever the caller supplies.
     */
    private String for_schedule_start_time;
    /**
     * The name is used as spelled; the setter and getter share that spelling, so renaming the
     * field means changing both accessors and every caller.
     */
    private String for_schedule_weakup_time;
    private String for_schedule_addon1;
    private String for_schedule_addon2;
    private String for_schedule_addon3;
    private String for_schedule_addon4;

    /**
     * Nine parameters, eight of them Strings in field order; a call that swaps two of the time or
     * add-on arguments still compiles and stores them in the wrong fields.
     */
    public ScheduleMessage(int msgType, String content, String for_schedule_who,
                           String for_schedule_start_time, String for_schedule_weakup_time,
                           String for_schedule_addon1, String for_schedule_addon2,
                           String for_schedule_addon3, String for_schedule_addon4){
        // This class keeps no copy of msgType.
        super(msgType);
        this.content = content;
        this.for_schedule_who = for_schedule_who;
        this.for_schedule_start_time = for_schedule_start_time;
        this.for_schedule_weakup_time = for_schedule_weakup_time;
        this.for_schedule_addon1 = for_schedule_addon1;
        this.for_schedule_addon2 = for_schedule_addon2;
        this.for_schedule_addon3 = for_schedule_addon3;
        this.for_schedule_addon4 = for_schedule_addon4;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFor_schedule_who(String for_schedule_who) {
        this.for_schedule_who = for_schedule_who;
    }

    public void setFor_schedule_start_time(String for_schedule_start_time) {
        this.for_schedule_start_time = for_schedule_start_time;
    }

    public void setFor_schedule_weakup_time(String for_schedule_weakup_time) {
        this.for_schedule_weakup_time = for_schedule_weakup_time;
    }

    public void setFor_schedule_addon1(String for_schedule_addon1) {
        this.for_schedule_addon1 = for_schedule_addon1;
    }

    public void setFor_schedule_addon2(String for_schedule_addon2) {
        this.for_schedule_addon2 = for_schedule_addon2;
    }

    public void setFor_schedule_addon3(String for_schedule_addon3) {
        this.for_schedule_addon3 = for_schedule_addon3;
    }

    public void setFor_schedule_addon4(String for_schedule_addon4) {
        this.for_schedule_addon4 = for_schedule_addon4;
    }

    public String getContent() {
        return content;
    }

    public String getFor_schedule_who() {
        return for_schedule_who;
    }

    public String getFor_schedule_start_time() {
        return for_schedule_start_time;
    }

    public String getFor_schedule_weakup_time() {
        return for_schedule_weakup_time;
    }

    public String getFor_schedule_addon1() {
        return for_schedule_addon1;
    }

    public String getFor_schedule_addon2() {
        return for_schedule_addon2;
    }

    public String getFor_schedule_addon3() {
        return for_schedule_addon3;
    }

    public String getFor_schedule_addon4() {
        return for_schedule_addon4;
    }
}
