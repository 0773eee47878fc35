/*
 * Drives the resort details screen and the screens it opens under Robolectric. The helpers build a
 * ResortDetailsActivity from an intent, select an action bar tab by its title, read the fragment
 * in the content frame, and read back the texts that views and adapter rows draw. Each test opens
 * a screen, waits through the inherited helpers until its data is there, and checks what a user
 * would see: the tabs, the deals lists, and the report wizard with the post it sends. Some tests
 * also build the data classes straight from JSON, to reach edge cases the screens do not show.
 */
package com.beltavik;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.beltavik.activities.BeltaVik;
import com.beltavik.activities.PostWizActivity;
import com.beltavik.activities.ResortDetailsActivity;
import com.beltavik.activities.ResortGalleryImageActivity;
import com.beltavik.activities.WebCamActivity;
import com.beltavik.data.LiftTickets;
import com.beltavik.data.Post;
import com.beltavik.data.ResortDeals;
import com.beltavik.data.SimpleResort;
import com.beltavik.data.SpriteBitmap;
import com.beltavik.data.WeatherIcons;
import com.beltavik.data.WindIcons;
import com.beltavik.fragments.WebViewFragment;
import com.beltavik.exceptions.BeltaVikWebServiceException;
import com.beltavik.requests.JSONCamsHistoryRequest;
import com.beltavik.requests.JSONCamsRequest;
import com.beltavik.requests.JSONPostsRequest;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The resort screen and its tabs, the deals lists and the report wizard. */
public class ResortTest extends AppTest {

	/**
	 * The Robolectric application context, used by every helper and test here for resources,
	 * preferences and system services.
	 */
	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds the details screen for the intent and sets it up. It then waits until getResort is
	 * set, and idles once more so the fragments that need the loaded resort exist before callers
	 * read them.
	 */
	static ResortDetailsActivity open(Intent intent) {
		final ResortDetailsActivity resort = Robolectric.buildActivity(ResortDetailsActivity.class, intent).setup().get();
		waitFor(() -> resort.getResort() != null);
		idle();
		return resort;
	}

	/** Opened with the intent the lists build. */
	static ResortDetailsActivity open(int id) {
		// Only the resort id extra is set, with no tab extra, unlike the deals case in
		// dealsLinkOpensTheResortOnItsDealsAndAnEmptyListShowsItsMessage.
		return open(new Intent(ctx(), ResortDetailsActivity.class).putExtra(BeltaVik.INTENT_EXTRA_RESORT_ID, id));
	}

