package com.mt.wbl.android.widget.StickyListHeadersListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * <p>
 * Adapter for {@link StickyListHeadersListView}: rows with the same header id form a group, and
 * each group is shown under one header view.
 * </p>
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * @param position    position of a row in the group
     * @param convertView a header view to reuse, or null
     * @param parent      the view the header is shown in
     * @return the header view of the group of position
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Neighbouring rows with the same id share one header.
     */
    long getHeaderId(int position);
}
