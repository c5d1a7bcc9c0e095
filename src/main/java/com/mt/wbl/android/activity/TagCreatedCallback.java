/*
 * Handles the reply to creating a custom tag in ChooseTagActivitiy. On an accepted status it adds
 * the tag, with the server's id, to the activity's customTags list and redraws customTagView. It
 * then shows the tag heading and stores the tag through TagDao. title is the name entered before
 * the request was sent.
 */
package com.mt.wbl.android.activity;

import android.view.View;

import com.mt.wbl.android.dao.TagDao;
import com.mt.wbl.android.entity.Tags;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.widget.Tag.Tag;

import org.json.JSONException;
import org.json.JSONObject;

class TagCreatedCallback implements MyHttpUtil.SuccessResult {
    final ChooseTagActivitiy activity;
    final String title;

    TagCreatedCallback(ChooseTagActivitiy activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void onSuccess(JSONObject response, String statusValue, int statusKey) {
        if (StatusUtil.handleStatus(statusKey, activity, statusValue)) {
            // Requires customTags to end with the add item already. An empty list would make the
            // insert index -1 and throw.
            int tagId;
            try {
                // The server assigns the id. If "tag_id" is missing, JSONException skips both the
                // list update and the local save.
                tagId = response.getInt("tag_id");
                // The new tag goes at size()-1 so the add item stays last. With two tags plus the
                // add item, it lands at index 2.
                Tag tag = new Tag();
                tag.setId(tagId);
                tag.setTitle(title);
                // insert before the trailing "add" item
                activity.customTags.add(activity.customTags.size() - 1, tag);
                activity.customTagView.setTags(activity.customTags);
                // The heading is hidden while no custom tag exists, so the first one shows it.
                activity.tvSettingTag.setVisibility(View.VISIBLE);
                // The tag is stored only after the list is updated, and only with an id from the
                // server.
                TagDao dao = new TagDao(activity);
                dao.saveStagTag(new Tags(tagId, title));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure() {
    }
}
