/*
 * Builds the view at once and starts one background load of up to 50 deals. The result comes back
 * to the main thread, where onPostExecute either fills the list with one row per deal or shows a
 * message in its place. The widgets and the area id are captured as final locals, so nothing is
 * stored on the fragment between the two steps.
 */
package com.beltavik.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.beltavik.R;
import com.beltavik.data.ResortDeal;
import com.beltavik.data.ResortDeals;
import com.beltavik.exceptions.BeltaVikWebServiceException;
import com.beltavik.requests.JSONDealsRequest;

/**
 * Lists the deals from dealsjson: all of them, or one resort's when the AREA_ID argument is set.
 */
public class DealsFragment extends SherlockFragment {

	private static final String TAG = "DEALS_FRAGMENT";
	public static final String AREA_ID = "areaId";
	private static final int NUM_REQUIRED = 50;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.deals_fragment, container, false);
		final ListView list = (ListView) view.findViewById(R.id.deals_list);
		final TextView message = (TextView) view.findViewById(R.id.deals_message);
		// The application context, not the activity, is handed to the background request.
		final Context context = getActivity().getApplicationContext();
		// -1 means no resort. With no arguments, or no AREA_ID among them, every deal is
		// requested.
		final int areaId = getArguments() == null ? -1 : getArguments().getInt(AREA_ID, -1);
		new AsyncTask<Void, Void, ResortDeals>() {
			@Override
			protected ResortDeals doInBackground(Void... params) {
				try {
					return areaId == -1 ? new JSONDealsRequest(context, 0, NUM_REQUIRED).load() : new JSONDealsRequest(context, areaId, 0, NUM_REQUIRED).load();
				} catch (BeltaVikWebServiceException e) {
					Log.e(TAG, "Loading deals failed", e);
					// null marks a failed load, which onPostExecute tells apart from an empty
					// result.
					return null;
				}
			}

			@Override
			protected void onPostExecute(ResortDeals deals) {
				// The fragment may have been detached while loading, and then nothing is drawn.
				if (getActivity() == null) {
					return;
				}
				if (deals == null || deals.getDeals() == null || deals.getDeals().isEmpty()) {
					// null shows the service-down text, while a missing or empty deal list shows
					// the no-deals text.
					message.setText(deals == null ? R.string.web_service_down : R.string.no_deals);
					message.setVisibility(View.VISIBLE);
					return;
				}
				list.setAdapter(new ArrayAdapter<ResortDeal>(getActivity(), R.layout.deal_row, deals.getDeals()) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// Reuses the recycled row when the list passes one in, so only new rows
						// are inflated.
						View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.deal_row, parent, false);
						ResortDeal deal = getItem(position);
						((TextView) row.findViewById(R.id.deal_title)).setText(deal.getTitle());
						((TextView) row.findViewById(R.id.deal_area)).setText(deal.getAreaName());
						((TextView) row.findViewById(R.id.deal_description)).setText(deal.getDescription());
						return row;
					}
				});
			}
		}.execute();
		return view;
	}
}
