/*
 * Runs the app's main screen: a navigation drawer whose rows swap section fragments into the
 * content frame, a bottom banner ad, a timed splash dialog, and routing of external deep links to
 * detail screens. onCreate starts a background refresh of the resorts database, shows the splash,
 * and may request an interstitial. It then builds the drawer and search, opens My Areas, and
 * finally handles any deep link in the launching intent. The splash timer, deep links and
 * onDestroy all dismiss the splash through removeSplashScreen, and the call that actually
 * dismisses it decides whether the alerts prompt or the rater follows. Static helpers read and
 * write one shared preferences file for units, powder scope, sorting, and ad and video timing.
 */
package com.beltavik.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.beltavik.AllResorts;
import com.beltavik.AppRater;
import com.beltavik.DFPAdUnitFactory;
import com.beltavik.INetworkLoader;
import com.beltavik.MyAreasManager;
import com.beltavik.MyTabListener;
import com.beltavik.NavDrawerListAdapter;
import com.beltavik.OmniTracker;
import com.beltavik.R;
import com.beltavik.ResortsDatabase;
import com.beltavik.data.NavDrawerItem;
import com.beltavik.data.SimpleResort;
import com.beltavik.exceptions.BeltaVikWebServiceException;
import com.beltavik.fragments.DealsFragment;
import com.beltavik.fragments.FAQFragment;
import com.beltavik.fragments.GearFragment;
import com.beltavik.fragments.InBoxFragment;
import com.beltavik.fragments.MyAreasFragment;
import com.beltavik.fragments.NearByAreasFragment;
import com.beltavik.fragments.NewsFragment;
import com.beltavik.fragments.PowderPointsFragment;
import com.beltavik.fragments.SettingsFragment;
import com.beltavik.fragments.TrailMapsFragment;
import com.beltavik.requests.JSONDatabaseRequest;
import com.beltavik.requests.RequestCache;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.Analytics;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the network loader interface but ignores every callback. The drawer views, the
 * toggle, both titles and the banner ad are held for the activity's lifetime.
 */
public class BeltaVik extends SherlockFragmentActivity implements INetworkLoader {

	private static final String TAG = "SKI_REPORT";
	public static final String PREFS_NAME = "MyPrefsFile";
	private static final String PREFS_METRIC = "useMetric";

	public static final String PREFS_INIT_MY_AREAS = "initMyAreas";
	
	private static final String PREFS_POWDER_SCOPE = "powderScope";
	private static final String PREFS_MY_AREAS_SORT_INDEX = "myAreasSortIndex";
	private static final String PREFS_MY_AREAS_SORT_DIRECTION = "myAreasSortDirection";
	private static final String LAST_VIDEO_PLAY_PREF = "lastVideoPlay";
	/**
	 * One day in milliseconds: 1000*60*60*24 = 86,400,000, which still fits in an int.
	 */
	private static final int VIDEO_PLAY_INTERVAL_EPOCH = 1000*60*60*24;
	
	private static final String LAST_INTERST_PREF = "lastInterAdSeen";
	/**
	 * One day plus six seconds: 86,400,000 + 6,000 = 86,406,000 ms.
	 */
	private static final int INTERST_INTERVAL_EPOCH = 1000*60*60*24+6000;

	/**
	 * Drawer positions. Each must equal the index at which onCreate adds its row, because
	 * selectItem uses the same number to choose the fragment, check the row and look up the title.
	 */
	public static final int INBOX_MNU_POS = 0;
	private static final int MY_AREAS_MNU_POS = 1;
	private static final int POWDER_MNU_POS = 2;
	private static final int NEARBY_MNU_POS = 3;
	private static final int MAPS_MNU_POS = 4;
	private static final int GOBAL_DEALS_POS = 5;
	private static final int NEWS_MNU_POS = 6;
	private static final int GEAR_MNU_POS = 7;
	private static final int SETTINGS_MNU_POS = 8;
	private static final int FAQ_MNU_POS = 9;

