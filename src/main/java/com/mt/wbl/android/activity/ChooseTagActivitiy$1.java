package com.mt.wbl.android.activity;

import com.mt.wbl.android.widget.Tag.Tag;
import com.mt.wbl.android.widget.Tag.TagListView;
import com.mt.wbl.android.widget.Tag.TagView;

class ChooseTagActivitiy$1 implements TagListView.OnTagClickListener {
    final ChooseTagActivitiy this$0;

    ChooseTagActivitiy$1(ChooseTagActivitiy chooseTagActivitiy) {
        this$0=chooseTagActivitiy;
    }

    @Override
    public void onTagClick(TagView view, Tag tag) {
        // indexOf requires the clicked Tag to be an element of hotTags. The click toggles its
        // checked state and its place in selectedTags.
        int index = this$0.hotTags.indexOf(tag);
        if (tag.isChecked()) {
            tag.setChecked(false);
            this$0.selectedTags.remove(tag);
        } else {
            tag.setChecked(true);
            this$0.selectedTags.add(tag);
        }
        this$0.hotTags.set(index, tag);
        this$0.hotTag.setTags(this$0.hotTags);
    }
}
