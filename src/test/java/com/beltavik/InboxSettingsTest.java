/*
 * Covers the inbox, the drawer's message count and the settings screen, including what the server
 * stores for the device. inbox opens drawer item 0 and waits for all three messages; drawerCount
 * reads the count of the first drawer item; marker reads a row's unread marker through its content
 * description. registration fetches the server's stored JSON for this device, and
 * waitForRegistration polls it until every given fragment appears.
 */
package com.beltavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.beltavik.activities.BeltaVik;
import com.beltavik.data.NavDrawerItem;
import com.beltavik.fragments.SettingsFragment;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

/** J16 inbox and the drawer's count, J17 settings and the powder-alert registration. */
public class InboxSettingsTest extends AppTest {

	private static String drawerCount(BeltaVik app) {
		ListView drawer = (ListView) app.findViewById(R.id.left_drawer_list);
		// The count is a String, so the tests compare it with text such as "3".
		return ((NavDrawerItem) drawer.getAdapter().getItem(0)).getCount();
	}

	private static ListView inbox(BeltaVik app) {
		app.selectItem(0);
		final ListView list = ContentTest.loadedList(app);
		// The list can appear before the messages have refreshed, so the wait is on the full count
		// of three.
		waitFor(() -> list.getAdapter().getCount() == 3);
		return list;
	}

	private static String marker(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.unread_indicator)
				.getContentDescription().toString();
	}

	@Test
	public void inboxListsTheMessagesAndOpeningOneMarksItReadAndLowersTheCount() {
		BeltaVik app = startApp();
		ListView list = inbox(app);
		assertLaidOut(app, list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Welcome to BeltaVik", ContentTest.text(row, R.id.title));
		assertEquals("Message is unread", marker(list, 0));
		assertEquals("3", drawerCount(app));

		// Opening message 0 shows the dialog tagged message_dialog, marks only that message read
		// and lowers the count from 3 to 2.
		list.performItemClick(row, 0, 0);
		idle();
		assertNotNull(app.getSupportFragmentManager().findFragmentByTag("message_dialog"));
		assertEquals("Message is read", marker(list, 0));
		assertEquals("Message is unread", marker(list, 1));
		assertEquals("2", drawerCount(app));
	}

	@Test
	public void atTheNextStartTheDrawerCountsTheMessagesOnTheDevice() {
		// Only lists the inbox; nothing is opened, so all three messages stay unread on the
		// device.
		inbox(startApp());
		// the app starts again: the push service takes off afresh, and the drawer is built before it refreshes
		UAirship.takeOff(RuntimeEnvironment.getApplication());
		assertEquals("3", drawerCount(startApp()));
	}

	@Test
	public void deleteRemovesTheTickedMessage() {
		BeltaVik app = startApp();
		ListView list = inbox(app);
		list.getAdapter().getView(1, null, list).findViewById(R.id.message_checkbox).performClick();
		// Menu.FIRST + 1 is the id of the inbox menu's delete item.
		shadowOf(app).clickMenuItem(android.view.Menu.FIRST + 1);
		idle();
		// Row 1 was ticked, so of three messages two remain, rows 0 and 2, and the count drops to
		// 2.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Welcome to BeltaVik", ContentTest.text(list.getAdapter().getView(0, null, list), R.id.title));
		assertEquals("Holiday deals", ContentTest.text(list.getAdapter().getView(1, null, list), R.id.title));
		assertEquals("2", drawerCount(app));
	}

	/** What the server holds for this device, from pushjson called without state. */
	private static String registration(Context ctx) throws Exception {
		URL url = new URL("http://www.resortdata.example/app/beltavik/pushjson.html?androidid=" + Util.getUniqueId(ctx));
		try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token.
			return s.useDelimiter("\\A").next();
		}
	}

	/** Waits until the server holds a registration for this device that contains each part. */
	private static void waitForRegistration(Context ctx, String... parts) {
		waitFor(() -> {
			try {
				String reg = registration(ctx);
				return Arrays.stream(parts).allMatch(reg::contains);
			} catch (Exception e) {
				return false;
			}
		});
	}

	private static View settings(BeltaVik app) {
		app.selectItem(8);
		idle();
		return app.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	@Test
	public void settingsSavesUnitsDepthAndAlertsAndRegistersThemWithTheServer() throws Exception {
		final BeltaVik app = startApp();
		View v = settings(app);
		assertLaidOut(app, v);
		SeekBar depth = (SeekBar) v.findViewById(R.id.snow_seekbar);
		depth.setProgress(10);
		// Calls the seek bar's listener as a user drag would, since setProgress alone is not
		// relied on to reach the fragment's listener.
		shadowOf(depth).getOnSeekBarChangeListener().onProgressChanged(depth, 10, true);
		v.findViewById(R.id.metric_radio).performClick();
		v.findViewById(R.id.on_radio).performClick();
		v.findViewById(R.id.save_button).performClick();

		SharedPreferences prefs = app.getSharedPreferences(SettingsFragment.PREFS_NAME, 0);
		assertTrue(BeltaVik.getUseMetric(app));
		assertEquals(10, prefs.getInt("depth", 0));
		assertTrue(prefs.getBoolean(SettingsFragment.PREFS_REGISTERED, false));
		// The bar's progress 10 is stored as depth 10 but sent as "11", one more than the bar
		// shows.
		waitForRegistration(app, "\"state\":\"1\"", "\"depth\":\"11\"", "\"metric\":\"metric\"");
	}

	@Test
	public void aMetricDepthAboveTheInchBarIsSentAsTheBarShowsIt() throws Exception {
		final BeltaVik app = startApp();
		// Stores depth 20 with US units; the bar then shows 12, and the server receives "13",
		// again one more than the bar.
		app.getSharedPreferences(SettingsFragment.PREFS_NAME, 0).edit().putInt("depth", 20).commit();
		BeltaVik.setUseMetric(app, false);
		View v = settings(app);
		assertEquals(12, ((SeekBar) v.findViewById(R.id.snow_seekbar)).getProgress());
		v.findViewById(R.id.on_radio).performClick();
		v.findViewById(R.id.save_button).performClick();
		waitForRegistration(app, "\"state\":\"1\"", "\"depth\":\"13\"", "\"metric\":\"us\"");
	}

	@Test
	public void alertsWithNoDepthAreSentAsOff() throws Exception {
		final BeltaVik app = startApp();
		View v = settings(app);
		v.findViewById(R.id.on_radio).performClick();
		v.findViewById(R.id.save_button).performClick();
		// With alerts on but the depth left at its default, the device is not marked registered
		// and the server gets state "0".
		assertEquals(false, app.getSharedPreferences(SettingsFragment.PREFS_NAME, 0).getBoolean(SettingsFragment.PREFS_REGISTERED, true));
		waitForRegistration(app, "\"state\":\"0\"");
	}
}
