package com.mt.wbl.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife.Finder;

/**
 * Binds the three controls by id. findRequiredView fails if any is missing from the layout set in
 * onCreate.
 */
public class FriendDetailsActivity$$ViewInjector {
    public static void inject(Finder finder, final FriendDetailsActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, 2131558855, "field 'ivFriendDetailsInvite'");
        target.ivFriendDetailsInvite = (ImageView) view;
        view = finder.findRequiredView(source, 2131558856, "field 'ivFriendDetailsMessage'");
        target.ivFriendDetailsMessage = (ImageView) view;
        view = finder.findRequiredView(source, 2131558857, "field 'rlFriendDetailsDelete'");
        target.rlFriendDetailsDelete = (RelativeLayout) view;
    }

    /**
     * Drops the bound views so the activity no longer holds them.
     */
    public static void reset(FriendDetailsActivity target) {
        target.ivFriendDetailsInvite = null;
        target.ivFriendDetailsMessage = null;
        target.rlFriendDetailsDelete = null;
    }
}
