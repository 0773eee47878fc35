/*
 * Covers My Areas, its sort buttons and edit screen, Powder points, Nearby, the search results
 * screen and the offers banner, each checked row by row against the web service's data. saveAreas
 * stores areas through the singletons before the app starts; column builds each row through the
 * list's adapter and reads one text view; waitForRows polls until that column equals the expected
 * list, since the rows load in the background. Sub-screens started for a result are built and
 * answered by hand, as the framework would do between activities.
 */
package com.beltavik;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavik.activities.BeltaVik;
import com.beltavik.activities.EditMyAreas;
import com.beltavik.activities.ResortDetailsActivity;
import com.beltavik.activities.SearchedAreas;
import com.beltavik.fragments.InBoxFragment;
import com.beltavik.fragments.ResortListFragment;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

/** My Areas, its sort and edit screen, Powder points, Nearby, search and the offers banner. */
public class ListsTest extends AppTest {

	/** Saves the areas as EditMyAreas does. */
	static void saveAreas(String... ids) {
		Context ctx = RuntimeEnvironment.getApplication();
		for (String id : ids) {
			// Looks each id up in AllResorts, so only ids known there can be saved.
			MyAreasManager.getInstance(ctx).addArea(AllResorts.getInstance(ctx).getArea(id));
		}
	}

