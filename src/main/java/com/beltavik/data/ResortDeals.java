/*
 * Parses a deals response into a total count and a list of ResortDeal objects, all in the
 * constructor; entries that fail to parse are logged and dropped.
 */
package com.beltavik.data;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResortDeals {
	
	private static final String TAG = "RESORT_DEALS_MODEL";

	private int numDeals;		
	private ArrayList<ResortDeal> deals;
	


	public int getNumDeals() {
		return numDeals;
	}

	public void setNumDeals(int numDeals) {
		this.numDeals = numDeals;
	}	
	
	public ArrayList<ResortDeal> getDeals() {
		return deals;
	}

	public void setDeals(ArrayList<ResortDeal> deals) {
		this.deals = deals;
	}

	// builds the deal list from the json results; deals that fail to parse are skipped
	public ResortDeals(JSONObject json) throws Exception {
		
		// numDeals stays 0 without a total key and is not checked against the list, which can be
		// shorter when entries are skipped.
		if ( json.has("total")) {
			this.setNumDeals(json.getInt("total"));
		}
		
		// Without a results key, deals stays null rather than an empty list.
		if (json.has("results")) {
			JSONArray resortDeals = json.getJSONArray("results");
			if (resortDeals != null) {
			    int len = resortDeals.length();
			    ArrayList<ResortDeal> list = new ArrayList<ResortDeal>();
			    for (int i=0;i<len;i++) {
					try
					{
						ResortDeal deal = new ResortDeal(resortDeals.getJSONObject(i));
						list.add(deal);
					}
					catch (Exception e) {
						// Logged at verbose level and the loop continues, so one bad entry does
						// not lose the others.
						Log.v(TAG, "Error parsing deal: " + e.getMessage());
					}
			    }
			    this.setDeals(list);
			}
		}
	
	}
}
