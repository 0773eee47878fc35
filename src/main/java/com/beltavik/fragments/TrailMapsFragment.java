/*
 * Shows the trail maps for the area ids held by TrailMapsManager and opens a tapped map in a
 * viewer. Each resume starts a JSONTrailMapsLoader in a background thread; it calls back
 * setLoadedResult with the list of TrailMap objects, or setErrorLoadingResult on failure. The
 * loaded list is kept in maps so that a row tap can find the chosen map's URL. The menu's edit
 * item opens EditTrailMaps, and the next resume loads the list again.
 */
package com.beltavik.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.beltavik.INetworkLoader;
import com.beltavik.R;
import com.beltavik.TrailMapsManager;
import com.beltavik.activities.EditTrailMaps;
import com.beltavik.data.TrailMap;
import com.beltavik.requests.JSONTrailMapsLoader;

import java.util.ArrayList;

/**
 * The trail maps of the saved maps (TrailMapsManager), loaded from the server; a tap opens the
 * map in TrailMapViewerFragment.
 */
public class TrailMapsFragment extends SherlockListFragment implements INetworkLoader {

	/**
	 * Holds the last loaded maps in the same order as the adapter's names, so a list position
	 * indexes straight into it.
	 */
	private ArrayList<TrailMap> maps;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads the area ids again on every resume, so returning from EditTrailMaps shows the list
		// for the changed areas.
		new JSONTrailMapsLoader(this, TrailMapsManager.getInstance(getActivity()).getAreaIds(), getActivity()).loadInThread();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setLoadedResult(Object result, String page) {
		// The result comes from a background load and may arrive after the fragment has left its
		// activity, when getActivity() would be null.
		if (!isAdded())
			return;
		maps = (ArrayList<TrailMap>) result;
		ArrayList<String> names = new ArrayList<String>();
		for (TrailMap map : maps) {
			names.add(map.getName());
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		TrailMapViewerFragment viewer = new TrailMapViewerFragment();
		Bundle args = new Bundle();
		args.putString("url", maps.get(position).getUrl());
		viewer.setArguments(args);
		// Replaces the list in the content frame and adds it to the back stack, so Back returns to
		// this list.
		getFragmentManager().beginTransaction().replace(R.id.content_frame, viewer).addToBackStack(null).commit();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Uses ResortListFragment's edit id, which onOptionsItemSelected below checks for.
		menu.add(0, ResortListFragment.MENU_EDIT_AREAS, 0, getString(R.string.edit)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ResortListFragment.MENU_EDIT_AREAS) {
			startActivity(new Intent(getActivity(), EditTrailMaps.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void startLoading() {
	}

	@Override
	public void stopLoading() {
	}

	@Override
	public void setErrorLoadingResult() {
		if (isAdded()) {
			// Shows the list area so the progress indicator stops, even though no rows came back.
			setListShown(true);
			Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public Object getSystemService(String id) {
		return getActivity().getSystemService(id);
	}
}
