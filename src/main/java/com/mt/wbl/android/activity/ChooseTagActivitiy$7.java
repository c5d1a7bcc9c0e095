package com.mt.wbl.android.activity;

import android.view.View;

import com.mt.wbl.android.dao.TagDao;
import com.mt.wbl.android.entity.Tags;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.widget.Tag.Tag;

import org.json.JSONException;
import org.json.JSONObject;

class ChooseTagActivitiy$7 implements MyHttpUtil.SuccessResult {
    final ChooseTagActivitiy this$0;
    final String val$title;

    ChooseTagActivitiy$7(ChooseTagActivitiy chooseTagActivitiy, String string) {
        this$0=chooseTagActivitiy;
        val$title = string;
    }

    @Override
    public void onSuccess(JSONObject response, String statusValue, int statusKey) {
        if (StatusUtil.handleStatus(statusKey, this$0, statusValue)) {
            int tagId;
            try {
                // The server assigns the id. If "tag_id" is missing, JSONException skips both the
                // list update and the local save.
                tagId = response.getInt("tag_id");
                // The new tag goes at size()-1 so the add item stays last. With two tags plus the
                // add item, it lands at index 2.
                Tag tag = new Tag();
                tag.setId(tagId);
                tag.setTitle(val$title);
                // insert before the trailing "add" item
                this$0.setTags.add(this$0.setTags.size() - 1, tag);
                this$0.setTag.setTags(this$0.setTags);
                // The heading is hidden while no custom tag exists, so the first one shows it.
                this$0.tvSettingTag.setVisibility(View.VISIBLE);
                TagDao dao = new TagDao(this$0);
                dao.saveStagTag(new Tags(tagId, val$title));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure() {
    }
}
