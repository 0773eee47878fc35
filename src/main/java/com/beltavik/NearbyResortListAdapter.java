/*
 * Renders one nearby resort row. The row shows snow base and new snow in the user's unit, the
 * report time, and the status in red when closed and green otherwise. It also shows the name, the
 * distance in km or mi, and a one-based rank. The resort list itself comes from the
 * ResortListAdapter field items; only getView is replaced here.
 */
package com.beltavik;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltavik.activities.BeltaVik;
import com.beltavik.data.Resort;

import java.util.ArrayList;

public class NearbyResortListAdapter extends ResortListAdapter {

	/**
	 * Instantiates a new nearby resort list adapter.
	 *
	 * @param context the context
	 * @param textViewResourceId the text view resource id
	 * @param items the items
	 */
	public NearbyResortListAdapter(Context context, int textViewResourceId, ArrayList<Resort> items) {
		super(context, textViewResourceId, items);
	}

	/**
	 * Return the view associated with the resort
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A null resort leaves convertView, which may itself be null, returned unchanged.
		Resort r = items.get(position);
		LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (r != null) {
			// A recycled row is reused; every field below is set again, so no text or colour from
			// an earlier resort remains.
			if(v == null) {
				
				// Inflate new view
				v = vi.inflate(R.layout.nearby_resort_row, null);
			}

			//get report data
			TextView snowBase = (TextView)v.findViewById(R.id.snowBase);
			TextView snowNew = (TextView)v.findViewById(R.id.snowNew);
			TextView snowNewDate = (TextView)v.findViewById(R.id.new_snow_date);

			// pickUnitType chooses between the centimetre and inch figures from the metric
			// setting.
			snowBase.setText(BeltaVik.pickUnitType(getContext(), r.getBaseCM(), r.getBaseInches()));
			snowNew.setText(BeltaVik.pickUnitType(getContext(), r.getNewSnowCM(), r.getNewSnowInches()));
			snowNewDate.setText(r.getReportTime());

			//status
			TextView status = (TextView)v.findViewById(R.id.status);

			status.setText(r.getStatus());
			if(r.isClosed()) {
				status.setTextColor(getContext().getResources().getColor(R.color.closed_red));
			}
			else {
				status.setTextColor(getContext().getResources().getColor(R.color.open_green));
			}

			//name
			TextView name = (TextView)v.findViewById(R.id.name);
			name.setText(r.getName());

			// Distance
			TextView distanceTV = (TextView)v.findViewById(R.id.projected_date);

			// Pick the correct unit type, true = metric
			String s;
			// The unit setting is read on each call, so a change shows on the next redraw without
			// a new adapter.
			boolean isMetric = BeltaVik.getUseMetric(getContext());
			if(isMetric) {
				s = r.getDistanceKm() + "km";
			}
			else {
				s= r.getDistanceMi() + "mi";
			}

			distanceTV.setText(getContext().getResources().getString(R.string.distance) + " " + s);
			
			TextView indexLabel = (TextView)v.findViewById(R.id.index_label);
			// Position 0 is shown as 1, giving a one-based rank.
			indexLabel.setText((position + 1) + "");
		}
		
		return v;
	}
}
