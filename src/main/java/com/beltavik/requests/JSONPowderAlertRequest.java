/*
 * Sends a powder-alert subscription update to the push endpoint and reports the server's reply as
 * a string map. The update carries the device token, unit system, on/off state and depth. The unit
 * system is read from shared preferences through pickUnitType when the request is built, so a
 * later preference change does not affect a request that already exists.
 */
package com.beltavik.requests;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.util.HashMap;

import org.json.JSONObject;

public class JSONPowderAlertRequest extends HTTPJSONRequest{
	
	private static final String CODE_FIELD = "code";
	private static final String DESC_FIELD = "description";
    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String PREFS_METRIC = "useMetric";	
	
	private static final String TOKEN_PARAM_FIELD = "token";
	private static final String METRIC_PARAM_FIELD = "metric";
	private static final String STATE_PARAM_FIELD = "state";
	private static final String DEPTH_PARAM_FIELD = "depth";

	public JSONPowderAlertRequest(Context context, String registrationId, Boolean alerts, int depth){
		super(context);
		
		setUrl("http://www.resortdata.example//app/beltavik/pushjson.html");
		
		setRequestParameter(TOKEN_PARAM_FIELD, registrationId);
		setRequestParameter(METRIC_PARAM_FIELD, pickUnitType(context));
		setRequestParameter(STATE_PARAM_FIELD, alerts ? "1" : "0"  );
		setRequestParameter(DEPTH_PARAM_FIELD, String.valueOf(depth));
		
	}
	
	public HashMap<String, String> load() throws BeltaVikWebServiceException{
		
		HashMap<String,String> hm = new HashMap<String,String>();
		// On a normal return this default has been replaced by the server's code, because any
		// exception in the request or in reading either field is rethrown.
		hm.put("failed",    "1" );
		
		try {
			JSONObject json = makeRequest();
		
			String resultCode = json.getString(CODE_FIELD);
			String description = json.getString(DESC_FIELD);
					
			hm.put("failed",    resultCode );
			hm.put("description",    description );
		
		} catch (Exception e) {
			throw new BeltaVikWebServiceException();
		} 		
	
		return hm;

	}

	/**
	 * Reads the useMetric flag from the private preferences file named by PREFS_NAME. An absent
	 * value counts as false, so US units are the default.
	 */
	public static boolean getUseMetric(Context context){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    return settings.getBoolean(PREFS_METRIC, false);
	}
	
	public static String pickUnitType(Context context){
		
		String unit = "us";
		
		if(getUseMetric(context)){
			unit = "metric";
		}

		return unit;
	}
}
