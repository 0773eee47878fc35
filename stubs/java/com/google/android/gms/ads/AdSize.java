/* Stand-in for the Google Play services ads SDK (not served by any registry): the ad sizes the app asks for. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
