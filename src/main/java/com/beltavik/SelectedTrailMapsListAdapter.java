/*
 * Renders the trail maps the user has picked, reusing the selected-resort row layout for the name,
 * symbols and a delete area. Deleting a row calls EditTrailMaps.removeItem, which updates the
 * stored maps and the activity's result, and then the map is dropped from the adapter's list.
 * getItemCount and printMaps both read that same list; printMaps is used for logging in
 * EditTrailMaps.
 */
package com.beltavik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beltavik.activities.EditTrailMaps;
import com.beltavik.data.TrailMap;

import java.util.ArrayList;

public class SelectedTrailMapsListAdapter extends ArrayAdapter<TrailMap> {

    private ArrayList<TrailMap> items;
    private EditTrailMaps selectMapsActivity;
    
    
    public SelectedTrailMapsListAdapter(EditTrailMaps activity, int textViewResourceId, ArrayList<TrailMap> items) {
            super(activity, textViewResourceId, items);
            this.items = items;
            selectMapsActivity = activity;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.selected_resort_row, null);
            }
            if(items.size() > position)
            {
	            final TrailMap r = items.get(position);
	            if (r != null) {
	                    TextView name = (TextView) v.findViewById(R.id.name);
	                    name.setText(r.getName());
	                    
	                    TextView symbols = (TextView) v.findViewById(R.id.symbols);
	                    symbols.setText(r.getSymbols());
	            }
	            TextView view = (TextView) v.findViewById(R.id.deleteButton);
	            View removeLayout = v.findViewById(R.id.deleteLayout);
	            // The listener is set again on every call, so a recycled row deletes the map it
	            // now displays.
	            removeLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						selectMapsActivity.removeItem(r);
						items.remove(r);
					}
				});
            }
            return v;
    }
    
    public TrailMap getMapFromPosition(int position){
    	return items.get(position);
    }
    /**
     * Counts the backing list directly; EditTrailMaps loops up to this count over getItem when it
     * checks for duplicates.
     */
    public int getItemCount() {
		return items.size();
	}
    /**
     * Builds one line per map: two maps give "id: 3 name: A\nid: 9 name: B\n", and an empty list
     * gives an empty string.
     */
    public String printMaps() {
    	String maps = "";
    	for(int i = 0; i < items.size(); i++){
    		maps += "id: "+items.get(i).getId()+" name: "+items.get(i).getName()+"\n";
    		
    	}
    	return maps;
	}
}
