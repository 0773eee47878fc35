/*
 * Gear (drawer row 7): the gear guides and brands; a guide or brand opens, in this same fragment
 * with its link parameters, the list of its gear, and an entry opens GearDetailActivity.
 */
package com.beltavik.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.beltavik.R;
import com.beltavik.activities.GearDetailActivity;
import com.beltavik.data.Gear;
import com.beltavik.data.GearGuide;
import com.beltavik.exceptions.BeltaVikWebServiceException;
import com.beltavik.requests.JSONGearFrontpageRequest;
import com.beltavik.requests.JSONGearGuideRequest;

import java.util.ArrayList;

public class GearFragment extends SherlockListFragment {

	private static final String TAG = "GEAR_FRAGMENT";
	/**
	 * Argument key. When it is present, the fragment lists one guide's or brand's gear instead of
	 * the front page.
	 */
	private static final String LINK_PARAMETERS = "linkParameters";
	public static final String GEAR_EXTRA = "gear";
	private static final int NUM_REQUIRED = 50;

	/**
	 * The rows: GearGuides (guides, then brands) or, for a guide or brand, its Gear.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Context context = getActivity().getApplicationContext();
		// null means the front page. Otherwise it holds the parameters that onListItemClick took
		// from the clicked guide or brand.
		final String linkParameters = getArguments() == null ? null : getArguments().getString(LINK_PARAMETERS);
		new AsyncTask<Void, Void, ArrayList<Object>>() {
			// Message of a failed load. It is written on the background thread and read in
			// onPostExecute, which runs after doInBackground.
			private String error;

			@Override
			protected ArrayList<Object> doInBackground(Void... params) {
				ArrayList<Object> loaded = new ArrayList<Object>();
				try {
					if (linkParameters == null) {
						JSONGearFrontpageRequest request = new JSONGearFrontpageRequest(context, 0, NUM_REQUIRED);
						request.load();
						// Guides are added before manufacturers, so guide rows come first.
						loaded.addAll(request.getGearGuides());
						loaded.addAll(request.getManufacturers());
					} else {
						loaded.addAll(new JSONGearGuideRequest(context, linkParameters, 0, NUM_REQUIRED).load());
					}
				} catch (BeltaVikWebServiceException e) {
					Log.e(TAG, "Loading gear failed", e);
					// load throws before anything is added, so an empty list is still returned and
					// the message becomes the list's empty text.
					error = e.getMessage();
				}
				return loaded;
			}

			@Override
			protected void onPostExecute(ArrayList<Object> loaded) {
				if (getActivity() == null) {
					return;
				}
				// items is replaced only here, on the main thread, together with the adapter, so a
				// click position indexes the same item the row shows.
				items = loaded;
				ArrayList<String> names = new ArrayList<String>();
				for (Object item : items) {
					// A Gear row shows its manufacturer and title joined by a space. Every other
					// item is cast to GearGuide and shows its headline.
					names.add(item instanceof Gear ? ((Gear) item).getManufacturer() + " " + ((Gear) item).getTitle()
							: ((GearGuide) item).getHeadline());
				}
				// error is still null when the load succeeded.
				setEmptyText(error);
				setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
			}
		}.execute();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Object item = items.get(position);
		if (item instanceof Gear) {
			Intent intent = new Intent(getActivity(), GearDetailActivity.class);
			intent.putExtra(GEAR_EXTRA, (Gear) item);
			startActivity(intent);
		} else {
			GearFragment gearList = new GearFragment();
			Bundle args = new Bundle();
			args.putString(LINK_PARAMETERS, ((GearGuide) item).getLinkParameters());
			gearList.setArguments(args);
			// The new list replaces this one in content_frame and is put on the back stack, so
			// Back returns to this list.
			getFragmentManager().beginTransaction().replace(R.id.content_frame, gearList).addToBackStack(null).commit();
		}
	}
}
