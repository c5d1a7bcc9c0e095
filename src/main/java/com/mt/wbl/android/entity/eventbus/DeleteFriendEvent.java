/*
 * Wraps a single friend id that is fixed at construction.
 */
package com.mt.wbl.android.entity.eventbus;

public class DeleteFriendEvent {
    private String friendId;

    public DeleteFriendEvent(String friendId){
        this.friendId = friendId;
    }
}
