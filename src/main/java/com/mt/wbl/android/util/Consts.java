package com.mt.wbl.android.util;

/**
 * Keys shared between screens.
 */
public class Consts {

    /** Extra of ScheduleDetailActivity: the id of the assistant message that holds the schedule. */
    public static final String INTENT_KEY_MESSAGE_ID = "message_id";
}
