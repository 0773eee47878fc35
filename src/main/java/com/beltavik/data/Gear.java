/*
 * Builds one gear entry from a JSON object. Each optional key is copied only when present, a
 * single photo is chosen, and the items array is flattened into lists of four strings. The date is
 * never read from JSON; it stays 0 until setDate is called.
 */
package com.beltavik.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gear implements Serializable {

	private static final long serialVersionUID = -391413326927014353L;

	private long id;
	private String title;
	private String manufacturer;
	private String belongsToGearGuide;
	private String gearType;
	private Photo gearPhoto;
	/**
	 * Each inner list holds name, type, title and value at indexes 0 to 3. The field is null when
	 * the JSON has no items key.
	 */
	private List<List<String>> items;
	private int maxRating;
	private long date;

	public List<List<String>> getItems() {
		return items;
	}

	public void setItems(List<List<String>> items) {
		this.items = items;
	}

	/**
	 * Exceptions propagate to the caller; GearGuide catches them and skips that entry.
	 */
	public Gear(JSONObject json) throws Exception {
		if( json.has("manufacturer")) this.setManufacturer(json.getString("manufacturer"));
		if (json.has("title")) this.setTitle(json.getString("title"));
		if (json.has("id")) this.setId(json.getLong("id"));
		if (json.has("belongsToGearGuide")) this.setBelongsToGearGuide(json.getString("belongsToGearGuide"));
		if (json.has("gearType")) {
			this.setGearType(json.getString("gearType"));
		}
		// The landscape photo wins when both are present, so photoUpright is read only as a
		// fallback.
		if (json.has("photoLandscape")) this.setGearPhoto(new Photo(json.getJSONObject("photoLandscape")));
		else if (json.has("photoUpright")) this.setGearPhoto(new Photo(json.getJSONObject("photoUpright")));
		// Assigned directly without a setter, and stays 0 when the key is absent.
		if (json.has("maxRating")) this.maxRating = json.getInt("maxRating");

		if (json.has("items")) {
			JSONArray jsonArray = json.getJSONArray("items");
			if (jsonArray != null) {
				items = new ArrayList<List<String>>();
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					// Every item needs all four keys. A single failing getString, such as on an
					// item without value, throws and aborts the whole Gear.
					JSONObject f = jsonArray.getJSONObject(i);
					List<String> feature = new ArrayList<String>();
					feature.add(f.getString("name"));
					feature.add(f.getString("type"));
					feature.add(f.getString("title"));
					feature.add(f.getString("value"));
					items.add(feature);
				}
			}
		}

	}
	
	public int getMaxRating() {
		return maxRating;
	}
	
	public long getDate() {
		return date;
	}

	public void setDate(long d) {
		date = d;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public Photo getGearPhoto() {
		return gearPhoto;
	}

	public void setGearPhoto(Photo gearPhoto) {
		this.gearPhoto = gearPhoto;
	}

	public String getBelongsToGearGuide() {
		return belongsToGearGuide;
	}

	public void setBelongsToGearGuide(String belongsToGearGuide) {
		this.belongsToGearGuide = belongsToGearGuide;
	}

	public String getGearType() {
		return gearType;
	}

	public void setGearType(String gearType) {
		this.gearType = gearType;
	}
	

}
