/*
 * Checks the server for a newer resort database and, when the local one is out of date, downloads
 * it and swaps it in. load fetches the update description and checkVersion compares its version
 * with the dbVersion table of the local file. The download is written to a private file, and
 * checkDownloadedDatabase opens it and confirms its version. Only then is it copied to the
 * temporary path and renamed over the live database. Every failure is logged and swallowed, and
 * load returns null in all cases.
 */
package com.beltavik.requests;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.beltavik.DatabaseFileUpdater;
import com.beltavik.ResortsDatabase;
import com.beltavik.data.Database;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class JSONDatabaseRequest extends HTTPJSONRequest {
	private static final String TAG = "DB";
	public static final String DB_DIR_PATH = "/data/data/com.beltavik/databases/";
	
	public JSONDatabaseRequest(Context context) {
		super(context);
        super.setUrl("http://www.resortdata.example//app/beltavik/updatejson.html");
	}

	public Object load() throws BeltaVikWebServiceException {
		try {
			
	    	final JSONObject json = super.makeRequest();
			final Database database = new Database();
			database.fromJSON(json);
			// False when no local database file exists, so a first install never downloads here.
			// Only an existing file with a different version triggers the update.
			final Boolean dbDiff = checkVersion(database);
			
			Log.i(TAG, "Database url:"+database.getDburl());
			Log.i(TAG, "Database update info: Size: " + database.getSize() + ", Modified: " + database.getModified()+", Version: "+database.getDbver()+", db url: "+database.getDburl());
			Log.i(TAG, "Is the version different? "+dbDiff);
			
			if (dbDiff) {							
				final URL url = new URL(database.getDburl());
				final URLConnection ucon = url.openConnection();
					ucon.connect();
					final int lengthOfFile = ucon.getContentLength();
					Log.i(TAG, "Length of db file: "+lengthOfFile);
					Log.i(TAG, "Expected Length of db file: "+database.getSize());

					/* Define InputStreams to read from the URLConnection. */
					final InputStream is = ucon.getInputStream();
					final BufferedInputStream bis = new BufferedInputStream(is);

					int current;
					//the update is downloaded to a separate file and copied over only after it checks out ok
					/* Read bytes to the Buffer until there is nothing more to read(-1). */
					final byte[] data = new byte[1024];
					// The 50 is only the starting capacity. The buffer grows as each chunk of up
					// to 1024 bytes is appended, so the whole file sits in memory before it is
					// written.
					final ByteArrayBuffer baf = new ByteArrayBuffer(50);
	
					while ((current = bis.read(data)) != -1) {
						baf.append(data, 0, current);
					}	
	
					/* Write the downloaded bytes to a file. */
					final FileOutputStream fos = context.openFileOutput("new_"+ResortsDatabase.getDB_NAME(), Context.MODE_PRIVATE);
					fos.write(baf.toByteArray());
					fos.flush();
					fos.close();
					is.close();
					
					//check if downloaded file is ok
					File f = (File) checkDownloadedDatabase(database);
					Log.i(TAG, "Is the file null? :"+(f==null));
					if (f != null){
						Log.i(TAG, "database checked out ok, copy it over the old one");
						// The file is written in full at the temporary path first, so the live
						// database name changes over in a single rename instead of being
						// overwritten in place.
						DatabaseFileUpdater.copyFile(new FileInputStream(f), new FileOutputStream(ResortsDatabase.getTMP_DB_PATH()));
						Log.i(TAG, "Reanming file from "+ResortsDatabase.getTMP_DB_PATH()+ " to "+ ResortsDatabase.getDB_PATH());
						File oldFile = new File(ResortsDatabase.getDB_DIR(), ResortsDatabase.getTMP_DB_NAME());
						File newFile = new File(ResortsDatabase.getDB_DIR(), ResortsDatabase.getDB_NAME());
						oldFile.renameTo(newFile);
						// The downloaded copy in the files directory is removed once its content
						// sits at the live path.
						f.delete();						
					}else{
						Log.i(TAG, "database did not check out ok");
					}
				}
		}catch (Exception e){
			Log.e(TAG, "DatabaseRequest error: "+e.getLocalizedMessage());
		}
        return null;
	}
	/**
	 * Is the current version of the database on the phone different from the api version
	 * @param database
	 * @return true if the local database exists and its version differs from the api database version
	 */
	private boolean checkVersion(Database database){
		// Stays -1 if the query fails, so any server version other than -1 then counts as
		// different.
		int currentDbVer = -1;
		File file = new File(ResortsDatabase.getDB_PATH());
		Log.i(TAG, "Checking file path: "+file.getPath());
		if (file.exists()){
			final ResortsDatabase mOpenHelper = new ResortsDatabase(context);						
			final SQLiteDatabase sqlDatabase = mOpenHelper.openDatabase();
			try{
				Cursor s_cursor;
				s_cursor = sqlDatabase.rawQuery("SELECT dbVersion from dbVersion",null);
		                s_cursor.moveToFirst();
		                int i = s_cursor.getColumnIndex("dbVersion");
		                currentDbVer = s_cursor.getInt(i);
		                s_cursor.close();			
			}catch (Exception e){
				Log.e(TAG, "DatabaseRequest error: "+e.getLocalizedMessage());			
			}
			Log.i(TAG, "Current version: "+currentDbVer);
			Log.i(TAG, "Api version: "+database.getDbver());
			sqlDatabase.close();
			// parseInt throws on a non-numeric server version. That exception leaves this method
			// and is caught and logged in load.
			return (Integer.parseInt(database.getDbver())!=currentDbVer);
		}
		else{
			return false;
		}
	}
	/**
	 * Returns the downloaded File when it opens as a readable SQLite database and its dbVersion
	 * equals the advertised one; otherwise it deletes the file and returns null. For example, an
	 * advertised version 7 against a file holding 6 fails the check.
	 */
	private Object checkDownloadedDatabase(final Database database) {
		Log.i(TAG, "Checking downloaded database");
		int dbVer = -1;
		final File newDb = new File(context.getFilesDir().toString()+"/new_"+ResortsDatabase.getDB_NAME());
		try{
			final SQLiteDatabase dbToCheck = SQLiteDatabase.openDatabase(context.getFilesDir().toString()+"/new_"+ResortsDatabase.getDB_NAME(),null,SQLiteDatabase.OPEN_READONLY);
			
			Cursor s_cursor;
			s_cursor = dbToCheck.rawQuery("select dbVersion FROM dbVersion",null);
	                s_cursor.moveToFirst();
	                int i = s_cursor.getColumnIndex("dbVersion");
	                dbVer = s_cursor.getInt(i);
	                s_cursor.close();
			dbToCheck.close();
		}catch (Exception e){
			Log.i(TAG, "The requested database was either corrupt or not compliant with Android standards. Removing the file.");
			if (newDb.exists())
				newDb.delete();
			return null;
		}
		
        if (Integer.parseInt(database.getDbver())!=dbVer){
        	newDb.delete();
        	return null;
        }
        else{
        	return newDb;
        }
	}
}
