package com.beltavik.fragments;

import android.content.Context;
import android.widget.ListView;

import com.beltavik.NearbyResortListAdapter;
import com.beltavik.R;
import com.beltavik.requests.JSONNearByRequest;

/**
 * The resorts near the device's location, nearest first as the server sends them, with their
 * distance.
 */
public class NearByAreasFragment extends ResortListFragment {

	/** Set by ResortListActivity.changeUnits; the list redraws in the current units on every resume. */
	public static boolean CHANGED_UNITS = false;

	@Override
	public void doGetResorts() {
		loadResorts(new JSONNearByRequest(getActivity()));
	}

	@Override
	protected void updateResultsInUi(Context context) {
		super.updateResultsInUi(context);
		if (resorts != null) {
			((ListView) myFragmentView.findViewById(R.id.resorts)).setAdapter(new NearbyResortListAdapter(context, R.layout.nearby_resort_row, resorts));
		}
	}

	// The server orders the list, so there is no sort to keep.
	@Override
	public int getSortIndex() {
		return 0;
	}

	@Override
	public boolean getSortDirection() {
		return false;
	}

	@Override
	public void setSortIndex(int sortIndex) {
	}

	@Override
	public void setSortDirection(boolean sortDirection) {
	}
}
