/*
 * Shows a snapshot array of the conversation's messages and builds each row in code rather than
 * from a layout. The snapshot is replaced only by loadMessages, and every refresh path runs that
 * and notifyDataSetChanged on the main thread. Each bind sets the time line, the sender, the body
 * for the message's type and, for sent rows, the status views. A row's shape depends only on the
 * message's direction and type, which is also its view type, so recycling always gives back a row
 * whose Holder has the views that bind needs. The callbacks from sending refresh the list, so
 * status and percent stay current.
 */
package com.mt.wbl.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.mt.wbl.android.R;
import com.mt.wbl.android.activity.ChatRoomActivity;
import com.mt.wbl.android.activity.ShowBigImage;
import com.mt.wbl.android.activity.WBLAlertDialog;
import com.mt.wbl.android.dao.ItemDao;
import com.mt.wbl.android.entity.Item;
import com.mt.wbl.android.util.FriendUtils;
import com.mt.wbl.android.util.ImageCache;
import com.mt.wbl.android.util.ImageUtils;
import com.mt.wbl.android.util.LoadImageTask;
import com.mt.wbl.android.util.SmileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of a single or group chat (ChatRoomActivity): text, image and voice messages, sent and
 * received. Adapter position i is message i of the conversation. A sent message still in status
 * CREATE is sent when its row is bound; a failed one shows a retry icon that asks
 * {@link WBLAlertDialog} for confirmation (request {@link #REQUEST_RESEND_TEXT},
 * {@link #REQUEST_RESEND_VOICE} or {@link #REQUEST_RESEND_IMAGE}, extra "position"), after which
 * ChatRoomActivity resets the message to CREATE and calls {@link #refreshPosition(int)}.
 */
public class MessageAdapter extends BaseAdapter {

    /** Resend request codes handled by ChatRoomActivity.onActivityResult. */
    static final int REQUEST_RESEND_TEXT = 5;
    static final int REQUEST_RESEND_VOICE = 6;
    static final int REQUEST_RESEND_IMAGE = 7;

    /** Show a time line above a message sent this long after the previous one. */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    /**
     * View type ids must stay within 0 to 5, because getViewTypeCount returns 6 and ListView
     * expects ids in that range.
     */
    private static final int TYPE_TXT_RECV = 0;
    private static final int TYPE_TXT_SEND = 1;
    private static final int TYPE_IMAGE_RECV = 2;
    private static final int TYPE_IMAGE_SEND = 3;
    private static final int TYPE_VOICE_RECV = 4;
    private static final int TYPE_VOICE_SEND = 5;

    private final Activity activity;
    private final EMConversation conversation;
    private final int chatType;
    private final ItemDao itemDao;
    /**
     * Lets runOnMain post work to the main thread from any other thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced as a whole by loadMessages and never changed in place. All rows index this
     * snapshot, not the live conversation.
     */
    private EMMessage[] messages = new EMMessage[0];

    /**
     * @param context  the chat screen
     * @param chatId   the user or group id of the conversation
     * @param chatType 1 single chat, 2 group chat
     */
    public MessageAdapter(Context context, String chatId, int chatType) {
        // The context must be an Activity, or this cast throws. The activity is also used to start
        // the image and resend screens.
        this.activity = (Activity) context;
        this.chatType = chatType;
        this.conversation = EMChatManager.getInstance().getConversation(chatId);
        this.itemDao = new ItemDao(context);
        // Loading here makes getCount correct before the first refresh.
        loadMessages();
    }

    private void loadMessages() {
        List<EMMessage> all = conversation.getAllMessages();
        synchronized (conversation) {
            // toArray gives a new array, so later changes to the conversation's list don't reach
            // the adapter until the next load.
            messages = all.toArray(new EMMessage[all.size()]);
        }
    }

    /** Reloads the messages of the conversation and redraws the list. */
    public void refresh() {
        // refresh is also called from the send callbacks, whose thread this code doesn't fix.
        // notifyDataSetChanged belongs on the main thread, so runOnMain routes it there.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                loadMessages();
                notifyDataSetChanged();
            }
        });
    }

    /** Like {@link #refresh()}, then scrolls to the last message. */
    public void refreshToLast() {
        // -1 is out of range, so refreshPosition clamps it to the last message.
        refreshPosition(-1);
    }

    /** Like {@link #refresh()}, then scrolls to the given position (clamped to the list). */
    public void refreshPosition(final int position) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                loadMessages();
                notifyDataSetChanged();
                // Only ChatRoomActivity exposes its list. Under any other activity the data is
                // reloaded but nothing scrolls.
                ListView list = activity instanceof ChatRoomActivity
                        ? ((ChatRoomActivity) activity).getMessageList() : null;
                if (list != null && messages.length > 0) {
                    // With 10 messages, -1 and 12 both become 9, while 4 stays 4. An empty
                    // snapshot skips scrolling entirely.
                    int target = position < 0 || position >= messages.length
                            ? messages.length - 1 : position;
                    // ListView positions count header views first, so the header count is added to
                    // reach the message's row.
                    list.setSelection(target + list.getHeaderViewsCount());
                }
            }
        });
    }

    private void runOnMain(Runnable task) {
        // On the main thread the task runs at once, so the caller sees the new data before
        // returning. Elsewhere it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    @Override
    public int getCount() {
        return messages.length;
    }

    /** @return the message at a position, or null when the position is out of range */
    public EMMessage getMessage(int position) {
        return position >= 0 && position < messages.length ? messages[position] : null;
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across refreshes that insert
        // messages.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than IMAGE or VOICE counts as text, matching the defaults in getView and
        // buildContent.
        EMMessage message = messages[position];
        boolean send = message.direct == EMMessage.Direct.SEND;
        switch (message.getType()) {
            case IMAGE:
                return send ? TYPE_IMAGE_SEND : TYPE_IMAGE_RECV;
            case VOICE:
                return send ? TYPE_VOICE_SEND : TYPE_VOICE_RECV;
            default:
                return send ? TYPE_TXT_SEND : TYPE_TXT_RECV;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EMMessage message = messages[position];
        // The snapshot can be older than the conversation, so positions beyond its current count
        // are skipped.
        if (position < conversation.getMsgCount()) {
            conversation.getMessage(position); // a message on screen is read
        }
        Holder holder;
        // A new row is built for this message's direction and type. A recycled convertView has the
        // same view type, so the cast Holder has the same set of views.
        if (convertView == null) {
            holder = new Holder();
            convertView = buildRow(holder, message);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Time and sender apply to every row, and status only to sent rows, because buildRow
        // creates the progress, percent and failed views only for sent rows.
        bindTime(holder, position);
        bindSender(holder, message);
        switch (message.getType()) {
            case IMAGE:
                bindImage(holder, message);
                break;
            case VOICE:
                bindVoice(holder, message);
                break;
            default:
                // A missing body shows empty text rather than failing.
                TextMessageBody body = (TextMessageBody) message.getBody();
                holder.text.setText(SmileUtils.getSmiledText(activity,
                        body == null ? "" : body.getMessage()), TextView.BufferType.SPANNABLE);
                break;
        }
        if (message.direct == EMMessage.Direct.SEND) {
            bindStatus(holder, message, position);
        }
        return convertView;
    }

    private void bindTime(Holder holder, int position) {
        long time = messages[position].getMsgTime();
        // The first row always shows a time. With the previous message at 10:00:00 and this one at
        // 10:05:01, the gap is 301000 ms, which is over 300000, so the line is shown. A gap of
        // exactly 5 minutes hides it.
        if (position == 0 || time - messages[position - 1].getMsgTime() > TIME_GAP) {
            holder.time.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                    .format(new Date(time)));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            // GONE also hides a time line left over from the recycled row's previous message.
            holder.time.setVisibility(View.GONE);
        }
    }

    /** Avatar of the sender; for received group messages also the sender's nickname. */
    private void bindSender(Holder holder, EMMessage message) {
        // Every sent row uses the key "", so all of one's own messages share one avatar tag, while
        // received rows use the sender id.
        String from = message.direct == EMMessage.Direct.SEND ? "" : message.getFrom();
        // The tag records whose avatar the view holds, so a recycled row showing the same sender
        // skips reloading. On a change, the placeholder goes in first so the previous sender's
        // picture never remains.
        if (!TextUtils.equals((String) holder.avatar.getTag(), from)) {
            holder.avatar.setTag(from);
            holder.avatar.setImageResource(R.drawable.default_useravatar);
            if (message.direct == EMMessage.Direct.SEND) {
                FriendUtils.loadOwnAvatar(activity, holder.avatar);
            } else if (from != null) {
                FriendUtils.loadAvatar(activity, from, holder.avatar);
            }
        }
        // Only received rows have a nickname view, so sent rows stop here.
        if (holder.nickname == null) {
            return;
        }
        // Counts as a group if the adapter was opened as group chat (2) or the message itself is a
        // group message. The name comes from the message's "from_user" attribute, otherwise from
        // the stored item's content for the sender, and lastly the sender id.
        if (chatType == 2 || message.getChatType() == EMMessage.ChatType.GroupChat) {
            String name = message.getStringAttribute("from_user", null);
            if (TextUtils.isEmpty(name)) {
                Item item = from == null ? null : itemDao.getItem(from);
                name = item != null && !TextUtils.isEmpty(item.getContent())
                        ? item.getContent() : from;
            }
            holder.nickname.setText(name);
            holder.nickname.setVisibility(View.VISIBLE);
        } else {
            holder.nickname.setVisibility(View.GONE);
        }
    }

    private void bindImage(Holder holder, final EMMessage message) {
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        final ImageView imageView = holder.image;
        // The placeholder replaces the recycled row's old image until the thumbnail is shown.
        imageView.setImageResource(R.drawable.default_useravatar);
        if (body == null) {
            return;
        }
        String thumbPath;
        String filePath;
        String remote = body.getRemoteUrl();
        // Sent messages, and received ones without a remote URL yet, use the local file and its
        // thumbnail path. Received messages derive both paths from the remote URL, taking the
        // thumbnail URL when there is one.
        if (message.direct == EMMessage.Direct.SEND || remote == null) {
            filePath = body.getLocalUrl();
            thumbPath = filePath == null ? null : ImageUtils.getThumbnailImagePath(filePath);
        } else {
            filePath = ImageUtils.getImageFilePath(remote);
            String thumb = body.getThumbnailUrl();
            thumbPath = ImageUtils.getThumbnailImagePath(thumb != null ? thumb : remote);
        }
        // A sent image with no local path has no thumbnail to find, so it keeps the placeholder.
        if (thumbPath == null) {
            return;
        }
        // Only a cached thumbnail makes the image clickable.
        Bitmap cached = ImageCache.getInstance().get(thumbPath);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            final String localPath = filePath;
            final String remotePath = remote;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ShowBigImage.class);
                    // Opens the local file when it exists on disk, otherwise hands the large-image
                    // screen the remote path.
                    if (localPath != null && new File(localPath).exists()) {
                        intent.putExtra("uri", Uri.fromFile(new File(localPath)));
                    } else {
                        intent.putExtra("remotepath", remotePath);
                    }
                    activity.startActivity(intent);
                }
            });
        } else {
            // Clearing the listener stops a recycled view from opening the previous message's
            // image. LoadImageTask then receives the paths, the view and the message.
            imageView.setOnClickListener(null);
            new LoadImageTask().execute(thumbPath, filePath, remote, message.getChatType(),
                    imageView, activity, message);
        }
    }

    private void bindVoice(Holder holder, EMMessage message) {
        VoiceMessageBody body = (VoiceMessageBody) message.getBody();
        // A length of 7 shows 7", and a missing body shows 0".
        holder.duration.setText((body == null ? 0 : body.getLength()) + "\"");
        // A fresh listener is bound on every bind, so a recycled row plays its current message.
        holder.content.setOnClickListener(
                new VoicePlayClickListener(message, holder.image, null, this, activity, ""));
        VoicePlayClickListener playing = VoicePlayClickListener.currentPlayListener;
        // Compares the static current listener's message by id, so a row is dimmed to half alpha
        // only while its own message plays. All other rows are reset to full alpha.
        boolean isThisPlaying = VoicePlayClickListener.isPlaying && playing != null
                && playing.message != null
                && TextUtils.equals(playing.message.getMsgId(), message.getMsgId());
        holder.image.setAlpha(isThisPlaying ? 0.5f : 1f);
    }

    /** Progress, failure icon, and sending of messages still in status CREATE. */
    private void bindStatus(Holder holder, final EMMessage message, final int position) {
        // The default case covers any other status, such as CREATE, and starts the send.
        switch (message.status) {
            case SUCCESS:
                holder.progress.setVisibility(View.GONE);
                holder.percent.setVisibility(View.GONE);
                holder.failed.setVisibility(View.GONE);
                break;
            case FAIL:
                holder.progress.setVisibility(View.GONE);
                holder.percent.setVisibility(View.GONE);
                holder.failed.setVisibility(View.VISIBLE);
                // The position captured at bind time goes back through the dialog as "position".
                // The listener is replaced on each bind, so it always matches the message now
                // shown.
                holder.failed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, WBLAlertDialog.class);
                        intent.putExtra("position", position);
                        activity.startActivityForResult(intent, resendRequestCode(message));
                    }
                });
                break;
            case INPROGRESS:
                holder.progress.setVisibility(View.VISIBLE);
                holder.failed.setVisibility(View.GONE);
                showPercent(holder, message);
                break;
            default:
                // send is called from inside the bind, so it runs each time this row is bound
                // while the message is still in this state.
                holder.progress.setVisibility(View.VISIBLE);
                holder.failed.setVisibility(View.GONE);
                showPercent(holder, message);
                send(message);
                break;
        }
    }

    private static void showPercent(Holder holder, EMMessage message) {
        if (message.getType() == EMMessage.Type.IMAGE) {
            // For example, progressPercent 40 shows "40%". Only image rows show a percent.
            holder.percent.setText(message.progressPercent + "%");
            holder.percent.setVisibility(View.VISIBLE);
        } else {
            holder.percent.setVisibility(View.GONE);
        }
    }

    private static int resendRequestCode(EMMessage message) {
        switch (message.getType()) {
            case IMAGE:
                return REQUEST_RESEND_IMAGE;
            case VOICE:
                return REQUEST_RESEND_VOICE;
            default:
                return REQUEST_RESEND_TEXT;
        }
    }

    private void send(EMMessage message) {
        // All three callbacks refresh, so progress updates the percent and success or error
        // updates the status views on the next bind.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                refresh();
            }

            @Override
            public void onError(int code, String error) {
                refresh();
            }

            @Override
            public void onProgress(int progress, String status) {
                refresh();
            }
        });
    }

    /** Builds one row in code: time line, then avatar and content (mirrored for sent rows). */
    private View buildRow(Holder holder, EMMessage message) {
        // The layout depends only on direction and type, the same inputs as getItemViewType.
        // Holder fields that this kind of row doesn't build stay null.
        Context context = activity;
        boolean send = message.direct == EMMessage.Direct.SEND;
        // 8dp sets the side padding, and half of it is used above and below each row.
        int pad = dp(8);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad / 2, pad, pad / 2);
        root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        holder.time = new TextView(context);
        holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        holder.time.setTextColor(Color.GRAY);
        holder.time.setGravity(Gravity.CENTER);
        root.addView(holder.time, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Sent rows are pushed to the right and received rows to the left.
        row.setGravity(send ? Gravity.RIGHT | Gravity.TOP : Gravity.LEFT | Gravity.TOP);
        root.addView(row, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        holder.avatar = new ImageView(context);
        holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams avatarLp = new LinearLayout.LayoutParams(dp(40), dp(40));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, 0, pad, 0);
        if (!send) {
            holder.nickname = new TextView(context);
            holder.nickname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.nickname.setTextColor(Color.GRAY);
            holder.nickname.setVisibility(View.GONE);
            column.addView(holder.nickname);
        }
        holder.content = buildContent(holder, message);
        // Sent bubbles get a fixed colour and received ones white, so the received voice icon is a
        // custom drawable.
        holder.content.setBackgroundColor(send ? Color.parseColor("#a0e75a") : Color.WHITE);
        holder.content.setPadding(pad, pad, pad, pad);
        column.addView(holder.content);

        // Sent rows read left to right as status column, bubble, then avatar. Received rows are
        // avatar, then bubble.
        if (send) {
            LinearLayout status = new LinearLayout(context);
            status.setOrientation(LinearLayout.VERTICAL);
            status.setGravity(Gravity.CENTER);
            holder.progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            holder.percent = new TextView(context);
            holder.percent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            holder.failed = new ImageView(context);
            holder.failed.setImageResource(android.R.drawable.ic_dialog_alert);
            holder.failed.setContentDescription("重新发送");
            status.addView(holder.progress);
            status.addView(holder.percent);
            status.addView(holder.failed, new LinearLayout.LayoutParams(dp(24), dp(24)));
            LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            statusLp.gravity = Gravity.CENTER_VERTICAL;
            row.addView(status, statusLp);
            row.addView(column, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                    1));
            row.addView(holder.avatar, avatarLp);
            // Right gravity keeps a short sent bubble against the avatar.
            column.setGravity(Gravity.RIGHT);
        } else {
            row.addView(holder.avatar, avatarLp);
            row.addView(column, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                    1));
        }
        return root;
    }

    private View buildContent(Holder holder, EMMessage message) {
        Context context = activity;
        switch (message.getType()) {
            case IMAGE:
                // Bounds the picture to 120dp in each direction while keeping its aspect ratio.
                holder.image = new ImageView(context);
                holder.image.setAdjustViewBounds(true);
                holder.image.setMaxWidth(dp(120));
                holder.image.setMaxHeight(dp(120));
                holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return holder.image;
            case VOICE:
                LinearLayout voice = new LinearLayout(context);
                voice.setOrientation(LinearLayout.HORIZONTAL);
                voice.setGravity(Gravity.CENTER_VERTICAL);
                // Voice rows reuse holder.image for the speaker icon, which bindVoice dims and
                // passes to the play listener.
                holder.image = new ImageView(context);
                // On the white received bubble the framework's white speaker wouldn't show.
                holder.image.setImageResource(message.direct == EMMessage.Direct.RECEIVE
                        ? R.drawable.chatfrom_voice_playing : android.R.drawable.ic_lock_silent_mode_off);
                holder.duration = new TextView(context);
                holder.duration.setTextColor(Color.DKGRAY);
                holder.duration.setPadding(dp(6), 0, 0, 0);
                voice.addView(holder.image, new LinearLayout.LayoutParams(dp(24), dp(24)));
                voice.addView(holder.duration);
                // The minimum width keeps very short clips tappable.
                voice.setMinimumWidth(dp(80));
                return voice;
            default:
                // Any type other than image or voice gets a text view, the same default as in
                // getView.
                holder.text = new TextView(context);
                holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holder.text.setTextColor(Color.BLACK);
                return holder.text;
        }
    }

    /**
     * Converts dp to pixels and truncates: at density 3.0, dp(40) is 120 px, and at 1.5, dp(6) is
     * 9 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    /**
     * Filled by buildRow and buildContent. nickname exists only on received rows, and progress,
     * percent and failed only on sent ones. text exists only on text rows, image on image and
     * voice rows, and duration only on voice rows.
     */
    private static class Holder {
        TextView time;
        ImageView avatar;
        TextView nickname;
        View content;
        TextView text;
        ImageView image;
        TextView duration;
        ProgressBar progress;
        TextView percent;
        ImageView failed;
    }
}
