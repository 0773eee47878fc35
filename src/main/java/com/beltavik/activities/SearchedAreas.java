/*
 * Lists the resorts that match a search query and either opens the chosen resort's details or,
 * when started for a result, returns its id to the caller. onCreate runs the match once into
 * simpleResorts. onResume binds that list to the ListView through a fresh adapter.
 */
package com.beltavik.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.beltavik.AllResorts;
import com.beltavik.OmniTracker;
import com.beltavik.R;
import com.beltavik.SimpleResortListAdapter;
import com.beltavik.data.SimpleResort;

import java.util.ArrayList;

public class SearchedAreas extends SherlockFragmentActivity
{
	/**
	 * Starts empty, so a missing query leaves nothing to list and the no-results message is shown.
	 */
	ArrayList<SimpleResort> simpleResorts = new ArrayList<SimpleResort>();
	SimpleResortListAdapter searchedAreas;
	private static final String GA_PAGE_NAME = "search_results";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent in = getIntent();
		// The resortQuery extra takes priority whenever it is present, even over a system search
		// query.
		String resortQuery = in.hasExtra("resortQuery") ? in.getStringExtra("resortQuery") : in.getStringExtra(SearchManager.QUERY);
		if (null != resortQuery)
		{
			simpleResorts = AllResorts.getInstance(this).getMatches(resortQuery);
		}

		setContentView(R.layout.searched_areas);
		
		if (simpleResorts.size() == 0)
		{
			LinearLayout searchAreaRows = (LinearLayout) findViewById(R.id.searchAreaRows);
			TextView txtNoResortMsg = new TextView(this);

			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
			txtNoResortMsg.setText(getString(R.string.no_resorts));
			txtNoResortMsg.setTextColor(Color.BLACK);
			txtNoResortMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

			// Index 0 puts the message above the other children of the rows layout.
			searchAreaRows.addView(txtNoResortMsg, 0, param);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		OmniTracker.getInstance(this).trackPage(GA_PAGE_NAME, Boolean.FALSE);
		// A new adapter and click listener are made on each resume, both over the same list built
		// in onCreate.
		searchedAreas = new SimpleResortListAdapter(this , R.layout.searched_resort_row , simpleResorts);

		ListView resortsView = (ListView) findViewById(R.id.searchedResorts);
		resortsView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{

				SimpleResortListAdapter resortAdapter = (SimpleResortListAdapter) parent.getAdapter();
				SimpleResort arrayData = resortAdapter.getResortFromPosition(position);

				// Started for a result (EditMyAreas), it hands the chosen id back.
				if (getCallingActivity() != null) {
					setResult(RESULT_OK, new Intent().putExtra("resortId" , arrayData.getId()));
				} else {
					Intent in = new Intent(getApplicationContext() , ResortDetailsActivity.class);
					in.putExtra("resortId" , arrayData.getId());
					startActivity(in);
				}
				// The search screen closes in both cases, so pressing back does not return to
				// these results.
				finish();

			}
		});

		resortsView.setAdapter(searchedAreas);
	}
}
