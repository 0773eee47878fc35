/*
 * Shows a list of ski-area trail maps fetched by a TrailMapsLoader and lets the user download each
 * map image into the app's private files directory, showing a thumbnail once saved. doGetResorts
 * builds the request, and the loader calls back into setLoadedResult, which rebuilds a set of
 * index-aligned per-map lists and a MapRowAdapter that renders rows from them. Downloads run in
 * ImageManager tasks that report progress to the adapter, write the file as "<date>_<id>.jpg" and
 * update the same lists when they finish. A saved file's date prefix is compared with the server
 * date to decide which maps count as updates for the Download & Update All button.
 */
package com.beltavik.activities;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavik.DialogManager;
import com.beltavik.INetworkLoader;
import com.beltavik.R;
import com.beltavik.ResortsDatabase;
import com.beltavik.TrailMapsManager;
import com.beltavik.UserDatabase;
import com.beltavik.Util;
import com.beltavik.data.TrailMap;
import com.beltavik.requests.TrailMapsLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class TrailMapsActivity extends ListActivity implements INetworkLoader {

	private static final int RESULT_EMPTY_LIST = 50;
	/**
	 * OPEN_IMAGE_REQUEST tags the image-viewer launch, and OPEN_IMAGE_RETURN is the result code
	 * onActivityResult looks for to skip the next reload.
	 */
	private static final int OPEN_IMAGE_RETURN = 52;
	private static final int OPEN_IMAGE_REQUEST = 53;
	private static final int RESULT_DO_NOTHING = 54;

	/**
	 * Request code for launching EditTrailMaps; onActivityResult does not act on it.
	 */
	private static final int EDIT_MAPS_REQUEST = 55;

	/**
	 * Menu item ids handed to Menu.add and matched in onOptionsItemSelected.
	 */
	private static final int MENU_EDIT_AREAS = 0;
	private static final int MENU_SEARCH_AREAS = 4;

	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Preference flag recording that the first-time seeding of trail maps from the user's areas
	 * has completed; while it is absent or false, doGetResorts takes the first-load path.
	 */
	public static final String PREFS_INIT_TRAIL_MAPS = "initTrailMaps";

	/**
	 * Last download percent per list position, kept so getView can restore a progress bar on a
	 * recycled or re-shown row.
	 */
	private ArrayList<Integer> progressTracker;
	/**
	 * Thumbnail per position, or null while the map has no saved image; a non-null entry makes
	 * getView show the image button instead of the Download button.
	 */
	private ArrayList<Drawable> images;
	private Button updateButton;
	/**
	 * Set when the first-load request is sent, so setLoadedResult also stores the returned maps in
	 * a TrailMapsManager.
	 */
	private boolean populatingTrailMaps = false;
	/**
	 * Epoch milliseconds of the most recent stopLoading call.
	 */
	private long lastUpdated = 0;

	private static final int SECONDS_REFRESH = 600;
	private boolean isLoading = false;

	private MapRowAdapter adap;

	/**
	 * The lists below are parallel: setLoadedResult rebuilds them with one entry per map, so index
	 * i in every list refers to maps.get(i). Code that adds or removes a map must keep them the
	 * same length and order.
	 */
	protected ArrayList<TrailMap> maps;
	private ArrayList<String> mapNames;
	private ArrayList<String> mapSymbols;
	/**
	 * dates holds each map's server date string, empty when no image is offered; datesSaved holds
	 * the date prefix of the matching saved file, or empty if none was found.
	 */
	private ArrayList<String> dates;
	private ArrayList<String> datesSaved;
	private ArrayList<String> urlsFromCall;
	/**
	 * downloaded marks rows whose image is shown, so a row click opens it; downloading marks
	 * positions with a running ImageManager.
	 */
	private ArrayList<Boolean> downloaded;
	private ArrayList<Boolean> downloading;

	/**
	 * List positions, not map ids, that have no saved file or a newer server date; entries are
	 * removed by value as downloads finish.
	 */
	private ArrayList<Integer> updateList;

	protected boolean errorLoadingResult = false;

	/**
	 * Snapshot of mapNames; getCount reports zero until the first loaded result has set it.
	 */
	private String[] items;

	// used for rebinding to the parent, so we can pick which
	// list item was clicked.
	private TrailMapsActivity trailParent;

	/**
	 * Area ids as decimal strings; setLoadedResult registers the loaded maps whose id matches any
	 * of them with TrailMapsManager, then empties the list.
	 */
	private ArrayList<String> addedMaps;

	/**
	 * True when the image viewer returned OPEN_IMAGE_RETURN, so the following onResume skips
	 * reloading the list.
	 */
	private boolean fromOpenImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All lists start empty; nothing is displayed until setLoadedResult fills them and sets
		// the adapter, which onResume triggers through doGetResorts.
		updateList = new ArrayList<Integer>();
		mapNames = new ArrayList<String>();
		mapSymbols = new ArrayList<String>();
		dates = new ArrayList<String>();
		datesSaved = new ArrayList<String>();
		urlsFromCall = new ArrayList<String>();
		downloaded = new ArrayList<Boolean>();
		downloading = new ArrayList<Boolean>();
		addedMaps = new ArrayList<String>();

		images = new ArrayList<Drawable>();
		progressTracker = new ArrayList<Integer>();
		trailParent = this;
		fromOpenImage = false;

		setContentView(R.layout.listview);

		updateButton = (Button) findViewById(R.id.updateButton);
		updateButton.setText(Html.fromHtml(getUpdateString()));
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Walks the pending updates and skips positions that are already downloading. A
				// position with a thumbnail already has an older saved file, so a task is started
				// directly; otherwise clickButton hides that row's Download button before starting
				// the download.
				int size = updateList.size();

				if (size > 0) {
					for (int i = 0; i < size; i++) {
						int pos = updateList.get(i).intValue();
						if (!downloading.get(pos).booleanValue()) {

							if (images.get(pos) != null) {

								// Start lengthy operation in a background
								// thread
								ImageManager im = new ImageManager(pos);

								String testUrl = urlsFromCall.get(pos);
								String filename = maps.get(pos).getId() + ".jpg";

								im.execute(testUrl, filename);

							} else {
								Log.i("ks8", "Updating position: " + pos);
								adap.clickButton(pos);
							}
						}
					}
				} else {
					// Shown when updateList is empty, for example when every map with a date
					// already has a current saved file.
					Toast toast = Toast.makeText(getApplicationContext(),
							"No updates available.", Toast.LENGTH_LONG);
					toast.show();
				}

			}
		});

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// get selected items
		Object o = this.getListAdapter().getItem(position);
		String item = o.toString();
		Toast.makeText(this, "You have chosen the item: " + position + " "
				+ item, Toast.LENGTH_LONG).show();
	}

	/**
	 * Opens the given image file in the image viewer.
	 */
	public void openImage(String url) {

		Log.i("ks", "Open Image " + url);
		try {
			Intent intent = new Intent(getBaseContext(), ImageViewer.class);
			Bundle b = new Bundle();
			b.putString("FILE_NAME", url);
			intent.putExtras(b);

			this.startActivityForResult(intent, OPEN_IMAGE_REQUEST);
		} catch (Exception e) {
			Log.i("ks", "Problem Opening " + url);
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds datesSaved from the files directory. Each .jpg name is split at its last
	 * underscore: for "A_B.jpg", "A" goes to fileDates and "B.jpg" to fileNames. For each map
	 * position, a saved date is copied in where "<id>.jpg" equals a collected trailing part.
	 * datesSaved must already hold one entry per map, because set() is used.
	 */
	public void fillDatesSaved() {
		File directory = new File(getFilesDir().toString());

		File[] imageList = directory.listFiles();

		ArrayList<String> fileNames = new ArrayList<String>();
		ArrayList<String> fileDates = new ArrayList<String>();

		for (int i = 0; i < imageList.length; i++) {
			String filename = imageList[i].toString();

			// Only names ending in .jpg are considered; other files in the directory are ignored.
			if (filename.substring((filename.length() - 4), filename.length())
					.equals(".jpg")) {
				// Saved files are named "<date>_<id>.jpg"
				String temp = fileFromUrl(filename);
				int index = temp.lastIndexOf('_');

				fileNames.add(temp.substring((index + 1)));

				fileDates.add(temp.substring(0, index));

			}
		}

		for (int i = 0; i < dates.size(); i++) {
			for (int j = 0; j < fileNames.size(); j++) {
				if (fileFromUrl(maps.get(i).getId() + ".jpg").equals(fileNames.get(j))) {
					datesSaved.set(i, fileDates.get(j));
				}
			}
		}
	}

	/**
	 * Returns true only when both the server date and the saved date at pos are non-empty and the
	 * server date, read as an integer, is larger; "5" against "3" gives true, and equal values
	 * give false. A non-numeric date makes Integer.parseInt throw NumberFormatException.
	 */
	public boolean checkUpdate(int pos) {
		if (!datesSaved.isEmpty() && !dates.isEmpty()) {

			if (!dates.get(pos).equals("")) {

				if (!datesSaved.get(pos).equals("")) {
					return (Integer.parseInt(dates.get(pos)) > Integer
							.parseInt(datesSaved.get(pos)));
				}
			}
		}
		return false;
	}

	/**
	 * Returns updateString including number of updates available.
	 */
	public String getUpdateString() {
		// With two pending updates the result is the bold title followed by "<small>2 updates
		// available </small><br />"; with none, only the title. Callers pass the string through
		// Html.fromHtml.
		String updateString = "";

		if (updateList.size() > 0) {
			String plural;
			if (updateList.size() > 1)
				plural = "s";
			else
				plural = "";
			updateString = "<small>" + updateList.size() + " update" + plural
					+ " available " + "</small><br />";
		}

		return "<b>Download & Update All</b><br />" + updateString;
	}

	/**
	 * Returns everything after the last '/', or the whole string when there is none, since
	 * lastIndexOf then gives -1 and substring(0) follows.
	 */
	public String fileFromUrl(String url) {
		int slashIndex2 = url.lastIndexOf('/');

		return url.substring((slashIndex2 + 1));
	}

	/**
	 * Adds the edit and search menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_EDIT_AREAS, 0, getString(R.string.edit)).setIcon(
				R.drawable.ic_menu_preferences);
		menu.add(0, MENU_SEARCH_AREAS, 0, getString(R.string.search)).setIcon(
				R.drawable.ic_menu_search);
		return true;
	}

	/**
	 * HANDLE MENU ITEM SELECTIONS
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case MENU_EDIT_AREAS:
			Intent intent = new Intent(this, EditTrailMaps.class);
			startActivityForResult(intent, EDIT_MAPS_REQUEST);

			break;

		case MENU_SEARCH_AREAS:
			// Delegates to the platform search request for this activity.
			super.onSearchRequested();
			break;
		}
		return true;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the current map list to the framework across a configuration change.
		return maps;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading is skipped once after returning from the image viewer, so the list and running
		// downloads are not rebuilt; the flag is then cleared so the next resume reloads.
		if (!fromOpenImage) {
			doGetResorts();
		}

		fromOpenImage = false;
	}

	protected void setIsLoading(boolean isLoading) {
		this.isLoading = isLoading;

		// Requires this activity to be hosted in a BeltaVik parent; any other parent makes the
		// cast throw ClassCastException.
		BeltaVik tabbedActivity = (BeltaVik) (this.getParent());

		tabbedActivity.setLoading(this, isLoading);
	}

	private long getTime() {
		Date date = new Date();
		return date.getTime();
	}

	/**
	 * Error loading resorts
	 */
	@Override
	public void setErrorLoadingResult() {
		errorLoadingResult = true;
		setIsLoading(false);
		Toast toast = Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Started loading
	 */
	@Override
	public void startLoading() {
		setIsLoading(true);

		Toast toast = Toast.makeText(this, R.string.updating, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Stopped Loading
	 */
	@Override
	public void stopLoading() {
		setIsLoading(false);

		lastUpdated = getTime();

		Toast toast = Toast.makeText(this, R.string.updated_text, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return DialogManager.createDialog(this, id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/***********************
	 * Slot Handlers
	 ************************/
	protected void doGetResorts() {
		// The request covers the area ids known to TrailMapsManager followed by any in addedMaps,
		// concatenated into one array.
		String[] fromGetAreaIds = TrailMapsManager.getInstance(this)
				.getAreaIds();

		String[] fromAddedMaps = addedMaps.toArray(new String[addedMaps.size()]);

		String[] areaIds = new String[fromGetAreaIds.length
				+ fromAddedMaps.length];

		System.arraycopy(fromGetAreaIds, 0, areaIds, 0, fromGetAreaIds.length);
		System.arraycopy(fromAddedMaps, 0, areaIds, fromGetAreaIds.length,
				fromAddedMaps.length);

		Log.i("ks2", "Trail Maps get resorts - areaIds length: "
				+ areaIds.length + ", should populate: "
				+ shouldPopulateTrailMaps());

		// There are three cases. Before the first-load flag is set, the ids come from the user's
		// my_areas table instead. Otherwise the combined ids are requested, and with none,
		// areas=-1 asks for an empty list. Every URL also carries the device id, the default
		// locale's language, and language_country.
		if (shouldPopulateTrailMaps()) {
			Log.i("ks2",
					"First Time Load, getting maps from my areas for TrailMaps.");

			String url;

			// ResortsDatabase.getMyIds turns the number column into strings; the database is
			// closed after the ids are copied into an array.
			UserDatabase mOpenHelper = new UserDatabase(getApplicationContext());
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT number from my_areas", null);
			ArrayList<String> areaIdStrings = ResortsDatabase.getMyIds(c);
			String arrayIds[] = areaIdStrings.toArray(new String[areaIdStrings
					.size()]);
			db.close();

			Log.i("ks2", "Area Ids on First Load: "
					+ Util.implode(arrayIds, ","));

			// Marks that the response should seed TrailMapsManager; see setLoadedResult.
			populatingTrailMaps = true;
			if (arrayIds.length == 0) {
				// Get empty list
				url = "http://www.trailmaps.example/app/beltavik/trailmap.html?ver=2.2"
						+ "&areas=-1&androidid="
						+ Util.getUniqueId(this)
						+ "&language="
						+ Locale.getDefault().getLanguage()
						+ "&locale="
						+ Locale.getDefault().getLanguage()
						+ "_"
						+ Locale.getDefault().getCountry();

			} else {

				url = "http://www.trailmaps.example/app/beltavik/trailmap.html?ver=2.2"
						+ "&areas="
						+ Util.implode(arrayIds, ",")
						+ "&androidid="
						+ Util.getUniqueId(this)
						+ "&language="
						+ Locale.getDefault().getLanguage()
						+ "&locale="
						+ Locale.getDefault().getLanguage()
						+ "_"
						+ Locale.getDefault().getCountry();

			}
			// The load runs in a background thread; results arrive through setLoadedResult and the
			// INetworkLoader callbacks.
			TrailMapsLoader areasLoader = new TrailMapsLoader(this, url);
			areasLoader.loadInThread();

		} else if (areaIds.length != 0) {

			Log.i("ks7", "areaIds > 0");
			String url = "http://www.trailmaps.example/app/beltavik/trailmap.html?ver=2.2"
					+ "&areas="
					+ Util.implode(areaIds, ",")
					+ "&androidid="
					+ Util.getUniqueId(this)
					+ "&language="
					+ Locale.getDefault().getLanguage()
					+ "&locale="
					+ Locale.getDefault().getLanguage()
					+ "_"
					+ Locale.getDefault().getCountry();

			TrailMapsLoader areasLoader = new TrailMapsLoader(this, url);
			areasLoader.loadInThread();

		} else {
			Log.i("ks7", "Getting empty list");
			// Get empty list
			String url = "http://www.trailmaps.example/app/beltavik/trailmap.html?ver=2.2"
					+ "&areas=-1&androidid="
					+ Util.getUniqueId(this)
					+ "&language="
					+ Locale.getDefault().getLanguage()
					+ "&locale="
					+ Locale.getDefault().getLanguage()
					+ "_"
					+ Locale.getDefault().getCountry();

			TrailMapsLoader areasLoader = new TrailMapsLoader(this, url);
			areasLoader.loadInThread();
		}
	}

	/**
	 * Called by the TrailMapsLoader class
	 */
	@Override
	public void setLoadedResult(Object o, String dataType) {
		// A null result leaves the current list and adapter unchanged.
		if (o != null) {

			if (populatingTrailMaps) {
				// Only a non-empty first-load result stores the maps and sets the preference flag,
				// so after an empty first response the next doGetResorts takes the first-load path
				// again.
				if (((ArrayList<TrailMap>) o).size() > 0) {

					ArrayList<TrailMap> tempList = (ArrayList<TrailMap>) o;

					TrailMapsManager loader = new TrailMapsManager(this);

					for (int i = 0; i < tempList.size(); i++) {
						loader.addArea(tempList.get(i));
					}

					this.loadedTrailMaps();
				}
			}

			// Rebuilds every parallel list from scratch so each index matches maps. datesSaved
			// starts as empty strings so fillDatesSaved can set() into it, and images starts as
			// nulls until saved files are found.
			if (dataType == "resortList") {
				errorLoadingResult = false;

				maps = (ArrayList<TrailMap>) o;
				Log.i("ks3", "number of maps: " + maps.size());

				mapNames.clear();
				mapSymbols.clear();
				urlsFromCall.clear();
				dates.clear();
				datesSaved.clear();
				downloaded.clear();
				downloading.clear();
				updateList.clear();
				images.clear();
				progressTracker.clear();
				for (int i = 0; i < maps.size(); i++) {
					mapNames.add(maps.get(i).getName());
					mapSymbols.add(maps.get(i).getSymbols());
					urlsFromCall.add(maps.get(i).getUrl());
					dates.add(maps.get(i).getDate());
					datesSaved.add("");
					downloaded.add(false);
					downloading.add(false);
					images.add(null);
					progressTracker.add(0);
				}

				reportLists("After loaded");

				Log.i("ks3",
						"number of update items before get: "
								+ updateList.size());

				// Must run after the lists are sized, since it writes saved dates by index.
				fillDatesSaved();

				Log.i("ks3", "datesSaved after add: " + datesSaved.toString());
				for (int i = 0; i < getDatesSavedNum(); i++) {
					Log.i("ks3", "position " + i + " dates was not empty? "
							+ !dates.get(i).equals(""));
					Log.i("ks3",
							"position " + i + " datesSaved was empty? "
									+ datesSaved.get(i).equals(""));
					Log.i("ks3", "position " + i
							+ " dates greater then datesSaved? "
							+ checkUpdate(i));

					// A map is queued as an update when it has a server date and either no saved
					// file was found or checkUpdate reports a newer server date; maps with an
					// empty date are never queued.
					if (!dates.get(i).equals("")) {
						if (datesSaved.get(i).equals("") || checkUpdate(i)) {

							Log.i("ks3", "added item to updateList: " + i);
							updateList.add(new Integer(i));
						}
					}

				}
				Log.i("ks3",
						"number of update items after get: " + updateList.size());
				updateButton.setText(Html.fromHtml(getUpdateString()));
			}

			// items being non-null is what lets getCount return the row count.
			items = mapNames.toArray(new String[mapNames.size()]);

			// Add added maps from the edit screen here
			for (int i = 0; i < addedMaps.size(); i++) {
				for (int j = 0; j < maps.size(); j++) {
					// Ids in addedMaps are parsed with Integer.parseInt, so a non-numeric entry
					// throws NumberFormatException.
					if (maps.get(j).getId() == Integer.parseInt(addedMaps
							.get(i))) {
						// New Add, Add this map
						TrailMapsManager.getInstance(this).addArea(maps.get(j));

					}
				}

			}

			addedMaps.clear();

			TrailMapsManager.getInstance(this).refreshList();

			// A fresh adapter is created on every result, and thumbnails are stored into it before
			// it is attached.
			adap = new MapRowAdapter(this);

			// Find Files and load if they are there
			File directory = new File(getFilesDir().toString());

			File[] imageList = directory.listFiles();

			for (int k = 0; k < imageList.length; k++) {
				Log.i("ks7", "file list: " + imageList[k]);
			}

			// A saved file belongs to position i when the text after the last underscore of its
			// path equals "<id>.jpg"; a file ending in "_42.jpg" matches the map with id 42.
			// resizeForButton supplies a scaled Drawable, which setBitmap stores in images.
			for (int i = 0; i < maps.size(); i++) {
				for (int j = 0; j < imageList.length; j++) {
					String filename = imageList[j].toString();
					int index = filename.lastIndexOf('_');
					filename = filename.substring((index + 1));
					Log.i("ks5", "substring test: " + filename);
					Log.i("ks5",
							"map id for position: "
									+ i
									+ " :"
									+ fileFromUrl(maps.get(i).getUrl()));
					if (filename.equals(fileFromUrl(maps.get(i).getId() + ".jpg"))) {
						adap.setBitmap(resizeForButton(imageList[j].getPath()),
								i);

					}
				}
			}

			setListAdapter(adap);

		}

	}

	/**
	 * True until loadedTrailMaps has stored the flag.
	 */
	private boolean shouldPopulateTrailMaps() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		boolean init = settings.getBoolean(PREFS_INIT_TRAIL_MAPS, false);
		return !init;
	}

	private void loadedTrailMaps() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREFS_INIT_TRAIL_MAPS, true);
		// commit writes the flag synchronously.
		editor.commit();
	}

	public int getDatesNum() {
		return dates == null ? 0 : dates.size();
	}

	public int getDatesSavedNum() {
		return datesSaved == null ? 0 : datesSaved.size();
	}

	/**
	 * Renders one row per map from the activity's parallel lists, and offers helpers that update a
	 * row's widgets directly by list position while a download is running.
	 */
	public class MapRowAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;
		private ImageManager downloadFile;

		public MapRowAdapter(Context context) {

			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listviewrow, null);

				// Creates a ViewHolder and store references to the children
				// views
				// we want to bind data to.
				holder = new ViewHolder();

				holder.topLine = (TextView) convertView.findViewById(R.id.name);
				holder.bottomLine = (TextView) convertView
						.findViewById(R.id.symbols);
				holder.listButton = (Button) convertView
						.findViewById(R.id.listButton);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressbar_Horizontal);
				holder.imageButton = (ImageButton) convertView
						.findViewById(R.id.mImageButton);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Recycled rows may carry a previous row's state, so every widget is reset first:
			// progress hidden, image button hidden and disabled, Download button shown and
			// enabled.
			holder.progressBar.setProgress(0);
			holder.progressBar.setVisibility(View.INVISIBLE);

			holder.imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.imageButton.setEnabled(false);
			holder.imageButton.setVisibility(View.INVISIBLE);

			holder.listButton.bringToFront();

			holder.listButton.setEnabled(true);
			holder.listButton.setVisibility(View.VISIBLE);

			// An empty or null server date means no image: the button reads Not Available, and
			// both it and the row are disabled.
			if (dates.get(pos) != null) {
				if (dates.get(pos).equals("")) {
					holder.listButton.setText("Not Available");
					holder.listButton.setEnabled(false);
					convertView.setEnabled(false);
				} else {
					holder.listButton.setText("Download");
				}
			} else {
				holder.listButton.setText("Not Available");
				holder.listButton.setEnabled(false);
				convertView.setEnabled(false);
			}

			try {
				Log.i("ks11",
						"images at " + pos + " was null? " + images.get(pos));
				// A stored thumbnail replaces the Download button with the image button and marks
				// the position as downloaded, so row clicks open the file.
				if (images.get(pos) != null) {

					holder.listButton.setEnabled(false);
					holder.listButton.setVisibility(View.INVISIBLE);
					holder.imageButton.setEnabled(true);
					holder.imageButton.setVisibility(View.VISIBLE);
					holder.imageButton.setImageDrawable(images.get(pos));

					downloaded.set(pos, true);
					Log.i("ks11", "Setting view with an image, view at: " + pos
							+ ", with image " + maps.get(pos).getId() + ".jpg");
				}
			} catch (Exception e) {

			}

			// A row click starts the download when the map is not yet marked downloaded; otherwise
			// it opens every saved file whose name after the last underscore equals "<id>.jpg".
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!downloaded.get(pos).booleanValue()) {
						Log.i("ks", "Clicked Cell " + pos + ", not downloaded");
						clickButton(pos);
					} else {
						Log.i("ks", "Clicked Cell " + pos
								+ ", downloaded, opening.");

						String fileDownloaded = maps.get(pos).getId() + ".jpg";

						File directory = new File(getFilesDir().toString());

						File[] imageList = directory.listFiles();
						Log.i("ks", "fileDownloaded:" + fileDownloaded);

						for (int i = 0; i < imageList.length; i++) {
							String file = imageList[i].toString();

							file = fileFromUrl(file);

							int index = file.lastIndexOf('_');
							file = file.substring((index + 1));
							Log.i("ks", "fileList:" + file);

							if (file.equals(fileDownloaded)) {
								Log.i("ks", "Opening image:"
										+ imageList[i].getPath());
								openImage("file://" + imageList[i].getPath());
							}

						}

					}
				}
			});

			// Hides the button at once so it cannot be pressed twice, then starts an ImageManager
			// for this position.
			holder.listButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					v.setEnabled(false);
					v.setVisibility(View.INVISIBLE);
					String testUrl = urlsFromCall.get(pos);

					String filename = maps.get(pos).getId() + ".jpg";

					downloadFile = new ImageManager(pos);

					downloadFile.execute(testUrl, filename, pos + "");
				}

			});

			holder.imageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					String fileDownloaded = maps.get(pos).getId() + ".jpg";

					File directory = new File(getFilesDir().toString());

					File[] imageList = directory.listFiles();

					for (int i = 0; i < imageList.length; i++) {
						String file = imageList[i].toString();

						file = fileFromUrl(file);

						int index = file.lastIndexOf('_');
						file = file.substring((index + 1));

						if (file.equals(fileDownloaded)) {
							openImage("file://" + imageList[i].getPath());
						}

					}
				}
			});

			Log.i("ks11",
					"Is " + pos + " downloading? " + downloading.get(pos));
			// A running download overrides the state set above: both buttons are hidden and the
			// progress bar shows the last percent recorded in progressTracker.
			if (downloading.get(pos).booleanValue()) {
				holder.imageButton.setEnabled(false);
				holder.imageButton.setVisibility(View.INVISIBLE);
				holder.listButton.setEnabled(false);
				holder.listButton.setVisibility(View.INVISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(progressTracker.get(pos)
						.intValue());
			}

			// Bind the data efficiently with the holder.
			holder.topLine.setText(mapNames.get(pos));
			holder.bottomLine.setText(mapSymbols.get(pos));

			return convertView;
		}

		/**
		 * The number of items in the list is determined by the number of items
		 * in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		@Override
		public int getCount() {

			// Returns zero until setLoadedResult has set items.
			return items == null ? 0 : mapNames.size();
		}

		/**
		 * Returns the map name at the given position.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return mapNames.get(position);
		}

		/**
		 * Always returns 0; item ids are not used.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Returns the filter for a list. Currently returns null.
		 */
		public Filter getFilter() {
			return null;
		}

		/**
		 * The row helpers convert a list position to a child index by subtracting the first
		 * visible position; position 7 with position 5 at the top is child 2. A row scrolled off
		 * screen has no child and is skipped, but setBitmap still records the image in images so
		 * getView shows it when the row returns.
		 */
		public void setBitmap(Drawable image, int position) {
			Log.i("ks11",
					"Setting Bitmap, give position: "
							+ position
							+ ", calculated position: "
							+ (position - trailParent.getListView()
									.getFirstVisiblePosition()));
			View itemView = trailParent.getListView().getChildAt(
					(position - trailParent.getListView()
							.getFirstVisiblePosition()));
			if (itemView != null) {
				ImageButton imageButton = (ImageButton) itemView
						.findViewById(R.id.mImageButton);
				imageButton.setImageDrawable(image);
			}

			images.set(position, image);
		}

		public void setImageButton(boolean enabled, int vis, boolean toFront,
				int position) {
			View itemView = trailParent.getListView().getChildAt(
					(position - trailParent.getListView()
							.getFirstVisiblePosition()));
			if (itemView != null) {
				ImageButton imageButton = (ImageButton) itemView
						.findViewById(R.id.mImageButton);
				imageButton.setEnabled(enabled);
				imageButton.setVisibility(vis);

				if (toFront) {
					imageButton.bringToFront();
				}
			}
		}

		public void setProgressBar(int vis, int position) {

			View itemView = trailParent.getListView().getChildAt(
					(position - trailParent.getListView()
							.getFirstVisiblePosition()));
			if (itemView != null) {
				ProgressBar pb = (ProgressBar) itemView
						.findViewById(R.id.progressbar_Horizontal);
				pb.setVisibility(vis);
			}

		}

		public void setProgressBarProgress(int progress, int position) {
			View itemView = trailParent.getListView().getChildAt(
					(position - trailParent.getListView()
							.getFirstVisiblePosition()));
			if (itemView != null) {
				ProgressBar pb = (ProgressBar) itemView
						.findViewById(R.id.progressbar_Horizontal);
				pb.setProgress(progress);
			}
		}

		public void setCell(boolean enabled, int position) {
			View itemView = trailParent.getListView().getChildAt(
					(position - trailParent.getListView()
							.getFirstVisiblePosition()));
			if (itemView != null) {
				itemView.setEnabled(enabled);
			}
			trailParent.getListView().getItemAtPosition(position);
		}

		/**
		 * Does what the Download button's listener does, for callers that have only a position:
		 * hides the row's button if the row is on screen and starts an ImageManager.
		 */
		public void clickButton(int position) {
			View itemView = trailParent.getListView().getChildAt(
					(position - trailParent.getListView()
							.getFirstVisiblePosition()));
			if (itemView != null) {
				Button b = (Button) itemView.findViewById(R.id.listButton);
				b.setEnabled(false);
				b.setVisibility(View.INVISIBLE);
			}

			String testUrl = urlsFromCall.get(position);

			Log.i("ks8", "Button clicked, Url: " + testUrl);

			String filename = maps.get(position).getId() + ".jpg";

			downloadFile = new ImageManager(position);

			downloadFile.execute(testUrl, filename, position + "");

		}

		/**
		 * Child index of position among the visible rows, computed the same way as in the helpers
		 * above.
		 */
		public int getPosition(int position) {

			return (position - trailParent.getListView()
					.getFirstVisiblePosition());
		}

	}

	/*****************************************
	 * ASYNC CLASS - Downloads a trail map image into the files directory
	 * **************************************/
	public class ImageManager extends AsyncTask<String, Integer, Bitmap> {

		private URL url;
		String filename;
		int position;
		String oldDate;
		/**
		 * Set in onPreExecute when an older saved copy exists, so onPostExecute deletes that copy
		 * after the new file is written.
		 */
		boolean deleteOld;
		/**
		 * Set when the download or the write fails, so onPostExecute leaves the map not downloaded.
		 */
		boolean failed;

		public ImageManager(int pos) {
			super();
			position = pos;
			deleteOld = false;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Log.i("ks10", "download url:" + params[0]);
			Log.i("ks10", "download file name:" + params[1]);

			try {
				url = new URL(params[0]);

				filename = params[1];

				URLConnection ucon = url.openConnection();
				ucon.setDoOutput(false);
				ucon.connect();
				int lengthOfFile = ucon.getContentLength();
				Log.i("ks", "Length of file: " + lengthOfFile);
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] data = new byte[1024];
				long total = 0;
				int current = 0;
				boolean changed = false;
				int oldpercent = 0;
				int percent;

				// converting image to byte array code
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				current = 0;
				// Reads up to 1024 bytes at a time into an in-memory buffer and publishes the
				// integer percent only when it changes; for a 2048-byte file the first chunk
				// publishes 50 and the second 100.
				while ((current = bis.read(data)) != -1) {
					oldpercent = (int) total * 100 / lengthOfFile;
					total += current;

					percent = (int) total * 100 / lengthOfFile;
					if (oldpercent != percent)
						changed = true;

					baf.append(data, 0, current);

					if (changed) {
						this.publishProgress(percent);
						changed = false;
					}
				}
				// oldDate is read before the new file is written; it is the saved date whose file
				// onPostExecute deletes.
				if (deleteOld)
					oldDate = datesSaved.get(position);

				Log.i("ks9", "FileSize: " + baf.toByteArray().length);
				Log.i("ks9", "FileSize expected: "
						+ maps.get(position).getSize());
				// The whole buffer is written to the app's private files directory as
				// "<date>_<filename>", the pattern that fillDatesSaved and the row clicks parse.
				FileOutputStream fos = openFileOutput(dates.get(position) + "_"
						+ filename, Context.MODE_PRIVATE);
				fos.write(baf.toByteArray());
				fos.flush();
				fos.close();
				is.close();

			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}

			// The result is always null; onPostExecute loads the thumbnail from the saved file
			// instead.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

			// Runs on the UI thread; progressTracker keeps the value so a row redrawn by getView
			// shows it too.
			adap.setProgressBarProgress(progress[0], position);
			progressTracker.set(position, progress[0]);

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Resets the row, then finds the file just written by its full name and shows its
			// thumbnail.
			adap.setProgressBar(View.INVISIBLE, position);
			adap.setCell(true, position);
			adap.setProgressBarProgress(0, position);

			// A failed download keeps the map as it was: still queued, its row redrawn with its
			// button.
			if (failed) {
				downloading.set(position, false);
				adap.notifyDataSetChanged();
				Toast.makeText(TrailMapsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
				return;
			}

			File directory = new File(getFilesDir().toString());

			File[] imageList = directory.listFiles();
			String file;

			for (int i = 0; i < imageList.length; i++) {
				file = imageList[i].getPath();

				file = fileFromUrl(file);

				if (file.equals(dates.get(position) + "_" + filename)) {
					adap.setBitmap(
							resizeForButton(imageList[i].getPath()),
							position);

				}

			}
			adap.setImageButton(true, View.VISIBLE, true, position);

			// Boxing with new Integer selects remove(Object), which removes the position by value
			// rather than the element at that index.
			updateList.remove(new Integer(position));
			updateButton.setText(Html.fromHtml(getUpdateString()));

			// The new date becomes the saved date in both branches; only an update also deletes
			// the file saved under the previous date.
			if (deleteOld) {

				datesSaved.set(position, dates.get(position));

				// remove the previously saved version of this map
				for (int i = 0; i < imageList.length; i++) {
					file = imageList[i].getPath();

					file = fileFromUrl(file);

					if (file.equals(oldDate + "_" + filename)) {

						File f = new File(imageList[i].getPath());

						f.delete();

					}

				}
			} else {
				// save the date
				datesSaved.set(position, dates.get(position));

			}

			downloaded.set(position, true);
			downloading.set(position, false);

		}

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before the download: marks the position busy, disables the
			// row, hides the image and shows the progress bar.
			downloading.set(position, true);
			adap.setCell(false, position);
			adap.setImageButton(false, View.INVISIBLE, false, position);
			adap.setProgressBar(View.VISIBLE, position);
			adap.setProgressBar(0, position);

			// Computed now, before datesSaved changes, to decide whether an older copy will need
			// deleting.
			deleteOld = checkUpdate(position);
		}

	}

	public void reportLists(String at) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the image viewer's OPEN_IMAGE_RETURN result is acted on; other requests and results
		// are ignored.
		if (requestCode == OPEN_IMAGE_REQUEST) {
			if (resultCode == OPEN_IMAGE_RETURN) {
				Log.i("ks8", "From open image");
				fromOpenImage = true;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unbindDrawables(findViewById(R.layout.listview));

		System.gc();
	}

	/**
	 * Recursively detaches background drawable callbacks and empties every ViewGroup, so views and
	 * drawables no longer reference each other; a null view is ignored.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {

			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}

	}

	/**
	 * Scale map if too big
	 */
	private Drawable resizeForButton(String filePath) {
		// The first decode reads only the dimensions. scale doubles while halving again keeps the
		// width at least 120 and the height at least 60; for 1000x500 it goes 1, 2, 4, 8 and
		// stops, decoding roughly 125x62. Any exception returns null.
		Drawable image = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(filePath), null, o);

			// The new size we want to scale to
			final int REQUIRED_WIDTH = 120;
			final int REQUIRED_HIGHT = 60;

			// Find the correct scale value. It should be the power of 2.
			int scale = 1;
			while (o.outWidth / scale / 2 >= REQUIRED_WIDTH
					&& o.outHeight / scale / 2 >= REQUIRED_HIGHT)
				scale *= 2;

			Log.i("ks9", "Scale was: " + scale);

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			image = new BitmapDrawable(BitmapFactory.decodeStream(
					new FileInputStream(filePath), null, o2));

		} catch (Exception e) {
			Log.i("ks9", "Error scaleing image: ");
		}
		return image;
	}

	/**
	 * Holds a row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		TextView topLine;
		TextView bottomLine;
		Button listButton;
		ProgressBar progressBar;
		ImageButton imageButton;
	}
}
