package com.mt.wbl.android.activity;

import com.mt.wbl.android.dao.TagDao;
import com.mt.wbl.android.entity.Tags;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.widget.Tag.Tag;

import org.json.JSONObject;

class ChooseTagActivitiy$11 implements MyHttpUtil.SuccessResult {
    final ChooseTagActivitiy this$0;
    final String val$title;

    ChooseTagActivitiy$11(ChooseTagActivitiy chooseTagActivitiy, String string) {
        this$0=chooseTagActivitiy;
        val$title = string;
    }

    @Override
    public void onSuccess(JSONObject response, String statusValue, int statusKey) {
        // Runs only when StatusUtil accepts the status. The title at selectedIndex is replaced,
        // the list is redrawn, and the stored row with the tag's id is renamed.
        if (StatusUtil.handleStatus(statusKey, this$0, statusValue)) {
            Tag tag = this$0.setTags.get(this$0.selectedIndex);
            tag.setTitle(val$title);
            this$0.setTags.set(this$0.selectedIndex, tag);
            this$0.setTag.setTags(this$0.setTags);
            TagDao dao = new TagDao(this$0);
            dao.saveStagTag(new Tags(tag.getId(), val$title));
        }
    }

    @Override
    public void onFailure() {
    }
}
