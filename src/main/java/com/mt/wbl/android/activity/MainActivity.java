/*
 * Hosts three tab fragments in one container and keeps them alive: showTab adds each one on first
 * use and after that only hides and shows them. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, sends contact, avatar and new-message events to the chats or me tab,
 * and refreshBadgeAsync recounts the unread messages for the badge. Static fields give other
 * screens the running instance and its chats tab, and only the instance that set them clears them.
 * Touch events go to the registered listeners before normal dispatch.
 */
package com.mt.wbl.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.mt.wbl.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面: the tab host of the calendar, the chats and the me tab, shown and hidden rather than
 * re-created, with the button that creates an activity.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /** The running main screen; the password screen finishes it when signing out. */
    public static MainActivity activity;
    /** The chats tab, refreshed by the me tab after the chat history is cleared. */
    public static TabRecentlyFragment tabRecentlyFragment;
    /** Set when the account signed in elsewhere; the chats tab then stops refreshing. */
    public boolean isConflict = false;

    /**
     * Receives the raw touches of the screen, before its views do.
     */
    public interface MyTouchListener {
        boolean onTouchEvent(MotionEvent event);
    }

    /**
     * Called in the order they were added for every touch; the list is only ever added to.
     */
    private final List<MyTouchListener> touchListeners = new ArrayList<>();
    /**
     * Index 0 is the calendar, 1 the chats, 2 the me tab, the same order as tabs, which showTab
     * relies on.
     */
    private Fragment[] fragments;
    private TextView[] tabs;
    private TextView unreadView;
    /**
     * -1 until the first showTab, so the first call has nothing to hide.
     */
    private int currentTab = -1;

    /**
     * Follows, while the main screen lives, friend requests and contact changes (MyReceiver,
     * NewFriendAdapter), avatar and cover uploads (MyselfInfoActivity) and new chat messages; an
     * open chat screen takes a new message first and stops it.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // fragments is set in onCreate before the receiver is registered, so index 1 is always
            // the chats tab here.
            TabRecentlyFragment chats = (TabRecentlyFragment) fragments[1];
            if ("com.mt.wbl.receiver.contact".equals(intent.getAction())) {
                // A contact change is skipped while the chats tab has never been added.
                if (chats.isAdded()) {
                    chats.updateNewFriendBadge();
                }
            } else if ("com.mt.wbl.receiver.avatar".equals(intent.getAction())) {
                refreshMyself();
            } else {
                chats.refresh();
                refreshBadgeAsync();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so other screens can reach this instance as soon as it exists.
        activity = this;
        setContentView(R.layout.activity_main);
        setStatusBarTint("#4ace7e");
        tabRecentlyFragment = new TabRecentlyFragment();
        fragments = new Fragment[]{new TabWBLFragment(), tabRecentlyFragment, new TabMyselfFragment()};
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_main_tab_calendar),
                (TextView) findViewById(R.id.tv_main_tab_chat), (TextView) findViewById(R.id.tv_main_tab_myself)};
        unreadView = (TextView) findViewById(R.id.tv_main_unread);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.btn_main_create).setOnClickListener(this);
        showTab(0);
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intentFilter.addAction("com.mt.wbl.receiver.contact");
        intentFilter.addAction("com.mt.wbl.receiver.avatar");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge and the me tab are refreshed each time the screen comes back, which picks up
        // changes made while it was hidden.
        refreshBadgeAsync();
        // The name, signature and sex screens send no broadcast.
        refreshMyself();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // A newer MainActivity may already have replaced the statics, so only the instance that
        // set them clears them.
        if (activity == this) {
            activity = null;
            tabRecentlyFragment = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_tab_calendar:
                showTab(0);
                break;
            case R.id.tv_main_tab_chat:
                showTab(1);
                break;
            case R.id.tv_main_tab_myself:
                showTab(2);
                break;
            case R.id.btn_main_create:
                startActivity(new Intent(this, ChooseDateActivity.class));
                break;
        }
    }

    /**
     * Shows one tab's fragment and hides the one shown; each is added once.
     */
    void showTab(int index) {
        // Choosing the tab already shown does nothing, so a second tap starts no transaction.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(fragments[currentTab]);
            tabs[currentTab].setSelected(false);
        }
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.main_container, fragments[index]);
        }
        // commitAllowingStateLoss lets a tab switch go through even after the state was saved, but
        // that change is then not restored.
        transaction.commitAllowingStateLoss();
        tabs[index].setSelected(true);
        currentTab = index;
    }

    /**
     * Refreshes the me tab once it has been shown; before that it has no views.
     */
    private void refreshMyself() {
        if (fragments[2].isAdded()) {
            ((TabMyselfFragment) fragments[2]).refresh();
        }
    }

    public void addTouchListener(MyTouchListener listener) {
        touchListeners.add(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyTouchListener listener : touchListeners) {
            listener.onTouchEvent(ev);
        }
        // The listeners' return values are ignored; the event always goes on to normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the unread chat count on the chats tab; the assistant's conversation is not counted,
     * as the chats tab does not list it.
     */
    public void refreshBadgeAsync() {
        // Posting to the UI thread lets callers on any thread use this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int unread = 0;
                for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
                    if (!MiActivity.TO_USERID.equals(conversation.getUserName())) {
                        unread += conversation.getUnreadMsgCount();
                    }
                }
                unreadView.setText(String.valueOf(unread));
                // For example, conversations with 2 and 3 unread plus 4 in the assistant's show 5;
                // a count of 0 hides the badge.
                unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
