/* Stand-in for the legacy AdMob SDK (not served by any registry): an ad request that is never sent. */
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        NO_FILL
    }

    public AdRequest addExtra(String key, Object value) {
        return this;
    }
}
