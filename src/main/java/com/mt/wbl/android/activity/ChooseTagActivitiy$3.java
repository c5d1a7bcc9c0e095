package com.mt.wbl.android.activity;

import com.mt.wbl.android.widget.Tag.Tag;
import com.mt.wbl.android.widget.Tag.TagListView;
import com.mt.wbl.android.widget.Tag.TagView;

class ChooseTagActivitiy$3 implements TagListView.OnTagLongClickListener {
    final ChooseTagActivitiy this$0;

    ChooseTagActivitiy$3(ChooseTagActivitiy chooseTagActivitiy) {
        this$0=chooseTagActivitiy;
    }

    @Override
    public void onTagLongClick(TagView view, Tag tag) {
        // A long-press on the add item is ignored. For other tags, their position is kept for the
        // rename callback.
        if (!tag.isTitle()) {
            this$0.selectedIndex = this$0.setTags.indexOf(tag);
            this$0.showEditTagDialog(tag.getId());
        }
    }
}
