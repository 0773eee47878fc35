/*
 * Holds a set of lift ticket prices, age limits, notes and a link read from a JSON object. Each
 * field is copied independently, and only when its key is present. For most keys the value must
 * also not be the literal text null, so those getters return null for a value that was absent or
 * null in the JSON. unit and lastModified skip that text check. Every value stays a string, and
 * nothing is parsed into a number.
 */
package com.beltavik.data;

import org.json.JSONObject;

public class LiftTickets {
	
	/**
	 * Price fields keep the JSON text unchanged. Each one is null when its key was absent or read
	 * back as null.
	 */
	private String juniorAfternoonPass;
	private String adultAfternoonPass;
	private String juniorWeekday;
	private String adultWeekend;
	private String adult6DayPass;
	private String seniorWeekend;
	private String seniorWeekday;
	/**
	 * Age limits are strings as well, under the same null-when-missing rule.
	 */
	private String seniorAge;
	private String child6DayPass;
	private String junior6DayPass;
	private String childWeekend;
	private String url;
	private String senior6DayPass;
	private String childAfternoonPass;
	private String adultWeekday;
	private String child2DayPass;
	private String adult2DayPass;
	private String childAge;
	private String junior2DayPass;
	private String adultAge;
	private String juniorAge;
	private String seniorAfternoonPass;
	/**
	 * unit and lastModified are read without the null-text check, so either can hold the literal
	 * string null.
	 */
	private String unit;
	private String lastModified;
	private String notes;
	private String juniorWeekend;
	private String childWeekday;
	private String senior2DayPass;
	
