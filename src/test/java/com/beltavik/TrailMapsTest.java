/*
 * Drives the trail-map screens under Robolectric: the list opened from the drawer, one map opened
 * in the viewer and then full screen, the viewer's orientation sensor listener over pause, resume
 * and back-stack rebuilds, and adding and removing maps in the edit screen. openTrailMaps and
 * names are shared helpers that wait until the list shows exactly the expected names in order.
 * Areas come from ListsTest.saveAreas, and starting, idling and waiting come from AppTest.
 */
package com.beltavik;

import static com.beltavik.ListsTest.saveAreas;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.beltavik.activities.BeltaVik;
import com.beltavik.activities.EditTrailMaps;
import com.beltavik.activities.ImageViewer;
import com.beltavik.activities.SearchedMaps;
import com.beltavik.fragments.ResortListFragment;
import com.beltavik.fragments.TrailMapViewerFragment;
import com.beltavik.fragments.TrailMapsFragment;
import com.beltavik.requests.RequestCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Trail maps, the map viewer and Edit trail maps. */
public class TrailMapsTest extends AppTest {

	/**
	 * Position 4 must be the trail-map drawer entry; if it is not, the cast of the content-frame
	 * fragment to TrailMapsFragment fails.
	 */
	static ListView openTrailMaps(BeltaVik app, List<String> expected) {
		app.selectItem(4);
		idle();
		final ListView list = ((TrailMapsFragment) app.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
		// List.equals compares order too, so the expected names must follow the list's order; the
		// wait may also be met before the new data arrives if the old names already match.
		waitFor(() -> names(list).equals(expected));
		return list;
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// A null adapter gives an empty list, so a wait for no maps is met as soon as the fragment
		// has a list view.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(list.getAdapter().getItem(i).toString());
		}
		return names;
	}

	@Test
	public void trailMapsListsTheSavedAreasMapsAndOneOpensWithItsImage() throws Exception {
		BeltaVik app = startApp();
		// Opened first with nothing saved, so the areas saved next are picked up while the app is
		// already running.
		openTrailMaps(app, new ArrayList<String>());
		// areas saved while the app runs bring their maps
		saveAreas("101", "104");
		ListView list = openTrailMaps(app, asList("Summit at Snoqualmie", "Whistler Blackcomb"));
		assertLaidOut(app, list);
		// Clicks position 1, which is the second area saved, passing a null view and an id of 1.
		list.performItemClick(null, 1, 1);
		idle();
		TrailMapViewerFragment viewer = (TrailMapViewerFragment) app.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		String url = "http://www.resortdata.example/images/trailmap_104.jpg";
		assertEquals(url, shadowOf((WebView) viewer.getView().findViewById(R.id.webView)).getLastLoadedUrl());
		// turning the device opens the map full screen
		Field turn = TrailMapViewerFragment.class.getDeclaredField("mOrientationEventListener");
		turn.setAccessible(true);
		((OrientationEventListener) turn.get(viewer)).onOrientationChanged(180);
		// Robolectric records started intents without starting them, so the full-screen activity
		// is built by hand from this one.
		Intent full = shadowOf(app).getNextStartedActivity();
		assertEquals(url, full.getStringExtra("FILE_NAME"));
		ImageViewer image = Robolectric.buildActivity(ImageViewer.class, full).setup().get();
		ImageView shown = (ImageView) ((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0);
		// The image is set some time after setup, so the test waits for a drawable rather than
		// checking at once.
		waitFor(() -> shown.getDrawable() != null);
	}

	@Test
	public void theMapViewerListensForTheTurnOnlyWhileItIsShown() throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		// OrientationEventListener registers only when an accelerometer exists; without this
		// sensor every listener count below would be 0 whatever the viewer does.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		saveAreas("101");
		ActivityController<BeltaVik> app = Robolectric.buildActivity(BeltaVik.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		openTrailMaps(app.get(), asList("Summit at Snoqualmie")).performItemClick(null, 0, 0);
		idle();
		// Pausing the activity must leave no sensor listener registered.
		app.pause();
		assertEquals(0, sensors.getListeners().size());
		app.resume();
		// turned, the viewer opens; back on the map a turn opens it again
		Field turn = TrailMapViewerFragment.class.getDeclaredField("mOrientationEventListener");
		turn.setAccessible(true);
		((OrientationEventListener) turn.get(app.get().getSupportFragmentManager().findFragmentById(R.id.content_frame))).onOrientationChanged(180);
		app.pause().resume();
		assertEquals(1, sensors.getListeners().size());
		// its view built again from the back stack: still one listener
		app.get().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Fragment()).addToBackStack(null).commit();
		idle();
		app.get().getSupportFragmentManager().popBackStack();
		idle();
		assertEquals(1, sensors.getListeners().size());
	}

