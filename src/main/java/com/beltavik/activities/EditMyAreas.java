/*
 * Screen for editing the user's list of areas and the unit setting. Resorts are added through the
 * system search. A picked suggestion arrives in onNewIntent as the resort id, while a typed query
 * is handed to SearchedAreas and the chosen id comes back through onActivityResult. Either path
 * ends in addResort, which looks the resort up in AllResorts and stores it through MyAreasManager.
 * The adapter's delete rows call back into removeItem, and after every change refreshList redraws
 * the list and reports RESULT_OK.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltavik.AllResorts;
import com.beltavik.MyAreasManager;
import com.beltavik.R;
import com.beltavik.SelectedSimpleResortListAdapter;
import com.beltavik.data.SimpleResort;

public class EditMyAreas extends BeltaVikActivity implements RadioGroup.OnCheckedChangeListener
{
	SelectedSimpleResortListAdapter mySelectedAreas;
	
	/**
	 * Opens the search UI; the pick is handled later in onNewIntent.
	 */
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
		setContentView(R.layout.edit_my_areas);
		
		Button add = (Button) findViewById(R.id.addResort);
		add.setOnClickListener(pickResort);
		
		RadioGroup mRadioGroup = (RadioGroup)findViewById(R.id.menu);
		// The stored choice is checked before the listener is attached, so this initial check does
		// not trigger onCheckedChanged.
		initRadio(mRadioGroup);
		mRadioGroup.setOnCheckedChangeListener(this);
		
		TextView footernote = (TextView)findViewById(R.id.footernote);
		String footernotestring = getString(R.string.brought_to_you_message);
		// LinkMovementMethod makes the links in the HTML footer clickable.
		footernote.setMovementMethod(LinkMovementMethod.getInstance());
		footernote.setText(Html.fromHtml(footernotestring));
	}
	

	/**
	 * Posts a fixed sample notification that opens ResortDetails. Its ID of 1 equals
	 * C2DMReceiver.NOTIFICATION_ID, so it replaces a pending powder alert.
	 */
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
				
		// The adapter is rebuilt on every resume, so the list shows MyAreasManager's current
		// areas, including changes made while the screen was hidden.
		mySelectedAreas = new SelectedSimpleResortListAdapter(this, R.layout.selected_resort_row, MyAreasManager.getInstance(this).getSimpleResorts());
		
		ListView resortsView = (ListView)findViewById(R.id.myResorts);
		resortsView.setAdapter(mySelectedAreas);

	}
	
	/**
	 * Refresh the resort list.
	 */
	private void refreshList()
	{
		mySelectedAreas.notifyDataSetChanged();
		// RESULT_OK tells the calling activity that the areas changed.
		setResult(RESULT_OK);
	}
	
	/**
	 * Called by the adapter's delete handler; it removes the area by id from the stored areas and
	 * redraws the list.
	 */
	public void removeItem(SimpleResort resort){
		Log.i("ks6", "removing an area (EditMyAreas");
		MyAreasManager.getInstance(this).removeArea(resort.getId());
		
		refreshList();
	}
	
	/**
	 * Sets initial value for the RadioGroup.
	 * 
	 * @param r
	 *            The radio group that needs to be initialized.
	 */
	private void initRadio(RadioGroup r) {
		boolean useMetric = getUseMetric(this);

		if (useMetric) {
			r.check(R.id.useMetric);
		} else {
			r.check(R.id.useInches);
		}
	}
	
	/**
	 * Called when the user selects to change units.
	 * 
	 * @param group
	 *            The radio group that was changed.
	 * @param checkedId
	 *            The id defined in the resources for the radio button.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Stores the metric choice first, then tells ResortListActivity to switch units.
		setUseMetric(this, checkedId == R.id.useMetric);
		ResortListActivity.changeUnits();
	}

	private static final int MENU_ADD = Menu.FIRST;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item;

		// The Add menu item opens the same search as the Add button.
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
				
				// The data string of a chosen suggestion is taken as the resort id.
				String id = intent.getDataString();
				addResort(id);
			}
			else
			{
				// otherwise, start a new search activity 
				Intent searchAreasIntent = new Intent(this, SearchedAreas.class);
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
			// -1 marks a result without a resort, so only real ids are added.
			int id = data.getIntExtra("resortId",-1);
			if(id != -1){
				addResort(Integer.toString(id));
			}
		}
	}

	private void addResort(String id) {
		// The id arrives here as a string, whether it came from a suggestion or from
		// Integer.toString of a search result.
		SimpleResort newResort = AllResorts.getInstance(this).getArea(id);

		Log.i("ks6", "Adding a resort (EditMyAreas): id - "+newResort.getId()+", name: "+newResort.getName());
		MyAreasManager.getInstance(this).addArea(newResort);

		refreshList();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case MENU_ADD:
				startSearch(null, false, null, false);
				break;
			
		}
		// Returns true for every item, whether or not it was handled.
		return true;
	}
	
}
