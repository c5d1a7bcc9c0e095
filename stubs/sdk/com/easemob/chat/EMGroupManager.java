/*
 * Stand-in for the chat SDK's group manager: groups are read from the chat relay
 * (GET /chat/groups/{id}, and the user's groups at sign-in) and kept on the device with the
 * blocked ones; the relay's "removed" and "dissolved" events reach the GroupReomveListeners.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

    private static final EMGroupManager INSTANCE = new EMGroupManager();

    final List<GroupReomveListener> listeners = new CopyOnWriteArrayList<>();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    /** Groups are loaded with the sign-in; this makes sure it has happened. */
    public void loadAllGroups() {
        EMChatManager.getInstance().store();
    }

    public EMGroup getGroup(String groupId) {
        return EMChatManager.getInstance().store().groups.get(groupId);
    }

    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        try {
            JSONObject r = EMChatManager.http("GET", "/chat/groups/" + EMChatManager.enc(groupId), null);
            if (r.optInt("status") != 1) {
                throw new EaseMobException(r.optString("msg", "group not found"));
            }
            return EMGroup.fromJson(r.getJSONObject("group"));
        } catch (IOException | JSONException e) {
            throw new EaseMobException(String.valueOf(e));
        }
    }

    public void createOrUpdateLocalGroup(EMGroup group) {
        ChatStore s = EMChatManager.getInstance().store();
        s.groups.put(group.groupId, group);
        EMConversation c = s.conversations.get(group.groupId);
        if (c != null) {
            c.group = true;
        }
        s.save();
    }

    /** The group's messages are still kept, but neither counted as unread nor announced. */
    public void blockGroupMessage(String groupId) throws EaseMobException {
        // Blocking, like unblocking below, only changes the list on this device and sends nothing,
        // whereas the SDK's call asks the chat server to block the group's messages.
        ChatStore s = EMChatManager.getInstance().store();
        s.blockedGroups.add(groupId);
        s.save();
    }

    public void unblockGroupMessage(String groupId) throws EaseMobException {
        ChatStore s = EMChatManager.getInstance().store();
        s.blockedGroups.remove(groupId);
        s.save();
    }

    public void addGroupChangeListener(GroupReomveListener listener) {
        EMChatManager.getInstance().store();
        listeners.add(listener);
    }

    public void removeGroupChangeListener(GroupReomveListener listener) {
        listeners.remove(listener);
    }

    /** On the main thread: the local group is dropped and the listeners are told. */
    void onGroupEvent(ChatStore s, String event, String groupId) {
        EMGroup group = s.groups.remove(groupId);
        String name = group == null ? "" : group.groupName;
        for (GroupReomveListener l : listeners) {
            if ("removed".equals(event)) {
                l.onUserRemoved(groupId, name);
            } else if ("dissolved".equals(event)) {
                l.onGroupDestroy(groupId, name);
            }
        }
    }
}
