/*
 * Stand-in for the chat SDK's conversation with one user or one group. Every message of it is
 * kept on the device (see ChatStore); the in-memory list getAllMessages() holds the latest 20 at
 * first, new ones at the end, and older pages put in front by loadMoreMsgFromDB.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    static final int FIRST_PAGE = 20;

    private final ChatStore store;
    private final String userName;
    boolean group;
    int unread;
    /** Every stored message, oldest first; `shown` is always its tail. */
    final List<EMMessage> stored = new ArrayList<>();
    private final List<EMMessage> shown = new ArrayList<>();

    EMConversation(ChatStore store, String userName, boolean group) {
        this.store = store;
        this.userName = userName;
        this.group = group;
    }

    /** The user name, or the group id. */
    public String getUserName() {
        return userName;
    }

    public boolean isGroup() {
        return group;
    }

    /** The in-memory list itself, oldest first. */
    public List<EMMessage> getAllMessages() {
        return shown;
    }

    /** How many messages are stored. */
    public synchronized int getAllMsgCount() {
        return stored.size();
    }

    /** How many messages are in memory. */
    public synchronized int getMsgCount() {
        return shown.size();
    }

    public synchronized int getUnreadMsgCount() {
        return unread;
    }

    public void resetUnreadMsgCount() {
        synchronized (this) {
            unread = 0;
        }
        store.save();
    }

    /**
     * Puts up to pageSize stored messages older than startMsgId (null: older than the in-memory
     * list) in front of the in-memory list and returns them, oldest first.
     */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        synchronized (this) {
            int end = stored.size() - shown.size();
            for (int i = 0; startMsgId != null && i < end; i++) {
                if (startMsgId.equals(stored.get(i).msgId)) {
                    end = i;
                    break;
                }
            }
            List<EMMessage> page = new ArrayList<>(stored.subList(Math.max(0, end - pageSize), end));
            shown.addAll(0, page);
            return page;
        }
    }

    public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
        return loadMoreMsgFromDB(startMsgId, pageSize);
    }

    /** Stores a message and appends it to the in-memory list; a message already here is left. */
    public void addMessage(EMMessage message) {
        if (add(message, false)) {
            store.save();
        }
    }

    synchronized boolean add(EMMessage message, boolean countUnread) {
        for (EMMessage m : stored) {
            if (m == message || m.msgId.equals(message.msgId)) {
                return false;
            }
        }
        if (message.chatType == EMMessage.ChatType.GroupChat) {
            group = true;
        }
        stored.add(message);
        shown.add(message);
        if (countUnread) {
            unread++;
        }
        return true;
    }

    /**
     * The message at that index of the in-memory list, which is then read, as is every older one
     * (the unread ones are the newest).
     */
    public synchronized EMMessage getMessage(int position) {
        unread = Math.min(unread, shown.size() - 1 - position);
        return shown.get(position);
    }

    public void removeMessage(String msgId) {
        synchronized (this) {
            for (int i = stored.size() - 1; i >= 0; i--) {
                if (stored.get(i).msgId.equals(msgId)) {
                    shown.remove(stored.remove(i));
                }
            }
        }
        store.save();
    }

    public synchronized EMMessage getLastMessage() {
        return stored.isEmpty() ? null : stored.get(stored.size() - 1);
    }

    synchronized EMMessage find(String msgId) {
        for (EMMessage m : stored) {
            if (m.msgId.equals(msgId)) {
                return m;
            }
        }
        return null;
    }

    synchronized void clear() {
        stored.clear();
        shown.clear();
        unread = 0;
    }

    /** After loading from the file: the latest page in memory. */
    synchronized void showLatest() {
        shown.clear();
        shown.addAll(stored.subList(Math.max(0, stored.size() - FIRST_PAGE), stored.size()));
    }
}
