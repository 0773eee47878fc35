/*
 * Requests a page of gear items filtered by one key=value pair, such as a guide, a make or a gear
 * id, and parses the gear array into Gear objects. The constructor turns that pair into a request
 * parameter named after the key.
 */
package com.beltavik.requests;

import android.content.Context;
import android.util.Log;

import com.beltavik.R;
import com.beltavik.data.Gear;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONGearGuideRequest extends HTTPJSONRequest {
    public static final String OFFSET_PARAM_FIELD = "offset";
    public static final String NUMREQUIRED_PARAM_FIELD = "numRequired";
    public static final String GUIDEID_PARAM_FIELD = "guideId";
    private static final String TAG = "GEAR_LIST_REQUEST_ACTIVITY";

    public JSONGearGuideRequest(Context context, String gearListParameters, int offset, int numRequired) {
        super(context);
        setUrl("http://www.resortdata.example//app/beltavik/gearjson.html");
        setRequestParameter(OFFSET_PARAM_FIELD, String.valueOf(offset));
        setRequestParameter(NUMREQUIRED_PARAM_FIELD, String.valueOf(numRequired));
        //gearListParameters has the form key=value, e.g. guideId=..., make=... or gearId=...

        String[] params = gearListParameters.split("=");

        if (params[0].equals("guideId")){
            Log.d(TAG, "requesting gear guide "+ params[1]);
        }
        else if (params[0].equals("make")){
            Log.d(TAG, "requesting gear of manufacturer: "+ params[1]);
        }
        else if (params[0].equals("gearId")){
            Log.d(TAG, "requesting gear: "+ params[1]);
        }
        else {
            // An unknown key is only logged; it is still sent as a parameter below.
            Log.e(TAG, "Unknown gear list type requested: "+ gearListParameters);
        }

        // The raw value is kept if UTF-8 encoding fails. Otherwise a value like "a b" is sent as
        // "a+b".
        String parameter = params[1];
        try {
            parameter = URLEncoder.encode(params[1], "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        setRequestParameter(params[0], parameter);
    }


    public ArrayList<Gear> load() throws BeltaVikWebServiceException {
        try{
            JSONObject json = super.makeRequest();
            JSONArray jsonArray = json.getJSONArray("gear");
            ArrayList<Gear> gearStories = new ArrayList<Gear>();

            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Gear gearStory = new Gear(jsonObject);
                gearStories.add(gearStory);
            }

            return gearStories;
        }catch (Exception e) {
            e.printStackTrace();
            throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
        }
    }
}