	/**
	 * Selects each action bar tab whose text equals the string resource. It then idles so the
	 * tab's fragment transaction runs, and returns the view of whatever fragment fills the content
	 * frame. If no title matches, the view of the fragment already shown comes back.
	 */
	static View tab(ResortDetailsActivity resort, int title) {
		ActionBar bar = resort.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			if (bar.getTabAt(i).getText().equals(resort.getString(title))) {
				bar.getTabAt(i).select();
			}
		}
		idle();
		return content(resort).getView();
	}

	/**
	 * Null until a fragment has been placed in content_frame.
	 */
	static Fragment content(ResortDetailsActivity resort) {
		return resort.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Every text a view shows, in layout order. */
	static List<String> texts(View v) {
		// The view's own text comes before its children's, depth first.
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		// AbsListView children are skipped because they depend on what has been laid out and
		// scrolled, so list rows are read through their adapter with rows instead.
		for (int i = 0; v instanceof ViewGroup && !(v instanceof AbsListView) && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** The texts of each row, as the adapter draws it. */
	static List<String> rows(AbsListView list, int id) {
		List<String> out = new ArrayList<String>();
		// A null adapter yields an empty list. Each row is drawn fresh by passing no view to
		// reuse. The view with the given id must be a TextView in every row, or the cast fails.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	static Fragment page(ViewPager pager, int position) {
		// Casts the adapter's item to a Fragment, so it only suits pagers whose adapters hold
		// fragments; callers idle first so the fragment's view exists.
		return (Fragment) pager.getAdapter().instantiateItem(pager, position);
	}

	static void setLocation(double lat, double lon) {
		// Gives the shadow location manager a last known GPS fix for code that asks for one. The
		// coordinates the wizard tests pass lie close to the marker checked in
		// mapTabMarksTheResort.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		shadowOf((LocationManager) ctx().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@Test
	public void myAreasRowOpensTheResortWithItsNameAndReport() {
		// Saving one area before the app starts gives the saved areas list exactly one row, which
		// the wait below expects.
		MyAreasManager.getInstance(ctx()).addArea(AllResorts.getInstance(ctx()).getArea("101"));
		BeltaVik app = startApp();
		final ListView list = (ListView) app.findViewById(R.id.resorts);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		// The click starts the details screen, and the intent it recorded is what builds it here,
		// so the extras the list puts on it are covered.
		ResortDetailsActivity resort = open(shadowOf(app).getNextStartedActivity());
		assertEquals("Summit at Snoqualmie", resort.getTitle().toString());
		WebViewFragment report = (WebViewFragment) content(resort);
		// Only the prefix is compared, because the URL ends with a device id that the test does
		// not fix.
		assertTrue(shadowOf(report.getWebView()).getLastLoadedUrl()
				.startsWith("http://www.resortconditions.example/view/beltavik/area/report.html?classic_site=1&ver=4&areaid=101&androidid="));
	}

	@Test
	public void unknownResortEndsInTheLoadingError() {
		// Built directly rather than through open, since open would wait for a resort that id 999
		// never yields.
		final ResortDetailsActivity resort = Robolectric.buildActivity(ResortDetailsActivity.class,
				new Intent(ctx(), ResortDetailsActivity.class).putExtra(BeltaVik.INTENT_EXTRA_RESORT_ID, 999)).setup().get();
		waitFor(() -> resort.isFinishing());
		assertEquals(resort.getString(R.string.loading_details_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps with pixels, to compare the icons
	public void weatherTabShowsEachForecastDayByStationAgainWhenReturnedTo() {
		// Imperial units first, so temperatures, snow and wind read in F, inches and mph.
		BeltaVik.setUseMetric(ctx(), false);
		ResortDetailsActivity resort = open(101);
		final ViewPager days = (ViewPager) tab(resort, R.string.tab_weather).findViewById(R.id.weather_pager);
		waitFor(() -> days.getAdapter() != null);
		// One page per forecast day.
		assertEquals(5, days.getAdapter().getCount());
		idle();
		// Idling lets the first page's fragment create its view before its station list is read.
		ListView stations = (ListView) page(days, 0).getView().findViewById(R.id.weather_reports);
		assertEquals(asList("Top", "Base"), rows(stations, R.id.weather_station));
		// Each station row holds its own grid of day parts: the top grid gives morning and
		// afternoon at indices 0 and 1, the base grid gives evening at index 2.
		GridView top = (GridView) stations.getAdapter().getView(0, null, stations).findViewById(R.id.weather_station_reports);
		GridView base = (GridView) stations.getAdapter().getView(1, null, stations).findViewById(R.id.weather_station_reports);
		assertEquals(asList("Morning", "16\u00B0F", "2\"", "19mph"), texts(top.getAdapter().getView(0, null, top)));
		// a 35 km/h wind
		assertEquals(asList("Afternoon", "19\u00B0F", "2\"", "22mph"), texts(top.getAdapter().getView(1, null, top)));
		assertEquals(asList("Evening", "27\u00B0F", "2\"", "9mph"), texts(base.getAdapter().getView(2, null, base)));
		// in metric, the mph figure is converted to m/s
		BeltaVik.setUseMetric(ctx(), true);
		// The same adapter draws m/s after the switch, so the unit setting is read each time a
		// cell is drawn; 22 mph is about 9.8 m/s, shown rounded as 10.
		assertEquals("10m/s", texts(top.getAdapter().getView(1, null, top)).get(3));
		// the icons tell conditions, and wind directions and strengths, apart
		WeatherIcons sky = WeatherIcons.getWeatherIcons(ctx());
		// sameAs compares the bitmaps pixel by pixel, so each pair must differ in at least one
		// pixel.
		assertFalse(sky.getSpriteBitmapFromString("snow").sameAs(sky.getSpriteBitmapFromString("snow_showers")));
		WindIcons wind = WindIcons.getWindIcons(ctx());
		// The first pair differs only in direction and the next only in strength.
		assertFalse(wind.getSpriteBitmapFromString("4_SW").sameAs(wind.getSpriteBitmapFromString("4_W")));
		assertFalse(wind.getSpriteBitmapFromString("4_SW").sameAs(wind.getSpriteBitmapFromString("3_SW")));
		// a sheet of more cells than a cell has pixels gives each of them
		assertEquals(4, new SpriteBitmap(Bitmap.createBitmap(40, 4, Bitmap.Config.ARGB_8888), new Pair<Integer, Integer>(4, 4)).getSpriteBitmap(5, 0).getWidth());

		// Leaving for the report tab and coming back rebuilds the weather view, so a fresh pager
		// is looked up and must be laid out again.
		tab(resort, R.string.tab_report);
		final ViewPager again = (ViewPager) tab(resort, R.string.tab_weather).findViewById(R.id.weather_pager);
		waitFor(() -> again.getAdapter() != null);
		assertLaidOut(resort, again);
	}

	@Test
	public void webcamsTabListsTheCamsAndOpensOnesHistory() {
		ResortDetailsActivity resort = open(101);
		final GridView cams = (GridView) tab(resort, R.string.tab_webcams).findViewById(R.id.gridview);
		waitFor(() -> cams.getAdapter() != null);
		// Titles come from each grid cell's text view, in adapter order.
		assertEquals(asList("Summit Central Base", "Alpental Top"), rows(cams, R.id.webCamTextView));
		// The item id is passed as the adapter reports it, as a real tap would pass it.
		cams.performItemClick(null, 1, cams.getAdapter().getItemId(1));
		// The intent recorded by the click builds the webcam screen, carrying the chosen cam.
		WebCamActivity cam = Robolectric.buildActivity(WebCamActivity.class, shadowOf(resort).getNextStartedActivity()).setup().get();
		final ViewPager history = (ViewPager) cam.findViewById(R.id.webcam_history_pager);
		waitFor(() -> history.getAdapter() != null);
		// Four history pages for the second cam.
		assertEquals(4, history.getAdapter().getCount());
		idle();
		assertLaidOut(cam, history);
		final ImageView image = (ImageView) page(history, 0).getView().findViewById(R.id.webcam_history_image);
		waitFor(() -> image.getDrawable() != null);
		assertEquals("Alpental Top", cam.getTitle().toString());
		// The image's tag holds the URL it was loaded from. Only the part before the t parameter
		// is checked, because the part after it changes between loads.
		assertTrue(((String) image.getTag()).startsWith("http://www.resortdata.example/images/cam_1012.jpg?t="));
	}

	@Test
	public void failedWebcamRequestsGiveTheWebServiceMessage() {
		// Both requests are pointed at the same unknown page. Each must turn the failure into
		// BeltaVikWebServiceException carrying the web service down string.
		String unknown = "http://www.resortdata.example/app/beltavik/unknownjson.html";
		JSONCamsRequest cams = new JSONCamsRequest(ctx(), 101, 0, 20);
		cams.setUrl(unknown);
		assertEquals(ctx().getString(R.string.web_service_down), assertThrows(BeltaVikWebServiceException.class, cams::load).getMessage());
		JSONCamsHistoryRequest history = new JSONCamsHistoryRequest(ctx(), 1012, 0, 50);
		history.setUrl(unknown);
		assertEquals(ctx().getString(R.string.web_service_down), assertThrows(BeltaVikWebServiceException.class, history::load).getMessage());
	}

	@Test
	public void photosTabOpensAPhotoAndSwipesToTheNext() {
		ResortDetailsActivity resort = open(101);
		final GridView photos = (GridView) tab(resort, R.string.tab_photos).findViewById(R.id.resort_gallery_grid);
		waitFor(() -> photos.getAdapter() != null);
		assertEquals(2, photos.getAdapter().getCount());
		// Tapping the first photo starts the viewer, built here from the recorded intent.
		photos.performItemClick(null, 0, photos.getAdapter().getItemId(0));
		ResortGalleryImageActivity viewer = Robolectric.buildActivity(ResortGalleryImageActivity.class,
				shadowOf(resort).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.resort_gallery_image_pager);
		// Moves to the second photo, then idles so its page fragment is created.
		pager.setCurrentItem(1);
		idle();
		assertLaidOut(viewer, pager);
		View shown = page(pager, 1).getView();
		assertEquals("Night skiing on Holiday run", ((TextView) shown.findViewById(R.id.resort_gallery_caption)).getText().toString());
		final ImageView image = (ImageView) shown.findViewById(R.id.resort_gallery_image);
		// The image arrives later than the caption, so its drawable is waited for.
		waitFor(() -> image.getDrawable() != null);
	}

	@Test
	public void photosArrivingAfterTheScreenIsLeftAreDropped() {
		// Kept as a controller so the screen can be driven through pause, stop and destroy after
		// its photos tab starts loading.
		final ActivityController<ResortDetailsActivity> screen = Robolectric.buildActivity(ResortDetailsActivity.class,
				new Intent(ctx(), ResortDetailsActivity.class).putExtra(BeltaVik.INTENT_EXTRA_RESORT_ID, 101)).setup();
		waitFor(() -> screen.get().getResort() != null);
		tab(screen.get(), R.string.tab_photos);
		// The screen is destroyed while its gallery answer may still be pending.
		screen.pause().stop().destroy();
		// the service's next answer comes after the left screen's
		final boolean[] next = { false };
		ResortGalleryService.getResortGalleryService().getGallerie(ctx(), 101, photos -> next[0] = true);
		waitFor(() -> next[0]);
	}

	@Test
	public void liftTicketsTabShowsThePrices() throws Exception {
		// No wait is used here: the list is expected to be filled once the tab has been selected
		// and idled.
		View view = tab(open(101), R.string.tab_lift_tickets);
		ExpandableListView list = (ExpandableListView) view.findViewById(R.id.lift_ticket_list);
		assertEquals("Adult", texts(list.getExpandableListAdapter().getGroupView(0, true, null, list)).get(0));
		// The first adult child row lays out five label, price and currency triples, in order.
		assertEquals(asList("Weekend", "99", "USD", "Weekday", "89", "USD", "Afternoon", "69", "USD", "2 days", "190", "USD", "6 days", "540", "USD"),
				texts(list.getExpandableListAdapter().getChildView(0, 0, true, null, list)));
		assertEquals("Night tickets valid from 4 pm.", ((TextView) view.findViewById(R.id.notesTV)).getText().toString());
		// a price sent as the text null is left out
		assertNull(new LiftTickets(new JSONObject("{\"adultWeekday\":\"null\"}")).getAdultWeekday());
	}

	@Test
	public void mapTabMarksTheResort() {
		// Reads the first marker on the map tab's map; each coordinate is compared within 1e-9
		// degrees.
		LatLng marker = ((MapView) tab(open(101), R.string.tab_map).findViewById(R.id.map)).getMap().getMarkers().get(0).getPosition();
		assertEquals(47.4245, marker.latitude, 1e-9);
		assertEquals(-121.4138, marker.longitude, 1e-9);
	}

	@Test
	public void socialTabShowsTheResortsPagesAndSwitchesByItsButtons() {
		View view = tab(open(101), R.string.tab_social);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		// Three pages, while the two buttons checked next are hidden.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(asList(View.GONE, View.GONE), asList(view.findViewById(R.id.button_youtube).getVisibility(),
				view.findViewById(R.id.button_pinterest).getVisibility()));
		// The button switches the pager to page 1, and that page's web view has loaded the
		// resort's feed URL.
		view.findViewById(R.id.button_twitter).performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		WebViewFragment twitter = (WebViewFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
		assertEquals("http://twitter.example/summit", shadowOf(twitter.getWebView()).getLastLoadedUrl());
	}

	@Test
	public void dealsLinkOpensTheResortOnItsDealsAndAnEmptyListShowsItsMessage() throws Exception {
		// Starting the main activity with the deals deep link makes it start the details screen.
		// That screen is built from the recorded intent and must open on the deals tab.
		BeltaVik app = Robolectric.buildActivity(BeltaVik.class, new Intent(Intent.ACTION_VIEW, Uri.parse("beltavik://external_deals/2101"))).setup().get();
		ResortDetailsActivity resort = open(shadowOf(app).getNextStartedActivity());
		// The selected tab is compared by its text with the deals string.
		assertEquals(resort.getString(R.string.deals), resort.getSupportActionBar().getSelectedTab().getText().toString());
		final ListView deals = (ListView) content(resort).getView().findViewById(R.id.deals_list);
		waitFor(() -> deals.getAdapter() != null);
		assertEquals(asList("Midweek 4-pack", "Night rentals"), rows(deals, R.id.deal_title));

		// The in-app route to the same tab: the resort id plus the open tab extra with the
		// internal deals type, for resort 103, which has no deals.
		resort = open(new Intent(ctx(), ResortDetailsActivity.class).putExtra(BeltaVik.INTENT_EXTRA_RESORT_ID, 103)
				.putExtra(BeltaVik.INTENT_EXTRA_OPEN_TAB, BeltaVik.INTERNAL_DEALS_DEEP_LINK_TYPE));
		final TextView message = (TextView) content(resort).getView().findViewById(R.id.deals_message);
		// With no deals the message view turns visible, and that visibility is what is waited for.
		waitFor(() -> message.getVisibility() == View.VISIBLE);
		assertEquals("No deals right now", message.getText().toString());
		// an empty results array gives an empty list
		assertEquals(0, new ResortDeals(new JSONObject("{\"results\":[]}")).getDeals().size());
	}

	@Test
	public void dealsRowListsEveryResortsDeals() {
		BeltaVik app = startApp();
		// Drawer position 5 opens the list of deals across all resorts.
		app.selectItem(5);
		idle();
		final ListView deals = (ListView) app.findViewById(R.id.deals_list);
		waitFor(() -> deals.getAdapter() != null);
		assertEquals(7, deals.getAdapter().getCount());
		assertLaidOut(app, deals);
		// Row 0 shows the deal title, the resort name and the description, in that order.
		assertEquals(asList("Midweek 4-pack", "Summit at Snoqualmie", "Four weekday lift tickets for the price of three."),
				texts(deals.getAdapter().getView(0, null, deals)));
		// The resort name of the last of the seven rows.
		assertEquals("Zermatt", rows(deals, R.id.deal_area).get(6));
	}

	@Test
	public void postWizardSendsAReportTheResortsPostsThenShow() throws Exception {
		BeltaVik.setUseMetric(ctx(), true);
		setLocation(47.42, -121.41);
		ResortDetailsActivity resort = open(101);
		// The first menu item of the details screen starts the wizard.
		shadowOf(resort).clickMenuItem(0);
		final PostWizActivity wiz = Robolectric.buildActivity(PostWizActivity.class, shadowOf(resort).getNextStartedActivity()).setup().get();
		ListView nearby = (ListView) wiz.findViewById(R.id.resort_select_list);
		SearchView search = (SearchView) wiz.findViewById(R.id.resort_select_search);
		// Typing filters the resort list by name; passing false means the query is not submitted,
		// so only the filter runs.
		search.setQuery("asp", false);
		assertEquals(asList("Aspen Snowmass"), rows(nearby, R.id.resort_name_label));
		// a refreshed list shows its own rows
		((FHRNearByResortsArrayAdapter) nearby.getAdapter()).refresh(new ArrayList<SimpleResort>(asList(
				AllResorts.getInstance(ctx()).getArea("101"), AllResorts.getInstance(ctx()).getArea("102"))));
		assertEquals(asList("Summit at Snoqualmie", "Stevens Pass"), rows(nearby, R.id.resort_name_label));
		// clearing the search brings the nearby resorts back
		search.setQuery("", false);
		// After clearing, the rows that refresh passed in come back, not the ones shown before the
		// search, so refresh replaces the list the filter starts from.
		assertEquals(asList("Summit at Snoqualmie", "Stevens Pass"), rows(nearby, R.id.resort_name_label));
		// Position 1 picks the second row, resort 102, which is where the post is read back from
		// later.
		nearby.performItemClick(null, 1, 1);
		// Confirming the chosen resort moves the wizard on to the report form.
		wiz.findViewById(R.id.selected_resort_layout).performClick();
		idle();

		((Spinner) wiz.findViewById(R.id.surface_spinner)).setSelection(2);
		((Spinner) wiz.findViewById(R.id.newSnow_spinner)).setSelection(6);
		// Idling lets the spinner selections reach their listeners before the form is sent.
		idle();
		((RatingBar) wiz.findViewById(R.id.experance_rating_bar)).setRating(4);
		((TextView) wiz.findViewById(R.id.author_text_field)).setText("tester");
		((TextView) wiz.findViewById(R.id.comment_text_field)).setText("Fresh snow at the top");
		pickPhoto(wiz);
		assertEquals(View.VISIBLE, wiz.findViewById(R.id.preview_image).getVisibility());
		wiz.findViewById(R.id.post_button).performClick();
		// Posting ends with the wizard finishing and the post notification toast showing.
		waitFor(() -> wiz.isFinishing());
		assertEquals(wiz.getString(R.string.post_notification_text), ShadowToast.getTextOfLatestToast());

		// Reads back the newest post of resort 102, the first item of the loaded list.
		Post post = new JSONPostsRequest(ctx(), 102, 0, 1, false).load().get(0);
		assertEquals("Fresh snow at the top", post.getMessage());
		assertEquals("tester", post.getAuthor());
		// Surface index 2 reads back as 2 and rating 4 as 4, but new snow index 6 reads back as 5.
		assertEquals(asList(2, 5, 4), asList(post.getSurfaceIndex(), post.getNewSnow(), post.getRating()));
		assertNotNull(post.getPhoto());
		// a report without a photo may send its image as null
		assertFalse(new Post(new JSONObject("{\"id\":\"7\",\"title\":\"\",\"link\":\"\",\"message\":\"Sunny\",\"postDate\":\"\","
				+ "\"source\":\"\",\"flagged\":0,\"approved\":1,\"image\":null}")).hasPhoto());
		// the resort's report page lists it
		String page = OlderScreensTest.get(shadowOf(((WebViewFragment) content(open(102))).getWebView()).getLastLoadedUrl());
		// The page text is fetched from the report URL of resort 102's web view using a helper
		// from another test. The page is also the assert's failure message, so a miss prints it.
		assertTrue(page, page.contains("<b>tester</b>") && page.contains("Fresh snow at the top"));
	}

	/**
	 * Simulates choosing a gallery image. It clicks add photo, takes the intent the wizard started
	 * for a result, and registers a 40 by 30 PNG under a content URI with the shadow content
	 * resolver. It then returns RESULT_OK with that URI against the same intent, so the wizard's
	 * result handler runs and can read the image.
	 */
	static void pickPhoto(PostWizActivity wiz) {
		wiz.findViewById(R.id.add_photo_button).performClick();
		IntentForResult gallery = shadowOf(wiz).getNextStartedActivityForResult();
		Uri photo = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(wiz.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(wiz).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
	}

	@Test
	public void aPhotoWithNoCommentIsPosted() throws Exception {
		setLocation(47.42, -121.41);
		ResortDetailsActivity resort = open(101);
		shadowOf(resort).clickMenuItem(0);
		final PostWizActivity wiz = Robolectric.buildActivity(PostWizActivity.class, shadowOf(resort).getNextStartedActivity()).setup().get();
		((ListView) wiz.findViewById(R.id.resort_select_list)).performItemClick(null, 0, 0);
		// Row 0 is picked and confirmed, and no form field is set, so the comment stays empty.
		wiz.findViewById(R.id.selected_resort_layout).performClick();
		idle();
		pickPhoto(wiz);
		wiz.findViewById(R.id.post_button).performClick();
		waitFor(() -> wiz.isFinishing());
		Post post = new JSONPostsRequest(ctx(), 101, 0, 1, false).load().get(0);
		// An empty comment arrives as an empty message, not null.
		assertEquals("", post.getMessage());
		assertNotNull(post.getPhoto());
	}
}
