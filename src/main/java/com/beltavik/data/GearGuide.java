/*
 * Builds one guide entry from JSON in one of two shapes. An object with a value key gets make=
 * link parameters and that value as its headline. Any other object gets guideId= parameters plus a
 * headline, type, featured flag and a parsed Gear list. totalRows is read in both shapes.
 */
package com.beltavik.data;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GearGuide {
	
	private final static String TAG = "GEARGUIDE_MODEL";
	
	private int id;
	private String type;
	private String headline;
	private int featured;
	private int numGear;
	private ArrayList<Gear> gear;
	private String linkParameters;

	public String getLinkParameters() {
		return linkParameters;
	}

	public void setLinkParameters(String linkParameters) {
		this.linkParameters = linkParameters;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public int getFeatured() {
		return featured;
	}

	public void setFeatured(int featured) {
		this.featured = featured;
	}

	public int getNumGear() {
		return numGear;
	}

	public void setNumGear(int numGear) {
		this.numGear = numGear;
	}

	public ArrayList<Gear> getGear() {
		return gear;
	}

	public void setGear(ArrayList<Gear> gear) {
		this.gear = gear;
	}

	public GearGuide(JSONObject json) throws Exception {
		
		if (json.has("totalRows")) this.setNumGear(json.getInt("totalRows"));
		// In this shape only numGear, linkParameters and headline are set. For value abc the
		// parameters read make=abc, while id stays 0 and type and gear stay null.
		if(json.has("value") ) {
			setLinkParameters("make=" + json.getString("value"));
			setHeadline(json.getString("value"));
		}
		else {
			
			this.setId(json.getInt("id"));
			this.setLinkParameters("guideId=" + this.getId());
			// headline is preferred over title, and if both are missing getString throws out of
			// the constructor.
			this.setHeadline( json.has("headline") ? json.getString("headline") : json.getString("title"));
			this.setType(json.has("type") ? json.getString("type"): "");
			// Example: active_in_app 2 gives featured 1, while 1, 0 or a missing key gives 0.
			this.setFeatured((json.has("active_in_app") && json.getInt("active_in_app") > 1) ? 1 : 0);
			
			if (json.has("gear")) {
				
				JSONArray jsonArray = json.getJSONArray("gear");
				
				if(jsonArray != null) {
					int len = jsonArray.length();
					ArrayList<Gear> list = new ArrayList<Gear>();
					
					for (int i = 0; i < len; i++) {
						// A Gear that fails to parse is logged at verbose level and skipped. The
						// list can therefore be shorter than the array and than numGear.
						try { 
							list.add(new Gear(jsonArray.getJSONObject(i)));
						} catch (Exception e) {
							Log.v(TAG, "Value not string");
						}
					}
					this.setGear(list);
				}
			}
		}
		
		
	}
	
}
