/*
 * Shows lift ticket prices as an expandable list with one group per category name and exactly one
 * child row per group. The child row is the price map stored under the category name at the same
 * position. Its five values (weekday, weekend, afternoon, two-day, six-day) fill text views, and
 * each is followed by the unit unless the value ends in "--". Group and child views are inflated
 * only when Android offers no recycled view, and every field is set again on reuse.
 */
package com.beltavik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class LiftTicketExpandableListAdapter extends BaseExpandableListAdapter{

	private Context context;
	/**
	 * Keyed by category name. Each inner map must hold all five keys read in getChildView, because
	 * the unit step calls endsWith on each value.
	 */
	private Map<String, Map<String,String>> liftTicketPricesCollection;
	private List<String> liftTicketCategiriesList;
	private String unit;

	public LiftTicketExpandableListAdapter(Context context, List<String> liftTicketCategiriesList,
	Map<String, Map<String,String>> liftTicketPricesCollection, String unit) {
		this.context = context;
		this.liftTicketCategiriesList = liftTicketCategiriesList;
		this.liftTicketPricesCollection = liftTicketPricesCollection;
		this.unit = unit;
	}

	@Override
	public int getGroupCount(){
		return liftTicketCategiriesList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition){
		// Each category has a single price row, so childPosition is always 0.
		return 1;
	}

	@Override
	public String getGroup(int groupPosition){
		return liftTicketCategiriesList.get(groupPosition);
	}

	@Override
	public Map<String, String> getChild(int groupPosition, int childPosition) {
		// childPosition is ignored; the category name at groupPosition picks the map, and a name
		// absent from the map gives null.
		return liftTicketPricesCollection.get(liftTicketCategiriesList.get(groupPosition));
	}

	@Override
	public long getGroupId(int groupPosition){
		// Ids are the positions themselves, for both groups and children.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition){
		return childPosition;
	}

	@Override
	public boolean hasStableIds(){
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
		String liftTicketCategoryName = getGroup(groupPosition);
		// When a recycled row is offered it keeps its layout and only the label is reset.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.lift_ticket_group_item, null);
		}
	
		TextView name = (TextView) convertView.findViewById(R.id.categoty_name);
		name.setText(liftTicketCategoryName);
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.lift_ticket_child_item, null);
		}
		
		// This map must hold every key read below, or the view cannot be filled.
		Map<String, String> childItemMap = getChild(groupPosition, childPosition);
		
		TextView childValueTVWeekend = (TextView) convertView.findViewById(R.id.weekend_value);
		TextView childValueTVWeekDay = (TextView) convertView.findViewById(R.id.weekday_value);
		TextView childValueTVAfternoon = (TextView) convertView.findViewById(R.id.afternoon_value);
		TextView childValueTVTwoDay = (TextView) convertView.findViewById(R.id.twoday_value);
		TextView childValueTVSixDay = (TextView) convertView.findViewById(R.id.sixday_value);

		TextView childValueTVWeekendUnit = (TextView) convertView.findViewById(R.id.weekend_unit);
		TextView childValueTVWeekDayUnit = (TextView) convertView.findViewById(R.id.weekday_unit);
		TextView childValueTVAfternoonUnit = (TextView) convertView.findViewById(R.id.afternoon_unit);
		TextView childValueTVTwoDayUnit = (TextView) convertView.findViewById(R.id.twoday_unit);
		TextView childValueTVSixDayUnit = (TextView) convertView.findViewById(R.id.sixday_unit);
		
		//texts
		childValueTVWeekDay.setText(childItemMap.get("Weekday"));
		childValueTVWeekend.setText(childItemMap.get("Weekend"));
		childValueTVAfternoon.setText(childItemMap.get("Afternoon"));
		childValueTVTwoDay.setText(childItemMap.get("Twoday"));
		childValueTVSixDay.setText(childItemMap.get("Sixday"));
		
		//units
		childValueTVWeekDayUnit.setText(childItemMap.get("Weekday").endsWith("--")? "" : unit);
		childValueTVWeekendUnit.setText(childItemMap.get("Weekend").endsWith("--")? "" : unit);
		childValueTVAfternoonUnit.setText(childItemMap.get("Afternoon").endsWith("--")? "" : unit);
		childValueTVTwoDayUnit.setText(childItemMap.get("Twoday").endsWith("--")? "" : unit);
		childValueTVSixDayUnit.setText(childItemMap.get("Sixday").endsWith("--")? "" : unit);


		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Price rows are for display only and cannot be selected.
		return false;
	}
}
