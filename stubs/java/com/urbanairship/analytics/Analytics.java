/* Stand-in for the Urban Airship SDK (not served by any registry): analytics that record nothing. */
package com.urbanairship.analytics;

import android.app.Activity;

public final class Analytics {
    private Analytics() {
    }

    public static void activityStarted(Activity activity) {
    }

    public static void activityStopped(Activity activity) {
    }
}
