/*
 * Lists the stored friends under letter headers, with a friend count, a side bar that jumps to a
 * letter and a search box that narrows the list; tapping a friend opens FriendInfoActivity with
 * its uqid. The inflated view is cached and reused. onActivityCreated wires the list, side bar and
 * search box, and onResume reloads allItems from ItemDao before showItems picks what the adapter
 * displays. onItemClick must index the same list that showItems chose, and both decide this from
 * the search text.
 */
package com.mt.wbl.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mt.wbl.android.R;
import com.mt.wbl.android.dao.ItemDao;
import com.mt.wbl.android.entity.Item;
import com.mt.wbl.android.widget.ContactAdapter;
import com.mt.wbl.android.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class TabContactFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View view;
    LinearLayout llContactLoading;
    ListView lvContact;
    SideBar sidebar;
    TextView tvFloatingHeader;
    TextView tvContactTotal;
    LinearLayout llContactHeader;
    EditText etContactSearch;
    private List<Item> allItems;
    private List<Item> filteredItems;
    private ContactAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept across view teardowns and reused. A kept view may still be attached to
        // its old container, and a View can have only one parent, so it is detached first.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tab_contact, container, false);
        }
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // Fields are rebound each time because onDestroyView resets them.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The search box scrolls with the list as its header. A kept view already has it.
        if (lvContact.getHeaderViewsCount() == 0) {
            ((ViewGroup) llContactHeader.getParent()).removeView(llContactHeader);
            lvContact.addHeaderView(llContactHeader);
        }
        // The list starts empty; onResume fills allItems and hands it to the adapter through
        // showItems.
        allItems = new ArrayList<>();
        adapter = new ContactAdapter(getActivity(), allItems);
        lvContact.setAdapter(adapter);
        lvContact.setOnItemClickListener(this);
        // A letter of the side bar moves the list to that letter's header, above its first friend;
        // the filtered list has no headers.
        sidebar.setShowChooseText(tvFloatingHeader);
        sidebar.setOnTouchingChangedListener(new SideBar.OnTouchingChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // When no header matches the letter, as in a filtered list, the loop ends without
                // moving.
                for (int i = 0; i < adapter.getCount(); i++) {
                    Item item = (Item) adapter.getItem(i);
                    if (item.isTitle() && item.getContent().equals(letter)) {
                        // Position is offset by one for the list header
                        lvContact.setSelection(i + 1);
                        return;
                    }
                }
            }
        });
        etContactSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters from allItems.
                showItems();
            }
        });
    }

    /**
     * Reloads the friends on every return, so one added or deleted meanwhile shows at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        allItems = new ItemDao(getActivity()).getSortedItems();
        // Title rows are skipped, so headers A and B over Alice, Andy and Bob give a count of 3.
        int count = 0;
        for (Item item : allItems) {
            if (!item.isTitle()) {
                count++;
            }
        }
        tvContactTotal.setText(count + "位好友");
        showItems();
    }

    /**
     * An empty search box shows all friends under their letter headers; otherwise the friends
     * whose nickname or pinyin holds the text, without headers.
     */
    private void showItems() {
        String key = etContactSearch.getText().toString().trim();
        if (key.length() == 0) {
            adapter.setItems(allItems);
            return;
        }
        // This list is kept in a field because onItemClick looks the tapped row up in it.
        filteredItems = new ArrayList<>();
        for (Item item : allItems) {
            // The content is matched as typed and the pinyin against the lowercased text, so
            // typing "ZH" can match a pinyin of "zhang". String.valueOf keeps a null content from
            // throwing.
            if (!item.isTitle() && (String.valueOf(item.getContent()).contains(key)
                    || item.getPinyin().contains(key.toLowerCase()))) {
                filteredItems.add(item);
            }
        }
        adapter.setItems(filteredItems);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is offset by one for the list header
        if (etContactSearch.getText().toString().trim().length() == 0) {
            // Tapping row 3 of the full list opens allItems.get(2). The same trimmed-empty test as
            // showItems keeps this index in the list the adapter shows.
            openFriendInfo(allItems.get(position - 1).getUqid());
        } else {
            openFriendInfo(filteredItems.get(position - 1).getUqid());
        }
    }

    private void openFriendInfo(String uqid){
        Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
        intent.putExtra("uqid", uqid);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the bindings are dropped; the view stays in the view field for reuse.
        ButterKnife.reset(this);
    }

}
