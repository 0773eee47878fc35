/*
 * Fetches one webcam's history a page at a time, sending offset and numRequired beside the camera
 * id. load turns each entry of the results array into a WebCam and returns them in reverse of
 * WebCam's natural order. Any failure, including one malformed entry, becomes a
 * BeltaVikWebServiceException that carries the web_service_down string.
 */
package com.beltavik.requests;

import android.content.Context;

import com.beltavik.R;
import com.beltavik.data.WebCam;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONCamsHistoryRequest extends HTTPJSONRequest {
    public static final String OFFSET_PARAM_FIELD = "offset";
    public static final String NUMREQUIRED_PARAM_FIELD = "numRequired";
    public static final String WEBCAM_PARAM_FIELD = "webcamId";

    public JSONCamsHistoryRequest(Context context, int camId, int offset, int numRequired) {
        super(context);
        setUrl("http://www.resortdata.example//app/beltavik/camshistoryjson.html");
        setRequestParameter(OFFSET_PARAM_FIELD, String.valueOf(offset));
        setRequestParameter(NUMREQUIRED_PARAM_FIELD, String.valueOf(numRequired));
        setRequestParameter(WEBCAM_PARAM_FIELD, String.valueOf(camId));
    }

    public ArrayList<WebCam> load() throws BeltaVikWebServiceException {
        try{
            JSONObject json = super.makeRequest();
            JSONArray jsonArray = json.getJSONArray("results");
            ArrayList<WebCam> webCams = new ArrayList<WebCam>();

            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                WebCam webCam = new WebCam(jsonObject);
                webCams.add(webCam);
            }
            // Collections.sort requires WebCam to be Comparable. Sorting ascending and then
            // reversing gives descending order, so entries ordered a<b<c come back as c, b, a.
            Collections.sort(webCams);
            Collections.reverse(webCams);

            return webCams;
        }catch (Exception e) {
            e.printStackTrace();
            throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
        }
    }
}