	/** The text of one view of every row, as the list's adapter draws it. */
	static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// With no adapter yet the column is empty instead of throwing, so waitForRows can keep
		// polling.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	static void waitForRows(final ListView list, final int id, final List<String> expected) {
		waitFor(() -> column(list, id).equals(expected));
	}

	@Test
	public void myAreasListsTheSavedAreasAndSortsByEachKeyAndDirection() {
		saveAreas("101", "103", "104", "106");
		BeltaVik app = startApp();
		ListView list = (ListView) app.findViewById(R.id.resorts);
		// saved sort: new snow, most first; the closed resort last
		waitForRows(list, R.id.name, asList("Whistler Blackcomb", "Chamonix Mont-Blanc", "Summit at Snoqualmie", "Mt. Bachelor"));
		assertLaidOut(app, list);
		// In US units new snow shows in inches with a double-quote mark; the closed resort shows
		// 0.
		assertEquals(asList("12\"", "9\"", "4\"", "0\""), column(list, R.id.snowNew));
		View sortButton = app.findViewById(R.id.sort_options_button);
		// Each press moves to another sort key; the wait for the new order proves the list was
		// sorted again.
		sortButton.performClick();
		waitForRows(list, R.id.name, asList("Whistler Blackcomb", "Summit at Snoqualmie", "Chamonix Mont-Blanc", "Mt. Bachelor"));
		sortButton.performClick();
		waitForRows(list, R.id.name, asList("Mt. Bachelor", "Summit at Snoqualmie", "Whistler Blackcomb", "Chamonix Mont-Blanc"));
		sortButton.performClick();
		waitForRows(list, R.id.name, asList("Chamonix Mont-Blanc", "Mt. Bachelor", "Summit at Snoqualmie", "Whistler Blackcomb"));
		// Flips the direction of the current key, reversing the last order.
		app.findViewById(R.id.sort_direction_button).performClick();
		waitForRows(list, R.id.name, asList("Whistler Blackcomb", "Summit at Snoqualmie", "Mt. Bachelor", "Chamonix Mont-Blanc"));
		// kept for the next start
		assertEquals(0, BeltaVik.getSortIndex(app));
		assertTrue(BeltaVik.getSortDirection(app));
	}

	@Test
	public void editMyAreasAddsAnAreaFoundBySearchRemovesOneAndMyAreasFollows() {
		saveAreas("101");
		BeltaVik app = startApp();
		ListView list = (ListView) app.findViewById(R.id.resorts);
		waitForRows(list, R.id.name, asList("Summit at Snoqualmie"));
		// Clicks the edit item the list fragment adds to the menu, which starts EditMyAreas.
		shadowOf(app).clickMenuItem(ResortListFragment.MENU_EDIT_AREAS);
		ActivityController<EditMyAreas> edit = Robolectric.buildActivity(EditMyAreas.class, shadowOf(app).getNextStartedActivity()).setup();
		// a typed query from the search dialog
		edit.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "stev"));
		IntentForResult search = shadowOf(edit.get()).getNextStartedActivityForResult();
		ActivityController<SearchedAreas> results = Robolectric.buildActivity(SearchedAreas.class, search.intent);
		// Without a calling activity the results screen would have no one to return its result to.
		shadowOf(results.get()).setCallingActivity(edit.get().getComponentName());
		results.setup();
		ListView found = (ListView) results.get().findViewById(R.id.searchedResorts);
		found.performItemClick(null, 0, 0);
		assertTrue(results.get().isFinishing());
		// Hands the result back to the edit screen as the framework would when the results screen
		// finishes.
		shadowOf(edit.get()).receiveResult(search.intent, shadowOf(results.get()).getResultCode(), shadowOf(results.get()).getResultIntent());
		ListView mine = (ListView) edit.get().findViewById(R.id.myResorts);
		assertEquals(asList("Summit at Snoqualmie", "Stevens Pass"), column(mine, R.id.name));

		// The delete area of row 0 removes "Summit at Snoqualmie", leaving only the area added by
		// search.
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.deleteLayout).performClick();
		assertEquals(asList("Stevens Pass"), column(mine, R.id.name));
		edit.get().findViewById(R.id.useMetric).performClick();
		// Pausing and stopping the edit screen is what the My Areas list then reflects: only
		// Stevens Pass, and new snow in centimetres, "18cm".
		edit.pause().stop();

		app.selectItem(1);
		idle();
		waitForRows((ListView) app.findViewById(R.id.resorts), R.id.snowNew, asList("18cm"));
		assertEquals(asList("Stevens Pass"), column((ListView) app.findViewById(R.id.resorts), R.id.name));
		// the areas are sent as push tags
		assertTrue(UAirship.shared().getPushManager().getTags().containsAll(asList("resort_2102", "region_310")));
	}

	@Test
	public void powderPointsListsTheScopesResortsByNewSnow() {
		BeltaVik app = startApp();
		// a list still loading must not keep the next one from loading
		app.selectItem(1);
		idle();
		app.selectItem(2);
		idle();
		// the default scope is the continent of the locale's country
		ListView list = (ListView) app.findViewById(R.id.resorts);
		waitForRows(list, R.id.name, asList("Whistler Blackcomb", "Stevens Pass", "Summit at Snoqualmie", "Aspen Snowmass", "Mt. Bachelor"));
		assertLaidOut(app, list);
		// Item id 12 is MENU_SCOPE 10 plus 2, which selects SCOPES[2], the world scope.
		shadowOf(app).clickMenuItem(12);
		assertEquals(BeltaVik.POWDER_SCOPE_WORLD, BeltaVik.getPowderScope(app));
		// The world list adds the European resorts, still ordered by new snow as the server sends
		// it.
		waitForRows((ListView) app.findViewById(R.id.resorts), R.id.name, asList("Whistler Blackcomb", "Chamonix Mont-Blanc",
				"Stevens Pass", "Zermatt", "Summit at Snoqualmie", "Aspen Snowmass", "Mt. Bachelor"));
	}

	@Test
	public void nearbyListsTheResortsNearTheLocation() {
		Location geneva = new Location(LocationManager.GPS_PROVIDER);
		geneva.setLatitude(46.2044);
		geneva.setLongitude(6.1432);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Sets the last known GPS location to Geneva, so the nearby list is built from that point.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, geneva);
		BeltaVik app = startApp();
		app.selectItem(3);
		idle();
		ListView list = (ListView) app.findViewById(R.id.resorts);
		waitForRows(list, R.id.name, asList("Chamonix Mont-Blanc", "Zermatt"));
		assertLaidOut(app, list);
		// Rows are numbered from 1 in order of distance.
		assertEquals(asList("1", "2"), column(list, R.id.index_label));
		// With US units the distance shows in miles.
		assertTrue(column(list, R.id.projected_date).get(0).matches("Distance \\d+mi"));
	}

	@Test
	public void searchListsMatchesAndOpensOne() {
		startApp();
		ActivityController<SearchedAreas> results = Robolectric.buildActivity(SearchedAreas.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "wa")).setup();
		ListView found = (ListView) results.get().findViewById(R.id.searchedResorts);
		assertEquals("Stevens Pass", found.getAdapter().getItem(0).toString());
		assertEquals("Summit at Snoqualmie", found.getAdapter().getItem(1).toString());
		found.performItemClick(null, 1, 1);
		Intent opened = shadowOf(results.get()).getNextStartedActivity();
		assertEquals(ResortDetailsActivity.class.getName(), opened.getComponent().getClassName());
		// The second match, "Summit at Snoqualmie", opens its details with resort id 101.
		assertEquals(101, opened.getIntExtra("resortId", -1));
	}

	@Test
	public void anEmptySearchOrAnEmptyMyAreasShowsItsMessage() {
		BeltaVik app = startApp();
		ListView list = (ListView) app.findViewById(R.id.resorts);
		waitFor(() -> list.getAdapter() != null);
		// With no saved areas the list is empty and the message is shown instead.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, app.findViewById(R.id.noResortsMessage).getVisibility());
		// no match, and no query at all
		for (Intent search : asList(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz"), new Intent(Intent.ACTION_SEARCH))) {
			SearchedAreas results = Robolectric.buildActivity(SearchedAreas.class, search).setup().get();
			android.view.ViewGroup rows = (android.view.ViewGroup) results.findViewById(R.id.searchAreaRows);
			assertEquals("No resorts found", ((TextView) rows.getChildAt(0)).getText().toString());
		}
	}

	@Test
	public void theOffersBannerShowsTheUnreadCountAndOpensTheInbox() {
		RichPushInbox inbox = UAirship.shared().getRichPushManager().getRichPushInbox();
		UAirship.shared().getRichPushManager().refreshMessages();
		waitFor(() -> inbox.getMessages().size() == 3);
		// Marking two of the three messages read leaves one, so the banner reads "1 offer in
		// inbox".
		inbox.getMessages().get(0).markRead();
		inbox.getMessages().get(1).markRead();
		BeltaVik app = startApp();
		assertEquals("1 offer in inbox", ((TextView) app.findViewById(R.id.offersInInboxText)).getText().toString());
		app.findViewById(R.id.offersPopOver).performClick();
		idle();
		// A tap on the banner swaps the inbox fragment into the content frame.
		assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof InBoxFragment);
	}
}
