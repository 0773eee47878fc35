package com.beltavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beltavik.activities.BeltaVik;
import com.beltavik.activities.ResortDetails;
import com.beltavik.activities.ResortMapActivity;
import com.beltavik.activities.ResortMapOverlay;
import com.beltavik.activities.TrailMapsActivity;
import com.beltavik.data.Resort;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

	static String get(String url) {
		try (InputStream in = new URL(url).openConnection(Proxy.NO_PROXY).getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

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
		assertTrue(url, url.startsWith("http://www.resortconditions.example/view/beltavik/area/report.html?") && url.contains("areaid=103&"));
		String page = get(url);
		assertTrue(page, page.contains("<h1>Mt. Bachelor, OR</h1>"));
		waitFor(() -> resortFull(details) != null);
		assertEquals("Mt. Bachelor", resortFull(details).getName());
		assertEquals("43.9792", resortFull(details).getLatitude());

		// The page's own map link, through the script bridge (its methods must be visible to scripts).
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (Modifier.isPublic(m.getModifiers())) {
				assertTrue(m.getName(), m.isAnnotationPresent(JavascriptInterface.class));
			}
		}
		Matcher call = Pattern.compile("android\\.map\\('([^']+)','([^']+)'\\)").matcher(page);
		assertTrue(call.find());
		bridge.getClass().getMethod("map", String.class, String.class).invoke(bridge, call.group(1), call.group(2));
		idle();

		Intent mapIntent = shadowOf(details).getNextStartedActivity();
		assertEquals(ResortMapActivity.class.getName(), mapIntent.getComponent().getClassName());
		ResortMapActivity map = Robolectric.buildActivity(ResortMapActivity.class, mapIntent).setup().get();
		MapView mapView = (MapView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		GeoPoint pin = ((ResortMapOverlay) mapView.getOverlays().get(0)).getItem(0).getPoint();
		assertEquals(43.9792e6, pin.getLatitudeE6(), 5);
		assertEquals(-121.6886e6, pin.getLongitudeE6(), 5);
	}

	@Test
	public void trailMapsActivityListsTheSavedAreasMapsFromTheServer() {
		Context ctx = RuntimeEnvironment.getApplication();
		MyAreasManager.getInstance(ctx).addArea(AllResorts.getInstance(ctx).getArea("103"));
		TrailMapsActivity maps = Robolectric.buildActivity(TrailMapsActivity.class).setup().get();

		waitFor(() -> maps.getListAdapter() != null && maps.getListAdapter().getCount() == 1);
		ListAdapter adapter = maps.getListAdapter();
		View row = adapter.getView(0, null, maps.getListView());
		assertEquals("Mt. Bachelor", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("OR", ((TextView) row.findViewById(R.id.symbols)).getText().toString());
		assertEquals("Download", ((TextView) row.findViewById(R.id.listButton)).getText().toString());
	}

	@Test
	public void pushMessagePostsNotificationThatOpensTheApp() {
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.beltavik")
				.setPackage("com.beltavik").putExtra("message", "30 cm of new snow at Zermatt"));
		idle();

		Notification n = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(C2DMReceiver.NOTIFICATION_ID);
		assertEquals(ctx.getString(R.string.powder_alert), shadowOf(n).getContentTitle());
		assertEquals("30 cm of new snow at Zermatt", shadowOf(n).getContentText());
		assertEquals(BeltaVik.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void registrationIsSentToTheServer() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String registrationId = "c2dm-" + System.nanoTime();
		ctx.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("com.beltavik")
				.setPackage("com.beltavik").putExtra("registration_id", registrationId));

		String stored = "http://www.resortdata.example/app/beltavik/pushjson.html?androidid=" + Util.getUniqueId(ctx);
		waitFor(() -> get(stored).contains(registrationId));
		JSONObject reg = new JSONObject(get(stored));
		assertEquals(registrationId, reg.optString("token"));
		assertEquals("1", reg.optString("state"));
	}
}
