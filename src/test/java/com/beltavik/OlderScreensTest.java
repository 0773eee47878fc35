/*
 * Starts the older activities and the push receiver with the intents their callers build, checking
 * what they show and what reaches the server. Resort details is checked through its web view's
 * loaded URL, the page fetched from that URL, and the page's script call to the map bridge. The
 * trail maps screen is checked for its rows and its update text before and after a download, and
 * the push receiver through the notification it posts and the registration the server stores. get
 * fetches a URL's body directly for comparing with what a screen loaded.
 */
package com.beltavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavik.activities.BeltaVik;
import com.beltavik.activities.ResortDetails;
import com.beltavik.activities.ResortMapActivity;
import com.beltavik.activities.ResortMapOverlay;
import com.beltavik.activities.SearchedAreas;
import com.beltavik.activities.TrailMapsActivity;
import com.beltavik.data.Resort;
import com.beltavik.exceptions.BeltaVikWebServiceException;
import com.beltavik.requests.TrailMapsLoader;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The older screens and the push receiver, started with the intents their callers build (J27–J30). */
public class OlderScreensTest extends AppTest {

	/**
	 * Connects without a proxy, reads the whole body as UTF-8 and rethrows any failure unchecked,
	 * so it can be used inside waitFor lambdas.
	 */
	static String get(String url) {
		try (InputStream in = new URL(url).openConnection(Proxy.NO_PROXY).getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads the private resortFull field by reflection; it stays null until the resort's data has
	 * loaded.
	 */
	private static Resort resortFull(ResortDetails details) {
		try {
			Field f = ResortDetails.class.getDeclaredField("resortFull");
			f.setAccessible(true);
			return (Resort) f.get(details);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void resortDetailsShowsReportPageAndItsMapCallOpensTheMap() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(ctx, ResortDetails.class).putExtra("resortId", 103);
		ResortDetails details = Robolectric.buildActivity(ResortDetails.class, intent).setup().get();

		WebView web = details.findViewById(R.id.webView);
		assertLaidOut(details, web);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page is addressed by area id, and the trailing & keeps areaid=103 from matching a
		// longer id such as 1030.
		assertTrue(url, url.startsWith("http://www.resortconditions.example/view/beltavik/area/report.html?") && url.contains("areaid=103&"));
		// The test web view does not load pages, so the page is fetched here to find its content
		// and its map call.
		String page = get(url);
		assertTrue(page, page.contains("<h1>Mt. Bachelor, OR</h1>"));
		waitFor(() -> resortFull(details) != null);
		assertEquals("Mt. Bachelor", resortFull(details).getName());
		assertEquals("43.9792", resortFull(details).getLatitude());

		// The page's own map link, through the script bridge (its methods must be visible to scripts).
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		// On newer Android versions only methods annotated with JavascriptInterface can be called
		// from page scripts, so every public bridge method must carry it.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (Modifier.isPublic(m.getModifiers())) {
				assertTrue(m.getName(), m.isAnnotationPresent(JavascriptInterface.class));
			}
		}
		// Captures the two quoted arguments of the page's android.map('...','...') call.
		Matcher call = Pattern.compile("android\\.map\\('([^']+)','([^']+)'\\)").matcher(page);
		assertTrue(call.find());
		// Invokes the bridge as the page's script would, with the arguments taken from the page.
		bridge.getClass().getMethod("map", String.class, String.class).invoke(bridge, call.group(1), call.group(2));
		idle();

		Intent mapIntent = shadowOf(details).getNextStartedActivity();
		assertEquals(ResortMapActivity.class.getName(), mapIntent.getComponent().getClassName());
		ResortMapActivity map = Robolectric.buildActivity(ResortMapActivity.class, mapIntent).setup().get();
		MapView mapView = (MapView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		GeoPoint pin = ((ResortMapOverlay) mapView.getOverlays().get(0)).getItem(0).getPoint();
		// GeoPoint holds microdegrees, so 43.9792 degrees is 43979200, allowed to differ by 5.
		assertEquals(43.9792e6, pin.getLatitudeE6(), 5);
		assertEquals(-121.6886e6, pin.getLongitudeE6(), 5);
	}

	@Test
	public void resortDetailsOpenedByATypedSearchShowsTheResortChosenFromTheResults() {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(ctx, ResortDetails.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bachelor");
		ResortDetails details = Robolectric.buildActivity(ResortDetails.class, intent).setup().get();
		// A typed search keeps the screen open while it waits for a result from the search screen.
		assertFalse(details.isFinishing());
		IntentForResult search = shadowOf(details).getNextStartedActivityForResult();
		ActivityController<SearchedAreas> results = Robolectric.buildActivity(SearchedAreas.class, search.intent);
		shadowOf(results.get()).setCallingActivity(details.getComponentName());
		((ListView) results.setup().get().findViewById(R.id.searchedResorts)).performItemClick(null, 0, 0);
		// Once the chosen result comes back, the web view loads that resort's page, area 103.
		shadowOf(details).receiveResult(search.intent, shadowOf(results.get()).getResultCode(), shadowOf(results.get()).getResultIntent());
		assertTrue(shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl().contains("areaid=103&"));
	}

	@Test
	public void trailMapsActivityListsTheSavedAreasMapsFromTheServer() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Saves area 103 first, as the screen lists the maps of the saved areas.
		MyAreasManager.getInstance(ctx).addArea(AllResorts.getInstance(ctx).getArea("103"));
		TrailMapsActivity maps = Robolectric.buildActivity(TrailMapsActivity.class).setup().get();

		waitFor(() -> maps.getListAdapter() != null && maps.getListAdapter().getCount() == 1);
		ListAdapter adapter = maps.getListAdapter();
		View row = adapter.getView(0, null, maps.getListView());
		assertEquals("Mt. Bachelor", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("OR", ((TextView) row.findViewById(R.id.symbols)).getText().toString());
		// The row offers a download because no map for this area is on the device yet.
		assertEquals("Download", ((TextView) row.findViewById(R.id.listButton)).getText().toString());
	}

	@Test
	public void trailMapsLoaderGivesTheWebServiceMessageForAnAnswerThatIsNoListOrNoAnswer() {
		TrailMapsActivity maps = Robolectric.buildActivity(TrailMapsActivity.class).setup().get();
		String down = maps.getString(R.string.web_service_down);
		TrailMapsLoader unknown = new TrailMapsLoader(maps, "http://www.trailmaps.example/app/beltavik/unknown.html");
		// A reply that is not a map list and a host that cannot be reached both give the message
		// of the web_service_down string.
		assertEquals(down, assertThrows(BeltaVikWebServiceException.class, unknown::load).getMessage());
		TrailMapsLoader unreachable = new TrailMapsLoader(maps, "http://www.unreachable.example/app/beltavik/trailmap.html");
		assertEquals(down, assertThrows(BeltaVikWebServiceException.class, unreachable::load).getMessage());
	}

	private static TrailMapsActivity loadedTrailMaps() {
		TrailMapsActivity maps = Robolectric.buildActivity(TrailMapsActivity.class).setup().get();
		waitFor(() -> maps.getListAdapter() != null && maps.getListAdapter().getCount() == 1);
		return maps;
	}

	private static String updateText(TrailMapsActivity maps) {
		return ((TextView) maps.findViewById(R.id.updateButton)).getText().toString();
	}

	@Test
	public void trailMapsActivityCountsADownloadedMapAsCurrentWhenLoadedAgain() {
		Context ctx = RuntimeEnvironment.getApplication();
		MyAreasManager.getInstance(ctx).addArea(AllResorts.getInstance(ctx).getArea("103"));
		TrailMapsActivity maps = loadedTrailMaps();
		assertTrue(updateText(maps).contains("1 update available"));
		maps.getListAdapter().getView(0, null, maps.getListView()).findViewById(R.id.listButton).performClick();
		// The download runs in the background; the update text changes once the map is saved.
		waitFor(() -> !updateText(maps).contains("update available"));
		// loaded again, the saved map is current
		assertFalse(updateText(loadedTrailMaps()).contains("update available"));
	}

	@Test
	public void trailMapsActivityKeepsAMapWhoseDownloadFailedAsAnUpdate() {
		Context ctx = RuntimeEnvironment.getApplication();
		MyAreasManager.getInstance(ctx).addArea(AllResorts.getInstance(ctx).getArea("103"));
		TrailMapsActivity maps = loadedTrailMaps();
		// the server has no such image
		TrailMapsActivity.ImageManager download = maps.new ImageManager(0);
		// The first argument is the image URL and the second the file name to save it as; the
		// server has no such image, so the map still counts as an update.
		download.execute("http://www.resortdata.example/images/trailmap_100.jpg", "103.jpg");
		waitFor(() -> download.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(updateText(maps).contains("1 update available"));
	}

	@Test
	public void pushMessagePostsNotificationThatOpensTheApp() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The action, category and package address the broadcast to the app's push receiver.
		ctx.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.beltavik")
				.setPackage("com.beltavik").putExtra("message", "30 cm of new snow at Zermatt"));
		idle();

		// The receiver posts under C2DMReceiver.NOTIFICATION_ID, so the notification is looked up
		// by that id.
		Notification n = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(C2DMReceiver.NOTIFICATION_ID);
		assertEquals(ctx.getString(R.string.powder_alert), shadowOf(n).getContentTitle());
		assertEquals("30 cm of new snow at Zermatt", shadowOf(n).getContentText());
		// The notification's pending intent opens the launcher activity.
		assertEquals(BeltaVik.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void registrationIsSentToTheServer() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// A new id on each run means a registration stored by an earlier run cannot satisfy the
		// wait.
		String registrationId = "c2dm-" + System.nanoTime();
		ctx.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("com.beltavik")
				.setPackage("com.beltavik").putExtra("registration_id", registrationId));

		String stored = "http://www.resortdata.example/app/beltavik/pushjson.html?androidid=" + Util.getUniqueId(ctx);
		// The receiver sends the id to the server in the background, so the stored registration is
		// polled until it holds the id.
		waitFor(() -> get(stored).contains(registrationId));
		JSONObject reg = new JSONObject(get(stored));
		assertEquals(registrationId, reg.optString("token"));
		assertEquals("1", reg.optString("state"));
	}
}
