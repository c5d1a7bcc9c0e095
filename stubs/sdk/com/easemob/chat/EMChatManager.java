/*
 * Stand-in for the chat SDK's manager. The chat cloud can't be had here: login accepts any
 * account; messages are sent to the chat relay of the server stand-in (POST /chat/messages), and
 * while someone is signed in the relay is read every second (GET /chat/messages) and what is new
 * is kept on the device and announced as the app expects: the ordered new-message broadcast and
 * EMEventListener events, on the main thread. Tests can read the relay at once with
 * fetchNewMessagesNow(). The relay's address follows the wbl.server setting (ServerRedirect).
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.util.PathUtil;
import com.lidroid.xutils.http.ServerRedirect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();
    private static final String RELAY = "http://chat.example";
    /** Message fields kept on this device only, not sent to the relay. */
    private static final List<String> DEVICE_ONLY =
            Arrays.asList("time", "direct", "status", "local_url", "remote_url", "thumbnail_url");

    private ChatStore store;
    private String currentUser;
    private volatile Thread poller;
    private EMChatOptions options = new EMChatOptions();
    private final Map<EMEventListener, EMNotifierEvent.Event[]> listeners = new LinkedHashMap<>();
    private final Object fetchLock = new Object();
    /** New-message broadcasts waiting to be sent, and whether one is on its way (main thread). */
    private final ArrayDeque<Intent> outbox = new ArrayDeque<>();
    private boolean broadcasting;
    /** For the store read last: relay seq read so far, and whether its groups were read. */
    private ChatStore sessionStore;
    private long sessionSeq;
    private boolean groupsSynced;
    /** Sends one at a time, so that messages reach the relay in the order they were sent. */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "chat-send");
        t.setDaemon(true);
        return t;
    });
    /** Items read from the relay, in relay order, waiting to be taken in on the main thread. */
    private final List<Incoming> pending = new ArrayList<>();

    /** A relay item read but not yet taken in: a message or a group event. */
    private static final class Incoming {
        long time;
        long seq;
        String relayId;
        EMMessage message;
        JSONObject event;
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    // Nothing in the app hands the SDK a Context (it never calls an init method), so the stand-in
    // asks the framework for the running Application; that works on a device and under Robolectric.
    static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The signed-in user's store. When the Application is a new one (a new process, or a new test)
     * everything is read again from its files and the last sign-in is resumed, as the SDK's
     * automatic login does.
     */
    synchronized ChatStore store() {
        Context app = appContext();
        if (store == null || store.app != app) {
            poller = null;
            synchronized (listeners) {
                listeners.clear();
            }
            EMGroupManager.getInstance().listeners.clear();
            outbox.clear();
            broadcasting = false;
            currentUser = readSession(app);
            store = ChatStore.load(app, currentUser);
            if (currentUser != null) {
                startPolling();
            }
        }
        return store;
    }

    private static File sessionFile(Context app) {
        return app == null ? null : new File(app.getFilesDir(), "chat/session");
    }

    private static String readSession(Context app) {
        File f = sessionFile(app);
        try {
            return f != null && f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeSession(Context app, String user) {
        File f = sessionFile(app);
        if (f == null) {
            return;
        }
        if (user == null) {
            f.delete();
            return;
        }
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(user.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Accepts the account, loads its conversations and starts reading the relay for it. */
    public void login(String username, String password, EMCallBack callback) {
        // The password is never checked and onSuccess runs on the calling thread before login
        // returns; the SDK checks the credentials with its server, answers asynchronously and
        // reports a refusal through onError.
        synchronized (this) {
            ChatStore s = store();
            if (!username.equals(currentUser)) {
                currentUser = username;
                store = ChatStore.load(s.app, username);
                writeSession(s.app, username);
                poller = null;
            }
            if (poller == null) {
                startPolling();
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logout(EMCallBack callback) {
        // No server is told of the sign-out, and onSuccess runs on the calling thread before
        // logout returns, whereas the SDK's logout works in the background and calls back from
        // there.
        synchronized (this) {
            ChatStore s = store();
            Thread t = poller;
            poller = null;
            if (t != null) {
                t.interrupt();
            }
            currentUser = null;
            writeSession(s.app, null);
            store = ChatStore.load(s.app, null);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized String getCurrentUser() {
        store();
        return currentUser;
    }

    private void startPolling() {
        Thread t = new Thread(() -> {
            while (poller == Thread.currentThread()) {
                fetchNewMessagesNow();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "chat-relay-poll");
        t.setDaemon(true);
        poller = t;
        t.start();
    }

    /** Conversations are loaded with the sign-in; this makes sure it has happened. */
    public void loadAllConversations() {
        store();
    }

    public EMConversation getConversation(String username) {
        return store().conversation(username);
    }

    /** The live table; callers synchronize on it while iterating. */
    public Hashtable<String, EMConversation> getAllConversations() {
        return store().conversations;
    }

    public EMMessage getMessage(String msgId) {
        return store().findMessage(msgId);
    }

    public boolean clearConversation(String username) {
        ChatStore s = store();
        EMConversation c = s.conversations.get(username);
        if (c == null) {
            return false;
        }
        c.clear();
        s.save();
        return true;
    }

    public boolean deleteConversation(String username) {
        return deleteConversation(username, false, true);
    }

    public boolean deleteConversation(String username, boolean isGroup, boolean removeMessages) {
        ChatStore s = store();
        boolean done = s.delete(username, removeMessages);
        s.save();
        return done;
    }

    public boolean deleteAllConversation() {
        ChatStore s = store();
        s.deleteAll();
        s.save();
        return true;
    }

    public String getNewMessageBroadcastAction() {
        Context app = appContext();
        return (app == null ? "" : app.getPackageName()) + ".chat.NEW_MESSAGE";
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    public void setChatOptions(EMChatOptions options) {
        this.options = options;
    }

    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        store();
        synchronized (listeners) {
            listeners.put(listener, events);
        }
    }

    public void unregisterEventListener(EMEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Sends on the sending thread, in turn: status INPROGRESS, then SUCCESS or FAIL with the callback's
     * onSuccess or onError on that thread. A message not yet in its conversation is added to it.
     * Image and voice files travel inside the message (base64 in field data).
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        final ChatStore s = store();
        if (message.from == null) {
            message.from = currentUser;
        }
        if (message.to != null) {
            s.conversation(message.to).addMessage(message);
        }
        message.status = EMMessage.Status.INPROGRESS;
        message.progressPercent = 0;
        sender.execute(() -> {
            String error;
            try {
                JSONObject o = ChatStore.toJson(message);
                for (String key : DEVICE_ONLY) {
                    o.remove(key);
                }
                String path = file(message.getBody(), true);
                if (path != null) {
                    byte[] bytes = Files.readAllBytes(new File(path).toPath());
                    o.put("data", Base64.encodeToString(bytes, Base64.NO_WRAP));
                }
                JSONObject r = http("POST", "/chat/messages", o);
                error = r.optInt("status") == 1 ? null : r.optString("msg", "refused");
            } catch (IOException | JSONException e) {
                error = String.valueOf(e);
            }
            message.status = error == null ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
            if (error == null) {
                message.progressPercent = 100;
            }
            s.save();
            if (callback == null) {
                return;
            }
            if (error == null) {
                // Progress is reported once, at 100, only after the whole send, while the SDK
                // reports upload progress for image and voice files as it goes.
                callback.onProgress(100, null);
                callback.onSuccess();
            } else {
                // The error code is always -1, with the exception or the relay's msg as text,
                // instead of one of the SDK's EMError codes.
                callback.onError(-1, error);
            }
        });
    }

    /** Fetches a received image or voice file that is missing, from its remote URL. */
    public void asyncFetchMessage(final EMMessage message) {
        final ChatStore s = store();
        new Thread(() -> {
            message.status = fetchFile(message) ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
            s.save();
        }, "chat-fetch").start();
    }

    /**
     * Test hook: reads the relay now on the calling thread. What is new is taken in and announced
     * at once when called on the main thread, else posted to it. Returns how many items were new.
     */
    public int fetchNewMessagesNow() {
        final ChatStore s;
        final String user;
        final List<Incoming> fresh = new ArrayList<>();
        synchronized (this) {
            s = store();
            user = currentUser;
        }
        if (user == null) {
            return 0;
        }
        synchronized (fetchLock) {
            if (sessionStore != s) {
                sessionStore = s;
                pending.clear();
                sessionSeq = 0;
                groupsSynced = false;
            }
            try {
                if (!groupsSynced) {
                    JSONArray groups = http("GET", "/chat/groups?user=" + enc(user), null).optJSONArray("groups");
                    for (int i = 0; groups != null && i < groups.length(); i++) {
                        EMGroup group = EMGroup.fromJson(groups.getJSONObject(i));
                        EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
                    }
                    groupsSynced = true;
                }
                JSONArray items = http("GET", "/chat/messages?user=" + enc(user) + "&after=" + sessionSeq, null)
                        .optJSONArray("messages");
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject o = items.getJSONObject(i);
                    Incoming in = new Incoming();
                    in.seq = o.optLong("seq");
                    in.time = o.optLong("time");
                    sessionSeq = Math.max(sessionSeq, in.seq);
                    if (!s.isNew(in.time, in.seq)) {
                        continue;
                    }
                    if ("event".equals(o.optString("type"))) {
                        in.event = o;
                    } else {
                        in.message = fromRelay(s, user, o);
                        in.relayId = o.optString("msg_id");
                    }
                    fresh.add(in);
                    pending.add(in);
                }
            } catch (IOException | JSONException e) {
                // The relay can't be reached: try again on the next round.
            }
        }
        if (fresh.isEmpty()) {
            return 0;
        }
        Runnable take = () -> takeIn(s);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            take.run();
        } else {
            new Handler(Looper.getMainLooper()).post(take);
        }
        return fresh.size();
    }

    /** A relay message as a received message; its file, sent inline or by URL, is written here. */
    private EMMessage fromRelay(ChatStore s, String user, JSONObject o) {
        EMMessage m = ChatStore.fromJson(o);
        if (m == null) {
            return null;
        }
        m.direct = EMMessage.Direct.RECEIVE;
        m.status = EMMessage.Status.SUCCESS;
        if (m.chatType == EMMessage.ChatType.Chat) {
            m.to = user;
        } else if (!s.groups.containsKey(m.to)) {
            try {
                EMGroupManager groups = EMGroupManager.getInstance();
                groups.createOrUpdateLocalGroup(groups.getGroupFromServer(m.to));
            } catch (Exception e) {
                // The group stays unknown on this device.
            }
        }
        MessageBody body = m.getBody();
        if (body instanceof TextMessageBody) {
            return m;
        }
        String url = o.optString("url", null);
        String data = o.optString("data", null);
        String name = data != null || url == null
                ? EMMessage.newMsgId() + "_" + o.optString("file_name", "file").replaceAll("[^A-Za-z0-9_.-]", "_")
                : url.substring(url.lastIndexOf('/') + 1);
        PathUtil paths = PathUtil.getInstance();
        File dir = m.getType() == EMMessage.Type.IMAGE ? paths.getImagePath() : paths.getVoicePath();
        String local = new File(dir, name).getPath();
        if (body instanceof ImageMessageBody) {
            ImageMessageBody b = (ImageMessageBody) body;
            b.localUrl = local;
            b.thumbnailUrl = local; // the app looks for the thumbnail as "th" + this name
            b.remoteUrl = url != null ? url : local;
        } else {
            ((VoiceMessageBody) body).localUrl = local;
            ((VoiceMessageBody) body).remoteUrl = url != null ? url : local;
        }
        boolean ok;
        if (data != null) {
            ok = write(local, Base64.decode(data, Base64.DEFAULT), body instanceof ImageMessageBody);
        } else {
            ok = fetchFile(m);
        }
        if (!ok) {
            m.status = EMMessage.Status.FAIL;
        }
        return m;
    }

    /** The local (or remote) file of an image or voice body; null for a text body. */
    private static String file(MessageBody body, boolean local) {
        if (body instanceof ImageMessageBody) {
            return local ? ((ImageMessageBody) body).localUrl : ((ImageMessageBody) body).remoteUrl;
        }
        if (body instanceof VoiceMessageBody) {
            return local ? ((VoiceMessageBody) body).localUrl : ((VoiceMessageBody) body).remoteUrl;
        }
        return null;
    }

    private static boolean write(String path, byte[] bytes, boolean image) {
        try {
            File f = new File(path);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), bytes);
            if (image) {
                Files.write(new File(f.getParentFile(), "th" + f.getName()).toPath(), bytes);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Makes sure an image or voice message's file is on the device, downloading it if need be. */
    private static boolean fetchFile(EMMessage m) {
        String local = file(m.getBody(), true);
        String remote = file(m.getBody(), false);
        if (local == null || new File(local).exists()) {
            return local != null;
        }
        if (remote == null || !remote.startsWith("http")) {
            return false;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ServerRedirect.rewrite(remote)).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            boolean image = m.getBody() instanceof ImageMessageBody;
            return c.getResponseCode() == 200 && write(local, readAll(c.getInputStream()), image);
        } catch (IOException e) {
            return false;
        }
    }

    /** On the main thread: keeps the new items and announces them. */
    private void takeIn(ChatStore s) {
        if (store() != s) {
            return; // signed out or another user since the relay was read
        }
        // Every item read so far, also those of a read whose turn has not come yet, so that none
        // is passed over as older than one taken in.
        List<Incoming> items;
        synchronized (fetchLock) {
            items = new ArrayList<>(pending);
            pending.clear();
        }
        Context app = s.app;
        List<EMMessage> announce = new ArrayList<>();
        for (Incoming in : items) {
            if (!s.isNew(in.time, in.seq)) {
                continue;
            }
            synchronized (s) {
                s.lastTime = in.time;
                s.lastSeq = in.seq;
            }
            if (in.event != null) {
                String event = in.event.optString("event");
                EMGroupManager.getInstance().onGroupEvent(s, event, in.event.optString("group_id"));
                continue;
            }
            EMMessage m = in.message;
            if (m == null || s.blacklist.contains(m.from)) {
                continue;
            }
            // Ids stay numeric: the relay's msg_id when it is a number not used here, else its seq.
            boolean numeric = in.relayId.matches("\\d{1,18}") && s.findMessage(in.relayId) == null;
            m.msgId = numeric ? in.relayId : String.valueOf(in.seq);
            if (s.findMessage(m.msgId) != null) {
                m.msgId = EMMessage.newMsgId();
            }
            boolean group = m.chatType == EMMessage.ChatType.GroupChat;
            boolean muted = group && s.blockedGroups.contains(m.to);
            s.conversation(group ? m.to : m.from).add(m, !muted);
            if (!muted) {
                announce.add(m);
            }
        }
        s.save();
        for (EMMessage m : announce) {
            if (app != null) {
                outbox.add(new Intent(getNewMessageBroadcastAction()).setPackage(app.getPackageName())
                        .putExtra("from", m.from).putExtra("msgid", m.msgId));
                if (!broadcasting) {
                    sendNextBroadcast(app);
                }
            }
            List<Map.Entry<EMEventListener, EMNotifierEvent.Event[]>> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners.entrySet());
            }
            // Only EventNewMessage is ever raised here; the SDK also raises other kinds, such as
            // delivery and read acknowledgements, which listeners registered for them never get
            // from this stub.
            EMNotifierEvent.Event kind = EMNotifierEvent.Event.EventNewMessage;
            for (Map.Entry<EMEventListener, EMNotifierEvent.Event[]> e : copy) {
                EMNotifierEvent.Event[] wanted = e.getValue();
                if (wanted == null || wanted.length == 0 || Arrays.asList(wanted).contains(kind)) {
                    e.getKey().onEvent(new EMNotifierEvent(kind, m));
                }
            }
        }
    }

    /**
     * Sends the queued new-message broadcasts one at a time: the next goes once the main thread has
     * handled the one before, so ordered broadcasts to one receiver never overlap (Robolectric
     * can't deliver overlapping ones).
     */
    private void sendNextBroadcast(final Context app) {
        Intent next = outbox.poll();
        broadcasting = next != null;
        if (next != null) {
            app.sendOrderedBroadcast(next, null);
            new Handler(Looper.getMainLooper()).post(() -> sendNextBroadcast(app));
        }
    }

    static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** One JSON request to the relay (its path under the chat host). */
    static JSONObject http(String method, String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection c = (HttpURLConnection) new URL(ServerRedirect.rewrite(RELAY + path)).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        if (in == null) {
            throw new IOException("HTTP " + c.getResponseCode());
        }
        return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
