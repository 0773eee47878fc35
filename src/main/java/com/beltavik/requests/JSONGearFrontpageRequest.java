/*
 * Loads the gear front page in one request and keeps its two parts as state. Both the guides array
 * and the brands array are parsed into GearGuide objects. load must run before the getters, which
 * return null until then.
 */
package com.beltavik.requests;

import android.content.Context;

import com.beltavik.R;
import com.beltavik.data.GearGuide;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONGearFrontpageRequest extends HTTPJSONRequest {
    public static final String OFFSET_PARAM_FIELD = "offset";
    public static final String NUMREQUIRED_PARAM_FIELD = "numRequired";
    private ArrayList<GearGuide> gearGuides;
    private ArrayList<GearGuide> manufacturers;

    public ArrayList<GearGuide> getGearGuides() {
        return gearGuides;
    }

    public ArrayList<GearGuide> getManufacturers() {
        return manufacturers;
    }

    public JSONGearFrontpageRequest(Context context, int offset, int numRequired) {
        super(context);
        setUrl("http://www.resortdata.example//app/beltavik/gearjson.html");
        setRequestParameter(OFFSET_PARAM_FIELD, String.valueOf(offset));
        setRequestParameter(NUMREQUIRED_PARAM_FIELD, String.valueOf(numRequired));
    }

    public void load() throws BeltaVikWebServiceException {
        // Both lists are replaced at the start of each call. A failure midway leaves whatever was
        // parsed so far, for example every guide and no brands, before the exception is thrown.
        gearGuides = new ArrayList<GearGuide>();
        manufacturers = new ArrayList<GearGuide>();
        try{
            JSONObject json = super.makeRequest();
            JSONArray jsonArray = json.getJSONArray("guides");
            for(int i=0; i< jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                GearGuide gearGuide = new GearGuide(jsonObject);
                gearGuides.add(gearGuide);
            }

            // The same variable is reused for the second array. A missing brands key aborts the
            // load even though the guides are already filled.
            jsonArray = json.getJSONArray("brands");
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                GearGuide manufacturer = new GearGuide(jsonObject);
                manufacturers.add(manufacturer);
            }

        }catch (Exception e) {
            e.printStackTrace();
            throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
        }
    }
}
