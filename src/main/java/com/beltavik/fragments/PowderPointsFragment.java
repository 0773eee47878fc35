package com.beltavik.fragments;

import com.beltavik.requests.JSONPowderRequest;

/**
 * The resorts with the most new snow in the saved scope (BeltaVik.getPowderScope), in the
 * server's order.
 */
public class PowderPointsFragment extends ResortListFragment {

	/** Set by ResortListActivity.changeUnits; the list redraws in the current units on every resume. */
	public static boolean CHANGED_UNITS = false;

	@Override
	public void doGetResorts() {
		loadResorts(new JSONPowderRequest(getActivity()));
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
