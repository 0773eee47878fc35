package com.beltavik.data;

import org.json.JSONObject;

/**
 * Ticket prices and age bands for one resort, all kept as strings exactly as sent. Keys absent
 * from the JSON leave their fields null.
 */
public class LiftTickets {
	
	private String juniorAfternoonPass;
	private String adultAfternoonPass;
	private String juniorWeekday;
	private String adultWeekend;
	private String adult6DayPass;
	private String seniorWeekend;
	private String seniorWeekday;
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
	private String unit;
	private String lastModified;
	private String notes;
	private String juniorWeekend;
	private String childWeekday;
	private String senior2DayPass;
	
	/**
	 * json must be non-null. A getter that throws on a present key aborts construction, and fields
	 * assigned before that point are lost with the object. Keys may appear in any order in the
	 * payload, since each is looked up by name.
	 */
	public LiftTickets(JSONObject json) throws Exception {
		// Each price or age field is read only when its key exists, and the value is compared
		// against the text "null" before storing. The same pattern repeats for every such field
		// below, so adding a new field should follow this shape to stay consistent.
		if( json.has("juniorAfternoonPass") && json.getString("juniorAfternoonPass") != "null") this.setJuniorAfternoonPass(json.getString("juniorAfternoonPass"));
		if( json.has("adultAfternoonPass") && json.getString("adultAfternoonPass") != "null") this.setAdultAfternoonPass(json.getString("adultAfternoonPass"));
		if( json.has("juniorWeekday") && json.getString("juniorWeekday") != "null") this.setJuniorWeekday(json.getString("juniorWeekday"));
		if( json.has("adultWeekend") && json.getString("adultWeekend") != "null") this.setAdultWeekend(json.getString("adultWeekend"));
		if( json.has("adult6DayPass") && json.getString("adult6DayPass") != "null") this.setAdult6DayPass(json.getString("adult6DayPass"));
		if( json.has("seniorWeekend") && json.getString("seniorWeekend") != "null") this.setSeniorWeekend(json.getString("seniorWeekend"));
		if( json.has("seniorWeekday") && json.getString("seniorWeekday") != "null") this.setSeniorWeekday(json.getString("seniorWeekday"));
		
		// Age fields use the same guard as prices. They stay strings rather than numbers, so
		// callers must parse them before doing arithmetic.
		if( json.has("seniorAge") && json.getString("seniorAge") != "null") this.setSeniorAge(json.getString("seniorAge"));
		if( json.has("child6DayPass") && json.getString("child6DayPass") != "null") this.setChild6DayPass(json.getString("child6DayPass"));
		if( json.has("junior6DayPass") && json.getString("junior6DayPass") != "null") this.setJunior6DayPass(json.getString("junior6DayPass"));
		if( json.has("childWeekend") && json.getString("childWeekend") != "null") this.setChildWeekend(json.getString("childWeekend"));
		
		// url is guarded with a plain null comparison rather than the "null" text used elsewhere,
		// so whatever string the JSON holds is stored.
		if( json.has("url") && json.getString("url") != null) this.setUrl(json.getString("url"));
		if( json.has("senior6DayPass") && json.getString("senior6DayPass") != "null") this.setSenior6DayPass(json.getString("senior6DayPass"));
		if( json.has("childAfternoonPass") && json.getString("childAfternoonPass") != "null") this.setChildAfternoonPass(json.getString("childAfternoonPass"));
		if( json.has("adultWeekday") && json.getString("adultWeekday") != "null") this.setAdultWeekday(json.getString("adultWeekday"));
		if( json.has("child2DayPass") && json.getString("child2DayPass") != "null") this.setChild2DayPass(json.getString("child2DayPass"));
		
		if( json.has("adult2DayPass") && json.getString("adult2DayPass") != "null") this.setAdult2DayPass(json.getString("adult2DayPass"));
		if( json.has("childAge") && json.getString("childAge") != "null") this.setChildAge(json.getString("childAge"));
		if( json.has("junior2DayPass") && json.getString("junior2DayPass") != "null") this.setJunior2DayPass(json.getString("junior2DayPass"));
		if( json.has("adultAge") && json.getString("adultAge") != "null") this.setAdultAge(json.getString("adultAge"));
		if( json.has("juniorAge") && json.getString("juniorAge") != "null") this.setJuniorAge(json.getString("juniorAge"));
		
		if( json.has("seniorAfternoonPass") && json.getString("seniorAfternoonPass") != "null") this.setSeniorAfternoonPass(json.getString("seniorAfternoonPass"));
		// unit and lastModified are stored whenever their keys are present, with no comparison
		// against the "null" text, so they can hold that literal string.
		if( json.has("unit")) this.setUnit(json.getString("unit"));
		if( json.has("lastModified")) this.setLastModified(json.getString("lastModified"));
		// notes follows the same present-and-not-"null" guard as the price fields.
		if( json.has("notes") && json.getString("notes") != "null") this.setNotes(json.getString("notes"));
		if( json.has("juniorWeekend") && json.getString("juniorWeekend") != "null") this.setJuniorWeekend(json.getString("juniorWeekend"));
		
		if( json.has("childWeekday") && json.getString("childWeekday") != "null") this.setChildWeekday(json.getString("childWeekday"));
		if( json.has("senior2DayPass") && json.getString("senior2DayPass") != "null") this.setSenior2DayPass(json.getString("senior2DayPass"));

	}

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

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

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

	public void setSenior2DayPass(String senior2DayPass) {
		this.senior2DayPass = senior2DayPass;
	}
	

}
