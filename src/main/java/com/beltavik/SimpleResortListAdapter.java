/*
 * Provides one process-wide adapter of all resorts, loaded once from a file and shown in one-line
 * dropdown rows.
 */
package com.beltavik;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.beltavik.data.SimpleResort;

import java.util.ArrayList;

public class SimpleResortListAdapter extends ArrayAdapter<SimpleResort> implements Filterable
{
	private static SimpleResortListAdapter instance;
	
	public SimpleResortListAdapter(Context context, int textViewResourceId, ArrayList<SimpleResort> objects)
	{
		super(context, textViewResourceId, objects);
	}
	
	/**
	 * Builds the shared instance on the first call only. Later calls return that instance and
	 * ignore their context and file name, so the first caller decides which file is read.
	 */
	public static SimpleResortListAdapter getInstance(Context ctx, String fileName)
	{
		if(instance == null)
		{
			SimpleResortLoader areaLoader = new SimpleResortLoader(ctx, fileName);
			ArrayList<SimpleResort> allAreas = areaLoader.loadAreas();
			instance = new SimpleResortListAdapter(ctx, android.R.layout.simple_dropdown_item_1line, allAreas);
		}
		
		return instance;
	}

	public SimpleResort getResortFromPosition(int position)
	{
		return getItem(position);
	}

}
