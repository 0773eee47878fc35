/*
 * Builds a lift-ticket price view for the current resort. It reads the resort from the hosting
 * ResortDetailsActivity, turns its lift-ticket prices into one map per age group, and hands the
 * ordered group labels, the maps and the unit to LiftTicketExpandableListAdapter. The same view
 * shows the ticket notes and a button that opens the ticket URL, each only when the resort has a
 * value for it. Each view creation also reports a resort page view through OmniTracker with the
 * fragment's arguments.
 */
package com.beltavik.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.beltavik.LiftTicketExpandableListAdapter;
import com.beltavik.OmniTracker;
import com.beltavik.R;
import com.beltavik.activities.ResortDetailsActivity;
import com.beltavik.data.Resort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResortSkipassFragment extends SherlockFragment{
	private static final String TAG = "RESORT_SKIPASS_FRAGMENT";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		Log.e(TAG, "onCreateView called");

		// Tracking runs on every onCreateView call, so each time this view is rebuilt another page
		// view is reported.
		OmniTracker.getInstance(getActivity()).trackResortPage(getArguments());
		
		View myFragmentView;
		myFragmentView = inflater.inflate(R.layout.resort_skipass_fragment, container, false);

		// The cast makes ResortDetailsActivity a required host; any other activity throws
		// ClassCastException here.
		Resort resort = ((ResortDetailsActivity) getActivity()).getResort();

		// Group labels come from string resources, so they follow the device language, and they
		// also serve as the keys of liftTicketCollection below.
		String child = getActivity().getResources().getString(R.string.child);
		String junior = getActivity().getResources().getString(R.string.junior);
		String adult = getActivity().getResources().getString(R.string.adult);
		String senior = getActivity().getResources().getString(R.string.senior);

		// This list fixes the order of the groups shown (adult, senior, child, junior), whatever
		// order the HashMap below keeps its entries in.
		List<String> liftTicketList = new ArrayList<String>();
		liftTicketList.add(adult);
		liftTicketList.add(senior); 
		liftTicketList.add(child);
		liftTicketList.add(junior);

		String unit = resort.getLiftTickets().getUnit();

		// Each age group gets the same five keys, and a price the resort lacks becomes "--", so
		// none of these map values is null. For example, a resort with only a child weekend price
		// yields Weekend set to that price and Weekday, Afternoon, Twoday and Sixday all "--".
		Map<String, String> childliftTicketItem = new HashMap<String, String>(); 
		childliftTicketItem.put("Weekend", resort.getLiftTickets().getChildWeekend()!=null ? resort.getLiftTickets().getChildWeekend() : "--");
		childliftTicketItem.put("Weekday", resort.getLiftTickets().getChildWeekday()!=null ? resort.getLiftTickets().getChildWeekday() : "--");
		childliftTicketItem.put("Afternoon", resort.getLiftTickets().getChildAfternoonPass()!=null ? resort.getLiftTickets().getChildAfternoonPass() : "--");
		childliftTicketItem.put("Twoday", resort.getLiftTickets().getChild2DayPass()!=null ? resort.getLiftTickets().getChild2DayPass() : "--");
		childliftTicketItem.put("Sixday", resort.getLiftTickets().getChild6DayPass()!=null ? resort.getLiftTickets().getChild6DayPass() : "--");

		Map<String, String> juniorliftTicketItem = new HashMap<String, String>(); 
		juniorliftTicketItem.put("Weekend", resort.getLiftTickets().getJuniorWeekend()!=null ? resort.getLiftTickets().getJuniorWeekend() : "--");
		juniorliftTicketItem.put("Weekday", resort.getLiftTickets().getJuniorWeekday()!=null ? resort.getLiftTickets().getJuniorWeekday() : "--");
		juniorliftTicketItem.put("Afternoon", resort.getLiftTickets().getJuniorAfternoonPass()!=null ? resort.getLiftTickets().getJuniorAfternoonPass() : "--");
		juniorliftTicketItem.put("Twoday", resort.getLiftTickets().getJunior2DayPass()!=null ? resort.getLiftTickets().getJunior2DayPass() : "--");
		juniorliftTicketItem.put("Sixday", resort.getLiftTickets().getJunior6DayPass()!=null ? resort.getLiftTickets().getJunior6DayPass() : "--");

		Map<String, String> adultliftTicketItem = new HashMap<String, String>(); 
		adultliftTicketItem.put("Weekend", resort.getLiftTickets().getAdultWeekend()!=null ? resort.getLiftTickets().getAdultWeekend() : "--");
		adultliftTicketItem.put("Weekday", resort.getLiftTickets().getAdultWeekday()!=null ? resort.getLiftTickets().getAdultWeekday() : "--");
		adultliftTicketItem.put("Afternoon", resort.getLiftTickets().getAdultAfternoonPass()!=null ? resort.getLiftTickets().getAdultAfternoonPass() : "--");
		adultliftTicketItem.put("Twoday", resort.getLiftTickets().getAdult2DayPass()!=null ? resort.getLiftTickets().getAdult2DayPass() : "--");
		adultliftTicketItem.put("Sixday", resort.getLiftTickets().getAdult6DayPass()!=null ? resort.getLiftTickets().getAdult6DayPass() : "--");

		Map<String, String> seniorliftTicketItem = new HashMap<String, String>(); 
		seniorliftTicketItem.put("Weekend", resort.getLiftTickets().getSeniorWeekend()!=null ? resort.getLiftTickets().getSeniorWeekend() : "--");
		seniorliftTicketItem.put("Weekday", resort.getLiftTickets().getSeniorWeekday()!=null ? resort.getLiftTickets().getSeniorWeekday() : "--");
		seniorliftTicketItem.put("Afternoon", resort.getLiftTickets().getSeniorAfternoonPass()!=null ? resort.getLiftTickets().getSeniorAfternoonPass() : "--");
		seniorliftTicketItem.put("Twoday", resort.getLiftTickets().getSenior2DayPass()!=null ? resort.getLiftTickets().getSenior2DayPass() : "--");
		seniorliftTicketItem.put("Sixday", resort.getLiftTickets().getSenior6DayPass()!=null ? resort.getLiftTickets().getSenior6DayPass() : "--");

		// Keys here are the same label strings that fill liftTicketList, which is what pairs each
		// group header with its price map.
		Map<String, Map<String, String>> liftTicketCollection = new HashMap<String, Map<String,String>>();
		liftTicketCollection.put(adult, adultliftTicketItem);
		liftTicketCollection.put(senior, seniorliftTicketItem);
		liftTicketCollection.put(child, childliftTicketItem);
		liftTicketCollection.put(junior, juniorliftTicketItem);
		
		ExpandableListView expListView = (ExpandableListView) myFragmentView.findViewById(R.id.lift_ticket_list);
		LiftTicketExpandableListAdapter expListAdapter = new LiftTicketExpandableListAdapter(getActivity(), liftTicketList, liftTicketCollection, unit);
		expListView.setAdapter(expListAdapter);
		// Group 0 is the adult group, given the order of liftTicketList, so adult prices start
		// expanded.
		expListView.expandGroup(0);

		TextView infoText = (TextView) myFragmentView.findViewById(R.id.notesTV);
		String notes = resort.getLiftTickets().getNotes();
		
		// Notes that are null, empty or only whitespace hide the text view entirely rather than
		// leaving a blank gap.
		if (notes!=null && notes.trim().length()>0)
			infoText.setText(notes);
		else
			infoText.setVisibility(View.GONE);

		// Declared final so the anonymous click listener can capture it.
		final String passUrl = resort.getLiftTickets().getUrl();
		Button btn = (Button) myFragmentView.findViewById(R.id.more_info_button);
		// The button starts hidden and becomes visible only for a non-null, non-empty URL; unlike
		// the notes check, a whitespace-only URL still shows it.
		btn.setVisibility(View.GONE);
		if (passUrl != null && !passUrl.isEmpty()) {
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW with the parsed URL lets the system choose an app to open the
                    // ticket page.
                    Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW);
                    myWebLink.setData(Uri.parse(passUrl));
                    startActivity(myWebLink);
                }
            });
		}

		return myFragmentView;
	}
	
	@Override
	public void onResume(){
		// The host activity reloads its ad each time this fragment resumes, and this runs before
		// super.onResume().
		Log.v(TAG, "onResume");
		((ResortDetailsActivity)getActivity()).reloadAd();
		super.onResume();
	}
}
