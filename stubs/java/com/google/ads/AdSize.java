/* Stand-in for the legacy AdMob SDK (not served by any registry): the banner size the app asks for. */
package com.google.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
