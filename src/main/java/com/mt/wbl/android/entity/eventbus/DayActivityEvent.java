/*
 * Holds an activity's title, description, time and id as Strings fixed in the constructor and read
 * through getters; there are no setters, so each instance keeps the values it was built with.
 */
package com.mt.wbl.android.entity.eventbus;

public class DayActivityEvent {
    private String title;
    private String description;
    private String time;
    private String id;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public String getId() {
        return id;
    }

    public DayActivityEvent(String title, String description,
                            String time, String id){
        // The four arguments are stored as given, with no null or format check, so a time in any
        // text form is accepted.
        this.title = title;
        this.description = description;
        this.time = time;
        this.id = id;
    }
}
