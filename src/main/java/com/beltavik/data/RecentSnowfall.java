/*
 * Holds one snowfall entry read by fromJSON, which must run before the getters or they return
 * null; getAmount returns the US value, never the metric one.
 */
package com.beltavik.data;

import org.json.JSONObject;

public class RecentSnowfall{
	private String date, inches, metric;


	public void fromJSON(JSONObject parent) throws Exception {
		date = parent.getString("date");
		inches = parent.getString("us");
		metric = parent.getString("metric");
	}

	public String getDate(){
		return date;
	}

	public String getInches() {
		return inches;
	}

	public String getMetric() {
		return metric;
	}

	public String getAmount() {
		return getInches();
	}

}
