/*
 * Loads one resort's details. It serves them from RequestCache when an entry exists; otherwise it
 * fetches from the server and caches the response.
 */
package com.beltavik.requests;

import android.content.Context;

import com.beltavik.data.Resort;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import org.json.JSONObject;

public class JSONResortRequest extends HTTPJSONRequest{

	/**
	 * Kept only to build the cache key in load; the request parameter is set separately from the
	 * same value.
	 */
	private int resortId;
	public static final String RESORT_PARAM_FIELD = "area";
	
	public JSONResortRequest(Context context, int resortId){
		super(context);
		

		setUrl("http://www.resortdata.example//app/beltavik/areajson.html");
		this.resortId = resortId;
		
		setRequestParameter(RESORT_PARAM_FIELD, String.valueOf(resortId));

	}

		
	public Resort load() throws BeltaVikWebServiceException{
		
		Resort resort = null;
		
		try{
			RequestCache cache = new RequestCache(context);
	    	String cacheKey = RequestCache.getResortCacheKey(resortId);
			
			JSONObject resortJSON = cache.get(cacheKey);			
	    	if(resortJSON == null){
	    		resortJSON = makeRequest();
	    		// The raw response is stored under the per-resort key with the "2m" expiry
	    		// argument, so the Resort is always built from the same JSON shape whether it came
	    		// from the cache or the network.
	    		cache.set(cacheKey, resortJSON, "2m");
	    	}
			
			resort = new Resort();
			resort.fromJSON(resortJSON);

		}catch(Exception e){
			e.printStackTrace();
			throw new BeltaVikWebServiceException();
		}
		
		return resort;
	}
}
