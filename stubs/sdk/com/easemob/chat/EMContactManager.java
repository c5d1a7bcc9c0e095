/*
 * Stand-in for the chat SDK's contact manager: the blacklist, kept on the device; messages from a
 * blacklisted user are dropped when they arrive.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {

    private static final EMContactManager INSTANCE = new EMContactManager();

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    public void addUserToBlackList(String username, boolean both) throws EaseMobException {
        // The both flag is ignored and no server is told; the SDK's call updates the blacklist on
        // the chat server.
        ChatStore s = EMChatManager.getInstance().store();
        s.blacklist.add(username);
        s.save();
    }

    public void deleteUserFromBlackList(String username) throws EaseMobException {
        ChatStore s = EMChatManager.getInstance().store();
        s.blacklist.remove(username);
        s.save();
    }
}
