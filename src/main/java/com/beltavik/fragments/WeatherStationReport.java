/*
 * A RelativeLayout that inflates the station report layout into itself, giving each list row a
 * title and a forecast grid.
 */
package com.beltavik.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.beltavik.R;

public class WeatherStationReport extends RelativeLayout {

	public WeatherStationReport(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.weather_station_report, this);
	}

}
