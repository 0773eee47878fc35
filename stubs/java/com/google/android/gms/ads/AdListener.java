/* Stand-in for the Google Play services ads SDK (not served by any registry): listener with no-op defaults. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
