package com.beltavik;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beltavik.data.TrailMap;

import java.util.ArrayList;

/**
 * The trail maps the user keeps (my_trail_maps in UserDatabase), one per resort id.
 */
public class TrailMapsManager {

	private static TrailMapsManager instance;

	private final UserDatabase mOpenHelper;
	private ArrayList<TrailMap> maps;

	public TrailMapsManager(Context context) {
		mOpenHelper = new UserDatabase(context);
		refreshList();
	}

	public static TrailMapsManager getInstance(Context context) {
		if (instance == null) {
			instance = new TrailMapsManager(context);
		}
		return instance;
	}

	public ArrayList<TrailMap> getTrailMaps() {
		return maps;
	}

	public String[] getAreaIds() {
		String[] ids = new String[maps.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = Integer.toString(maps.get(i).getId());
		}
		return ids;
	}

	/** Adds the map unless one is kept for its resort already. */
	public void addArea(TrailMap map) {
		for (TrailMap kept : maps) {
			if (kept.getId() == map.getId()) {
				return;
			}
		}
		ContentValues values = new ContentValues();
		values.put("number", map.getId());
		values.put("name", map.getName());
		values.put("symbols", map.getSymbols());
		mOpenHelper.getWritableDatabase().insert(MyAreasManager.MY_TRAIL_MAPS_TABLE_NAME, null, values);
		refreshList();
	}

	public void removeArea(int id) {
		mOpenHelper.getWritableDatabase().delete(MyAreasManager.MY_TRAIL_MAPS_TABLE_NAME, "number = ?",
				new String[] { String.valueOf(id) });
		refreshList();
	}

	/** Reloads the kept maps into the same list, so lists shown from getTrailMaps follow. */
	public void refreshList() {
		Cursor c = mOpenHelper.getReadableDatabase().query(MyAreasManager.MY_TRAIL_MAPS_TABLE_NAME, null, null, null,
				null, null, null);
		ArrayList<TrailMap> kept = UserDatabase.getTrailMaps(c);
		c.close();
		if (maps == null) {
			maps = kept;
		} else {
			maps.clear();
			maps.addAll(kept);
		}
	}
}
