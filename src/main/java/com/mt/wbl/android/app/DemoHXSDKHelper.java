/*
 * Extends HXSDKHelper with the contacts, read fresh from FriendDao on each call, and a list of
 * chat screens kept newest first.
 */
package com.mt.wbl.android.app;

import android.app.Activity;

import com.mt.wbl.android.dao.FriendDao;
import com.mt.wbl.android.entity.Friend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's chat helper: the account of HXSDKHelper, plus the contacts.
 */
public class DemoHXSDKHelper extends HXSDKHelper {

    /** The chat screens in the front, newest first. */
    private final List<Activity> activityList = new ArrayList<>();

    public String getUsername() {
        return getUserName();
    }

    public Map<String, Friend> getContactList() {
        return new FriendDao(appContext).getFriendMap();
    }

    public void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            // Adding at index 0 keeps the newest screen first; an activity already listed keeps
            // its place rather than moving up.
            activityList.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }
}