	/**
	 * Values stored under the sort-index key; getSortIndex falls back to the snow index, 1, when
	 * nothing is stored.
	 */
	public static final int MY_AREAS_SORT_NAME_INDEX = 0;
	public static final int MY_AREAS_SORT_SNOW_INDEX = 1;
	public static final int MY_AREAS_SORT_BASE_INDEX = 2;
	public static final int MY_AREAS_SORT_OPENING_INDEX = 3;

	public static final String POWDER_SCOPE_COUNTRY = "COUNTRY";
	public static final String POWDER_SCOPE_CONTINENT = "CONTINENT";
	public static final String POWDER_SCOPE_WORLD = "WORLD";

	public static final String INTENT_EXTRA_RESORT_ID = "resortId";
	public static final String INTENT_EXTRA_OPEN_TAB = "open_tab";
	public static final String INTENT_EXTRA_OPEN_ARTICLE = "open_article";
	public static final String INTENT_EXTRA_OPEN_GEAR = "open_gear";

	/**
	 * Deep-link hosts. openDeepLink acts only on the four external forms; the deals internal
	 * string is passed on as the tab extra for resort details.
	 */
	public static final String INTERNAL_REPORT_DEEP_LINK_TYPE = "report";
	private static final String EXTERNAL_REPORT_DEEP_LINK_TYPE = "external_report";
	public static final String INTERNAL_DEALS_DEEP_LINK_TYPE = "deals";
	private static final String EXTERNAL_DEALS_DEEP_LINK_TYPE = "external_deals";
	public static final String INTERNAL_ARTICLE_DEEP_LINK_TYPE = "article";
	public static final String EXTERNAL_ARTICLE_DEEP_LINK_TYPE = "external_article";
	public static final String INTERNAL_GEAR_DEEP_LINK_TYPE = "gear";
	public static final String EXTERNAL_GEAR_DEEP_LINK_TYPE = "external_gear";
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * mDrawerTitle is the activity label shown while the drawer is open; mTitle is the current
	 * section title, restored when the drawer closes.
	 */
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
    private ArrayList<NavDrawerItem> navDrawerItems;
	
	public PublisherAdView adView;
	private PublisherInterstitialAd interstitial;

	/**
	 * Drawer panel passed to every open, close and isDrawerOpen call; the drawer list and search
	 * view are looked up alongside it.
	 */
	private RelativeLayout mDrawer;

	// -- start management of splash dialog
	private Dialog mSplashDialog;
	/**
	 * Reset to false whenever the splash is removed; nothing in this class sets it to true.
	 */
	public Boolean isVideoSpalsh = false;
	// -- end management of splash dialog

	private static final float LOW_MEMORY_THRESHOLD_PERCENT = 5f;

	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Touches the tracker singleton with this activity before the lifecycle hooks below call
		// it.
		OmniTracker.getInstance(this);

		// Brings the resorts database (copied from the app on first use) up to the server's copy.
		final Context appContext = getApplicationContext();
		// The thread holds only the application context, not the activity, and a web-service
		// failure is only logged, so startup continues either way.
		new Thread(new Runnable() {
			public void run() {
				new ResortsDatabase(appContext);
				try {
					new JSONDatabaseRequest(appContext).load();
				} catch (BeltaVikWebServiceException e) {
					Log.e(TAG, "resorts database update failed");
				}
			}
		}).start();

		// NOSENSOR stops the screen from following device rotation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		// Shown before the content view is set; the splash is its own dialog window, dismissed
		// after 3 s or earlier by a deep link.
		showSplashScreen();

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The metric key is first written further down, so on a fresh install this test fails and
		// no interstitial is requested; later launches request one. Keep this block above the
		// default-setting block, or that order changes.
		if (settings.contains(PREFS_METRIC)) {

			DFPAdUnitFactory.getInstance(this);
			String adUnitId = DFPAdUnitFactory.getAdUnitPrefix() + "splash";

			Bundle bundle = new Bundle();
			AdMobExtras extras = new AdMobExtras(bundle);

			PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
			.addNetworkExtras(extras)
			.build();
			
			interstitial = new PublisherInterstitialAd(this);
			interstitial.setAdUnitId(adUnitId);
			// Shows the interstitial as soon as its load finishes; a failed load shows nothing.
			interstitial.setAdListener(new AdListener() {
				
				@Override
				public void onAdLoaded() {
					interstitial.show();
				}
			});
			// Stamps the time when the ad is requested, not when it is shown, so the stamp is
			// written even if the ad never loads.
			setInterstialShown(this);

			interstitial.loadAd(adRequest);
		}

