/*
 * Represents one forecast read from a JSON object. Plain keys are copied as they are, and each
 * temperature or snowfall block is wrapped in a Measurement. A key missing from the JSON leaves
 * its field null, or 0 for windStrength. The empty flag tells callers whether a JSON object was
 * supplied at all.
 */
package com.beltavik.data;

import java.io.Serializable;

import org.json.JSONObject;

public class Forecast implements Serializable {

	private static final long serialVersionUID = 8927713181713627580L;
	private Measurement snowfall;
	private String windDirection;
	private String conditionIcon;
	private Measurement maxTemp;
	private Measurement minTemp;
	private Measurement temp;
	private int windStrength;
	private String windIcon;
	/**
	 * Starts true, and only the constructor's non-null branch clears it.
	 */
	private boolean empty = true;

	/**
	 * A null argument yields an empty forecast. Any non-null object, even {} with none of the
	 * keys, marks the forecast as not empty.
	 */
	public Forecast(JSONObject json) throws Exception {
		
		if (json == null) {
			this.setEmpty(true);
		} else {
			if( json.has("windIcon")) this.setWindIcon(json.getString("windIcon"));
			if (json.has("windDirection")) this.setWindDirection(json.getString("windDirection"));
			if (json.has("conditionIcon")) this.setConditionIcon(json.getString("conditionIcon"));
			// A windStrength that is present but not numeric makes getInt throw out of the
			// constructor.
			if (json.has("windStrength")) this.setWindStrength(json.getInt("windStrength"));
			if (json.has("maxTempBlock")) this.setMaxTemp(json.getJSONObject("maxTempBlock"));
			if (json.has("minTempBlock")) this.setMinTemp(json.getJSONObject("minTempBlock"));
			if (json.has("tempBlock")) this.setTemp(json.getJSONObject("tempBlock"));
			if (json.has("snowfallBlock")) this.setSnowfall(json.getJSONObject("snowfallBlock"));
			this.setEmpty(false);
		}
	}

	public Measurement getSnowfall() {
		return snowfall;
	}

	/**
	 * Takes the raw block rather than a Measurement. A null block still yields a Measurement with
	 * both values null, because Measurement's constructor catches the failure.
	 */
	public void setSnowfall(JSONObject snowfallBlock) {
		this.snowfall = new Measurement(snowfallBlock);
	}

	public String getWindDirection() {
		return windDirection;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public String getConditionIcon() {
		return conditionIcon;
	}

	public void setConditionIcon(String conditionIcon) {
		this.conditionIcon = conditionIcon;
	}

	public Measurement getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(JSONObject maxTempBlock) {
		this.maxTemp = new Measurement(maxTempBlock);
	}

	public Measurement getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(JSONObject minTempBlock) {
		this.minTemp = new Measurement(minTempBlock);
	}

	public Measurement getTemp() {
		return temp;
	}

	public void setTemp(JSONObject tempBlock) {
		this.temp = new Measurement(tempBlock);
	}

	public int getWindStrength() {
		return windStrength;
	}

	public void setWindStrength(int windStrength) {
		this.windStrength = windStrength;
	}

	public String getWindIcon() {
		return windIcon;
	}

	public void setWindIcon(String windIcon) {
		this.windIcon = windIcon;
	}

	public boolean isEmpty() {
		return empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

}
