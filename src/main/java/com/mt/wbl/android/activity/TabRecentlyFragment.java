/*
 * Shows the recent-chat list as two sorted sets of conversations, pinned and unpinned, under a
 * header row that opens the new-friend and contact screens. loadConversations reads every chat
 * conversation, drops empty ones and the "10000" user, and splits the rest by membership in the
 * pinned map topUsers. It refills topConversations as a side effect and returns the unpinned set,
 * which refresh and onActivityResult copy into conversations. Both lists feed one adapter built in
 * initView, and list positions are shifted by one for the header. A long press opens a dialog that
 * pins, unpins or deletes a conversation, then reloads the lists and asks MainActivity to refresh
 * its badge.
 */
package com.mt.wbl.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.InviteMessgeDao;
import com.mt.wbl.android.dao.RequestDao;
import com.mt.wbl.android.dao.TopUserDao;
import com.mt.wbl.android.entity.TopUser;
import com.mt.wbl.android.util.ToastUtil;
import com.mt.wbl.android.widget.ChatAllHistoryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 最近聊天会话列表，置顶会话单独排序
 */
public class TabRecentlyFragment extends Fragment implements OnItemLongClickListener ,OnClickListener {

    /**
     * Pinned users keyed by user name, loaded once in initView. Only its keys are checked when
     * splitting conversations, and the pin dialog keeps it in step with the database.
     */
    Map<String, TopUser> topUsers;
    TopUserDao topUserDao;
    /**
     * Reused by the row click handler and by onClick for each screen they start.
     */
    Intent intent;
    /**
     * 没有置顶的
     */
    private List<EMConversation> conversations = new ArrayList<EMConversation>();
    /**
     * Pinned conversations. Like conversations, it is refilled in place with clear and addAll,
     * since these same list objects were handed to the adapter in initView.
     */
    private List<EMConversation> topConversations = new ArrayList<EMConversation>();
    private ListView listView;
    private TextView newFriendBadge;

    private TextView contactLayout;
    ChatAllHistoryAdapter historyAdapter;

    private View view;
    /**
     * Last value passed to onHiddenChanged; onResume reloads the list only while the tab is shown.
     */
    private boolean hidden;

    private LinearLayout newFriendLayout;
    private LinearLayout listEmptyLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the setup done once by initView
        // still applies to it.
        if(view==null){
            view = inflater.inflate(R.layout.tab_message, container, false);
        }
        if(view!=null){
            // The cached view may still be attached to a container from an earlier pass, and
            // Android does not allow a view to be added to a second parent, so it is detached
            // before being returned.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView reads the view built in onCreateView, so it must run after that method. The view
        // is kept when the fragment's view is recreated, so it is set up only once.
        if (listView == null) {
            initView();
        }
    }

    /**
     * 初始化组件
     */
    private  void initView(){
        topUserDao= new TopUserDao(getActivity());
        // Must be loaded before loadConversations, which uses the map to split pinned from
        // unpinned conversations.
        topUsers=topUserDao.getAllTopUsers();
        conversations.addAll(loadConversations());
        listView = (ListView) view.findViewById(R.id.list);
        listEmptyLayout = (LinearLayout) view.findViewById(R.id.base_showempty_layout);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_fragment_messages, null);

        newFriendLayout = (LinearLayout) headerView.findViewById(R.id.contactitem_newfriends_layout);
        newFriendBadge = (TextView) headerView.findViewById(R.id.unread_msg_number);

        contactLayout = (TextView) headerView.findViewById(R.id.contactitem_group_layout);

