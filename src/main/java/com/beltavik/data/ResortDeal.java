/*
 * Reads a deal's title, description and areaname from one JSON object. Any missing key makes
 * getString throw, so the constructor fails as a whole.
 */
package com.beltavik.data;

import org.json.JSONObject;

/**
 * One deal from dealsjson, with the resort it belongs to.
 */
public class ResortDeal {

	private String title;
	private String description;
	private String areaName;

	public ResortDeal(JSONObject json) throws Exception {
		title = json.getString("title");
		description = json.getString("description");
		areaName = json.getString("areaname");
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getAreaName() {
		return areaName;
	}
}
