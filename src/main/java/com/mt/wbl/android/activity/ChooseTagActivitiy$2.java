package com.mt.wbl.android.activity;

import com.mt.wbl.android.util.ToastUtil;
import com.mt.wbl.android.widget.Tag.Tag;
import com.mt.wbl.android.widget.Tag.TagListView;
import com.mt.wbl.android.widget.Tag.TagView;

class ChooseTagActivitiy$2 implements TagListView.OnTagClickListener {

	final ChooseTagActivitiy this$0;

	ChooseTagActivitiy$2(ChooseTagActivitiy chooseTagActivitiy) {
		this$0 = chooseTagActivitiy;
	}

	@Override
	public void onTagClick(TagView view, Tag tag) {
		if (tag.isTitle()) {
			// The add item is part of setTags, so size < 13 allows 12 custom tags. For example, 12
			// tags plus the add item gives 13 and is refused.
			if ((this$0.setTags.size() < 13)) {
				this$0.showCreateTagDialog();
			} else {
				ToastUtil.showToast(this$0, "最多创建12个标签");
			}
		} else {
			int index = this$0.setTags.indexOf(tag);
			if (tag.isChecked()) {
				tag.setChecked(false);
				this$0.selectedTags.remove(tag);
			} else {
				tag.setChecked(true);
				this$0.selectedTags.add(tag);
			}
			this$0.setTags.set(index, tag);
			this$0.setTag.setTags(this$0.setTags);
		}
	}
}
