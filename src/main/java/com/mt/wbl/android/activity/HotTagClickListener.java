/*
 * Toggles a hot tag on click in ChooseTagActivitiy. It flips the tag's checked flag, adds the tag
 * to or removes it from selectedTags, writes it back into hotTags and hands the whole list to
 * hotTagView again.
 */
package com.mt.wbl.android.activity;

import com.mt.wbl.android.widget.Tag.Tag;
import com.mt.wbl.android.widget.Tag.TagListView;
import com.mt.wbl.android.widget.Tag.TagView;

class HotTagClickListener implements TagListView.OnTagClickListener {
    final ChooseTagActivitiy activity;

    HotTagClickListener(ChooseTagActivitiy activity) {
        this.activity = activity;
    }

    @Override
    public void onTagClick(TagView view, Tag tag) {
        // indexOf requires the clicked Tag to be an element of hotTags. The click toggles its
        // checked state and its place in selectedTags.
        int index = activity.hotTags.indexOf(tag);
        if (tag.isChecked()) {
            tag.setChecked(false);
            // List.remove uses Tag equality; a tag not in selectedTags is left as it is.
            activity.selectedTags.remove(tag);
        } else {
            tag.setChecked(true);
            activity.selectedTags.add(tag);
        }
        activity.hotTags.set(index, tag);
        activity.hotTagView.setTags(activity.hotTags);
    }
}
