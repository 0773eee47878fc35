/*
 * Rows use the layout id passed to the constructor. getView fills in name, status, report time and
 * snow figures, and BeltaVik.pickUnitType chooses between the centimetre and inch values.
 */
package com.beltavik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beltavik.activities.BeltaVik;
import com.beltavik.data.Resort;

import java.util.ArrayList;

/**
 * Resort rows with the snow figures in the chosen units.
 */
public class ResortListAdapter extends ArrayAdapter<Resort> {

	/**
	 * The same list the superclass adapts, kept so that getView and getResortFromPosition can
	 * index it directly.
	 */
	protected ArrayList<Resort> items;
	private int rowLayout;

	public ResortListAdapter(Context context, int textViewResourceId, ArrayList<Resort> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		// This id is inflated as the whole row, not just a text view inside one.
		rowLayout = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		}
		Resort r = items.get(position);
		((TextView)v.findViewById(R.id.name)).setText(r.getName());
		TextView status = (TextView)v.findViewById(R.id.status);
		status.setText(r.getStatus());
		// The colour is set in both cases, so a recycled row never keeps the red or green of the
		// resort it showed before.
		status.setTextColor(getContext().getResources().getColor(r.isClosed() ? R.color.closed_red : R.color.open_green));
		((TextView)v.findViewById(R.id.new_snow_date)).setText(r.getReportTime());
		((TextView)v.findViewById(R.id.snowNew)).setText(BeltaVik.pickUnitType(getContext(), r.getNewSnowCM(), r.getNewSnowInches()));
		((TextView)v.findViewById(R.id.snowBase)).setText(BeltaVik.pickUnitType(getContext(), r.getBaseCM(), r.getBaseInches()));
		return v;
	}

	public Resort getResortFromPosition(int position) {
		return items.get(position);
	}
}
