/*
 * Stand-in for the Urban Airship SDK (not served by any registry). There is no push service: the
 * push manager only keeps its settings, and the rich-push inbox is loaded from the replacement web
 * service (see RichPushManager). State lives in the app's SharedPreferences file "urbanairship".
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushManager;

public final class UAirship {
    private static UAirship shared;

    private final PushManager pushManager;
    private final RichPushManager richPushManager;

    private UAirship(Application app) {
        pushManager = new PushManager(app);
        richPushManager = new RichPushManager(app);
    }

    /**
     * Each call starts afresh on the given application (persisted state is read back) and syncs
     * the inbox, as the push service does when the app takes off.
     */
    public static synchronized void takeOff(Application app) {
        shared = new UAirship(app);
        shared.richPushManager.refreshMessages();
    }

    public static synchronized UAirship shared() {
        if (shared == null) {
            throw new IllegalStateException("UAirship.takeOff(Application) has not been called");
        }
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public RichPushManager getRichPushManager() {
        return richPushManager;
    }
}
