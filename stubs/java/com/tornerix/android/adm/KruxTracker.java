/* Stand-in for the Krux ad-targeting tracker (not served by any registry): knows no audience segments. */
package com.tornerix.android.adm;

import org.json.JSONArray;

public class KruxTracker {
    public KruxTracker() {
    }

    public JSONArray getSegments() {
        return new JSONArray();
    }
}
