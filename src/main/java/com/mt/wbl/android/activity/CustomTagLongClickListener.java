/*
 * Long-press handler on the custom tag list that opens the rename dialog for a real tag. It
 * records the tag's position in customTags and passes the tag's id to showEditTagDialog.
 */
package com.mt.wbl.android.activity;

import com.mt.wbl.android.widget.Tag.Tag;
import com.mt.wbl.android.widget.Tag.TagListView;
import com.mt.wbl.android.widget.Tag.TagView;

class CustomTagLongClickListener implements TagListView.OnTagLongClickListener {
    final ChooseTagActivitiy activity;

    CustomTagLongClickListener(ChooseTagActivitiy activity) {
        this.activity = activity;
    }

    @Override
    public void onTagLongClick(TagView view, Tag tag) {
        // A long-press on the add item is ignored. For other tags, their position is kept for the
        // rename callback.
        if (!tag.isTitle()) {
            activity.selectedIndex = activity.customTags.indexOf(tag);
            activity.showEditTagDialog(tag.getId());
        }
    }
}
