/*
 * Fetches the resort off the main thread; on failure it shows a toast and closes. Once loaded,
 * showResort stores the resort, then creates the ad banner and the tab bar. Every tab gets the
 * same argument bundle, and tabs are added only for the features the resort reports. The tab
 * fragments and reloadAd read the stored resort through getResort, so they work only after
 * showResort has run.
 */
package com.beltavik.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.beltavik.AbstractCachingService;
import com.beltavik.AllResorts;
import com.beltavik.DFPAdUnitFactory;
import com.beltavik.MyTabListener;
import com.beltavik.OmniTracker;
import com.beltavik.R;
import com.beltavik.Util;
import com.beltavik.WeatherService;
import com.beltavik.data.Resort;
import com.beltavik.data.SimpleResort;
import com.beltavik.data.Weather;
import com.beltavik.exceptions.BeltaVikWebServiceException;
import com.beltavik.fragments.DealsFragment;
import com.beltavik.fragments.ResortGalleryFragment;
import com.beltavik.fragments.ResortMapFragment;
import com.beltavik.fragments.ResortSkipassFragment;
import com.beltavik.fragments.ResortSocialFragment;
import com.beltavik.fragments.WeatherResortReport;
import com.beltavik.fragments.WebCamsFragment;
import com.beltavik.fragments.WebViewFragment;
import com.beltavik.requests.JSONResortRequest;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One resort: loads it by its "resortId" extra, then shows its report page and its other pages in
 * action-bar tabs, the deals tab first when "open_tab" is "deals".
 */
public class ResortDetailsActivity extends SherlockFragmentActivity {

	private static final String TAG = "RESORT_DETAILS_ACTIVITY";
	/**
	 * The weather tab asks for this many days, starting at day 0.
	 */
	private static final int WEATHER_DAYS = 7;

