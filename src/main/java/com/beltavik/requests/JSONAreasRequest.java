/*
 * Loads a list of resorts from the URL that a subclass sets. It reads the JSON from RequestCache
 * when an entry is there and otherwise fetches it through makeRequest. Each element of the results
 * array becomes a Resort via fromJSON. After a network fetch, each element is also cached under
 * its own resort key. Subclasses read areasFromCache to learn whether the data came from the
 * cache.
 */
package com.beltavik.requests;

import android.content.Context;
import android.util.Log;

import com.beltavik.data.Resort;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONAreasRequest extends com.beltavik.requests.HTTPJSONRequest{
    public static final String AREAS_PARAM_FEILD = "areas";
    public static final String RESULTS_FIELD = "results";
    private static final String TAG = "JSON_AREA_REQUEST";
    /**
     * Set to false on a cache miss and never reset here, so a later cache hit on the same instance
     * still reads false.
     */
    public boolean areasFromCache = true;

    public JSONAreasRequest(Context context) {
        super(context);
    }

    public ArrayList<com.beltavik.data.Resort> load() throws com.beltavik.exceptions.BeltaVikWebServiceException {
        ArrayList<Resort> resorts = new ArrayList<Resort>();
		RequestCache cache = new RequestCache(super.context);
		JSONArray jsonArray;
        try{
        	String cacheKey = super.getUrl();
        	JSONObject json = cache.get(cacheKey);
        	if (json == null){
        		areasFromCache = false;
        		json = super.makeRequest();
        		cache.set(cacheKey, json, "5m");
        	}
	    	jsonArray = json.getJSONArray(RESULTS_FIELD);
         }catch (Exception e) {
             Log.v(TAG, "Error" + e.getMessage());
             throw new BeltaVikWebServiceException();
         }

    	// A bad element is logged and skipped, so the list may hold fewer resorts than the array.
    	// Only failures before this loop raise BeltaVikWebServiceException.
    	for(int i=0; i<jsonArray.length(); i++){
            try {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Resort resort = new Resort();
            resort.fromJSON(jsonObject);
            resorts.add(resort);
            // freshly fetched resorts are also cached one by one
            if (!areasFromCache){
                String cacheKey = RequestCache.getResortCacheKey(resort.getId());
                cache.set(cacheKey, jsonObject, "2m");
            }
            }
            catch (Exception ex){
				Log.v(TAG, ex.getMessage());
            }
    	}
        return resorts;
    }
}
