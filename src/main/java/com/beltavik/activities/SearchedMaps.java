/*
 * Lists the names of the maps that match the query, in the same order as the matching maps. A tap
 * returns the matching map's id as an int in the resortId extra and closes the list.
 */
package com.beltavik.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beltavik.AllResorts;
import com.beltavik.R;
import com.beltavik.data.TrailMap;

import java.util.ArrayList;

/**
 * EditTrailMaps' search results: the maps matching the "resortQuery" extra; a tap hands the
 * chosen "resortId" back.
 */
public class SearchedMaps extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searched_areas);
		// Kept final so the click handler indexes the same list the names were built from;
		// position n is maps.get(n).
		final ArrayList<TrailMap> maps = AllResorts.getInstance(this).getMapMatches(getIntent().getStringExtra("resortQuery"));
		ArrayList<String> names = new ArrayList<String>();
		for (TrailMap map : maps) {
			names.add(map.getName());
		}
		ListView mapsView = (ListView) findViewById(R.id.searchedResorts);
		mapsView.setAdapter(new ArrayAdapter<String>(this, R.layout.searched_resort_row, names));
		mapsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("resortId", maps.get(position).getId()));
				finish();
			}
		});
	}
}
