/*
 * Shows one resort's weather from the serializable "weather" argument as a list of up to two
 * stations, top then bottom. Each station holds a grid of its morning, afternoon and evening
 * forecasts. The outer adapter builds one station view per row. Inside it, a second adapter builds
 * one cell per non-null forecast: either a blank spacer or a filled detail view, with values
 * chosen by the unit setting, which is read for each cell. Stations and periods are told apart by
 * comparing references against the WeatherDay and Forecast objects held by the adapters.
 */
package com.beltavik.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.beltavik.R;
import com.beltavik.Util;
import com.beltavik.activities.ResortDetailsActivity;
import com.beltavik.activities.BeltaVik;
import com.beltavik.data.Forecast;
import com.beltavik.data.Weather;
import com.beltavik.data.WeatherDay;
import com.beltavik.data.WeatherIcons;
import com.beltavik.data.WindIcons;

import java.util.ArrayList;

public class WeatherResortReport extends SherlockFragment {
	
    private static final String TAG = "WeatherResortReport";
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG,"onCreateView");
		
		Bundle args = getArguments();
        // The arguments must hold a Weather under "weather".
        Weather resort_weather = (Weather)args.getSerializable("weather");
		View myFragmentView = inflater.inflate(R.layout.weather_resort_report, container, false);
		
		//list of weather stations
		ListView stationsView = (ListView)myFragmentView.findViewById(R.id.weather_reports);
		
		//setup adapter
		final ArrayList<WeatherDay> reports = new ArrayList<WeatherDay>();
		// A null station is skipped, so the list has zero, one or two rows.
		final WeatherDay top_weather = resort_weather.getTop();
		if(top_weather!=null){
			reports.add(top_weather);
		}
		
		final WeatherDay bottom_weather = resort_weather.getBottom();
		
		if(bottom_weather!=null){
			reports.add(bottom_weather);
		}
		
		ListAdapter stationsAdapter = new BaseAdapter() {
		    public int getCount() {
		        return reports.size();
		    }
		 
		    public Object getItem(int i) {
		        return reports.get(i);
		    }
		 
		    public long getItemId(int i) { return i; }
		    
		    public View getView(int i, View view, ViewGroup viewgroup) {
		        
		        final WeatherDay d = reports.get(i);
		        
		        // Each call builds a new station view; the recycled view argument is not reused.
		        WeatherStationReport station_report_view = new WeatherStationReport(getActivity());
		        TextView title_view = (TextView)station_report_view.findViewById(R.id.weather_station);
		        GridView grid_view = (GridView)station_report_view.findViewById(R.id.weather_station_reports);
		        
		        //find right forecasts
		        Forecast morning;
		        Forecast afternoon;
		        Forecast evening;
		        // The title is chosen by object identity, so if top and bottom are the same
		        // object, both rows are titled bottom.
		        if(bottom_weather == d){
		        	title_view.setText(R.string.mountain_bottom);
		        	morning = bottom_weather.getMorning();
		        	afternoon = bottom_weather.getAfternoon();
		        	evening = bottom_weather.getEvening();
		        } else {
		        	title_view.setText(R.string.mountain_top);
		        	// top_weather is non-null here, because d came from reports and is not the
		        	// bottom object.
		        	morning = top_weather.getMorning();
		        	afternoon = top_weather.getAfternoon();
		        	evening = top_weather.getEvening();
		        }
		        
		        // Null periods are dropped, so the grid has zero to three cells, always in
		        // morning, afternoon, evening order.
		        final ArrayList<Forecast> forecasts = new ArrayList<Forecast>();
		        if(morning!=null) forecasts.add(morning);
		        if(afternoon!=null) forecasts.add(afternoon);
		        if(evening!=null) forecasts.add(evening);
		        // Final copies let the inner adapter compare each cell's forecast against the
		        // three periods.
		        final Forecast morningForecast = morning;
		        final Forecast afternoonForecast = afternoon;
		        final Forecast eveningForecast = evening;
		        
	    		ListAdapter gridAdapter = new BaseAdapter(){
				    public int getCount() {
				        return forecasts.size();
				    }
				    public Object getItem(int i) {
				        return forecasts.get(i);
				    }
				    public long getItemId(int i) { return i; }
				    public View getView(int i, View view, ViewGroup viewgroup) {
				        Forecast fc = forecasts.get(i);
				        View v;
				        
				        if( fc.isEmpty() ){
				        	// An empty forecast still takes up a grid cell, as a blank view given
				        	// minimum sizes of 110 and 100 passed through Util.getPixels.
				        	v = new View(getActivity());
				        	v.setMinimumHeight(Util.getPixels(getActivity(), 110));
				        	v.setMinimumWidth(Util.getPixels(getActivity(), 100));
				        } else {
				        	WeatherDetailReport detail_view = new WeatherDetailReport(getActivity());
					        TextView header_view = (TextView)detail_view.findViewById(R.id.weather_single_header);
					        TextView snow_view = (TextView)detail_view.findViewById(R.id.weather_single_snow);
					        TextView windspeed_view = (TextView)detail_view.findViewById(R.id.weather_single_windspeed);
					        TextView temp_view = (TextView)detail_view.findViewById(R.id.weather_single_temp);
					        ImageView wind_symbol_view = (ImageView)detail_view.findViewById(R.id.weather_single_wind_symbol);	        
					        ImageView weather_symbol_view = (ImageView)detail_view.findViewById(R.id.weather_single_weather_symbol);
					        
					        //title
					        if(fc==morningForecast) header_view.setText(R.string.daytime_morning);
					        if(fc==afternoonForecast) header_view.setText(R.string.daytime_afternoon);
					        if(fc==eveningForecast) header_view.setText(R.string.daytime_evening);
					        
					        //units	        
					        boolean isMetric = BeltaVik.getUseMetric(getActivity());
					        String units = (isMetric ?  "cm" : "\"");
					        String speedUnits = (isMetric ?  "m/s" : "mph");
					        String tempUnits = (isMetric ?  "\u00B0C" : "\u00B0F"); //"°"
					        
					        // data elements
					        // The service sends the wind in mph; the metric label needs m/s.
					        String windSpeed = Long.toString( isMetric ? Math.round(fc.getWindStrength() * 0.44704) : fc.getWindStrength() );
					        // For example, a strength of 20 shows as 9m/s, since 20 × 0.44704 =
					        // 8.9408 rounds to 9; under imperial it shows as 20mph.
					        windspeed_view.setText(windSpeed + speedUnits );
				
					        // Snowfall and temperature arrive as strings in both systems; one is
					        // picked and its unit appended, for example "5" becomes 5".
					        String snowDepth = fc.getSnowfall().us;
					        if(isMetric) snowDepth = fc.getSnowfall().metric;
					        snow_view.setText(snowDepth + units);
				
					        String temp = fc.getMaxTemp().us;
					        if(isMetric) temp = fc.getMaxTemp().metric;
					        temp_view.setText(temp + tempUnits);
					        
					        //icons
					        WindIcons wind_icons = WindIcons.getWindIcons(getActivity());
				        	// The forecast's wind and condition strings select bitmaps from the
				        	// icon sets for the activity.
				        	Bitmap wind_icon = wind_icons.getSpriteBitmapFromString(fc.getWindIcon());	
							WeatherIcons weather_icons = WeatherIcons.getWeatherIcons(getActivity());
				        	Bitmap weather_icon = weather_icons.getSpriteBitmapFromString(fc.getConditionIcon());	
					        
							wind_symbol_view.setImageBitmap(wind_icon);	        
							weather_symbol_view.setImageBitmap(weather_icon);
				        
							v = detail_view;
				        }
				        
				        return v;
				    }
				};
				// Each row gets its own grid adapter over that station's forecasts.
				grid_view.setAdapter(gridAdapter);
		        
		        return station_report_view;
		    }
		};
		
		stationsView.setAdapter(stationsAdapter);
		
		return myFragmentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		( (ResortDetailsActivity) getActivity()).reloadAd();
	}
}
