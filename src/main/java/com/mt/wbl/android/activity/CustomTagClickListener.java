/*
 * Click handler for the custom tag list. The add item opens the create dialog while there is room,
 * and any other tag toggles its checked state. selectedTags and the checked flags in customTags
 * change together, and then the whole list is handed back to the view to redraw.
 */
package com.mt.wbl.android.activity;

import com.mt.wbl.android.util.ToastUtil;
import com.mt.wbl.android.widget.Tag.Tag;
import com.mt.wbl.android.widget.Tag.TagListView;
import com.mt.wbl.android.widget.Tag.TagView;

class CustomTagClickListener implements TagListView.OnTagClickListener {

	final ChooseTagActivitiy activity;

	CustomTagClickListener(ChooseTagActivitiy activity) {
		this.activity = activity;
	}

	@Override
	public void onTagClick(TagView view, Tag tag) {
		if (tag.isTitle()) {
			// The add item is part of customTags, so size < 13 allows 12 custom tags. For example, 12
			// tags plus the add item gives 13 and is refused.
			if (activity.customTags.size() < 13) {
				activity.showCreateTagDialog();
			} else {
				ToastUtil.showToast(activity, "最多创建12个标签");
			}
		} else {
			int index = activity.customTags.indexOf(tag);
			if (tag.isChecked()) {
				tag.setChecked(false);
				activity.selectedTags.remove(tag);
			} else {
				tag.setChecked(true);
				activity.selectedTags.add(tag);
			}
			activity.customTags.set(index, tag);
			activity.customTagView.setTags(activity.customTags);
		}
	}
}
