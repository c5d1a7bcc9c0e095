/*
 * Handles the reply to renaming the selected custom tag in ChooseTagActivitiy. title is the new
 * name, and the tag keeps its id.
 */
package com.mt.wbl.android.activity;

import com.mt.wbl.android.dao.TagDao;
import com.mt.wbl.android.entity.Tags;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.widget.Tag.Tag;

import org.json.JSONObject;

class TagRenamedCallback implements MyHttpUtil.SuccessResult {
    final ChooseTagActivitiy activity;
    final String title;

    TagRenamedCallback(ChooseTagActivitiy activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void onSuccess(JSONObject response, String statusValue, int statusKey) {
        // Runs only when StatusUtil accepts the status. The title at selectedIndex is replaced,
        // the list is redrawn, and the stored row with the tag's id is renamed.
        if (StatusUtil.handleStatus(statusKey, activity, statusValue)) {
            // selectedIndex is read when the reply arrives, so it must still point at the renamed
            // tag and be a valid index into customTags. Otherwise the wrong tag is renamed or get
            // throws.
            Tag tag = activity.customTags.get(activity.selectedIndex);
            tag.setTitle(title);
            activity.customTags.set(activity.selectedIndex, tag);
            activity.customTagView.setTags(activity.customTags);
            TagDao dao = new TagDao(activity);
            dao.saveStagTag(new Tags(tag.getId(), title));
        }
    }

    @Override
    public void onFailure() {
    }
}
