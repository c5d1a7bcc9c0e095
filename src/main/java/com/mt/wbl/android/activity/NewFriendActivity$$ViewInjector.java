/*
 * Binds the request list view into NewFriendActivity.listView as an XListView, and reset nulls it
 * again. inject needs the layout to be set first.
 */
package com.mt.wbl.android.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;

public class NewFriendActivity$$ViewInjector {
    public static void inject(Finder finder, final NewFriendActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.new_friend_lv, "field 'listView'");
        target.listView = (com.mt.wbl.android.widget.XListView.XListView) view;
    }

    public static void reset(NewFriendActivity target) {
        target.listView = null;
    }
}
