/*
 * Renders the resorts the user has picked, and each row shows a name, symbols and a delete area.
 * Tapping the delete area asks EditMyAreas to remove the resort from its stored areas and then
 * drops it from the adapter's own list, so the activity and the adapter change together.
 */
package com.beltavik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beltavik.activities.EditMyAreas;
import com.beltavik.data.SimpleResort;

import java.util.ArrayList;

public class SelectedSimpleResortListAdapter extends ArrayAdapter<SimpleResort> {

    private ArrayList<SimpleResort> items;
    private EditMyAreas selectAreasActivity;
    
    
    public SelectedSimpleResortListAdapter(EditMyAreas activity, int textViewResourceId, ArrayList<SimpleResort> items) {
            super(activity, textViewResourceId, items);
            this.items = items;
            selectAreasActivity = activity;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A row is inflated only when no recycled row is given; recycled rows are refilled
            // below.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.selected_resort_row, null);
            }
            // For a position past the end of the list, the row is returned without being bound.
            if(items.size() > position)
            {
	            final SimpleResort r = items.get(position);
	            if (r != null) {
	                    TextView name = (TextView) v.findViewById(R.id.name);
	                    name.setText(r.getName());
	                    
	                    TextView symbols = (TextView) v.findViewById(R.id.symbols);
	                    symbols.setText(r.getSymbols());
	            }
	            TextView view = (TextView) v.findViewById(R.id.deleteButton);
	            View removeLayout = v.findViewById(R.id.deleteLayout);
	            // The listener is set on every bind, so a recycled row always deletes the resort
	            // it currently shows.
	            removeLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						selectAreasActivity.removeItem(r);
						items.remove(r);
					}
				});
            }
            return v;
    }
    
    public SimpleResort getResortFromPosition(int position){
    	return items.get(position);
    }
}
