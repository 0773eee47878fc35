/*
 * Builds an image record from a JSON object, filling each size slot from its own key or, when that
 * key is absent, from a paired fallback key, so a slot stays null only when both keys are missing.
 * The text fields default to an empty string when their key is absent. The class is Serializable,
 * so a whole record with its strings can be written out and read back.
 */
package com.beltavik.data;

import java.io.Serializable;

import org.json.JSONObject;

public class Photo implements Serializable {
	private static final long serialVersionUID = 6684019190445541112L;
	
	/**
	 * Key names looked up in the JSON; the iphone keys double as fallbacks for the generic sizes
	 * and the reverse.
	 */
	private static final String THUMB_SIZE_FIELD = "thumb";
	private static final String IPHONE_THUMB_SIZE_FIELD = "iphonethumb";
	private static final String SMALL_SIZE_FIELD = "small";
	private static final String LARGE_SIZE_FIELD = "large";
	private static final String IPHONE_LARGE_SIZE_FIELD = "iphonefull";
	private static final String MID_SIZE_FIELD = "mid";
	private static final String XLARGE_SIZE_FIELD = "xlarge";

	private String thumb;
	private String large;
	private String mid;
	private String xlarge;
	private String iPhoneThumb;
	private String iPhoneFull;
	private String small;
	private String title;
	private String id;
	private String caption;
	private String creditTitle;
	private String creditUrl;

	public Photo(JSONObject json) throws Exception {
		// Fallback pattern used for every size below: the primary key wins, else the paired key,
		// and if neither is present the field stays null. Example: {iphonethumb: a} gives thumb =
		// a.
		if (json.has(THUMB_SIZE_FIELD)) {
			setThumb(json.getString(THUMB_SIZE_FIELD));
		} else {
			if (json.has(IPHONE_THUMB_SIZE_FIELD)) {
				setThumb(json.getString(IPHONE_THUMB_SIZE_FIELD));
			}
		}
		
		if (json.has(LARGE_SIZE_FIELD)) {
			setLarge(json.getString(LARGE_SIZE_FIELD));
		} else {
			if (json.has(IPHONE_LARGE_SIZE_FIELD)) {
				setLarge(json.getString(IPHONE_LARGE_SIZE_FIELD));
			}
		}
		
		// mid and xlarge both fall back to the iphonefull value, so a JSON carrying only
		// iphonefull yields the same string in large, mid and xlarge.
		if (json.has(MID_SIZE_FIELD)) {
			setMid(json.getString(MID_SIZE_FIELD));
		} else {
			if (json.has(IPHONE_LARGE_SIZE_FIELD)) {
				setMid(json.getString(IPHONE_LARGE_SIZE_FIELD));
			}
		}
		
		if (json.has(XLARGE_SIZE_FIELD)) {
			setXlarge(json.getString(XLARGE_SIZE_FIELD));
		} else {
			if (json.has(IPHONE_LARGE_SIZE_FIELD)) {
				setXlarge(json.getString(IPHONE_LARGE_SIZE_FIELD));
			}
		}
		
		// Here the preference flips: iphonethumb is tried first and small second, while setSmall
		// below tries small first, so {small: s, iphonethumb: t} gives iPhoneThumb = t and small =
		// s.
		if (json.has(IPHONE_THUMB_SIZE_FIELD)) {
			setiPhoneThumb(json.getString(IPHONE_THUMB_SIZE_FIELD));
		} else {
			if (json.has(SMALL_SIZE_FIELD)) {
				setiPhoneThumb(json.getString(SMALL_SIZE_FIELD));
			}
		}
		
		if (json.has(IPHONE_LARGE_SIZE_FIELD)) {
			setiPhoneFull(json.getString(IPHONE_LARGE_SIZE_FIELD));
		} else {
			if (json.has(LARGE_SIZE_FIELD)) {
				setiPhoneFull(json.getString(LARGE_SIZE_FIELD));
			}
		}
		
		if (json.has(SMALL_SIZE_FIELD)) {
			setSmall(json.getString(SMALL_SIZE_FIELD));
		} else {
			if (json.has(IPHONE_THUMB_SIZE_FIELD)) {
				setSmall(json.getString(IPHONE_THUMB_SIZE_FIELD));
			}
		}

		// Text fields use an empty-string default instead of null, unlike the size fields, and
		// their keys are written inline rather than taken from constants.
		setCreditTitle((json.has("creditLineTitle") ? json.getString("creditLineTitle") : ""));
		setCreditUrl((json.has("creditLineUrl") ? json.getString("creditLineUrl") : ""));
		setCaption((json.has("caption") ? json.getString("caption") : ""));
		setTitle((json.has("title") ? json.getString("title") : ""));
		setId((json.has("id") ? json.getString("id") : ""));
	}
	
	
	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getLarge() {
		return large;
	}

	public void setLarge(String large) {
		this.large = large;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getXlarge() {
		return xlarge;
	}

	public void setXlarge(String xlarge) {
		this.xlarge = xlarge;
	}

	public String getiPhoneThumb() {
		return iPhoneThumb;
	}

	public void setiPhoneThumb(String iPhoneThumb) {
		this.iPhoneThumb = iPhoneThumb;
	}

	public String getiPhoneFull() {
		return iPhoneFull;
	}

	public void setiPhoneFull(String iPhoneFull) {
		this.iPhoneFull = iPhoneFull;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreditTitle() {
		return creditTitle;
	}

	public void setCreditTitle(String creditTitle) {
		this.creditTitle = creditTitle;
	}

	public String getCreditUrl() {
		return creditUrl;
	}

	public void setCreditUrl(String creditUrl) {
		this.creditUrl = creditUrl;
	}
	
	public String getSmall() {
		return small;
	}

	public void setSmall(String small) {
		this.small = small;
	}
}
