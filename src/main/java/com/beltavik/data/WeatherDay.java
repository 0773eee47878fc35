/*
 * Parses one day's forecasts from JSON into a summary plus morning, afternoon and evening
 * Forecasts, each built from the nested object under the same key.
 */
package com.beltavik.data;

import java.io.Serializable;

import org.json.JSONObject;

public class WeatherDay implements Serializable {
	
	private static final long serialVersionUID = -3831938067585032839L;
	
	private Forecast summary, morning, afternoon, evening;

    public WeatherDay(JSONObject json) throws Exception {
        // Only summary stays null when its key is absent, so callers must check it.
        if (json.has("summary"))
            setSummary(new Forecast(json.getJSONObject("summary")));
        // The three part-of-day slots are never left null by construction: an absent key gives a
        // Forecast built from null, so callers can read them without a null check.
        if (json.has("morning"))
            setMorning(new Forecast(json.getJSONObject("morning")));
        else
            setMorning(new Forecast(null));
        if (json.has("afternoon"))
            setAfternoon(new Forecast(json.getJSONObject("afternoon")));
        else
            setAfternoon(new Forecast(null));
        if (json.has("evening"))
            setEvening(new Forecast(json.getJSONObject("evening")));
        else
            setEvening(new Forecast(null));
    }

    public Forecast getSummary() {
        return summary;
    }

    public void setSummary(Forecast summary) {
        this.summary = summary;
    }

    public Forecast getMorning() {
        return morning;
    }

    public void setMorning(Forecast morning) {
        this.morning = morning;
    }

    public Forecast getAfternoon() {
        return afternoon;
    }

    public void setAfternoon(Forecast afternoon) {
        this.afternoon = afternoon;
    }

    public Forecast getEvening() {
        return evening;
    }

    public void setEvening(Forecast evening) {
        this.evening = evening;
    }
}
