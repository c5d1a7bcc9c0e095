/*
 * Stand-in for the chat SDK's group: id, name, owner and members as the chat relay reports them;
 * the block flag is kept on this device.
 */
package com.easemob.chat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    final String groupId;
    final String groupName;
    final String owner;
    final List<String> members = new ArrayList<>();

    EMGroup(String groupId, String groupName, String owner) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
    }

    /** Reads the relay's form: {group_id, name, owner, members:[...]}. */
    static EMGroup fromJson(JSONObject o) {
        EMGroup group = new EMGroup(o.optString("group_id"), o.optString("name"), o.optString("owner"));
        JSONArray members = o.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            group.members.add(members.optString(i));
        }
        return group;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("group_id", groupId).put("name", groupName).put("owner", owner)
                .put("members", new JSONArray(members));
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getMembers() {
        return members;
    }

    public boolean isMsgBlocked() {
        return EMChatManager.getInstance().store().blockedGroups.contains(groupId);
    }
}
