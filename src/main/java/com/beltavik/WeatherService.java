/*
 * Loads weather lists for a resort through one shared instance, keyed by resort id together with
 * an offset and a limit. getWeather packs the three numbers into a nested Pair and runs a
 * ServiceTask, built from the caller's context and handler, with that key. load takes a key of the
 * same nested shape, unpacks it into a JSONWeatherRequest and returns its list, or an empty list
 * when the request throws.
 */
package com.beltavik;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.beltavik.data.Weather;
import com.beltavik.requests.JSONWeatherRequest;

import java.util.ArrayList;
import java.util.Date;

public class WeatherService extends AbstractCachingService<Pair<Integer, Pair<Integer, Integer>>, ArrayList<Weather>> {
	private static final String TAG = "WEATHER_SERVICE";
	
	private static WeatherService weather_srv = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; every later call
	 * returns that same object.
	 */
	public synchronized static WeatherService getWeatherService() {
		if (weather_srv == null) {
			weather_srv = new WeatherService();
		}
		
		return weather_srv;
	}
	
	public void getWeather(Context ctx, int resortId, int offset, int limit, UIHandler<ArrayList<Weather>> hdlr) {
		Pair<Integer, Integer> offsetAndLimit = new Pair<Integer, Integer>(offset, limit);
		// The key nests as (resortId, (offset, limit)); android.util.Pair compares by its members,
		// so each distinct triple is a distinct key and each page is its own key.
		Pair<Integer, Pair<Integer, Integer>> args = new Pair<Integer, Pair<Integer, Integer>>(resortId, offsetAndLimit);
		ServiceTask task = serviceTask(ctx, hdlr);
		task.execute(args);
	}
	
    @Override
    protected Date getItemDate(ArrayList<Weather> item) {
        // Reports the current time, so a freshly loaded list always counts as new; an empty list,
        // as a failed load gives, reports the epoch, so it is loaded again next time.
        return item.isEmpty() ? new Date(0) : new Date();
    }
	
	@Override
	protected ArrayList<Weather> load(Context ctx, Pair<Integer, Pair<Integer, Integer>> key) {
		int resortId = key.first.intValue();
		int offset = key.second.first.intValue();
		int limit = key.second.second.intValue();
		// Starts empty and is replaced only when request.load returns, so any thrown exception
		// leaves this empty list as the result.
		ArrayList<Weather> weatherList = new ArrayList<Weather>();
		JSONWeatherRequest request = new JSONWeatherRequest(ctx, resortId, offset, limit);
		
		try {
			weatherList = request.load();
		} catch (Exception e) {
			Log.e(TAG, "unable to load the weather", e);
		}
		
		return weatherList;
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	protected WeatherService() {
	}
}
