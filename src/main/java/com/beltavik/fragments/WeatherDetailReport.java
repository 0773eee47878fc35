/*
 * A RelativeLayout that inflates the single-forecast layout into itself, so callers find its
 * header, value and icon views by id.
 */
package com.beltavik.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.beltavik.R;

public class WeatherDetailReport extends RelativeLayout {
	
	public WeatherDetailReport(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.weather_single_report, this);
	}

}
