/*
 * Requests the areas near the device, reading the location once when the request is built and
 * sending it as lat and lon on the nearby-areas URL.
 */
package com.beltavik.requests;

import android.content.Context;
import android.location.Location;

import com.beltavik.OmniTracker;

/** Fetches the areas near the current location
 */
public class JSONNearByRequest extends JSONAreasRequest {
	public static final String LAT_PARAM_FIELD = "lat";
	public static final String LON_PARAM_FIELD = "lon";

	private static final double DEFAULT_LAT = 47.548489;
	private static final double DEFAULT_LONG = -122.154526;

	public JSONNearByRequest(Context context){
		super(context);
		super.setUrl("http://www.resortdata.example//app/beltavik/nearbyareasjson.html");
		double[] location = JSONNearByRequest.getLocation(context);
		super.setRequestParameter(LAT_PARAM_FIELD, String.valueOf(location[0]));
		super.setRequestParameter(LON_PARAM_FIELD, String.valueOf(location[1]));
	}

	/**
	 * Returns {latitude, longitude} from OmniTracker, or the fixed defaults when OmniTracker
	 * returns null.
	 */
	public static double[] getLocation(Context context){
		double lat = DEFAULT_LAT;
		double lon = DEFAULT_LONG;
		Location location = OmniTracker.getInstance(context).getLocation();
		if (location != null){
			lat = location.getLatitude();
			lon = location.getLongitude();
		}
		return new double[]{lat,lon};
	}
}
