package com.beltavik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beltavik.activities.BeltaVik;
import com.beltavik.data.SimpleResort;

import java.util.ArrayList;
import java.util.List;

public class FHRNearByResortsArrayAdapter extends ArrayAdapter<SimpleResort>{

	private static final String TAG = "NEARBY_RESORTS_ARRAY_ADAPTER";
	private List<SimpleResort> resorts;
	private boolean isMetric;
	
	public FHRNearByResortsArrayAdapter(Context context, int textViewResourceId, List<SimpleResort> objects) {
		super(context, textViewResourceId, objects);
		// The unit preference is read once here; a later change takes effect only in a new
		// adapter.
		isMetric = BeltaVik.getUseMetric(context);
		resorts = objects;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
         View v = convertView;
         // The adapter reads from its own resorts reference rather than the superclass list, so
         // after refresh() the two can differ; getCount() follows the same reference.
         SimpleResort resort = resorts.get(position);
         
        if (resort != null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated for every call, so convertView is only returned unchanged when
            // the resort is null.
            v = vi.inflate(R.layout.near_by_resort_row, null);
             
            TextView resortNameLabel = (TextView) v.findViewById(R.id.resort_name_label);
            resortNameLabel.setText(resort.getName());
            
            TextView resortDistanceLabel = (TextView) v.findViewById(R.id.resort_distance_label);
            int distance = resort.getDistance();
            String unitStr = "mi";
            if(isMetric){
            	unitStr = "Km";
            	// Distance is stored in miles and rounded to whole kilometres, e.g. 10 mi becomes
            	// 16 Km.
            	distance = (int) Math.round(distance*1.60934);
            }
            resortDistanceLabel.setText(distance + unitStr);
            
            TextView resortStateLabel = (TextView) v.findViewById(R.id.resort_state_label);
            resortStateLabel.setText(resort.getSymbols());
        }
        return v;
    }
	
	@Override
	public int getCount() {
		return resorts.size();
	}
	
	public SimpleResort getResortFromPosition(int position){
		
		return resorts.get(position);
	}
	
	public void refresh(ArrayList<SimpleResort> items){
		
		// Only this adapter's reference is swapped; the list held by ArrayAdapter keeps the old
		// items, while getCount() and getView() follow the new one.
		resorts = items;
		notifyDataSetChanged();
	}
}