        // With this header added, position 0 in both click listeners is the header, and adapter
        // index n sits at list position n + 1.
        listView.addHeaderView(headerView);
        historyAdapter = new ChatAllHistoryAdapter(getActivity(), 1, conversations,topConversations);
        listView.setAdapter(historyAdapter);
        listView.setOnItemLongClickListener(this);
        final String cantChatText = getResources().getString(R.string.Cant_chat_with_yourself);

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row, whose parts have their own click listeners, so a
                // click on it does nothing here.
                if (position == 0) {

                } else {

                    // For example, a tap on position 3 opens the adapter's conversation at index
                    // 2.
                    EMConversation conversation = historyAdapter.getConversation(position - 1);

                    String username = conversation.getUserName();
                    // A conversation named after the logged-in user shows a toast instead of
                    // opening a chat.
                    if (username.equals(WBLApplication.getInstance().getUsername()))
                        ToastUtil.showToastCompat(getActivity(), cantChatText);
                    else {
                        // 进入聊天页面
                        intent= new Intent(getActivity(), ChatRoomActivity.class);
                        ((TextView) view.findViewById(R.id.unread_msg_number)).setVisibility(View.INVISIBLE);
                        // Before the chat starts, the clicked row's unread counter is hidden.
                        // Group chats pass chatType 2 with the group id; single chats pass only
                        // userId.
                        if(conversation.isGroup()){
                            intent.putExtra("chatType", 2);
                            intent.putExtra("groupId", username);
                        }else {
                            intent.putExtra("userId", username);
                        }

                        // Request code 1 is the code onActivityResult matches to reload the list
                        // on return.
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });

        updateNewFriendBadge();

        newFriendLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);

    }

    /**
     * Shows the number of pending friend requests on the header badge, so three pending requests
     * display "3", and hides the badge when there are none. The null check covers calls made
     * before initView has found the badge.
     */
    public void updateNewFriendBadge() {
        List reqList =new RequestDao(getActivity()).getPendingRequests();
        if (newFriendBadge != null) {
            if (reqList.size() == 0) {
                newFriendBadge.setVisibility(View.GONE);
            } else {
                newFriendBadge.setVisibility(View.VISIBLE);
                newFriendBadge.setText(reqList.size()+"");
            }

        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false for the header leaves the long press unhandled. Any other row opens the
        // dialog with its adapter index and consumes the event.
        if (position == 0) {
            return false;
        } else {
            showDialog(position-1);
        }
        return true;
    }

    private void showDialog(int position) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.mydialog).create();
        dialog.show();
        dialog.setContentView(R.layout.alertdialog_for_items);
        TextView topMessage = (TextView) dialog.findViewById(R.id.topMessage);
        topMessage.setText("置顶聊天");
        topMessage.setTextColor(Color.BLACK);
        // position is already the adapter index, shifted in onItemLongClick.
        final EMConversation conversation = historyAdapter.getConversation(position);
        final String username=conversation.getUserName();
        // The label reflects the current pin state: users already pinned get the unpin label.
        if (topUsers.containsKey(username)) {
            topMessage.setText("取消置顶");
        } else {
            topMessage.setText("置顶聊天");
        }
        topMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the pin. An existing entry is removed from the map and the database;
                // otherwise a TopUser with the current time and type 1 is added to both, keyed by
                // the conversation's user name.
                if (topUsers.containsKey(username)) {
                    topUsers.remove(username);
                    topUserDao.deleteTopUser(username);
                } else {
                    TopUser topUser=new TopUser();
                    topUser.setTime(System.currentTimeMillis());
                    topUser.setType(1);
                    topUser.setUserName(username);
                    Map<String, TopUser> stringMap=new HashMap<>();
                    stringMap.put(conversation.getUserName(),topUser);
                    topUsers.putAll(stringMap);
                    new TopUserDao(getActivity()).saveTopUser(topUser);
                }

                // Re-partition so the conversation moves between pinned and unpinned lists; the tab
                // badge follows the rows.
                refresh();
                ((MainActivity) getActivity()).refreshBadgeAsync();

                dialog.cancel();
            }
        });

        TextView delete = ((TextView) dialog.findViewById(R.id.item_delete));
        delete.setText("删除该聊天");
        delete.setTextColor(Color.RED);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // 删除和某个user会话，如果需要保留聊天记录，传false
                EMChatManager.getInstance().deleteConversation(conversation.getUserName(), conversation.isGroup(), true);

                // 删除邀请消息
                InviteMessgeDao inviteMessgeDao=new InviteMessgeDao(getActivity());
                inviteMessgeDao.deleteMessage(conversation.getUserName());
                // Reloading drops the deleted conversation from whichever list held it.
                refresh();
                // 更新消息未读数
                ((MainActivity) getActivity()).refreshBadgeAsync();
                dialog.cancel();
            }
        });

    }

    /**
     * loadConversations refills topConversations itself, and its returned unpinned list replaces
     * the contents of conversations. The adapter is notified only once initView has created it.
     */
    public void refresh(){
        conversations.clear();
        conversations.addAll(loadConversations());
        if (historyAdapter!=null)
            historyAdapter.notifyDataSetChanged();
    }

    /**
     * 获取会话列表
     *
     * @return 未置顶的会话
     */
    private List<EMConversation> loadConversations() {
        // 获取所有会话
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance()
                .getAllConversations();
        // list receives the unpinned conversations and is returned; topList collects the pinned
        // ones for topConversations.
        List<EMConversation> list = new ArrayList<EMConversation>();
        List<EMConversation> topList = new ArrayList<EMConversation>();
        // 过滤掉messages size为0的conversation
        synchronized (conversations) {
            // The loop holds the Hashtable's lock while iterating its values, so changes made
            // through its synchronized methods wait until the loop ends.
            for (EMConversation conversation : conversations.values()) {
                // Conversations without messages, and the one with user name "10000", are left out
                // of both lists.
                if (conversation.getAllMessages().size() != 0&&!conversation.getUserName().equals("10000")) {
                    // If topUsers is null, every conversation goes to topList. topList and
                    // topConversations hold the pinned conversations.
                    if (topUsers!=null&&!topUsers.containsKey(conversation.getUserName())){
                        list.add(conversation);
                    }else
                             topList.add(conversation);

                }
            }
        }
        // Side effect: topConversations is replaced with the pinned set on every load.
        topConversations.clear();
        topConversations.addAll(topList);
        // 排序
        sortConversations(list);
        // The two lists are sorted separately, so each runs newest first on its own.
        sortConversations(topConversations);
        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     *
     * @param conversationList 要排序的会话
     */
    private void sortConversations(List<EMConversation> conversationList) {
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(final EMConversation con1, final EMConversation con2) {

                // Sorts newest first by last message time. With con1 at 100 and con2 at 200 the
                // compare returns 1, so con1 is placed after con2. Equal times return 0 and keep
                // their order, since Collections.sort is stable.
                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
                    return 0;
                } else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return with request code 1, from the chat screen opened by a row click,
        // reloads the list. Unlike refresh, this path assumes the adapter already exists.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // 从聊天页面返回，刷新会话列表
                    conversations.clear();
                    conversations.addAll(loadConversations());
                    historyAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only while this tab is visible and MainActivity's isConflict flag is false.
        if (!hidden) {
            if(!((MainActivity)getActivity()).isConflict) {
                refresh();
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Reloads each time the tab becomes visible again, so the list reflects conversations
        // changed while it was hidden.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The "isConflict" key is written only when the flag is set; otherwise it is absent from
        // the bundle.
        if(((MainActivity)getActivity()).isConflict){
            outState.putBoolean("isConflict", true);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contactitem_newfriends_layout:
                // Opening the new-friend screen hides the pending-request badge.
                // updateNewFriendBadge shows it again when it is called while requests are still
                // pending.
                newFriendBadge.setVisibility(View.GONE);
                intent= new Intent(getActivity(), NewFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.contactitem_group_layout:
                intent= new Intent(getActivity(), ContactActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
