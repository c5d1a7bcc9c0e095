/*
 * Lets the user pick tags for a new entry and manage their own custom tags. onCreate binds the
 * views, then loadTags fills a hot list from all stored tags and a custom list from the stored
 * custom tags, ending the custom list with a create item. The tag click listeners add and remove
 * picks in selectedTags. The complete button joins the picks into one title and passes it, with
 * the date and type this screen was started with, to CreateActivity. The create and edit dialogs
 * feed createTag and updateTag, which send POST and PUT requests carrying the access token and
 * report back through callbacks that receive the title.
 */
package com.mt.wbl.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.TagDao;
import com.mt.wbl.android.entity.Tags;
import com.mt.wbl.android.util.KeyBoardUtil;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.widget.Tag.Tag;
import com.mt.wbl.android.widget.Tag.TagListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseTagActivitiy extends BaseActivity implements View.OnClickListener{

	LinearLayout llWblReturn;
	TagListView customTagView;
	TagListView hotTagView;
	TextView tvSettingTag;
	Button btnCreateComplete;

	/**
	 * Id given to the trailing create item that addCreateTagItem appends to customTags.
	 */
	private int defaultTagId = 0;

	/**
	 * Lists handed to the two TagListViews; after loadTags, customTags ends with the create item.
	 */
	List<Tag> hotTags = new ArrayList<>();
	List<Tag> customTags = new ArrayList<>();
	/**
	 * Holds the same Tag objects that are in hotTags or customTags, so unchecking can remove them
	 * again.
	 */
	List<Tag> selectedTags = new ArrayList<>();

	/**
	 * Position in customTags of the tag last long-pressed; the rename callback writes the new title
	 * at this position.
	 */
	int selectedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_tag);
		// Injection must come before initView, loadTags and setClickListeners, because all three
		// dereference the bound view fields.
		ButterKnife.inject(this);
		setStatusBarTint("#cccccc");
		initView();
		// initView has already set the click listeners on the tag views before loadTags gives them
		// their tags.
		loadTags();
		setClickListeners();
	}

	public void initView() {
		hotTagView.setCheckTextColor(Color.WHITE);
		customTagView.setCheckTextColor(Color.WHITE);
		hotTagView.setOnTagClickListener(new HotTagClickListener(this));
		customTagView.setOnTagClickListener(new CustomTagClickListener(this));

		customTagView.setOnTagLongClickListener(new CustomTagLongClickListener(this));
	}

	public void loadTags() {
		TagDao tagDao = new TagDao(this);
		List<Tags> tags = tagDao.getAllTags();
		for(int i = 0; i < tags.size(); i++){
			String title = tags.get(i).getLabel();
			Tag tag = new Tag();
			// Hot tags take their list position as id (0, 1, 2, ...), unlike custom tags below,
			// which keep their stored id.
			tag.setId(i);
			tag.setChecked(false);
			tag.setTitle(title);
			hotTags.add(tag);
		}
		hotTagView.setTags(hotTags);

		List<Tags> stags = tagDao.getAllStagTags();
		for(int i = 0; i < stags.size(); i++){
			String title = stags.get(i).getLabel();
			Tag tag = new Tag();
			tag.setId(stags.get(i).getId());
			tag.setChecked(false);
			tag.setTitle(title);
			customTags.add(tag);
		}
		customTagView.setTags(customTags);
		// Checked before the create item is appended, so the label shows only when at least one
		// stored custom tag exists.
		if (customTags.size() != 0) {
			tvSettingTag.setVisibility(View.VISIBLE);
		} else {
			tvSettingTag.setVisibility(View.GONE);
		}
		addCreateTagItem();
	}

	public void setClickListeners() {
		btnCreateComplete.setOnClickListener(this);
		llWblReturn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_create_complete:
				// date and type are the extras this activity was started with, forwarded unchanged
				// to CreateActivity.
				Date date = (Date) getIntent().getSerializableExtra("date");
				int type = (int) getIntent().getSerializableExtra("type");
				String title = "";
				// Joins the picks in selection order with "/": picking "A", then "B", then "C"
				// gives "A/B/C"; one pick gives just its title, and none leaves the empty string.
				for (int i = 0; i < selectedTags.size(); i++) {
					if (i == 0) {
						title = selectedTags.get(i).getTitle();
					} else {
						title = title + "/" + selectedTags.get(i).getTitle();
					}
				}
				Intent intent = new Intent(ChooseTagActivitiy.this, CreateActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("date", date);
				intent.putExtra("type", type);
				startActivity(intent);
				// Finishing removes this screen, so going back from CreateActivity does not return
				// here.
				finish();
				break;
			case R.id.ll_wbl_return:
				finish();
				break;
		}
	}

	// Trailing item of the custom tag list; clicking it opens the create dialog
	private void addCreateTagItem() {
		// setIsTitle(true) sets this item apart from the stored tags; setTags is called again so
		// the view includes it.
		Tag tag = new Tag();
		tag.setId(defaultTagId);
		tag.setTitle("添加");
		tag.setIsTitle(true);
		customTags.add(tag);
		customTagView.setTags(customTags);
	}

	final void showCreateTagDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(ChooseTagActivitiy.this,R.style.dialog_fullscreen).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// The custom layout is set only after show(), and the two window flags are cleared so the
		// dialog can take focus and the soft keyboard can appear for the text field.
		dialog.show();
		dialog.setContentView(R.layout.dialog_create_tag);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		final EditText text = (EditText) dialog.findViewById(R.id.et_create_tag);
		TextView btnCreateSure = (TextView) dialog.findViewById(R.id.btn_create_sure);
		TextView btnCreateCancel = (TextView) dialog.findViewById(R.id.btn_create_cancel);

		text.setFocusable(true);
		text.setFocusableInTouchMode(true);
		text.requestFocus();
		KeyBoardUtil.showKeyboard(text, this);
		// The complete button is hidden while the dialog is open.
		btnCreateComplete.setVisibility(View.GONE);

		text.setOnEditorActionListener(new TagDialogEditorActionListener(this, text));

		btnCreateSure.setOnClickListener(new CreateTagConfirmListener(this, text, dialog));
		btnCreateCancel.setOnClickListener(new TagDialogCancelListener(this, text, dialog));
	}

	/**
	 * Sends the new name as {"tag_name": title} in a POST with the access token in the query;
	 * TagCreatedCallback receives the title for use once the server answers. If building the JSON
	 * throws, the error is printed and no request is sent.
	 */
	final void createTag(final String title) {
		try {
			String token = WBLApplication.getInstance().getToken();
			jsonBody = new JSONObject();
			jsonBody.put("tag_name", title);
			setRequestBody(jsonBody);
			MyHttpUtil.request(MyHttpUtil.POST, ChooseTagActivitiy.this, "ChooseTagActivitiy", "https://api.tagapp.example/wbl/v1/activity/tags?access_token=" + token, requestParams, new TagCreatedCallback(this, title));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same dialog as showCreateTagDialog; only the confirm listener differs, carrying
	 * id so the entered name goes to updateTag for that tag.
	 */
	final void showEditTagDialog(final int id) {
		final AlertDialog dialog = new AlertDialog.Builder(ChooseTagActivitiy.this,R.style.dialog_fullscreen).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContentView(R.layout.dialog_create_tag);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		final EditText text = (EditText) dialog.findViewById(R.id.et_create_tag);
		TextView btnCreateSure = (TextView) dialog.findViewById(R.id.btn_create_sure);
		TextView btnCreateCancel = (TextView) dialog.findViewById(R.id.btn_create_cancel);

		text.setFocusable(true);
		text.setFocusableInTouchMode(true);
		text.requestFocus();
		KeyBoardUtil.showKeyboard(text, this);
		btnCreateComplete.setVisibility(View.GONE);

		text.setOnEditorActionListener(new TagDialogEditorActionListener(this, text));

		btnCreateSure.setOnClickListener(new EditTagConfirmListener(this, text, id, dialog));
		btnCreateCancel.setOnClickListener(new TagDialogCancelListener(this, text, dialog));
	}

	/**
	 * Sends a PUT with the same tag_name body as createTag; a JSON failure is printed and nothing
	 * is sent.
	 */
	final void updateTag(final int id, final String title) {
		String token = WBLApplication.getInstance().getToken();
		try {
			jsonBody = new JSONObject();
			jsonBody.put("tag_name", title);
			setRequestBody(jsonBody);
			// %s formats the int id in decimal, so id 12 gives a path ending in tags/12, followed
			// by the token query.
			MyHttpUtil.request(MyHttpUtil.PUT, ChooseTagActivitiy.this, "ChooseTagActivitiy", String.format("https://api.tagapp.example/wbl/v1/activity/tags/%s?access_token=%s", id, token),
					requestParams, new TagRenamedCallback(this, title));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
