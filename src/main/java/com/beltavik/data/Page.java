/*
 * Holds a title, a URL and an optional reference URL read from a JSON object, then exposed through
 * plain getters and setters.
 */
package com.beltavik.data;

import org.json.JSONObject;

public class Page {
	private static final String TITLE = "title";
	private static final String URL = "url";
	private static final String REF_URL = "ref_url";
	private String title, url, refUrl;

	public Page(JSONObject json) throws Exception {
		setTitle(json.getString(TITLE));
		setUrl(json.getString(URL));
		// Only ref_url is optional; a missing title or url makes getString throw, so construction
		// fails.
		if(json.has(REF_URL))
			setRefUrl(json.getString(REF_URL));
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRefUrl() {
		return refUrl;
	}

	public void setRefUrl(String refUrl) {
		this.refUrl = refUrl;
	}
	
}
