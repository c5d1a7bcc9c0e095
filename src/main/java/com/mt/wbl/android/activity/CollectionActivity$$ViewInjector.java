/*
 * Binds the favourites list view and the layout of CollectionActivity by id from the given source,
 * casting each to its field type, and reset clears both fields again.
 */
package com.mt.wbl.android.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;
import com.mt.wbl.android.widget.XListView.XListView;

public class CollectionActivity$$ViewInjector {
    public static void inject(Finder finder, final CollectionActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lv_collection, "field 'lvCollection'");
        target.lvCollection = (XListView) view;
        view = finder.findRequiredView(source, R.id.ll_collection, "field 'llCollection'");
        target.llCollection = (LinearLayout) view;
    }

    /**
     * Drops both view references, so the activity no longer holds the views.
     */
    public static void reset(CollectionActivity target) {
        target.lvCollection = null;
        target.llCollection = null;
    }
}
