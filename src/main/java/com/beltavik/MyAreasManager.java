package com.beltavik;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.beltavik.data.SimpleResort;
import com.beltavik.data.TrailMap;

import java.io.File;
import java.util.ArrayList;

/**
 * The Class MyAreasManager.
 */
public class MyAreasManager {

	public static final String MY_TRAIL_MAPS_TABLE_NAME = "my_trail_maps";

	/** The instance. */
	private static MyAreasManager instance;
	
	private Context cxt;
	
	/** The areas. */
	private ArrayList<SimpleResort> areas = new ArrayList<SimpleResort>();
	
	/** The Constant TAG. */
	private final String TAG = "MY_AREAS_MANAGER";
	
	/** The simple resort loader. */
	private IResortLoader simpleResortLoader;
	
	private static TrailMapsManager trailManager;
	
	//When ever areas are updated this gets SET to true (IN ADD AND REMOVE)
	public static boolean UPDATE_MY_AREAS = false;


	/**
	 * Instantiates a new my areas manager.
	 *
	 * @param context the context
	 */
	private MyAreasManager(Context context){
		
		this.simpleResortLoader = new SimpleResortSQLLoader(context);
		trailManager = null;
		cxt = context;

		//we refresh our containing list every time an area is edited
		//addition or deletion
		refreshList();
	}
	
	/**
	 * Gets the single instance of MyAreasManager.
	 *
	 * @param context the context
	 * @return single instance of MyAreasManager
	 */
	public static MyAreasManager getInstance(Context context){
		
		// Not synchronized; the first caller's context is kept for the life of the singleton.
		if(instance == null){
			instance = new MyAreasManager(context);
		}
		
		return instance;
	}

	/**
	 * Gets the simple resorts.
	 *
	 * @return the simple resorts
	 */
	public ArrayList<SimpleResort> getSimpleResorts(){
		Log.i(TAG,"getSimpleResorts called, size: " + areas.size());
		return areas;
	}
	
	// Getter Methods 

	/**
	 * Gets the area names.
	 *
	 * @return the area names
	 */
	public ArrayList<String> getAreaNames()  {
		
		ArrayList<String> areaNames = new ArrayList<String>();
		
		for(int i = 0; i < areas.size(); i ++){
			areaNames.add(areas.get(i).getName());
		}
		return areaNames;
	}
	
	/**
	 * Gets the area ids.
	 *
	 * @return the area ids
	 */
	public String[] getAreaIds() {
		
		Object[] resorts = this.areas.toArray();
		
		String[] resortIds = new String[resorts.length];
		
		for(int i = 0; i< resorts.length; i++) {
			
			resortIds[i] = Integer.toString(((SimpleResort) resorts[i]).getId());
		}
		return resortIds;
	}

	/**
	 * Adds the area.
	 *
	 * @param area the area
	 */
	public void addArea(SimpleResort area){

		Log.i(TAG, "Adding a resort (MyAreasManager): id - " + area.getId() + ", name: " + area.getName());
		
		// Duplicates by id are not written to the database again, and only a new area brings its
		// trail map, so one removed in Edit trail maps stays removed.
		boolean exists = exists(area.getId());
		if(!exists){
			
			Log.i(TAG, "is it in the list already?:" + exists);
			
			//add to db
			simpleResortLoader.addArea(area);
			UPDATE_MY_AREAS = true;
			//update list
			refreshList();
		}
		
		if(trailManager == null) {
			trailManager = TrailMapsManager.getInstance(cxt);
		}
		
		Log.i(TAG, "got past check table");
		
		TrailMap trail = new TrailMap();
		trail.setId(area.getId());
		trail.setName(area.getName());
		trail.setSymbols(area.getSymbols());
		
		if (!exists) {
			trailManager.addArea(trail);
		}

	}

	/**
	 * Removes the area.
	 *
	 * @param id the id
	 */
	public void removeArea(int id) {

		Log.i(TAG, "removing an area (MyAreasManager");

		boolean exists = exists(id);
		if(exists){
			//update boolean for preferences page.
			UPDATE_MY_AREAS = true;
			
			// Only the first matching entry is removed from the database.
			for(int i = 0; i < areas.size(); i++){

				if(areas.get(i).getId() == id){
					//update db
					simpleResortLoader.removeArea(areas.get(i));
					break;
				}
			}
			
			//update list
			refreshList();

		}
		if(trailManager == null) {
			trailManager = TrailMapsManager.getInstance(cxt);
		}
		
		//Trail Maps Table Check
		//Delete the trail Map if we don't have map for this area.
		//Let's check if we have a map for this area in our data directory
		if(checkTable(MY_TRAIL_MAPS_TABLE_NAME)){

			boolean noMap = true;

			// Saved maps are named image_resortId.jpg in the app files directory; the id between
			// the last "_" and the last "." is compared to the area id.
			File pathMaps = new File(cxt.getFilesDir().toString());
			File [] trailList = pathMaps.listFiles();
			String x;
			int subStringCount;

			Log.i(TAG, "files: " + trailList.length);

			for(int t = 0; t < trailList.length; t++){
				x =  trailList[t].toString(); //saved as image_resortId.jpg
				//We want to cut the resortId for comparison with the area id.
				subStringCount = x.lastIndexOf("_")+1;
				int nextSubSC = x.lastIndexOf(".");

				try{
					x = x.substring(subStringCount, nextSubSC);
				}catch(Exception e){
					// A file name without that pattern is skipped, and the scan goes on to the
					// next file.
					continue;
				}

				Log.i(TAG, "substring test: " + x);
				Log.i(TAG, "areaId: " + id);

				if(x.equals(id + "")){
					//we have a map, don't deleted
					Log.i(TAG, "Have map for: " + id);

					noMap = false;
					break;
				}
			}

			// The trail map row is kept only while an image file for this id exists.
			if(noMap){
				Log.i(TAG, "Did not have a map for this area, deleteing from Trail Maps");
				//delete from db
				trailManager.removeArea(id);
				UPDATE_MY_AREAS = true;
				refreshList();
			}else{
				Log.i(TAG, "Did have a map for this area, not deleteing from Trail Maps");
			}
		}
	}
	
	/**
	 * Exists.
	 *
	 * @param id the id
	 * @return true, if successful
	 */
	public boolean exists(int id){
		boolean exists = false;
		
		for(int i = 0; i < areas.size(); i++){
			
			if(areas.get(i).getId() == id){
				exists = true;
				break;
			}
		}
		return exists;		
	}

	/**
	 * Refresh list.
	 */
	private void refreshList(){
		Log.v(TAG, "refreshList");
		
		//refresh list in place, so lists shown from getSimpleResorts follow
		areas.clear();
		areas.addAll(simpleResortLoader.loadAreas());
	}
	
	/**
	 * Check table.
	 *
	 * @param tableName the table name
	 * @return true, if successful
	 */
	private boolean checkTable(String tableName) {

		UserDatabase mOpenHelper = new UserDatabase(cxt);
		SQLiteDatabase db = null;

		Cursor c = null;
		boolean tableGood = false;

		try {
			db = mOpenHelper.openDatabase();
		} catch (Exception e) {
			return tableGood;
		}

		String sqlTableCheck = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
		String[] sqlArgs = new String[] { tableName };
		c = db.rawQuery(sqlTableCheck, sqlArgs);
		// The database and cursor are closed only when the table is found.
		if (c != null && c.getCount() > 0) {
			c.close();
			db.close();
			tableGood = true;
		}

		return tableGood;
	}
}
