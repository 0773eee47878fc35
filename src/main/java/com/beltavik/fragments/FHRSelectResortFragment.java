/*
 * First page of the report wizard: it lists resorts near the device, or resorts matching a search
 * query, and lets the user pick one. Tapping a row, or the automatic choice among nearby resorts,
 * goes through selectResort, which stores the resort and fills the header labels. Tapping the
 * header passes the chosen resort's id to PostWizActivity and moves the wizard on. Location comes
 * from OmniTracker and resort lookups come from AllResorts.
 */
package com.beltavik.fragments;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.beltavik.AllResorts;
import com.beltavik.FHRNearByResortsArrayAdapter;
import com.beltavik.OmniTracker;
import com.beltavik.R;
import com.beltavik.activities.PostWizActivity;
import com.beltavik.activities.BeltaVik;
import com.beltavik.data.SimpleResort;

import java.util.ArrayList;

public class FHRSelectResortFragment extends SherlockFragment implements
		OnQueryTextListener {

	private static final String TAG = "FHRSelectResortFragment";
	private View myFragmentView;
	private ListView resortsListView;
	private SimpleResort selectedResort;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		myFragmentView = inflater.inflate(
				R.layout.first_hand_report_resort_select_fragment, container,
				false);
		resortsListView = (ListView) myFragmentView
				.findViewById(R.id.resort_select_list);
		// The row position is mapped to a resort through whichever adapter the list currently
		// holds, nearby or search results.
		resortsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				FHRNearByResortsArrayAdapter resortAdapter = (FHRNearByResortsArrayAdapter) parent
						.getAdapter();
				SimpleResort resort = resortAdapter
						.getResortFromPosition(position);
				selectResort(resort);
			}
		});
		// Runs before the search view is set up, so a nearby resort may already be selected when
		// the page first appears.
		showNearByResorts();
		final SearchView resortSearchView = (SearchView) myFragmentView
				.findViewById(R.id.resort_select_search);

		// The internal ids of the SearchView widget are not public, so look
		// them up by name to recolor the search text.

		int searchPlateId = resortSearchView.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View searchPlate = resortSearchView.findViewById(searchPlateId);
		// Recoloring is skipped when either internal view is not found.
		if (searchPlate != null) {
			int searchTextId = searchPlate.getContext().getResources()
					.getIdentifier("android:id/search_src_text", null, null);
			TextView searchText = (TextView) searchPlate
					.findViewById(searchTextId);
			if (searchText != null) {
				searchText.setTextColor(Color.BLACK);
				searchText.setHintTextColor(Color.GRAY);
			}
		}

		resortSearchView.setIconifiedByDefault(true);
		resortSearchView.setOnQueryTextListener(this);

		RelativeLayout selectedResortLayout = (RelativeLayout) myFragmentView
				.findViewById(R.id.selected_resort_layout);
		selectedResortLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until a resort is selected; otherwise it hides the keyboard before
				// handing the resort id to the wizard.
				if (getSelectedResort() != null) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(resortSearchView
							.getWindowToken(), 0);
					SimpleResort resort = getSelectedResort();
					PostWizActivity activity = (PostWizActivity) getActivity();
					activity.setAreaId(resort.getId());
					activity.showNextFragment();
				}
			}
		});
		return myFragmentView;
	}

	/**
	 * Without a location fix the list is empty, so the adapter stays unchanged and nothing is
	 * selected; otherwise the first nearby area becomes the selection.
	 */
	public void showNearByResorts() {
		ArrayList<SimpleResort> nearByAreas = null;
		Location loc = OmniTracker.getInstance(this.getActivity())
				.getLocation();
		if (loc != null) {
			nearByAreas = AllResorts.getInstance(this.getActivity())
					.getNearByAreas(loc);
		} else {
			nearByAreas = new ArrayList<SimpleResort>(0);
		}
		if (nearByAreas != null && nearByAreas.size() > 0) {
			FHRNearByResortsArrayAdapter adapter = new FHRNearByResortsArrayAdapter(
					getActivity(), R.layout.near_by_resort_row, nearByAreas);
			resortsListView.setAdapter(adapter);
			this.selectResort(nearByAreas.get(0));
		}
	}

	public void selectResort(SimpleResort resort) {
		setSelectedResort(resort);
		TextView resortNameLabel = (TextView) myFragmentView
				.findViewById(R.id.resort_name_label);
		resortNameLabel.setText(resort.getName());
		TextView resortDistanceLabel = (TextView) myFragmentView
				.findViewById(R.id.resort_distance_label);
		// The distance is kept in miles and converted for metric display; for example, 10 miles
		// gives round(16.0934) = 16, shown as "16Km".
		final boolean isMetric = BeltaVik.getUseMetric(this.getActivity());
		int distance = resort.getDistance();
		String unitStr = "mi";
		if (isMetric) {
			unitStr = "Km";
			distance = (int) Math.round(distance * 1.60934);
		}
		resortDistanceLabel.setText(distance + unitStr);
		TextView resortStateLabel = (TextView) myFragmentView
				.findViewById(R.id.resort_state_label);
		resortStateLabel.setText(resort.getSymbols());
	}

	public SimpleResort getSelectedResort() {
		return selectedResort;
	}

	public void setSelectedResort(SimpleResort selectedResort) {
		this.selectedResort = selectedResort;
	}

	/**
	 * Returning true marks the submit as handled, so results only change as the text changes.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		// nothing for now
		return true;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// A query with no matches leaves the previous list shown.
		if (query.length() > 0) {
			ArrayList<SimpleResort> simpleResorts = AllResorts.getInstance(
					getActivity()).getMatches(query);
			if (simpleResorts.size() > 0) {
				for (SimpleResort resort : simpleResorts) {
					// The location is read again for each resort, and distances are refreshed only
					// when a fix exists.
					Location loc = OmniTracker
							.getInstance(this.getActivity()).getLocation();
					if (loc!=null) {
						resort.setDistance(loc);
					}
				}
				FHRNearByResortsArrayAdapter adapter = new FHRNearByResortsArrayAdapter(
						getActivity(), R.layout.near_by_resort_row,
						simpleResorts);
				resortsListView.setAdapter(adapter);
			}
		} else {
			showNearByResorts();
		}
		// Returning false leaves the SearchView's default handling in place.
		return false;
	}
}
