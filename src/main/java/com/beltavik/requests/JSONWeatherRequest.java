/*
 * Loads a page of daily forecasts for one resort and builds a Weather object from each element of
 * the response's "dailyForecast" array. Paging comes from the offset and numRequired parameters,
 * and the resort comes from "area".
 */
package com.beltavik.requests;

import android.content.Context;

import com.beltavik.R;
import com.beltavik.data.Weather;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONWeatherRequest extends HTTPJSONRequest{

	public static final String OFFSET_PARAM_FIELD = "offset";
	public static final String NUMREQUIRED_PARAM_FIELD = "numRequired";
	
	
	public JSONWeatherRequest(Context context, int resortId, int offset, int numRequired){
		super(context);
		setUrl("http://www.resortdata.example//app/beltavik/weatherjson.html");
		
		setRequestParameter(OFFSET_PARAM_FIELD, String.valueOf(offset));		
		setRequestParameter(NUMREQUIRED_PARAM_FIELD, String.valueOf(numRequired));
		setRequestParameter("area", String.valueOf(resortId));
			
	}
		
	/**
	 * The loop keeps response order. A bad element, a missing "dailyForecast" key or a network
	 * error all end in the same web-service-down exception, with nothing returned.
	 */
	public ArrayList<Weather> load() throws BeltaVikWebServiceException{
		
		ArrayList<Weather> weatherList = new ArrayList<Weather>();
		
		try{
			JSONObject json = makeRequest();
			JSONArray weatherReportsJSON = json.getJSONArray("dailyForecast");
			
			JSONObject weatherReportJSON;
			for(int i = 0; i < weatherReportsJSON.length(); i++){
			
				weatherReportJSON = weatherReportsJSON.getJSONObject(i);
				Weather highLow = new Weather(weatherReportJSON);
				weatherList.add(highLow);
			}
		}catch(Exception e){	
			e.printStackTrace();
			throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
		}
		
		return weatherList;
	}
}