	/**
	 * json must be non-null, since has is called on it first. No key is required, so an empty
	 * object gives an instance with every field null. Keys are independent, so their order here
	 * does not matter.
	 */
	public LiftTickets(JSONObject json) throws Exception {
		// The guard compares getString's result with the text null. For example, a
		// juniorAfternoonPass that reads back as null leaves the field null instead of storing the
		// word. getString is called a second time to fetch the value once the check passes.
		if( json.has("juniorAfternoonPass") && !"null".equals(json.getString("juniorAfternoonPass"))) this.setJuniorAfternoonPass(json.getString("juniorAfternoonPass"));
		if( json.has("adultAfternoonPass") && !"null".equals(json.getString("adultAfternoonPass"))) this.setAdultAfternoonPass(json.getString("adultAfternoonPass"));
		if( json.has("juniorWeekday") && !"null".equals(json.getString("juniorWeekday"))) this.setJuniorWeekday(json.getString("juniorWeekday"));
		if( json.has("adultWeekend") && !"null".equals(json.getString("adultWeekend"))) this.setAdultWeekend(json.getString("adultWeekend"));
		if( json.has("adult6DayPass") && !"null".equals(json.getString("adult6DayPass"))) this.setAdult6DayPass(json.getString("adult6DayPass"));
		if( json.has("seniorWeekend") && !"null".equals(json.getString("seniorWeekend"))) this.setSeniorWeekend(json.getString("seniorWeekend"));
		if( json.has("seniorWeekday") && !"null".equals(json.getString("seniorWeekday"))) this.setSeniorWeekday(json.getString("seniorWeekday"));
		
		// Age keys take the same guard as the prices.
		if( json.has("seniorAge") && !"null".equals(json.getString("seniorAge"))) this.setSeniorAge(json.getString("seniorAge"));
		if( json.has("child6DayPass") && !"null".equals(json.getString("child6DayPass"))) this.setChild6DayPass(json.getString("child6DayPass"));
		if( json.has("junior6DayPass") && !"null".equals(json.getString("junior6DayPass"))) this.setJunior6DayPass(json.getString("junior6DayPass"));
		if( json.has("childWeekend") && !"null".equals(json.getString("childWeekend"))) this.setChildWeekend(json.getString("childWeekend"));
		
		// url takes the same guard, so a null url leaves the more-info button hidden.
		if( json.has("url") && !"null".equals(json.getString("url"))) this.setUrl(json.getString("url"));
		// senior6DayPass through child2DayPass repeat the same guard, costing two getString calls
		// per key when present.
		if( json.has("senior6DayPass") && !"null".equals(json.getString("senior6DayPass"))) this.setSenior6DayPass(json.getString("senior6DayPass"));
		if( json.has("childAfternoonPass") && !"null".equals(json.getString("childAfternoonPass"))) this.setChildAfternoonPass(json.getString("childAfternoonPass"));
		if( json.has("adultWeekday") && !"null".equals(json.getString("adultWeekday"))) this.setAdultWeekday(json.getString("adultWeekday"));
		if( json.has("child2DayPass") && !"null".equals(json.getString("child2DayPass"))) this.setChild2DayPass(json.getString("child2DayPass"));
		
		// Two-day passes and the remaining ages follow the same pattern. A value other than the
		// text null is stored verbatim, without trimming or conversion.
		if( json.has("adult2DayPass") && !"null".equals(json.getString("adult2DayPass"))) this.setAdult2DayPass(json.getString("adult2DayPass"));
		if( json.has("childAge") && !"null".equals(json.getString("childAge"))) this.setChildAge(json.getString("childAge"));
		if( json.has("junior2DayPass") && !"null".equals(json.getString("junior2DayPass"))) this.setJunior2DayPass(json.getString("junior2DayPass"));
		if( json.has("adultAge") && !"null".equals(json.getString("adultAge"))) this.setAdultAge(json.getString("adultAge"));
		if( json.has("juniorAge") && !"null".equals(json.getString("juniorAge"))) this.setJuniorAge(json.getString("juniorAge"));
		
		if( json.has("seniorAfternoonPass") && !"null".equals(json.getString("seniorAfternoonPass"))) this.setSeniorAfternoonPass(json.getString("seniorAfternoonPass"));
		// No null-text check here: a unit that reads back as null is stored as that word. Callers
		// therefore cannot rely on getUnit being null when the value is missing in content.
		if( json.has("unit")) this.setUnit(json.getString("unit"));
		if( json.has("lastModified")) this.setLastModified(json.getString("lastModified"));
		// notes goes back to the guarded form, so missing or null notes leave the field null.
		if( json.has("notes") && !"null".equals(json.getString("notes"))) this.setNotes(json.getString("notes"));
		if( json.has("juniorWeekend") && !"null".equals(json.getString("juniorWeekend"))) this.setJuniorWeekend(json.getString("juniorWeekend"));
		
		// The last two keys close the same guarded pattern. Any key not listed in this constructor
		// is ignored.
		if( json.has("childWeekday") && !"null".equals(json.getString("childWeekday"))) this.setChildWeekday(json.getString("childWeekday"));
		if( json.has("senior2DayPass") && !"null".equals(json.getString("senior2DayPass"))) this.setSenior2DayPass(json.getString("senior2DayPass"));

	}

	/**
	 * Null when the key was absent or read back as null; the same holds for each guarded getter
	 * below.
	 */
	public String getJuniorAfternoonPass() {
		return juniorAfternoonPass;
	}

	public void setJuniorAfternoonPass(String juniorAfternoonPass) {
		this.juniorAfternoonPass = juniorAfternoonPass;
	}

	public String getAdultAfternoonPass() {
		return adultAfternoonPass;
	}

	public void setAdultAfternoonPass(String adultAfternoonPass) {
		this.adultAfternoonPass = adultAfternoonPass;
	}

	public String getJuniorWeekday() {
		return juniorWeekday;
	}

	public void setJuniorWeekday(String juniorWeekday) {
		this.juniorWeekday = juniorWeekday;
	}

	public String getAdultWeekend() {
		return adultWeekend;
	}

	public void setAdultWeekend(String adultWeekend) {
		this.adultWeekend = adultWeekend;
	}

	public String getAdult6DayPass() {
		return adult6DayPass;
	}

