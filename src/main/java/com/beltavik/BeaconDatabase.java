/*
 * Loads every row of the beacons table into BeltaVikBeacon objects. It reads through the database
 * helper owned by the AllResorts singleton, so beacons come from the same database as the resort
 * data.
 */
package com.beltavik;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.beltavik.data.BeltaVikBeacon;

import java.util.ArrayList;
import java.util.List;

public class BeaconDatabase {

	private static BeaconDatabase sInstance = null;

	private final String TAG = "BEACON_DATABASE";
    private Context mContext = null;
	

	public BeaconDatabase(Context context) {
		mContext = context;
	}
	
	public static BeaconDatabase getInstance(Context context){
		if (sInstance == null){
			sInstance = new BeaconDatabase(context);
		}
		return sInstance;
	}


	
	/**  Returns a list of beacons */
	public List<BeltaVikBeacon> getBeacons() {

		SQLiteDatabase db = AllResorts.getInstance(mContext).mOpenHelper.getReadableDatabase();
		Cursor c = null;
		

		List<BeltaVikBeacon> list = new ArrayList<BeltaVikBeacon>();

		try{

		    String sql = "SELECT * FROM beacons";
			c = db.rawQuery(sql, null);

			//moving the cursor to first position:
			c.moveToFirst();
			// Each BeltaVikBeacon is built from the cursor's current row. An empty table leaves
			// the cursor after the last row at once, which gives an empty list.
			while ( c.isAfterLast() == false ) {

				list.add(new BeltaVikBeacon(c));

				c.moveToNext();
			}


			c.close();
			
		}
		catch (Exception e){
			// Failures are logged, and beacons read before the failure stay in the returned list.
			Log.v(TAG, "Query Error:" + e.getMessage());
		}

		return list;
	}
	
}
