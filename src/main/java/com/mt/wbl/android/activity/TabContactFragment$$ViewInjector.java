/*
 * Binds the seven views TabContactFragment reads into its package-private fields by id from the
 * given source, and reset nulls them all again.
 */
package com.mt.wbl.android.activity;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.mt.wbl.android.R;
import com.mt.wbl.android.widget.SideBar;

public class TabContactFragment$$ViewInjector {

    /**
     * TabContactFragment binds on every onCreateView, including with a view kept from before,
     * because reset clears these fields when the fragment's view is destroyed. The quoted text
     * names the field in ButterKnife's error when an id is missing.
     */
    public static void inject(Finder finder, TabContactFragment target, Object source) {
        target.llContactLoading = (LinearLayout) finder.findRequiredView(source, R.id.ll_contact_loading, "field 'llContactLoading'");
        target.lvContact = (ListView) finder.findRequiredView(source, R.id.lv_contact, "field 'lvContact'");
        target.sidebar = (SideBar) finder.findRequiredView(source, R.id.sidebar, "field 'sidebar'");
        target.tvFloatingHeader = (TextView) finder.findRequiredView(source, R.id.tv_floating_header, "field 'tvFloatingHeader'");
        target.tvContactTotal = (TextView) finder.findRequiredView(source, R.id.tv_contact_total, "field 'tvContactTotal'");
        target.etContactSearch = (EditText) finder.findRequiredView(source, R.id.et_contact_search, "field 'etContactSearch'");
        target.llContactHeader = (LinearLayout) finder.findRequiredView(source, R.id.ll_contact_header, "field 'llContactHeader'");
    }

    /**
     * The views themselves are left untouched; only the fragment's references are dropped.
     */
    public static void reset(TabContactFragment target) {
        target.llContactLoading = null;
        target.lvContact = null;
        target.sidebar = null;
        target.tvFloatingHeader = null;
        target.tvContactTotal = null;
        target.etContactSearch = null;
        target.llContactHeader = null;
    }
}
