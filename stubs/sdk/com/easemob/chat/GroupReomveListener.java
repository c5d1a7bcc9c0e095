/*
 * Stand-in for the chat SDK's group listener (its spelling kept): told when this user is removed
 * from a group or the group is dissolved. Called on the main thread.
 */
package com.easemob.chat;

public abstract class GroupReomveListener {

    public abstract void onUserRemoved(String groupId, String groupName);

    public abstract void onGroupDestroy(String groupId, String groupName);
}
