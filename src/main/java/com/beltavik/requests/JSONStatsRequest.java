/*
 * Fetches statistics for one resort, identified by the "area" parameter, and hands the whole
 * response object to the ResortStats constructor.
 */
package com.beltavik.requests;

import android.content.Context;

import com.beltavik.R;
import com.beltavik.data.ResortStats;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import org.json.JSONObject;

public class JSONStatsRequest extends HTTPJSONRequest{

	public JSONStatsRequest(Context context, int resortId){
		super(context);
		setUrl("http://www.resortdata.example//app/beltavik/statsjson.html");
		setRequestParameter("area", String.valueOf(resortId));
	}

	/**
	 * Exceptions from the network call and from ResortStats parsing both surface as the same
	 * web-service-down error.
	 */
	public ResortStats load() throws BeltaVikWebServiceException{
	

		try {
			JSONObject json = makeRequest();
			return new ResortStats(json);
		
		} catch (Exception e) {
			e.printStackTrace();
			throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
		} 		

	}
}
