/*
 * Looks up resort areas and trail maps in the resorts SQLite database through one shared
 * ResortsDatabase helper, and turns each cursor into SimpleResort or TrailMap lists with the
 * database helper methods. Searches match a typed term against names, symbols and a search string.
 * Nearby lookups preselect close rows in SQL, then filter and sort them by computed distance.
 * Single lookups fetch one area by number or by ots_id. BeaconDatabase reads through the same
 * helper, so both classes see the same database.
 */
package com.beltavik;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import com.beltavik.data.SimpleResort;
import com.beltavik.data.TrailMap;

import java.util.ArrayList;
import java.util.Collections;

public class AllResorts {

	private final String TAG = "ALL_RESORTS";

	private static AllResorts sInstance = null;
	/**
	 * Protected so that BeaconDatabase can open the same database through the shared instance.
	 */
	protected ResortsDatabase mOpenHelper;

	public AllResorts(Context context) {
		mOpenHelper = new ResortsDatabase(context);
	}
	
	/**
	 * The instance is created on the first call with that call's context; any context passed later
	 * is ignored.
	 */
	public static AllResorts getInstance(Context context){
		if (sInstance == null){
			sInstance = new AllResorts(context);
		}
		return sInstance;
	}
	
	/**  Returns an array of simpleResort objects */
	public ArrayList<SimpleResort> getMatches(String term) {
		Log.v("BeltaVikDb", "getMatches: " + term);

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = null;
		
		ArrayList<SimpleResort> list = new ArrayList<SimpleResort>();
		
		try{
			// The special term "dbver" returns the database version row instead of running a
			// search, and that row goes through the same cursor conversion.
			if (term.equals("dbver")){
				c = db.rawQuery("SELECT dbVersion FROM dbVersion", null);
			} 
			else {
				StringBuilder query = new StringBuilder("SELECT * FROM areas WHERE (areas.name like ? OR areas.symbols like ? OR areas.search_string like ? OR areas.search_string like ? OR areas.search_string like ? ) ORDER BY areas.name ASC");
				// The five arguments fill the placeholders in order: prefix matches on name,
				// symbols and search_string, then a suffix match and a substring match on
				// search_string. A term "ber" therefore matches a search_string that starts with
				// it, ends with it or contains it.
				c = db.rawQuery(query.toString(), new String[] { term + "%", term + "%", term + "%", "%" + term, "%" + term + "%" });
			}

			list = ResortsDatabase.getSimpleResorts(c, term);
			c.close();
		}
		catch (Exception e){
			// A failure is logged, and the list built before it (normally empty) is returned.
			Log.v(TAG, "Query Error:" + e.getMessage());
		}

		return list;
	}
	
	public ArrayList<SimpleResort> getNearByAreas(Location loc) {

		SQLiteDatabase db = null;

		ArrayList<SimpleResort> results = new ArrayList<SimpleResort>();
		try {
			db   = mOpenHelper.getReadableDatabase();

			StringBuilder sqlTables = new StringBuilder("SELECT * FROM areas");
			// Orders rows by summed absolute degree differences, which is cheap in SQL, and keeps
			// at most 50 candidates. For a location of 46.5, 7.9, a row at 46.6, 8.1 scores 0.1 +
			// 0.2 = 0.3.
			sqlTables.append(" WHERE lat is not null and lon is not null ORDER BY abs(lat - (" + loc.getLatitude() + ")) + abs( lon - (" + loc.getLongitude() + ")) LIMIT 50");
			Cursor c = db.rawQuery(sqlTables.toString(), null);
			
			ArrayList<SimpleResort> list = ResortsDatabase.getSimpleResorts(c, "");
			for (SimpleResort sr : list){
				sr.setDistance(loc);
				// The distance computed by setDistance just above decides inclusion. Only values
				// below 100 are kept, and they are then ordered with the distance comparator.
				if (sr.getDistance() < 100) {
					results.add(sr);
				}
			}
			
			Collections.sort(results,SimpleResort.SimpleResortDistanceComparator);

			return results;
		
		} catch (SQLiteException e) {
			Log.e(TAG, "Error: " + e.getMessage());
		}
		// Reached only on SQLiteException, so callers must handle null here, apart from the empty
		// list they get when nothing is near.
		return null;
	}
	
	/** Returns matching maps */
	public ArrayList<TrailMap> getMapMatches(String term) {


		SQLiteDatabase db = mOpenHelper.getReadableDatabase();



		String query = "SELECT * from areas WHERE name like ? or symbols like ? ORDER BY name ASC";
		Cursor c = db.rawQuery(query, new String[] { term + "%", term + "%" });


		return UserDatabase.getTrailMaps(c);
	}
	
	/** Returns a simple resort object for area */
	public SimpleResort getArea(String resortNumber) {

		SQLiteDatabase db = null;
		
		ArrayList<SimpleResort> arrayList = new ArrayList<SimpleResort>();
		try {
			db = mOpenHelper.getReadableDatabase();
			String query = "select * from " + ResortsDatabase.getAllAreasTableName() + " where number = ?";

			Cursor c = db.rawQuery(query, new String[] { resortNumber });
			arrayList = ResortsDatabase.getSimpleResorts(c, "");
		} catch (SQLiteException e) {
			return null;
		}
		// Returns null both when the query fails and when no row matches. When several rows match,
		// the first in cursor order is returned.
		if (arrayList.size()==0) return null;

		return arrayList.get(0);
		
	}

	/** Returns a simple resort object for area */
	public SimpleResort getAreaByOTSResortId(String OTSResortId) {

		SQLiteDatabase db = null;

		ArrayList<SimpleResort> arrayList = new ArrayList<SimpleResort>();
		try {
			db = mOpenHelper.getReadableDatabase();
			String query = "select * from " + ResortsDatabase.getAllAreasTableName() + " where ots_id = ?";

			Cursor c = db.rawQuery(query, new String[] { OTSResortId });
			arrayList = ResortsDatabase.getSimpleResorts(c, "");
		} catch (SQLiteException e) {
			return null;
		}
		if (arrayList.size()==0) return null;

		return arrayList.get(0);

	}
}
