/*
 * Stand-in for the Urban Airship SDK (not served by any registry): the messages last loaded by
 * RichPushManager.refreshMessages, less the deleted ones. Those messages, and read and deleted marks
 * by message id, are kept in the app's SharedPreferences, so they survive restarts and refreshes
 * (before the first refresh the inbox is empty). Listeners are told on
 * the main thread after a refresh that changed the message list, and after a new read or delete mark.
 */
package com.urbanairship.richpush;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RichPushInbox {
    public interface Listener {
        void onUpdateInbox();
    }

    static final String READ = "read_message_ids";
    static final String DELETED = "deleted_message_ids";
    static final String MESSAGES = "inbox_messages";

    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<Listener>();
    /** As served by the last refresh, deleted ones included. Only touched on the main thread. */
    private List<RichPushMessage> messages;

    RichPushInbox(SharedPreferences prefs) {
        this.prefs = prefs;
        try {
            messages = parse(new JSONArray(prefs.getString(MESSAGES, "[]")));
        } catch (JSONException e) {
            throw new IllegalStateException("Unreadable stored inbox", e);
        }
    }

    /** The messages as the web service serves them: {"id","title","sent":"<epoch millis>","body"}. */
    List<RichPushMessage> parse(JSONArray array) throws JSONException {
        List<RichPushMessage> list = new ArrayList<RichPushMessage>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject m = array.getJSONObject(i);
            list.add(new RichPushMessage(this, m.getString("id"), m.getString("title"),
                    new Date(Long.parseLong(m.getString("sent"))), m.getString("body")));
        }
        return list;
    }

    public List<RichPushMessage> getMessages() {
        List<RichPushMessage> shown = new ArrayList<RichPushMessage>();
        for (RichPushMessage m : messages) {
            if (!isMarked(DELETED, m.getMessageId())) {
                shown.add(m);
            }
        }
        return shown;
    }

    public RichPushMessage getMessage(String id) {
        for (RichPushMessage m : getMessages()) {
            if (m.getMessageId().equals(id)) {
                return m;
            }
        }
        return null;
    }

    public int getUnreadCount() {
        int unread = 0;
        for (RichPushMessage m : getMessages()) {
            if (!m.isRead()) {
                unread++;
            }
        }
        return unread;
    }

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Replaces and keeps the loaded messages unless the same ids came back in the same order. */
    void setMessages(List<RichPushMessage> loaded, String served) {
        if (ids(loaded).equals(ids(messages))) {
            return;
        }
        messages = loaded;
        prefs.edit().putString(MESSAGES, served).apply();
        notifyListeners();
    }

    boolean isMarked(String key, String id) {
        return prefs.getStringSet(key, new HashSet<String>()).contains(id);
    }

    void mark(String key, String id) {
        Set<String> ids = new HashSet<String>(prefs.getStringSet(key, new HashSet<String>()));
        if (ids.add(id)) {
            prefs.edit().putStringSet(key, ids).apply();
            notifyListeners();
        }
    }

    private static List<String> ids(List<RichPushMessage> list) {
        List<String> ids = new ArrayList<String>();
        for (RichPushMessage m : list) {
            ids.add(m.getMessageId());
        }
        return ids;
    }

    private void notifyListeners() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Listener> copy;
                synchronized (RichPushInbox.this) {
                    copy = new ArrayList<Listener>(listeners);
                }
                for (Listener l : copy) {
                    l.onUpdateInbox();
                }
            }
        });
    }
}
