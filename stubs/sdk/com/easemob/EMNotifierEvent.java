/*
 * Stand-in for the chat SDK's event: its kind and its data (the message for EventNewMessage).
 */
package com.easemob;

public class EMNotifierEvent {

    /**
     * This stub has only four kinds of event; the real SDK's Event has more, such as
     * EventNewCMDMessage for command messages.
     */
    public enum Event {
        EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
