package com.beltavik;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltavik.data.TrailMap;

import java.util.ArrayList;

/**
 * The user's own database: the areas saved in My Areas (my_areas, the columns of
 * SimpleResort.toContentValues) and the trail maps kept for them (my_trail_maps).
 */
public class UserDatabase extends SQLiteOpenHelper {

	private static final String DB_NAME = "user.db";
	private static final int DB_VERSION = 1;

	public UserDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE my_areas (number INTEGER, name TEXT, symbols TEXT, ots_id INTEGER, ad_unit TEXT, lat TEXT, lon TEXT)");
		db.execSQL("CREATE TABLE " + MyAreasManager.MY_TRAIL_MAPS_TABLE_NAME + " (number INTEGER, name TEXT, symbols TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase openDatabase() {
		return getWritableDatabase();
	}

	/** The trail maps of the cursor's rows (number, name, symbols); the cursor is read to its end. */
	public static ArrayList<TrailMap> getTrailMaps(Cursor c) {
		ArrayList<TrailMap> maps = new ArrayList<TrailMap>();
		while (c.moveToNext()) {
			TrailMap map = new TrailMap();
			map.setId(c.getInt(c.getColumnIndex("number")));
			map.setName(c.getString(c.getColumnIndex("name")));
			map.setSymbols(c.getString(c.getColumnIndex("symbols")));
			maps.add(map);
		}
		return maps;
	}
}
