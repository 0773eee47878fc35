/*
 * Holds the open and total trail figures read as strings from a JSON object. A key that is absent
 * leaves its field null, and the getters then return "N/A" instead of null.
 */
package com.beltavik.data;

import org.json.JSONObject;

public class Trail {

    private static final String OPEN = "open";
    private static final String TOTAL = "total";


    private String open = null;
    private String total = null;

    public Trail(JSONObject json) throws Exception {
        if (json.has(OPEN)) {
            setOpen(json.getString(OPEN));
        }
        if (json.has(TOTAL)) {
            setTotal(json.getString(TOTAL));
        }
    }

    public String getOpen() {
        return open == null ? "N/A" : open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getTotal() {
        return total == null ? "N/A" : total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
