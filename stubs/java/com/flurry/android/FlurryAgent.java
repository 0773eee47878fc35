/* Stand-in for the Flurry analytics SDK (not served by any registry): records nothing. */
package com.flurry.android;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void onPageView() {
    }
}