	public void setAdult6DayPass(String adult6DayPass) {
		this.adult6DayPass = adult6DayPass;
	}

	public String getSeniorWeekend() {
		return seniorWeekend;
	}

	public void setSeniorWeekend(String seniorWeekend) {
		this.seniorWeekend = seniorWeekend;
	}

	public String getSeniorWeekday() {
		return seniorWeekday;
	}

	public void setSeniorWeekday(String seniorWeekday) {
		this.seniorWeekday = seniorWeekday;
	}

	public String getSeniorAge() {
		return seniorAge;
	}

	public void setSeniorAge(String seniorAge) {
		this.seniorAge = seniorAge;
	}

	public String getChild6DayPass() {
		return child6DayPass;
	}

	public void setChild6DayPass(String child6DayPass) {
		this.child6DayPass = child6DayPass;
	}

	public String getJunior6DayPass() {
		return junior6DayPass;
	}

	public void setJunior6DayPass(String junior6DayPass) {
		this.junior6DayPass = junior6DayPass;
	}

	public String getChildWeekend() {
		return childWeekend;
	}

	public void setChildWeekend(String childWeekend) {
		this.childWeekend = childWeekend;
	}

	/**
	 * Returns null in the same two cases that leave the url unset. A non-null result came from the
	 * JSON or from a later setUrl call.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSenior6DayPass() {
		return senior6DayPass;
	}

	public void setSenior6DayPass(String senior6DayPass) {
		this.senior6DayPass = senior6DayPass;
	}

	public String getChildAfternoonPass() {
		return childAfternoonPass;
	}

	public void setChildAfternoonPass(String childAfternoonPass) {
		this.childAfternoonPass = childAfternoonPass;
	}

	public String getAdultWeekday() {
		return adultWeekday;
	}

	public void setAdultWeekday(String adultWeekday) {
		this.adultWeekday = adultWeekday;
	}

	public String getChild2DayPass() {
		return child2DayPass;
	}

	public void setChild2DayPass(String child2DayPass) {
		this.child2DayPass = child2DayPass;
	}

	public String getAdult2DayPass() {
		return adult2DayPass;
	}

	public void setAdult2DayPass(String adult2DayPass) {
		this.adult2DayPass = adult2DayPass;
	}

	public String getChildAge() {
		return childAge;
	}

	public void setChildAge(String childAge) {
		this.childAge = childAge;
	}

	public String getJunior2DayPass() {
		return junior2DayPass;
	}

	public void setJunior2DayPass(String junior2DayPass) {
		this.junior2DayPass = junior2DayPass;
	}

	public String getAdultAge() {
		return adultAge;
	}

	public void setAdultAge(String adultAge) {
		this.adultAge = adultAge;
	}

	public String getJuniorAge() {
		return juniorAge;
	}

	public void setJuniorAge(String juniorAge) {
		this.juniorAge = juniorAge;
	}

	public String getSeniorAfternoonPass() {
		return seniorAfternoonPass;
	}

	public void setSeniorAfternoonPass(String seniorAfternoonPass) {
		this.seniorAfternoonPass = seniorAfternoonPass;
	}

	/**
	 * May return the literal text null, since unit skips the guard.
	 */
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Like getUnit, this may return the literal text null. It is null only when the key was
	 * absent.
	 */
	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * Null when notes were missing or read back as null.
	 */
	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getJuniorWeekend() {
		return juniorWeekend;
	}

	public void setJuniorWeekend(String juniorWeekend) {
		this.juniorWeekend = juniorWeekend;
	}

	public String getChildWeekday() {
		return childWeekday;
	}

	public void setChildWeekday(String childWeekday) {
		this.childWeekday = childWeekday;
	}

	public String getSenior2DayPass() {
		return senior2DayPass;
	}

	/**
	 * Setters store any value, including null or the text null, without the constructor's check.
	 */
	public void setSenior2DayPass(String senior2DayPass) {
		this.senior2DayPass = senior2DayPass;
	}
	

}
