/*
 * Each call gets the UserDatabase helper's database for writing or reading. Areas are matched by
 * the number column, which holds the resort id.
 */
package com.beltavik;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beltavik.data.SimpleResort;

import java.util.ArrayList;

/**
 * Keeps the user's areas in the my_areas table of UserDatabase.
 */
public class SimpleResortSQLLoader implements IResortLoader {

	private static final String TABLE_NAME = "my_areas";

	private final UserDatabase mOpenHelper;

	public SimpleResortSQLLoader(Context context) {
		mOpenHelper = new UserDatabase(context);
	}

	public SimpleResort addArea(SimpleResort area) {
		// No check for an existing row: adding an area twice stores two rows, and removeArea
		// deletes both.
		mOpenHelper.getWritableDatabase().insert(TABLE_NAME, null, area.toContentValues());
		return area;
	}

	public SimpleResort removeArea(SimpleResort area) {
		mOpenHelper.getWritableDatabase().delete(TABLE_NAME, "number = ?", new String[] { String.valueOf(area.getId()) });
		return area;
	}

	public ArrayList<SimpleResort> loadAreas() {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		// getSimpleResorts reads the cursor to its end but leaves it open, so it is closed here.
		ArrayList<SimpleResort> areas = ResortsDatabase.getSimpleResorts(c, "");
		c.close();
		return areas;
	}
}
