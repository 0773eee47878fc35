/*
 * Builds one news story from a JSON object. It requires id, headline, summary, body, published,
 * category and photos, and reads byline, resorts and metaRegions only when present. The whole
 * object is also kept as its JSON text. Photos become Photo objects in array order.
 */
package com.beltavik.data;


import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsStory {
	private String id;
	private String headline;
	private String summary;
	private String body;
	private String published;
	private ArrayList<Photo> photos;
	/**
	 * Captured once from json.toString() at construction; later setter calls do not update it.
	 */
	private String JSONString;
	private final String ID = "id";
	private final String HEADLINE = "headline";
	private final String SUMMARY = "summary";
	private final String BODY = "body";
	private final String PUBLISHED = "published";
	private final String PHOTOS = "photos";
	private final String RESORTS = "resorts";
	private final String REGIONS = "metaRegions";
	private final String CATEGORY = "category";
	private final String BYLINE = "byline";
	/**
	 * Both stay null when the key is absent and also when its array is empty, so callers must
	 * check for null rather than length 0. Neither has a setter.
	 */
	private String[] resorts = null;
	private String[] regions = null;
	private int category;
	private String byline;
	
	/**
	 * A missing required key makes its getter throw, abandoning the whole story.
	 */
	public NewsStory(JSONObject json) throws Exception {
		photos = new ArrayList<Photo>();     
		setJSONString(json.toString());
		setId(json.getString(ID));
		setHeadline(json.getString(HEADLINE));
		setSummary(json.getString(SUMMARY));
		setBody(json.getString(BODY));
		setPublished(json.getString(PUBLISHED));
		setCategory(json.getInt(CATEGORY));
		// A missing byline becomes the empty string rather than null.
		setByline(json.has(BYLINE)?json.getString(BYLINE):"");
		
		//store resort Ids if not empty
		if(json.has(RESORTS)){
			JSONArray resortArray = json.getJSONArray(RESORTS);
			if(resortArray.length() > 0){
				// Example: resorts ["12","7"] gives a two-element array holding 12 then 7, in JSON
				// order.
				resorts = new String[resortArray.length()];
				for(int i = 0; i < resortArray.length(); i++){
					String resort = resortArray.getString(i);
					resorts[i] = resort; 
				}
			}
		}
		
		//store region ids if not empty
		if(json.has(REGIONS)){
			JSONArray regionArray = json.getJSONArray(REGIONS);
			if(regionArray.length() > 0){
				regions = new String[regionArray.length()];
				for(int i = 0; i < regionArray.length(); i++){
					String region = regionArray.getString(i);
					regions[i] = region; 
				}
			}
		}
		
		// Unlike resorts and regions, photos is required: without it getJSONArray throws. An empty
		// array leaves an empty list.
		JSONArray photoArray = json.getJSONArray(PHOTOS);
		for(int i = 0; i < photoArray.length(); i++){
			JSONObject photo = photoArray.getJSONObject(i);
			Photo p = new Photo(photo);
			photos.add(p);
		}
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getHeadline() {
		return headline;
	}
	public void setHeadline(String headline) {
		this.headline = headline;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getPublished() {
		return published;
	}
	public void setPublished(String published) {
		this.published = published;
	}
	public ArrayList<Photo> getPhotos() {
		return photos;
	}
	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}
	public String getJSONString() {
		return JSONString;
	}
	public void setJSONString(String jSONString) {
		JSONString = jSONString;
	}
	/**
	 * Returns the story's own array, not a copy, so changes the caller makes show up in the story.
	 */
	public String[] getResorts() {
		return resorts;
	}
	public String[] getRegions() {
		return regions;
	}
	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getByline() {
		return byline;
	}

	public void setByline(String byline) {
		this.byline = byline;
	}

}
