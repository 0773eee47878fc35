/* Stand-in for Google Maps Android API v2 (not served by any registry): nothing to initialise. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
