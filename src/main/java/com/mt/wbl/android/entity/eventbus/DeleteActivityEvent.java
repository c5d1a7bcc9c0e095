/*
 * Carries one activity id, set in the constructor and read through getAct_id; it cannot be changed
 * afterwards.
 */
package com.mt.wbl.android.entity.eventbus;

public class DeleteActivityEvent {
    private String act_id;

    public String getAct_id() {
        return act_id;
    }

    public DeleteActivityEvent(String act_id){
        this.act_id = act_id;
    }
}
