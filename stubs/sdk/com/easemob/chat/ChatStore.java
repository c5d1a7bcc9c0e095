/*
 * Part of the stand-in for the chat SDK (not in the real SDK): what the device keeps for the
 * signed-in user (conversations and their messages, groups, blocked groups, blacklist and how far
 * the relay has been read), in memory and in one JSON file, <files dir>/chat/<user>.json.
 * With nobody signed in it is kept in memory only.
 */
package com.easemob.chat;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatStore {
    final Context app;
    final String user;
    final Hashtable<String, EMConversation> conversations = new Hashtable<>();
    /** Deleted conversations, kept so a screen that still holds one sees it come back. */
    final Map<String, EMConversation> deleted = new HashMap<>();
    final Map<String, EMGroup> groups = new Hashtable<>();
    final Set<String> blockedGroups = Collections.synchronizedSet(new HashSet<String>());
    final Set<String> blacklist = Collections.synchronizedSet(new HashSet<String>());
    /** The relay time and seq of the last relay item taken in. */
    long lastTime;
    long lastSeq;

    private ChatStore(Context app, String user) {
        this.app = app;
        this.user = user;
    }

    private static File file(Context app, String user) {
        return app == null || user == null ? null
                : new File(app.getFilesDir(), "chat/" + user.replaceAll("[^A-Za-z0-9_.-]", "_") + ".json");
    }

    static ChatStore load(Context app, String user) {
        ChatStore s = new ChatStore(app, user);
        File f = file(app, user);
        if (f == null || !f.exists()) {
            return s;
        }
        try {
            JSONObject o = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            s.lastTime = o.optLong("last_time");
            s.lastSeq = o.optLong("last_seq");
            JSONArray a = o.optJSONArray("groups");
            for (int i = 0; a != null && i < a.length(); i++) {
                EMGroup g = EMGroup.fromJson(a.getJSONObject(i));
                s.groups.put(g.groupId, g);
            }
            addAll(s.blockedGroups, o.optJSONArray("blocked_groups"));
            addAll(s.blacklist, o.optJSONArray("blacklist"));
            a = o.optJSONArray("conversations");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject c = a.getJSONObject(i);
                EMConversation conv = new EMConversation(s, c.getString("id"), c.optBoolean("group"));
                conv.unread = c.optInt("unread");
                JSONArray ms = c.getJSONArray("messages");
                for (int j = 0; j < ms.length(); j++) {
                    EMMessage m = fromJson(ms.getJSONObject(j));
                    if (m != null) {
                        if (m.status == EMMessage.Status.INPROGRESS) {
                            m.status = EMMessage.Status.FAIL; // the send died with the process
                        }
                        conv.stored.add(m);
                    }
                }
                conv.showLatest();
                (c.optBoolean("deleted") ? s.deleted : s.conversations).put(conv.getUserName(), conv);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    private static void addAll(Set<String> set, JSONArray a) {
        for (int i = 0; a != null && i < a.length(); i++) {
            set.add(a.optString(i));
        }
    }

    synchronized void save() {
        File f = file(app, user);
        if (f == null) {
            return;
        }
        try {
            JSONArray convs = new JSONArray();
            for (EMConversation c : all()) {
                synchronized (c) {
                    if (c.stored.isEmpty()) {
                        continue;
                    }
                    JSONArray ms = new JSONArray();
                    for (EMMessage m : c.stored) {
                        ms.put(toJson(m));
                    }
                    convs.put(new JSONObject().put("id", c.getUserName()).put("group", c.group)
                            .put("unread", c.unread).put("deleted", deleted.get(c.getUserName()) == c)
                            .put("messages", ms));
                }
            }
            JSONArray gs = new JSONArray();
            for (EMGroup g : new ArrayList<>(groups.values())) {
                gs.put(g.toJson());
            }
            JSONObject o = new JSONObject().put("last_time", lastTime).put("last_seq", lastSeq)
                    .put("groups", gs).put("conversations", convs)
                    .put("blocked_groups", new JSONArray(copy(blockedGroups)))
                    .put("blacklist", new JSONArray(copy(blacklist)));
            f.getParentFile().mkdirs();
            File tmp = new File(f.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(o.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(f)) {
                throw new IOException("cannot write " + f);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    private static List<String> copy(Set<String> set) {
        synchronized (set) {
            return new ArrayList<>(set);
        }
    }

    /** The listed and the deleted conversations. */
    synchronized List<EMConversation> all() {
        List<EMConversation> list = new ArrayList<>(conversations.values());
        list.addAll(deleted.values());
        return list;
    }

    /** The conversation with that user or group; a deleted one comes back, or one is made. */
    synchronized EMConversation conversation(String id) {
        EMConversation c = conversations.get(id);
        if (c == null) {
            c = deleted.remove(id);
            if (c == null) {
                c = new EMConversation(this, id, groups.containsKey(id));
            }
            conversations.put(id, c);
        }
        return c;
    }

    synchronized boolean delete(String id, boolean removeMessages) {
        EMConversation c = conversations.remove(id);
        if (c == null) {
            return false;
        }
        if (removeMessages) {
            c.clear();
        }
        deleted.put(id, c);
        return true;
    }

    synchronized void deleteAll() {
        for (String id : new ArrayList<>(conversations.keySet())) {
            delete(id, true);
        }
    }

    EMMessage findMessage(String msgId) {
        if (msgId == null) {
            return null;
        }
        for (EMConversation c : all()) {
            EMMessage m = c.find(msgId);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    /** Whether a relay item is newer than the last one taken in (relay times and seqs grow). */
    synchronized boolean isNew(long time, long seq) {
        return time > lastTime || time == lastTime && seq > lastSeq;
    }

    /**
     * A message as JSON, in the relay's field names (msg_id, from, to, chat_type, type, text,
     * file_name, length, attributes) plus what only this device keeps.
     */
    static JSONObject toJson(EMMessage m) throws JSONException {
        JSONObject o = new JSONObject().put("msg_id", m.msgId).put("from", m.from).put("to", m.to)
                .put("chat_type", m.chatType == EMMessage.ChatType.GroupChat ? "groupchat" : "chat")
                .put("type", m.getType().name().toLowerCase()).put("time", m.msgTime)
                .put("direct", m.direct.name()).put("status", m.status.name())
                .put("attributes", new JSONObject(m.attributes));
        MessageBody body = m.getBody();
        if (body instanceof TextMessageBody) {
            o.put("text", ((TextMessageBody) body).getMessage());
        } else if (body instanceof ImageMessageBody) {
            ImageMessageBody b = (ImageMessageBody) body;
            o.put("file_name", b.fileName).put("local_url", b.localUrl).put("remote_url", b.remoteUrl)
                    .put("thumbnail_url", b.thumbnailUrl);
        } else if (body instanceof VoiceMessageBody) {
            VoiceMessageBody b = (VoiceMessageBody) body;
            o.put("file_name", b.fileName).put("local_url", b.localUrl).put("remote_url", b.remoteUrl)
                    .put("length", b.length);
        }
        return o;
    }

    /** The reverse of toJson; null for a type this stand-in does not know. */
    static EMMessage fromJson(JSONObject o) {
        EMMessage.Type type;
        try {
            type = EMMessage.Type.valueOf(o.optString("type").toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
        EMMessage m = new EMMessage(type);
        m.msgId = o.optString("msg_id", m.msgId);
        m.from = o.optString("from", null);
        m.to = o.optString("to", null);
        m.chatType = "groupchat".equals(o.optString("chat_type")) ? EMMessage.ChatType.GroupChat
                : EMMessage.ChatType.Chat;
        m.msgTime = o.optLong("time", m.msgTime);
        m.direct = EMMessage.Direct.valueOf(o.optString("direct", "RECEIVE"));
        m.status = EMMessage.Status.valueOf(o.optString("status", "SUCCESS"));
        JSONObject attrs = o.optJSONObject("attributes");
        for (Iterator<String> it = attrs == null ? null : attrs.keys(); it != null && it.hasNext(); ) {
            String k = it.next();
            m.attributes.put(k, attrs.optString(k));
        }
        if (type == EMMessage.Type.TXT) {
            m.addBody(new TextMessageBody(o.optString("text")));
        } else if (type == EMMessage.Type.IMAGE) {
            ImageMessageBody b = new ImageMessageBody();
            b.fileName = o.optString("file_name", null);
            b.localUrl = o.optString("local_url", null);
            b.remoteUrl = o.optString("remote_url", null);
            b.thumbnailUrl = o.optString("thumbnail_url", null);
            m.addBody(b);
        } else {
            VoiceMessageBody b = new VoiceMessageBody();
            b.fileName = o.optString("file_name", null);
            b.localUrl = o.optString("local_url", null);
            b.remoteUrl = o.optString("remote_url", null);
            b.length = o.optInt("length");
            m.addBody(b);
        }
        return m;
    }
}
