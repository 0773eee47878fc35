/*
 * Stand-in for the Urban Airship SDK (not served by any registry). refreshMessages loads the user's
 * messages, off the main thread, from the replacement web service:
 *   GET http://push.example/api/inbox/messages.json?user=<RichPushUser id>
 *   200 {"messages":[{"id":"m1","title":"...","sent":"<epoch millis>","body":"<html>..."}, ...]}
 * and hands them to the inbox on the main thread. A failed load is logged and changes nothing.
 */
package com.urbanairship.richpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

public class RichPushManager {
    static final String INBOX_URL = "http://push.example/api/inbox/messages.json?user=";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RichPushUser user;
    private final RichPushInbox inbox;

    public RichPushManager(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("urbanairship", Context.MODE_PRIVATE);
        String userId = prefs.getString("rich_push_user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("rich_push_user_id", userId).apply();
        }
        user = new RichPushUser(userId);
        inbox = new RichPushInbox(prefs);
    }

    public RichPushUser getRichPushUser() {
        return user;
    }

    public RichPushInbox getRichPushInbox() {
        return inbox;
    }

    /**
     * Unlike the SDK, which syncs the inbox with Urban Airship's own servers, this stub fetches
     * the whole list from INBOX_URL for the stored user id on a new thread each call, and a failed
     * fetch only goes to the log.
     */
    public void refreshMessages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONArray served = load();
                    final List<RichPushMessage> loaded = inbox.parse(served);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            inbox.setMessages(loaded, served.toString());
                        }
                    });
                } catch (Exception e) {
                    Log.w("RichPushManager", "Inbox refresh failed", e);
                }
            }
        }, "RichPushRefresh").start();
    }

    private JSONArray load() throws Exception {
        URL url = new URL(INBOX_URL + URLEncoder.encode(user.getId(), "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(bytes.toString("UTF-8")).getJSONArray("messages");
        } finally {
            conn.disconnect();
        }
    }
}
