package com.mt.wbl.android.app;

import com.mt.wbl.android.dao.FriendDao;
import com.mt.wbl.android.entity.Friend;

import java.util.Map;

/**
 * The app's chat helper: the account of HXSDKHelper, plus the contacts.
 */
public class DemoHXSDKHelper extends HXSDKHelper {

    public String getUsername() {
        return getUserName();
    }

    public Map<String, Friend> getContactList() {
        return new FriendDao(appContext).getFriendMap();
    }
}
