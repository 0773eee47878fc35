/*
 * Parses one post from JSON into typed fields: the id arrives as a string and is parsed, the flag
 * and approval counts become booleans, and optional snow, surface and rating strings become
 * Integers left null when absent or JSON null. A nested image object, when present, becomes a
 * Photo. Missing required keys make the constructor throw.
 */
package com.beltavik.data;

import org.json.JSONObject;

public class Post{
	private static final String ID = "id";
	private static final String TITLE = "title";
	private static final String LINK = "link";
	private static final String AUTHOR = "author";
	private static final String MESSAGE = "message";
	private static final String DATE = "postDate";
	private static final String SOURCE = "source";
	private static final String FLAGGED = "flagged";
	private static final String APPROVED = "approved";
	private static final String PHOTO = "image";
	private static final String SURFACE = "surface";
	private static final String RATING = "rating";
	private static final String NEW_SNOW = "snow";
	
	private int id;
	private boolean flagged;
	private boolean approved;
	private String message;
	private String author;
	private String date;
	private String source;
	private Photo photo;
	
	private String title;
	private String link;	
	private Integer surfaceIndex;
	private Integer rating;
	private Integer newSnow;
	
	public Post()
	{
		
	}

	public Post(JSONObject json) throws Exception 
	{
		// id must be a decimal string; non-numeric text throws NumberFormatException.
		this.id = Integer.parseInt(json.getString(ID));
		this.title = json.getString(TITLE);
		// The link key holds a relative path that is appended to a fixed base address.
		this.link = "http://www.mountainnews.example/" + json.getString(LINK);
		this.message = json.getString(MESSAGE);
		// An empty author string is treated like a missing one, leaving author null.
		if(json.has(AUTHOR) && json.getString(AUTHOR).length()>0){
			this.author = json.getString(AUTHOR);
		}
		this.date = json.getString(DATE);	
		this.source = json.getString(SOURCE);
		// Any positive count is true and zero or a negative count is false; for example, flagged 2
		// gives true.
		this.flagged = json.getInt(FLAGGED) > 0;
		this.approved = json.getInt(APPROVED) > 0;
		// Integer.valueOf rejects non-numeric text such as 2.5, which throws and aborts the whole
		// post.
		if(json.has(NEW_SNOW) && !json.isNull(NEW_SNOW)){
			String snow = json.getString(NEW_SNOW);
			if(snow != null) newSnow = Integer.valueOf(snow);
		}
		if(json.has(SURFACE) && !json.isNull(SURFACE)){
			String surface = json.getString(SURFACE);
			if(surface != null) surfaceIndex = Integer.valueOf(surface);
		}
		if(json.has(RATING) && !json.isNull(RATING)){
			String rating_str =  json.getString(RATING);
			if(rating_str != null) rating = Integer.valueOf(rating_str);
		}
		if(json.has(PHOTO) && !json.isNull(PHOTO))
		{
			Photo photo = new Photo(json.getJSONObject(PHOTO));
			setPhoto(photo);
		}
		
	}

	public int getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getAuthor() {
		return author;
	}

	public String getDate() {
		return date;
	}

	public String getSource() {
		return source;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}
	
	/**
	 * True only when the JSON carried a non-null image object or setPhoto was later given one.
	 */
	public boolean hasPhoto() {
		return (getPhoto() != null);
	}

	public Boolean getFlagged() {
		return flagged;
	}

	public void setFlagged(Boolean flagged) {
		this.flagged = flagged;
	}

	public Boolean getApproved() {
		return approved;
	}
	
	public void setApproved(Boolean approved) {
		this.approved = approved;
	}
	
	public Integer getRating() {
		return rating;
	}
		
	public Integer getSurfaceIndex() {
		return surfaceIndex;
	}

	public Integer getNewSnow() {
		return newSnow;
	}


	public String getTitle() {
		return title;
	}


	public String getLink() {
		return link;
	}
}