	/**
	 * Null until the background load succeeds; it is set before any tab exists.
	 */
	private Resort resort;
	/**
	 * Created in showResort and placed in adsGoogle; reloadAd loads requests into it.
	 */
	private PublisherAdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored: each needs the resort, which is loaded again below.
		super.onCreate(null);
		setContentView(R.layout.resort_details_activity);
		// The extra is -1 when the intent does not carry it.
		final int resortId = getIntent().getIntExtra(BeltaVik.INTENT_EXTRA_RESORT_ID, -1);
		new AsyncTask<Void, Void, Resort>() {
			@Override
			protected Resort doInBackground(Void... params) {
				try {
					return new JSONResortRequest(getApplicationContext(), resortId).load();
				} catch (BeltaVikWebServiceException e) {
					Log.e(TAG, "Loading resort " + resortId + " failed", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Resort loaded) {
				if (loaded == null) {
					Toast.makeText(ResortDetailsActivity.this, R.string.loading_details_error, Toast.LENGTH_LONG).show();
					finish();
				} else if (!isFinishing()) {
					showResort(loaded);
				}
			}
		}.execute();
	}

	private void showResort(Resort loaded) {
		resort = loaded;
		setTitle(resort.getName());

		// The resort is looked up in the local list by its id as text; when it is missing there,
		// the default ad unit is used.
		SimpleResort simpleResort = AllResorts.getInstance(this).getArea(String.valueOf(resort.getId()));
		adView = new PublisherAdView(this);
		adView.setAdUnitId(simpleResort != null ? DFPAdUnitFactory.getDFPAdUnitId(this, simpleResort) : DFPAdUnitFactory.getDFPAdUnitId(this));
		adView.setAdSizes(AdSize.BANNER);
		((RelativeLayout) findViewById(R.id.adsGoogle)).addView(adView);

		// True only when the open_tab extra equals the deals link type. It selects the deals tab
		// instead of the report, and it adds that tab even when the resort reports no deals.
		boolean openDeals = BeltaVik.INTERNAL_DEALS_DEEP_LINK_TYPE.equals(getIntent().getStringExtra(BeltaVik.INTENT_EXTRA_OPEN_TAB));
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// One set of arguments serves every tab: each fragment reads its own keys.
		Bundle args = OmniTracker.getInstance(this).createTrackingBundle(resort);
		// The timezone value is the current offset in seconds, for example 3600000 ms / 1000 =
		// 3600 for one hour ahead. The locale is language_country, for example en_US.
		args.putString("url", "http://www.resortconditions.example/view/beltavik/area/report.html?classic_site=1&ver=4&areaid=" + resort.getId()
				+ "&androidid=" + Util.getUniqueId(this) + "&metric=" + (BeltaVik.getUseMetric(this) ? "METRIC" : "US")
				+ "&timezone=" + TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000
				+ "&language=" + Locale.getDefault().getLanguage() + "&locale=" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
		args.putString("refUrl", resort.getRefUrl());
		args.putString("latitude", resort.getLatitude());
		args.putString("longitude", resort.getLongitude());
		args.putInt(DealsFragment.AREA_ID, resort.getId());

		// Tabs appear in the order they are added. Exactly one call passes selected as true: the
		// report when openDeals is false, or the deals tab when it is true.
		addTab(new WebViewFragment(), args, R.string.tab_report, !openDeals);
		addTab(new WeatherFragment(), args, R.string.tab_weather, false);
		if (resort.getHasCams()) {
			addTab(new WebCamsFragment(), args, R.string.tab_webcams, false);
		}
		addTab(new ResortGalleryFragment(), args, R.string.tab_photos, false);
		if (resort.getLiftTickets() != null) {
			addTab(new ResortSkipassFragment(), args, R.string.tab_lift_tickets, false);
		}
		if (resort.getLatitude() != null && resort.getLongitude() != null) {
			addTab(new ResortMapFragment(), args, R.string.tab_map, false);
		}
		if (resort.getHasSocial()) {
			addTab(new ResortSocialFragment(), args, R.string.tab_social, false);
		}
		if (resort.getHasDeals() || openDeals) {
			addTab(new DealsFragment(), args, R.string.deals, openDeals);
		}
	}

	private void addTab(Fragment fragment, Bundle args, int title, boolean selected) {
		fragment.setArguments(args);
		// MyTabListener puts this fragment into content_frame whenever its tab is selected; the
		// flag decides the tab shown first.
		getSupportActionBar().addTab(getSupportActionBar().newTab().setText(title).setTabListener(new MyTabListener<Fragment>(fragment)), selected);
	}

	public Resort getResort() {
		return resort;
	}

	public void reloadAd() {
		// Uses the resort's own refUrl; the overload lets a tab pass a different one.
		reloadAd(resort.getRefUrl());
	}

	public void reloadAd(String refUrl) {
		adView.loadAd(DFPAdUnitFactory.buildDFPResortRequest(this, resort.getName(), resort.getSymbols(), resort.getOtsResortId(), resort.getOtsRegionId(), refUrl, true));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.post).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu has only the post item, so any selection opens the report wizard with the
		// resort id taken from this screen's intent.
		startActivity(new Intent(this, PostWizActivity.class).putExtra(BeltaVik.INTENT_EXTRA_RESORT_ID, getIntent().getIntExtra(BeltaVik.INTENT_EXTRA_RESORT_ID, -1)));
		return true;
	}

	/**
	 * The weather tab: one WeatherResortReport per forecast day, swiped.
	 */
	public static class WeatherFragment extends SherlockFragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final ViewPager pager = (ViewPager) inflater.inflate(R.layout.resort_weather_fragment, container, false);
			// The tab shows this fragment again with a new view: the pager keeps no state that points
			// at the day fragments of its earlier view.
			pager.setSaveEnabled(false);
			// Safe to read here because this tab is only created in showResort, after the resort
			// is stored.
			int resortId = ((ResortDetailsActivity) getActivity()).getResort().getId();
			WeatherService.getWeatherService().getWeather(getActivity(), resortId, 0, WEATHER_DAYS, new AbstractCachingService.UIHandler<ArrayList<Weather>>() {
				@Override
				public void handler(final ArrayList<Weather> days) {
					// The weather may arrive after the fragment has left its activity; the pager
					// is then left without an adapter.
					if (getActivity() == null) {
						return;
					}
					// The day pages live inside this fragment, so they belong to its child
					// fragment manager.
					pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
						@Override
						public Fragment getItem(int position) {
							Bundle args = new Bundle();
							args.putSerializable("weather", days.get(position));
							Fragment day = new WeatherResortReport();
							day.setArguments(args);
							return day;
						}

						@Override
						public int getCount() {
							return days.size();
						}

						@Override
						public CharSequence getPageTitle(int position) {
							// Titles read like "Mon, Jan 5", taken from each day's calendar.
							return DateFormat.format("EEE, MMM d", days.get(position).getCalendar());
						}
					});
				}
			});
			return pager;
		}
	}
}
