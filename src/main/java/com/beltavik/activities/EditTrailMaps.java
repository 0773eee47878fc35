/*
 * Screen for editing the user's trail maps, which reports to its caller which maps were newly
 * added. It uses the same search flow as EditMyAreas, with SearchedMaps for typed queries.
 * addResort skips ids that are already shown or already added, then builds a TrailMap from the
 * AllResorts entry and stores it through TrailMapsManager. The ids list and the edited flag record
 * this session's additions and removals, and refreshList turns them into the activity result after
 * every change.
 */
package com.beltavik.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavik.AllResorts;
import com.beltavik.R;
import com.beltavik.SelectedTrailMapsListAdapter;
import com.beltavik.TrailMapsManager;
import com.beltavik.data.SimpleResort;
import com.beltavik.data.TrailMap;

import java.util.ArrayList;

public class EditTrailMaps extends BeltaVikActivity 
{
	SelectedTrailMapsListAdapter mySelectedAreas;
	/**
	 * Set when a map stored before this session is removed; removing a map added in this session
	 * only undoes that add.
	 */
	private boolean edited;
	/**
	 * Custom result codes, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	private static final int RESULT_EMPTY_LIST = 50;
	private static final int RESULT_DO_NOTHING = 54;
	/**
	 * String ids of the maps added in this session, returned to the caller as the "IDS" extra.
	 */
	ArrayList<String> ids;	
	
	private View.OnClickListener pickResort = new View.OnClickListener() {
		public void onClick(View v) {

			startSearch(null, false, null, false);  // launch the search activity
			
			// then WAIT for user to select a resort
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_trail_maps);
		
		Button add = (Button) findViewById(R.id.addResort);
		add.setOnClickListener(pickResort);
		
		TextView footernote = (TextView)findViewById(R.id.footernote);
		String footernotestring = getString(R.string.brought_to_you_message);
		footernote.setMovementMethod(LinkMovementMethod.getInstance());
		footernote.setText(Html.fromHtml(footernotestring));

		ids = new ArrayList<String>();
		
		edited = false;
		
		// This is the default result, so leaving without changes reports RESULT_DO_NOTHING.
		setResult(RESULT_DO_NOTHING);
		
	}
	

	@SuppressWarnings("unused")
	private void testNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notifManager = (NotificationManager) getSystemService(ns);
		 
		int icon = R.drawable.notif_icon;
		CharSequence tickerText = "Hello";
		long when = System.currentTimeMillis();
		 
		Context context = getApplicationContext();
		CharSequence contentTitle = "My notification";
		CharSequence contentText = "Hello World!";
		Intent notificationIntent = new Intent(context, ResortDetails.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();

		final int HELLO_ID = 1;

		notifManager.notify(HELLO_ID, notification);
	}


	@Override
	protected void onResume() 
	{
		super.onResume();
				
		// The adapter is rebuilt on each resume from TrailMapsManager's current maps.
		mySelectedAreas = new SelectedTrailMapsListAdapter(this, R.layout.selected_resort_row, TrailMapsManager.getInstance(this).getTrailMaps());
		
		ListView resortsView = (ListView)findViewById(R.id.myResorts);
		resortsView.setAdapter(mySelectedAreas);
		
	}
	
	/**
	 * Refresh the resort list.
	 */
	private void refreshList()
	{
		mySelectedAreas.notifyDataSetChanged();
    	// Results are chosen in order: new ids give RESULT_OK with IDS, then any other edit gives
    	// plain RESULT_OK, then an empty list gives RESULT_EMPTY_LIST, and otherwise
    	// RESULT_DO_NOTHING. For example, adding map 12 gives RESULT_OK with IDS ["12"]. Removing
    	// it again empties ids and leaves edited as it was, so without an earlier removal the
    	// result falls back to the empty-list or do-nothing code.
    	if(!ids.isEmpty()){
			Intent resultIntent = new Intent(); 
			resultIntent.putExtra("IDS", ids);
			setResult(RESULT_OK, resultIntent);
    	}else if(edited){
    		setResult(RESULT_OK);
    	}else{
    		if(mySelectedAreas.getCount() == 0) setResult(RESULT_EMPTY_LIST);
    		else setResult(RESULT_DO_NOTHING);
    	}
	}
	
	public void removeItem(TrailMap map){
		
		TrailMapsManager.getInstance(this).removeArea(map.getId());
		Log.i("ks7","trying to remove an item: "+map.getId());
		Log.i("ks7","ids: "+ids);
		
		// The int id is turned into a String to match the entries in ids; this also makes
		// ids.remove use the remove(Object) overload rather than remove(int index).
		if(ids.contains(String.valueOf(map.getId()))){
			// Removing a map added in this session undoes that add, so it is not counted as an
			// edit.
			Log.i("ks7","removing an id: "+map.getId());
			ids.remove(String.valueOf(map.getId()));
			
		}else{
			edited = true;
		}
		
		refreshList();
	}
	
	

	private static final int MENU_ADD = Menu.FIRST;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item;

		item = menu.add(0, MENU_ADD, 0, getString(R.string.add));
		item.setIcon(android.R.drawable.ic_menu_add);

		return true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// search for the query
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

			// okay, the user selected a resort from the list				
			if(intent.getDataString() != null){
				
				String id = intent.getDataString();
				addResort(id);
			}
			else
			{
				// otherwise, start a new search activity 
				Intent searchAreasIntent = new Intent(this, SearchedMaps.class);
				 String query = intent.getStringExtra(SearchManager.QUERY);
				 searchAreasIntent.putExtra("resortQuery", query);
			     
			     // The request code is 1, but onActivityResult does not check it.
			     startActivityForResult(searchAreasIntent, 1);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(data != null){
			// -1 means no resort was chosen.
			int id = data.getIntExtra("resortId",-1);
			if(id != -1){
				addResort(Integer.toString(id));
			}
		}
	}

	private void addResort(String id) {
		boolean haveAlready = false;
		Log.i("ks", "id: "+id);
		// Scans the maps on screen; the loop does not stop early and only sets the flag.
		for(int i = 0; i < mySelectedAreas.getItemCount(); i++){
			Log.i("ks", "mySelectedAreas id: "+mySelectedAreas.getItem(i).getId());
			if(mySelectedAreas.getItem(i).getId() == Integer.parseInt(id)){
				haveAlready = true;
				Log.i("ks", "Have Already");
			}
		}
		
		// Both checks are needed: ids covers maps added in this session, and the adapter scan
		// covers maps stored before it. For example, if "12" is already listed, haveAlready is set
		// and nothing changes.
		if(!ids.contains(id) && !haveAlready){
			ids.add(id);
			Log.i("ks", "adding an id: "+id);
			TrailMap map = new TrailMap();
			// The name and symbols are copied from the AllResorts entry, and the id is parsed from
			// the string.
			SimpleResort sr = AllResorts.getInstance(this).getArea(id);
			map.setName(sr.getName());
			map.setSymbols(sr.getSymbols());
			map.setId(Integer.parseInt(id));
			Log.i("ks", "areas before add: \n"+mySelectedAreas.printMaps());
	
		
			TrailMapsManager.getInstance(this).addArea(map);
			Log.i("ks", "areas after add: \n"+mySelectedAreas.printMaps());
	
			refreshList();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case MENU_ADD:
				startSearch(null, false, null, false);
				break;
			
		}
		return true;
	}
	
}