	@Test
	public void editTrailMapsAddsAMapFoundBySearchRemovesOneAndTheListFollows() {
		saveAreas("101");
		BeltaVik app = startApp();
		openTrailMaps(app, asList("Summit at Snoqualmie"));
		shadowOf(app).clickMenuItem(ResortListFragment.MENU_EDIT_AREAS);
		ActivityController<EditTrailMaps> edit = Robolectric.buildActivity(EditTrailMaps.class, shadowOf(app).getNextStartedActivity()).setup();
		// Delivers a search for "whis" to the running edit screen, which starts the search results
		// for a result.
		edit.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "whis"));
		IntentForResult search = shadowOf(edit.get()).getNextStartedActivityForResult();
		SearchedMaps results = Robolectric.buildActivity(SearchedMaps.class, search.intent).setup().get();
		((ListView) results.findViewById(R.id.searchedResorts)).performItemClick(null, 0, 0);
		// Hands the results activity's code and intent back to the edit screen as if it had
		// finished.
		shadowOf(edit.get()).receiveResult(search.intent, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
		ListView mine = (ListView) edit.get().findViewById(R.id.myResorts);
		// Builds row 0's view afresh and clicks its delete area, removing the area saved at the
		// start and leaving only the added map.
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.deleteLayout).performClick();
		assertEquals(1, mine.getAdapter().getCount());
		edit.pause().stop();
		openTrailMaps(app, asList("Whistler Blackcomb"));
		// it stays removed when My Areas loads its areas afresh, once the request cache has run out
		new RequestCache(app).clear();
		app.selectItem(1);
		idle();
		ListsTest.waitForRows((ListView) app.findViewById(R.id.resorts), R.id.name, asList("Summit at Snoqualmie"));
		openTrailMaps(app, asList("Whistler Blackcomb"));
	}

	@Test
	public void editTrailMapsReportsARemovedMapAfterAMapAddedSinceIsRemovedToo() {
		saveAreas("101");
		BeltaVik app = startApp();
		openTrailMaps(app, asList("Summit at Snoqualmie"));
		// Built directly from an explicit intent rather than through the menu; only its own result
		// code is checked.
		ActivityController<EditTrailMaps> edit = Robolectric.buildActivity(EditTrailMaps.class, new Intent(app, EditTrailMaps.class)).setup();
		ListView mine = (ListView) edit.get().findViewById(R.id.myResorts);
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.deleteLayout).performClick();
		edit.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "whis"));
		IntentForResult search = shadowOf(edit.get()).getNextStartedActivityForResult();
		SearchedMaps results = Robolectric.buildActivity(SearchedMaps.class, search.intent).setup().get();
		((ListView) results.findViewById(R.id.searchedResorts)).performItemClick(null, 0, 0);
		shadowOf(edit.get()).receiveResult(search.intent, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
		// The first removal emptied the list, so row 0 is now the map just added, and removing it
		// leaves none.
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.deleteLayout).performClick();
		assertEquals(0, mine.getAdapter().getCount());
		// the first removal is still reported
		assertEquals(EditTrailMaps.RESULT_OK, shadowOf(edit.get()).getResultCode());
	}
}
