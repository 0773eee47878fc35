/*
 * Checks a remote XML description of the resort database against the installed copy and replaces
 * that copy when the advertised version is newer. load parses the description into a Database.
 * checkVersion compares its dbver with the dbVersion table of the installed file. On a newer
 * version, load downloads the file named in the description to a temporary private file.
 * checkDownloadedDatabase opens that file and confirms its version before load copies it over the
 * installed path.
 */
package com.beltavik.requests;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.beltavik.DatabaseFileUpdater;
import com.beltavik.INetworkLoader;
import com.beltavik.R;
import com.beltavik.ResortsDatabase;
import com.beltavik.data.Database;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.http.util.ByteArrayBuffer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DatabaseRequest extends HTTPXMLLoader {
	private Context context;
	private String URL;

	public DatabaseRequest(INetworkLoader caller, String url) {
		super(caller);
		// The caller must be an Android Context, or this cast throws ClassCastException; the
		// context supplies private file storage and string resources.
		context = (Context) caller;
		URL = url;
	}

	/**
	 * Always returns null; any exception thrown during the update, including parse and version
	 * errors, is caught below and only logged, so loadInThread always reports success.
	 */
	@Override
	public Object load() throws BeltaVikWebServiceException {
		InputStream in;
		try {
			Log.i("ks4", "Database api call for " + URL);
			in = OpenHttpConnection(URL);

			// a second request whose response is read into a string and discarded
			InputStream look = OpenHttpConnection(URL);
			StringWriter writer = new StringWriter();
			IOUtils.copy(look, writer, "UTF-8");
			writer.toString();
			writer.close();

			// parse api file and check version
			Database database = parseXML(in);
			Log.i("ks4", "Database url:" + database.getDburl());
			Log.i("ks4", "Is the version different? " + checkVersion(database));

			// When no database file is installed, or the advertised version is not higher, this is
			// false and no download happens.
			if (checkVersion(database)) {
				// Save w/ different name to prevent corrupting old

				
				URL u = new URL(database.getDburl());

				
					// The file is fetched with a plain URLConnection rather than
					// OpenHttpConnection, so the base class's androidid parameter and 20-second
					// timeouts do not apply here.
					URLConnection ucon = u.openConnection();
					ucon.setDoOutput(true);
					ucon.connect();
					// The reported content length and the advertised size are only logged; neither
					// limits nor checks the download.
					int lengthOfFile = ucon.getContentLength();
					long total = 0;
					Log.i("ks4", "Length of db file: " + lengthOfFile);
					Log.i("ks4", "Expected Length of db file: " + database.getSize());
					// download the whole file into memory

					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					int current = 0;
					byte[] data = new byte[1024];
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					// Reads in 1024-byte chunks into a buffer that starts at 50 bytes and grows,
					// so the whole file sits in memory before anything is written.
					while ((current = bis.read(data)) != -1) {
						total += current;
						baf.append(data, 0, current);
					}

					// The download is written under a new_ prefix in the app's private files
					// directory, so the installed database stays untouched until the check below
					// passes.
					FileOutputStream fos = context.openFileOutput("new_" + ResortsDatabase.getDB_NAME(),
					    Context.MODE_PRIVATE);
					fos.write(baf.toByteArray());
					fos.flush();
					fos.close();
					is.close();

					// check db integrity
					File downloadedDb = (File) checkDownloadedDatabase(database);
					Log.i("ks4", "Is the file null? :" + (downloadedDb == null));
					if (downloadedDb != null) {// if check OK
						// copy file to real location
						Log.i("ks4", "database checked out ok, copy it over the old one");
						// The verified file overwrites the installed database path and the
						// temporary copy is then removed; when the check fails,
						// checkDownloadedDatabase has already deleted it.
						DatabaseFileUpdater.copyFile(new FileInputStream(downloadedDb), new FileOutputStream(
						    ResortsDatabase.getDB_PATH()));
						// delete temp file
						downloadedDb.delete();
					} else {
						Log.i("ks4", "database did not check out ok");
					}

			}
		} catch (Exception e) {
			Log.i("ks4", "DatabaseRequest error: ");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a Database from the first database element of the response. Every parser failure
	 * becomes a BeltaVikWebServiceException carrying the web_service_down string. The stream is
	 * closed only after a successful parse.
	 */
	private Database parseXML(InputStream in)
	    throws Resources.NotFoundException, BeltaVikWebServiceException, IOException {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// don't resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException pce) {
			// feature not supported by this parser
		}
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(in);
		} catch (ParserConfigurationException pce) {
			Log.i("ks4", "DatabaseRequest error: ParserConfigurationException");
			pce.printStackTrace();
			throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
		} catch (SAXException se) {
			Log.i("ks4", "DatabaseRequest error: SAXException");
			se.printStackTrace();
			throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
		} catch (Exception e) {
			throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
		}
		// normalize text representation
		doc.getDocumentElement().normalize();
		// item(0) is null when there is no database element, so the response must contain one.
		Node itemNode = doc.getElementsByTagName("database").item(0);
		Database database = new Database();
		if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
			Log.i("ks4", "Parsing xml");
			database.parseXML(itemNode);
		}
		in.close();
		return database;
	}

	/**
	 * True only when the installed file exists and the advertised dbver, parsed as an int, exceeds
	 * its stored version; with 5 stored, "6" gives true while "5" or "4" give false. A non-numeric
	 * dbver throws NumberFormatException, which load catches.
	 */
	private boolean checkVersion(Database database) {
		SQLiteDatabase db;
		boolean result = false;

		ResortsDatabase mOpenHelper = new ResortsDatabase(context);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(ResortsDatabase.getAllAreasTableName());

		File file = new File(ResortsDatabase.getDB_PATH());

		Log.i("ks4", "Checking file path: " + file.getPath());

		if (file.exists()) {
			db = mOpenHelper.openDatabase();
			String query = "SELECT dbVersion from dbVersion";
			Cursor c = db.rawQuery(query, null);
			// Only the first row of the dbVersion table is read.
			c.moveToFirst();
			int ver = c.getInt(c.getColumnIndex("dbVersion"));
			Log.i("ks4", "Current version: " + ver);
			Log.i("ks4", "Api version: " + database.getDbver());
			db.close();
			if (Integer.parseInt(database.getDbver()) > ver)
				result = true;
		}

		return result;
	}

	private void saveDatabase() {

	}

	/**
	 * Returns the new_ file as a File only when it opens read-only and its dbVersion matches the
	 * advertised version; otherwise it deletes the file and returns null.
	 */
	private Object checkDownloadedDatabase(Database database) {
		Log.i("ks4", "Checking downloaded database");
		File[] list = context.getFilesDir().listFiles();
		// log the files in the files directory
		for (int i = 0; i < list.length; i++)
			Log.i("ks4", "file list: " + list[i]);
		File newDb = new File(context.getFilesDir().toString() + "/new_" + ResortsDatabase.getDB_NAME());
		int ver = 0;
		try {
			SQLiteDatabase dbToCheck = SQLiteDatabase.openDatabase(context.getFilesDir().toString() + "/new_"
			    + ResortsDatabase.getDB_NAME(), null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = dbToCheck.rawQuery("select dbVersion FROM dbVersion", null);
			cursor.moveToFirst();

			ver = cursor.getInt(cursor.getColumnIndex("dbVersion"));
			dbToCheck.close();
		} catch (Exception e) {
			Log.i("ks4",
			    "The requested database was either corrupt or not compliant with Android standards. Removing the file.");
			// Delete db if it's corrupt.
			if (newDb.exists())
				newDb.delete();
		}

		// Unlike checkVersion, this test needs exact equality: with 6 advertised, a downloaded
		// file reporting 7 is rejected too.
		if (Integer.parseInt(database.getDbver()) != ver) {
			newDb.delete();
			newDb = null;
		}

		return newDb;
	}

}
