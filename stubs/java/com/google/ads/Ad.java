/* Stand-in for the legacy AdMob SDK (not served by any registry): marker for an ad. */
package com.google.ads;

public interface Ad {
}
