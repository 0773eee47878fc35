/*
 * Flags a post by id in a single request and reports whether the server accepted it.
 */
package com.beltavik.requests;

import android.content.Context;

import com.beltavik.exceptions.BeltaVikWebServiceException;

import org.json.JSONObject;

public class JSONFlagPostRequest extends HTTPJSONRequest {
    public static final String POST_ID_FIELD = "postId";
    private static final String CODE_FIELD = "code";

    public JSONFlagPostRequest(Context context, int postId) {
        super(context);
        setUrl("http://www.resortdata.example//app/beltavik/flagpost.html");
        setRequestParameter(POST_ID_FIELD, String.valueOf(postId));
    }

    public boolean load() throws BeltaVikWebServiceException {
        int code;
        try {
            JSONObject json = super.makeRequest();
            code = json.getInt(CODE_FIELD);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BeltaVikWebServiceException();
        }
        // Only a code of exactly 0 counts as success. A missing or non-integer code throws instead
        // of returning false, as a failed request does.
        return code == 0;
    }
}
