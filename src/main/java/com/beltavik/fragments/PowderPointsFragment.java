package com.beltavik.fragments;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.beltavik.R;
import com.beltavik.activities.BeltaVik;
import com.beltavik.requests.JSONPowderRequest;

/**
 * The resorts with the most new snow in the saved scope (BeltaVik.getPowderScope), in the
 * server's order. The menu saves another scope.
 */
public class PowderPointsFragment extends ResortListFragment {

	/** Set by ResortListActivity.changeUnits; the list redraws in the current units on every resume. */
	public static boolean CHANGED_UNITS = false;

	private static final int MENU_SCOPE = 10;
	private static final String[] SCOPES = { BeltaVik.POWDER_SCOPE_COUNTRY, BeltaVik.POWDER_SCOPE_CONTINENT,
			BeltaVik.POWDER_SCOPE_WORLD };

	@Override
	public void doGetResorts() {
		loadResorts(new JSONPowderRequest(getActivity()));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		String[] names = getResources().getStringArray(R.array.powder_scopes);
		for (int i = 0; i < SCOPES.length; i++) {
			menu.add(0, MENU_SCOPE + i, 0, names[i]);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int scope = item.getItemId() - MENU_SCOPE;
		if (scope >= 0 && scope < SCOPES.length) {
			BeltaVik.setPowderScope(getActivity(), SCOPES[scope]);
			doGetResorts();
		}
		return super.onOptionsItemSelected(item);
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
