/*
 * Binds the two switch images and the delete row of FriendDetailsActivity by id from the given
 * source, and reset clears the three fields again.
 */
package com.mt.wbl.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;

public class FriendDetailsActivity$$ViewInjector {
    /**
     * Each lookup is required, so a layout missing any of these ids fails here with the field name
     * in the message.
     */
    public static void inject(Finder finder, final FriendDetailsActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_friend_details_invite, "field 'ivFriendDetailsInvite'");
        target.ivFriendDetailsInvite = (ImageView) view;
        view = finder.findRequiredView(source, R.id.iv_friend_details_message, "field 'ivFriendDetailsMessage'");
        target.ivFriendDetailsMessage = (ImageView) view;
        view = finder.findRequiredView(source, R.id.rl_friend_details_delete, "field 'rlFriendDetailsDelete'");
        target.rlFriendDetailsDelete = (RelativeLayout) view;
    }

    public static void reset(FriendDetailsActivity target) {
        target.ivFriendDetailsInvite = null;
        target.ivFriendDetailsMessage = null;
        target.rlFriendDetailsDelete = null;
    }
}
