package com.beltavik;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.beltavik.data.SimpleResort;
import com.beltavik.requests.JSONDatabaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The resorts database (table areas and its dbVersion). Its first copy ships in the app's assets
 * and is copied into place on first use; JSONDatabaseRequest replaces the file with the server's
 * newer copy.
 */
public class ResortsDatabase extends SQLiteOpenHelper {

	private static final String TAG = "RESORTS_DATABASE";
	private static final String DB_NAME = "resorts.db";
	private static final String TMP_DB_NAME = "resorts_tmp.db";
	private static final String ALL_AREAS_TABLE_NAME = "areas";
	private static final int DB_VERSION = 1;

	private static String dbDir = JSONDatabaseRequest.DB_DIR_PATH;

	public ResortsDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		File db = context.getDatabasePath(DB_NAME);
		dbDir = db.getParent() + "/";
		copyFirstDatabase(context, db);
	}

	private static synchronized void copyFirstDatabase(Context context, File db) {
		if (db.exists()) {
			return;
		}
		db.getParentFile().mkdirs();
		try {
			DatabaseFileUpdater.copyFile(context.getAssets().open(DB_NAME), new FileOutputStream(db));
		} catch (IOException e) {
			Log.e(TAG, "could not copy the resorts database: " + e.getMessage());
			db.delete();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// the tables come with the copied file
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// a newer database replaces the whole file
	}

	public SQLiteDatabase openDatabase() {
		return getReadableDatabase();
	}

	public static String getDB_NAME() {
		return DB_NAME;
	}

	public static String getTMP_DB_NAME() {
		return TMP_DB_NAME;
	}

	public static String getDB_DIR() {
		return dbDir;
	}

	public static String getDB_PATH() {
		return dbDir + DB_NAME;
	}

	public static String getTMP_DB_PATH() {
		return dbDir + TMP_DB_NAME;
	}

	public static String getAllAreasTableName() {
		return ALL_AREAS_TABLE_NAME;
	}

	/** The resorts in the cursor's rows; the cursor is read to its end. */
	public static ArrayList<SimpleResort> getSimpleResorts(Cursor c, String term) {
		ArrayList<SimpleResort> list = new ArrayList<SimpleResort>();
		while (c.moveToNext()) {
			list.add(new SimpleResort(c));
		}
		return list;
	}

	/** The resort ids of the cursor's number column, as text. */
	public static ArrayList<String> getMyIds(Cursor c) {
		ArrayList<String> ids = new ArrayList<String>();
		int number = c.getColumnIndex("number");
		while (c.moveToNext()) {
			ids.add(c.getString(number));
		}
		c.close();
		return ids;
	}
}
