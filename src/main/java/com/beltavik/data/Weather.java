/*
 * Parses a forecast entry from JSON: a "date" in seconds and one WeatherDay each under "top" and
 * "bottom". Absent keys leave epoch at 0 and the days null.
 */
package com.beltavik.data;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class Weather implements Serializable {

	private static final long serialVersionUID = -391413326927014353L;

	/**
	 * Seconds since the epoch, as read from "date".
	 */
	private long epoch; // UTC
    private WeatherDay top, bottom;

    public Weather(JSONObject json) throws Exception {
        if (json.has("date"))
            setEpoch(json.getLong("date"));
        if (json.has("top"))
            setTop(new WeatherDay(json.getJSONObject("top")));
        if (json.has("bottom"))
            setBottom(new WeatherDay(json.getJSONObject("bottom")));
    }

    public WeatherDay getTop() {
        return top;
    }

    public void setTop(WeatherDay top) {
        this.top = top;
    }

    public WeatherDay getBottom() {
        return bottom;
    }

    public void setBottom(WeatherDay bottom) {
        this.bottom = bottom;
    }

    /**
     * Builds the Calendar in GMT from getEpochMS, so fields read from it are in GMT rather than
     * the device's zone.
     */
    public Calendar getCalendar() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        cal.setTimeInMillis(getEpochMS());
        return cal;
    }

    /**
     * Example: epoch 1500 gives 1500000 ms.
     */
    public long getEpochMS() {
        return this.epoch * 1000;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }
}
