/*
 * Shows the user's saved areas, fetched by their ids through the shared ResortListFragment loading
 * path. The sort key and direction are not held on the fragment but read and written through
 * BeltaVik's static methods. The sort widget calls the four sort methods here, and every load is
 * sorted before the base class shows it. The menu adds edit, show-sort and refresh actions.
 */
package com.beltavik.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.beltavik.MyAreasManager;
import com.beltavik.R;
import com.beltavik.activities.BeltaVik;
import com.beltavik.activities.EditMyAreas;
import com.beltavik.data.Resort;
import com.beltavik.requests.JSONMyAreasRequest;
import com.beltavik.widget.ResortTableSortWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The saved areas from the server, sorted by the saved sort key (BeltaVik.MY_AREAS_SORT_*_INDEX)
 * and direction.
 */
public class MyAreasFragment extends ResortListFragment {

	/** Set by ResortListActivity.changeUnits; the list redraws in the current units on every resume. */
	public static boolean CHANGED_UNITS = false;

	/**
	 * Indexed by the sort index: 0 name, 1 snow, 2 base, 3 opening date. The sort_options strings
	 * in the widget must follow the same order.
	 */
	@SuppressWarnings("unchecked")
	private static final List<Comparator<Resort>> COMPARATORS = Arrays.asList(Resort.ResortNameComparator,
			Resort.ResortSnowComparator, Resort.ResortBaseComparator, Resort.ResortOpeningDateComparator);

	private ResortTableSortWidget sortWidget;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		sortWidget = (ResortTableSortWidget) v.findViewById(R.id.sortWidget);
		sortWidget.setDelegate(this);
		sortWidget.setSortOptions(getResources().getStringArray(R.array.sort_options));
		// The widget starts on the saved key and direction, so it matches the order of the last
		// load.
		sortWidget.setSortIndex(getSortIndex());
		sortWidget.setSortDirection(getSortDirection());
		return v;
	}

	@Override
	public void doGetResorts() {
		loadResorts(new JSONMyAreasRequest(getActivity(), MyAreasManager.getInstance(getActivity()).getAreaIds()));
	}

	@Override
	public void setLoadedResult(Context context, ArrayList<Resort> resorts) {
		// getSortIndex must be between 0 and 3 to pick a comparator.
		Comparator<Resort> comparator = COMPARATORS.get(getSortIndex());
		// A true direction reverses the chosen comparator. Sorting happens before the base class
		// takes the list, so every load and refresh arrives already ordered.
		Collections.sort(resorts, getSortDirection() ? Collections.reverseOrder(comparator) : comparator);
		super.setLoadedResult(context, resorts);
	}

	@Override
	public int getSortIndex() {
		return BeltaVik.getSortIndex(getActivity());
	}

	@Override
	public boolean getSortDirection() {
		return BeltaVik.getSortDirection(getActivity());
	}

	@Override
	public void setSortIndex(int sortIndex) {
		BeltaVik.setSortIndex(getActivity(), sortIndex);
	}

	@Override
	public void setSortDirection(boolean sortDirection) {
		BeltaVik.setSortDirection(getActivity(), sortDirection);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, MENU_EDIT_AREAS, 0, getString(R.string.edit)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, MENU_SORT, 0, getString(R.string.sort)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, MENU_REFRESH, 0, getString(R.string.refresh));
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_EDIT_AREAS:
			startActivity(new Intent(getActivity(), EditMyAreas.class));
			break;
		case MENU_SORT:
			// Shows or hides the sort widget.
			sortWidget.setVisibility(sortWidget.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case MENU_REFRESH:
			// Refresh loads again with the current saved ids, and the result is sorted again in
			// setLoadedResult.
			doGetResorts();
			break;
		default:
			break;
		}
		// Every item, handled here or not, is also passed on to the base class.
		return super.onOptionsItemSelected(item);
	}
}
