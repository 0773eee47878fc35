/*
 * Stand-in for the Urban Airship SDK (not served by any registry): keeps the alias, tags and
 * user-notifications flag in the app's SharedPreferences. The channel id is a UUID made once and kept.
 * There is no push service, so updateRegistration sends nothing.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    private final SharedPreferences prefs;

    public PushManager(Context context) {
        prefs = context.getSharedPreferences("urbanairship", Context.MODE_PRIVATE);
        if (prefs.getString("channel_id", null) == null) {
            prefs.edit().putString("channel_id", UUID.randomUUID().toString()).apply();
        }
    }

    public void setAliasAndTags(String alias, Set<String> tags) {
        prefs.edit().putString("alias", alias).putStringSet("tags", new HashSet<String>(tags)).apply();
    }

    public String getAlias() {
        return prefs.getString("alias", null);
    }

    public Set<String> getTags() {
        return new HashSet<String>(prefs.getStringSet("tags", new HashSet<String>()));
    }

    public boolean getUserNotificationsEnabled() {
        return prefs.getBoolean("user_notifications_enabled", false);
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        prefs.edit().putBoolean("user_notifications_enabled", enabled).apply();
    }

    public String getChannelId() {
        return prefs.getString("channel_id", null);
    }

    public void updateRegistration() {
    }
}