		// First launch only: US locales default to imperial units and all others to metric.
		// Example: en_US stores false, so pickUnitType appends an inch mark; en_GB stores true and
		// gets cm.
		if (!settings.contains(PREFS_METRIC)) {
			if (Locale.getDefault().getCountry().equalsIgnoreCase("US")) {
				setUseMetric(this, false);
			} else {
				setUseMetric(this, true);
			}
		}

		// request the native action bar on API 11+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Window features must be requested before setContentView, or the platform throws.
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		}
		setContentView(R.layout.main);

		// Both titles start as the activity label; selectItem then replaces mTitle with the
		// section name.
		mTitle = mDrawerTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		//get rid of that annoying as fuck shadow
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
		
		mDrawerList = (ListView) findViewById(R.id.left_drawer_list);
		mDrawer = (RelativeLayout) findViewById(R.id.left_drawer);

		// Define our side menu
        navDrawerItems = new ArrayList<NavDrawerItem>();
        
        // Unread count from the push inbox. The flag passed with the count is true only when count
        // > 0, and with nothing unread the text is "0". Example: 3 unread gives true and "3".
        int count=UAirship.shared().getRichPushManager().getRichPushInbox()
				.getUnreadCount();
        
        String messagesCountStr = "0";
        if (count > 0) {
        	messagesCountStr = String.valueOf(count);
        }
        
        // Messages, with messages count
        navDrawerItems.add(new NavDrawerItem(getString(R.string.rich_text_message_title), R.drawable.ic_drawer_inbox_ico, (count > 0), messagesCountStr));
        // My Areas
        navDrawerItems.add(new NavDrawerItem(getString(R.string.my_areas), R.drawable.ic_drawer_my_areas_ico));
        // Powder points
        navDrawerItems.add(new NavDrawerItem(getString(R.string.powder_points), R.drawable.ic_drawer_powder_ico));
        // Nearby
        navDrawerItems.add(new NavDrawerItem(getString(R.string.nearby), R.drawable.ic_drawer_nearby_ico));
        // Trail maps
        navDrawerItems.add(new NavDrawerItem(getString(R.string.trail_maps), R.drawable.ic_drawer_bucket_ico));
        // Deals
        navDrawerItems.add(new NavDrawerItem(getString(R.string.deals), R.drawable.ic_drawer_deals_ico));
        // News
        navDrawerItems.add(new NavDrawerItem(getString(R.string.news), R.drawable.ic_drawer_news_ico));
        // Gear
        navDrawerItems.add(new NavDrawerItem(getString(R.string.gear), R.drawable.ic_drawer_gear_ico));
        // Alerts
        navDrawerItems.add(new NavDrawerItem(getString(R.string.alerts), R.drawable.ic_drawer_cog_ico));
        // FAQ
        navDrawerItems.add(new NavDrawerItem(getString(R.string.faq), R.drawable.ic_drawer_faq_ico));

		// updateInboxCount later replaces the first item of this same list and notifies this
		// adapter.
		NavDrawerListAdapter adapter = new NavDrawerListAdapter(getBaseContext(), navDrawerItems);
		mDrawerList.setAdapter(adapter);
		// Set the list's click listener
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// enable ActionBar app icon to behave as action to toggle nav drawer
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// A transparent icon leaves the home area to the drawer indicator.
		getSupportActionBar().setIcon(android.R.color.transparent);
		
		// Switches the action bar title between the drawer title and the section title as the
		// drawer opens and closes, and rebuilds the options menu each time.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_action_nav_reveal_ico,
				R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Opens My Areas first; this also checks its row and closes the drawer.
		selectItem(MY_AREAS_MNU_POS);

		//Setup search functionality in drawer
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) findViewById(R.id.left_drawer_search);
		// Search queries go to the searchable configuration declared for this activity's
		// component.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		
		this.adView = null;
		
		// The banner is created and placed here, but in this class it is loaded only through
		// reloadAd.
		this.adView = new PublisherAdView(this);
		this.adView.setAdUnitId(DFPAdUnitFactory.getDFPAdUnitId(this));
		this.adView.setAdSizes(AdSize.BANNER);
		
		this.adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// default
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.e(TAG, "Failed to receive ad (" + errorCode + ")");
			}
		});
	
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.adsGoogle);
		
		RelativeLayout.LayoutParams params= 
			new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the banner to the bottom of the ad container at full width.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layout.addView(this.adView);
		this.adView.setLayoutParams(params);
		
		//Check if we need to process a deep link
		if (this.getIntent() != null && this.getIntent().getData() != null) {
			openDeepLink(this.getIntent().getData());
		}
	}
	
	/**
	 * Routes a link whose host names the type and whose first path segment is the id. Example: the
	 * path "/1234" splits into ["", "1234"], so parts[1] is "1234"; an empty path splits into one
	 * element and nothing opens. Report and deals links map the id through AllResorts and open
	 * resort details only when a resort matches; the deals link also adds the tab extra. Article
	 * and gear links pass the id straight through. Each branch dismisses the splash just before
	 * launching, and unknown hosts do nothing.
	 */
	private void openDeepLink(Uri deepLinkUri) {
		String[] parts = deepLinkUri.getPath().split("/");
		// every link type needs an id after the first slash
		if (parts.length < 2) {
			return;
		}
		String type = deepLinkUri.getHost();
		if (type.equals(EXTERNAL_REPORT_DEEP_LINK_TYPE))
		{
			String otsResortId = parts[1];
			SimpleResort area = AllResorts.getInstance(this).getAreaByOTSResortId(otsResortId);
			if (area != null)
			{
				removeSplashScreen();
				Intent intent = new Intent(this, ResortDetailsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(INTENT_EXTRA_RESORT_ID, area.getId());
				this.startActivity(intent);
			}
		}
		
		else if (type.equals(EXTERNAL_DEALS_DEEP_LINK_TYPE))
		{
			String otsResortId = parts[1];
			SimpleResort area = AllResorts.getInstance(this).getAreaByOTSResortId(otsResortId);
			if (area != null) {
				removeSplashScreen();
				Intent intent = new Intent(this, ResortDetailsActivity.class);
				intent.putExtra(INTENT_EXTRA_RESORT_ID, area.getId());
				intent.putExtra(INTENT_EXTRA_OPEN_TAB, BeltaVik.INTERNAL_DEALS_DEEP_LINK_TYPE);
				this.startActivity(intent);
			}
		}

		else if (type.equals(EXTERNAL_ARTICLE_DEEP_LINK_TYPE))
		{
			String articleId = parts[1];
			if (articleId != null)
			{
				removeSplashScreen();

				Intent intent = new Intent(this, NewsStoryDetailActivity.class);
				intent.putExtra(INTENT_EXTRA_OPEN_ARTICLE, articleId);
				this.startActivity(intent);
			}
		}
		else if (type.equals(EXTERNAL_GEAR_DEEP_LINK_TYPE))
		{
			String gearId = parts[1];
			if (gearId != null)
			{
				removeSplashScreen();

				Intent intent = new Intent(this, GearDetailActivity.class);
				intent.putExtra(INTENT_EXTRA_OPEN_GEAR, gearId);
				this.startActivity(intent);
			}
		}
	}

	/**
	 * Syncs the drawer indicator after state restore so it matches whether the drawer is open.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	/**
	 * Adds an action bar tab with a custom icon-and-title view; a MyTabListener bound to the given
	 * fragment handles its selection.
	 */
	public void createTab(Fragment fragment, String tag, Drawable icon, String title) {
		ActionBar.Tab tab = getSupportActionBar().newTab();

		tab.setTabListener(new MyTabListener<Fragment>(fragment));
		tab.setTag(tag);

		tab.setCustomView(R.layout.actiontab_tab);
		((ImageView)tab.getCustomView().findViewById(R.id.tab_icon)).setImageDrawable(icon);
		((TextView)tab.getCustomView().findViewById(R.id.tab_title)).setText(title);

		getSupportActionBar().addTab(tab);

	}

	/**
	 * Same as createTab, plus an indicator text. A null indicator makes that text INVISIBLE, which
	 * keeps its space in the layout.
	 */
	public void createIndicatorTab(Fragment fragment, String tag, Drawable icon, String title, String indicator) {
		ActionBar.Tab tab = getSupportActionBar().newTab();

		tab.setTabListener(new MyTabListener<Fragment>(fragment));
		tab.setTag(tag);

		tab.setCustomView(R.layout.actionindicatortab_tab);
		((ImageView)tab.getCustomView().findViewById(R.id.tab_icon)).setImageDrawable(icon);
		((TextView)tab.getCustomView().findViewById(R.id.tab_title)).setText(title);
		if(indicator!=null){
			((TextView)tab.getCustomView().findViewById(R.id.indicator_text)).setText(indicator);
		}
		else
		{
			((TextView)tab.getCustomView().findViewById(R.id.indicator_text)).setVisibility(View.INVISIBLE);
		}

		getSupportActionBar().addTab(tab);
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(mDrawer);
	}

	/**
	 * The loader callbacks below are accepted and do nothing.
	 */
	@Override
	public void setLoadedResult(Object result, String requestId) {

	}

	@Override
	public void setErrorLoadingResult() {

	}

	@Override	
	public void startLoading() {

	}

	@Override
	public void stopLoading() {

	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStopped in onStop.
		Analytics.activityStarted(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		OmniTracker.getInstance(this).onStop();
		Analytics.activityStopped(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests a collection before resuming the banner paused in onPause and notifying the
		// tracker.
		System.gc();
		if (adView != null) {
			adView.resume();
		}
		OmniTracker.getInstance(this).onResume();
	}

	/**
	 * Returns true only on SUCCESS. Otherwise it logs the result code and, when displayError is
	 * set, shows Play services' own error dialog for the given activity, with request code 1122.
	 */
	public static boolean checkGooglePlay(Activity instance, boolean displayError) {

		int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(instance);
		if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
			Log.e(TAG, "Google Pay Service Exception: " + checkGooglePlayServices);
			if (displayError) {
				GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices, instance, 1122).show(); 
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Pauses the banner before the activity itself pauses.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Order: tracker teardown, request cache cleanup, splash dismissal so the dialog does not
		// outlive the activity, then banner destroy, and only then super.
		OmniTracker.getInstance(this).onDestroy();
		RequestCache cache = new RequestCache(this);
		cache.cleanUp();
		removeSplashScreen();
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	public void reloadAd() {
		// Builds a fresh request from the factory on every call; adView must already exist, which
		// holds once onCreate has run.
		PublisherAdRequest request = DFPAdUnitFactory.buildDFPRequest(this);
		adView.loadAd(request);
	}

	@Override
	public void onBackPressed() {
		// From the inbox or settings section, back opens the drawer instead of leaving; the
		// position is the row selectItem last checked.
		int selected = mDrawerList.getCheckedItemPosition();
		if (selected == SETTINGS_MNU_POS || selected == INBOX_MNU_POS) {
			openDrawer();
		} else {
			super.onBackPressed();
		}
	}

	/** Shows the loading state in a screen's title bar; the older list screens call it. */
	public static void setLoading(Activity activity, boolean isLoading) {
		activity.setProgressBarIndeterminateVisibility(isLoading);
	}

	public void startChildActivity(String id, Intent intent) {
		String ident = (id + System.currentTimeMillis());
	}


	protected void showPowderAlertsDialog() {

		// OK registers for notifications and opens the drawer; Cancel calls the same method with
		// false. Both use this activity as the context.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sign_up_for_alerts)
		.setTitle(R.string.powder_alerts_title);
		final Context report = this;
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SettingsFragment.registerForNotifications(report, true);
				openDrawer();
			}
		});

		builder.setNegativeButton(R.string.progress_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SettingsFragment.registerForNotifications(report, false);
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Can be called more than once: from the splash timer, from a deep link and from onDestroy.
	 * Only the call that actually dismisses the dialog goes on to show the alerts prompt or the
	 * rater, and not when the activity is finishing (left during the splash).
	 */
	protected void removeSplashScreen() {
		// Reset even when there is no dialog to dismiss.
		isVideoSpalsh = false;
		// The null check, together with the reset below, makes repeat calls do nothing, so the
		// prompt or rater runs at most once per splash.
		if (mSplashDialog != null) {
			mSplashDialog.dismiss();
			mSplashDialog = null;
			// A finishing activity should not open new dialogs, so stop right after dismissing.
			if (isFinishing()) {
				return;
			}

			SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// Prompt only when no "powderalerts" entry exists and at least one area is saved;
			// otherwise hand over to the rater.
			if (!settings.contains("powderalerts") && MyAreasManager.getInstance(this).getAreaIds().length > 0) {
				showPowderAlertsDialog();
			}
			else {
				AppRater.app_launched(this);
			}
		}
	}

	protected void showSplashScreen() {
		// Does nothing if a splash already exists, so a second call adds no second dialog or
		// timer.
		if (mSplashDialog == null) {
			mSplashDialog = new Dialog(this, R.style.SplashScreen);
			mSplashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so back cannot close it; only removeSplashScreen does.
			mSplashDialog.setCancelable(false);
			int splashScreenTimeout = 3000;

			mSplashDialog.setContentView(R.layout.splash);
			mSplashDialog.show();

			// The Handler binds to the calling thread's looper, here the main thread, so the
			// timeout runs on the UI thread. If a deep link already removed the splash, the
			// delayed call finds null and returns.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					removeSplashScreen();
				}
			}, splashScreenTimeout);
		}
	}

	public static boolean getUseMetric(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Imperial when unset, though onCreate writes a value on first launch.
		return settings.getBoolean(PREFS_METRIC, false);
	}

	public static void setUseMetric(Context context, boolean useMetric) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREFS_METRIC, useMetric);
		// commit writes synchronously, so a read right after sees the new value.
		editor.commit();
	}

	/**
	 * Picks the metric or non-metric value and appends its unit. Example: ("30", "12") gives 12"
	 * with metric off and 30cm with metric on. If the chosen value is null the result is "N/A"
	 * with no unit, even when the other value is set.
	 */
	public static String pickUnitType(Context ctx, String metric, String noMetric) {
		String result = noMetric;
		String endOfString = "\"";
		if (BeltaVik.getUseMetric(ctx)) {
			result = metric;
			endOfString = "cm";
		}
		if (result == null) {
			result = "N/A";
			endOfString = "";
		}
		
		return result + endOfString;
    }

	public static String getPowderScope(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Continent scope when nothing is stored.
		return settings.getString(PREFS_POWDER_SCOPE, POWDER_SCOPE_CONTINENT);
	}

	public static void setPowderScope(Context context, String scope) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_POWDER_SCOPE, scope);
		editor.commit();
	}

	public static boolean getSortDirection(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// true means descending, matching setSortDirection's parameter; when unset the result is
		// false.
		return settings.getBoolean(PREFS_MY_AREAS_SORT_DIRECTION, false);
	}

	public static void setSortDirection(Context context, boolean descending) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREFS_MY_AREAS_SORT_DIRECTION, descending);
		editor.commit();
	}

	public static int getSortIndex(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(PREFS_MY_AREAS_SORT_INDEX, MY_AREAS_SORT_SNOW_INDEX);
	}

	public static void setSortIndex(Context context, int index) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREFS_MY_AREAS_SORT_INDEX, index);
		editor.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}

	/**
	 * Forwards each row tap to selectItem with the row's position.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }


	
	/** Returns true if its ok to show video */
	public Boolean getIsAllowedToShowVideo() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long lastPlayed = settings.getLong(LAST_VIDEO_PLAY_PREF, 0);
		long now = System.currentTimeMillis();
		
		// True once more than a day has passed since the last play. Example: a play at time t
		// stores t; at t + 86,400,000 ms the test is still false, and one millisecond later it is
		// true. With no stored play the default 0 makes it true.
		return (now > (lastPlayed + VIDEO_PLAY_INTERVAL_EPOCH)) ? true : false;
	}
	
	public void setVideoPlayed() {
		// Logs a video-played event labelled language_country, for example en_US, then stamps the
		// time that getIsAllowedToShowVideo compares against.
		OmniTracker.getInstance(this).trackEvent("Splash", "video_played",
				Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry(), null);
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(LAST_VIDEO_PLAY_PREF, System.currentTimeMillis());
		editor.commit();
	}
	
	public static boolean isCanShowInterstitial(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long lastPlayed = settings.getLong(LAST_INTERST_PREF, 0);
		long now = System.currentTimeMillis();
		
		// Same test as the video check, but with the one-day-plus-six-seconds interval, against
		// the stamp setInterstialShown writes.
		return (now > (lastPlayed + INTERST_INTERVAL_EPOCH)) ? true : false;
	}
	
	
	public static void setInterstialShown(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(LAST_INTERST_PREF, System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * position must be one of the ten menu constants, because it picks the fragment, the checked
	 * row and, through navDrawerItems.get, the title.
	 */
	public void selectItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case INBOX_MNU_POS:
			fragment = new InBoxFragment();
			break;
		case MY_AREAS_MNU_POS:
			fragment = new MyAreasFragment();
			break;
		case POWDER_MNU_POS:
			fragment = new PowderPointsFragment();
			break;
		case NEARBY_MNU_POS:
			fragment = new NearByAreasFragment();
			break;
		case MAPS_MNU_POS:
			fragment = new TrailMapsFragment();
			break;
		case GOBAL_DEALS_POS:
			fragment = new DealsFragment();
			break;
		case NEWS_MNU_POS:
			fragment = new NewsFragment();
			break;
		case GEAR_MNU_POS:
			fragment = new GearFragment();
			break;
		case SETTINGS_MNU_POS:
			fragment = new SettingsFragment();
			break;
		case FAQ_MNU_POS:
			fragment = new FAQFragment();
			break;

		default:
			break;
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		// replace drops whatever section the content frame held, and every selection builds a new
		// fragment instance.
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

		// update selected item and title, then close the drawer
		mDrawerList.setItemChecked(position, true);
		setTitle(navDrawerItems.get(position).getTitle());
		mDrawerLayout.closeDrawer(mDrawer);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Also storing the title means closing the drawer restores the section name instead of the
		// drawer title.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button toggles the drawer panel, and the event still goes on to super.
		if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(mDrawer)) {
            	mDrawerLayout.closeDrawer(mDrawer);
            } else {
            	mDrawerLayout.openDrawer(mDrawer);
            }
		}

		return super.onOptionsItemSelected(item);
	}
	
	public static boolean isLowMemory() {
		long totalMemory = Runtime.getRuntime().totalMemory();
		long used = totalMemory - Runtime.getRuntime().freeMemory();

		// Measures free space within the heap currently allocated, not the maximum heap. Example:
		// totalMemory 100 MB with 96 MB used gives 100 * (1 - 0.96) = 4, at or below 5, so true;
		// with 90 MB used it gives 10 and false.
		float usage = 100f * (1 - (float)used / (float)totalMemory);
		return (usage <= LOW_MEMORY_THRESHOLD_PERCENT) ;
	}

	/**
	 * Shows the inbox's unread count on the drawer's inbox row, as onCreate does.
	 */
	public void updateInboxCount(int count) {
		// Replaces the first row with a new item whose flag is true only when count > 0, then
		// refreshes the list.
		navDrawerItems.set(INBOX_MNU_POS, new NavDrawerItem(getString(R.string.rich_text_message_title),
				R.drawable.ic_drawer_inbox_ico, (count > 0), String.valueOf(count)));
		((NavDrawerListAdapter) mDrawerList.getAdapter()).notifyDataSetChanged();
	}
}
