/*
 * Checks the main activity's shell under Robolectric: the splash and the prompt after it, the
 * navigation drawer and back handling, deep links that start the details screen, the bundled
 * resorts database and its update from a server, and the choice of units. Where the app waits on
 * time, the tests advance the main looper's clock. They read the fragment in the content frame to
 * see which section shows, and read started intents to see where a link leads.
 */
package com.beltavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.beltavik.activities.BeltaVik;
import com.beltavik.activities.ResortDetailsActivity;
import com.beltavik.activities.TrailMapsActivity;
import com.beltavik.data.SimpleResort;
import com.beltavik.fragments.FAQFragment;
import com.beltavik.fragments.InBoxFragment;
import com.beltavik.fragments.MyAreasFragment;
import com.beltavik.fragments.SettingsFragment;
import com.beltavik.requests.DatabaseRequest;
import com.beltavik.requests.JSONDatabaseRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

/** J1 start, J2 drawer, J3 report and deals links, J5 resorts database, and the units the lists show. */
public class ShellTest extends AppTest {

	private static Fragment shown(BeltaVik app) {
		// Null when no fragment has been placed in content_frame.
		return app.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void startShowsSplashThenMyAreasWithTheDrawerAndBanner() {
		BeltaVik app = Robolectric.buildActivity(BeltaVik.class).setup().get();
		// The splash is the first dialog shown during setup.
		Dialog splash = ShadowDialog.getShownDialogs().get(0);
		assertTrue(splash.isShowing());
		// Advancing the main looper by four seconds lets the splash's timed dismissal run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(splash.isShowing());

		ListView drawer = (ListView) app.findViewById(R.id.left_drawer_list);
		assertEquals(10, drawer.getAdapter().getCount());
		assertTrue(shown(app) instanceof MyAreasFragment);
		RelativeLayout ads = (RelativeLayout) app.findViewById(R.id.adsGoogle);
		// The ad container's first child is the publisher ad view.
		assertTrue(ads.getChildAt(0) instanceof PublisherAdView);
		// first run in the US: imperial units, and the app rater counted the launch
		assertFalse(BeltaVik.getUseMetric(app));
		assertEquals(1, app.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
	}

	@Test
	public void firstRunOutsideTheUsChoosesMetric() {
		// The default locale is process-wide, so the finally block restores it for the tests that
		// follow, even when the assert fails.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		try {
			assertTrue(BeltaVik.getUseMetric(startApp()));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void withSavedAreasTheSplashIsFollowedByThePowderAlertsPrompt() {
		Context app = RuntimeEnvironment.getApplication();
		// A saved area must exist before start; the prompt is then read as the latest dialog once
		// the splash time has passed.
		MyAreasManager.getInstance(app).addArea(AllResorts.getInstance(app).getArea("101"));
		Robolectric.buildActivity(BeltaVik.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.sign_up_for_alerts), shadowOf(prompt).getMessage().toString());
	}

	private static boolean slidesOpen(DrawerLayout layout, View drawer) {
		// At most 40 rounds of 50 ms each, two seconds of looper time; the result says whether the
		// drawer ended open.
		for (int i = 0; i < 40 && !layout.isDrawerOpen(drawer); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Robolectric draws no frames, so the drawer's slide is stepped here
			layout.computeScroll();
		}
		return layout.isDrawerOpen(drawer);
	}

	@Test
	public void drawerRowsOpenTheirSectionsAndBackOpensTheDrawerOnSettingsAndInbox() {
		BeltaVik app = startApp();
		DrawerLayout drawerLayout = (DrawerLayout) app.findViewById(R.id.drawer_layout);
		View drawer = app.findViewById(R.id.left_drawer);
		ListView rows = (ListView) app.findViewById(R.id.left_drawer_list);

		// The shadow click goes through the list's item click listener, as a tap would; row 9
		// opens the FAQ.
		shadowOf(rows).performItemClick(9);
		idle();
		assertTrue(shown(app) instanceof FAQFragment);
		assertEquals(app.getString(R.string.faq), app.getSupportActionBar().getTitle());

		// The other rows are chosen by calling selectItem directly.
		app.selectItem(8);
		idle();
		assertTrue(shown(app) instanceof SettingsFragment);
		// Back on settings opens the drawer instead of leaving.
		app.onBackPressed();
		assertTrue(slidesOpen(drawerLayout, drawer));
		assertFalse(app.isFinishing());

		app.selectItem(0);
		idle();
		assertTrue(shown(app) instanceof InBoxFragment);

		app.selectItem(1);
		idle();
		// From the section at row 1, back finishes the activity.
		app.onBackPressed();
		assertTrue(app.isFinishing());
	}

	/**
	 * Starts the main activity with a view intent for the link, and returns the intent it started,
	 * or null if it started nothing.
	 */
	private static Intent openLink(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		BeltaVik app = Robolectric.buildActivity(BeltaVik.class, view).setup().get();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void reportAndDealsLinksOpenTheResortByItsOtsId() {
		Intent report = openLink("beltavik://external_report/2101");
		assertEquals(ResortDetailsActivity.class.getName(), report.getComponent().getClassName());
		// The link's 2101 resolves to resort id 101, and a report link sets no open tab extra.
		assertEquals(101, report.getIntExtra("resortId", 0));
		assertNull(report.getStringExtra("open_tab"));

		Intent deals = openLink("beltavik://external_deals/2102");
		assertEquals(102, deals.getIntExtra("resortId", 0));
		// A deals link adds open_tab with the value deals.
		assertEquals("deals", deals.getStringExtra("open_tab"));
	}

	@Test
	public void linksWithAnUnknownResortOrNoIdOpenNothing() {
		// Neither an id the database does not know nor an empty id starts anything.
		assertNull(openLink("beltavik://external_report/999999"));
		assertNull(openLink("beltavik://external_report/"));
	}

	private static int databaseVersion(Context app) {
		// Reads the first row of dbVersion; the cursor is closed before the database.
		SQLiteDatabase db = new ResortsDatabase(app).openDatabase();
		Cursor c = db.rawQuery("SELECT dbVersion FROM dbVersion", null);
		c.moveToFirst();
		int version = c.getInt(0);
		c.close();
		db.close();
		return version;
	}

	@Test
	public void resortsDatabaseAnswersOnFirstStartThenTakesTheServersNewerCopy() {
		Context app = RuntimeEnvironment.getApplication();
		// The bundled copy finds resort 101 by name and has no row for zermatt.
		SimpleResort found = AllResorts.getInstance(app).getMatches("summit").get(0);
		assertEquals(101, found.getId());
		assertTrue(AllResorts.getInstance(app).getMatches("zermatt").isEmpty());

		Robolectric.buildActivity(BeltaVik.class).setup();
		// Starting the app brings in the server's copy; the version read from disk is polled until
		// it becomes 2.
		waitFor(() -> databaseVersion(app) == 2);
		// the next start opens the newer copy
		AllResorts fresh = new AllResorts(app);
		// A new instance opens the replaced file, in which zermatt resolves to 107 and the lookup
		// by OTS resort id finds a match.
		assertEquals(107, fresh.getMatches("zermatt").get(0).getId());
		assertNotNull(fresh.getAreaByOTSResortId("3107"));
	}

	@Test
	public void theXmlDatabaseUpdateLeavesADatabaseOfTheServersVersionAlone() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		new ResortsDatabase(app);
		// Creating the database object and then loading the JSON request puts version 2 on disk.
		new JSONDatabaseRequest(app).load();
		assertEquals(2, databaseVersion(app));
		File db = new File(ResortsDatabase.getDB_PATH());
		// A known modification time is set, so a rewrite of the file would show as a change.
		assertTrue(db.setLastModified(1000000000000L));
		// the update answer in XML, naming the version the device has, from a server of the test's own
		byte[] xml = "<update><database><dbver>2</dbver><url>http://www.resortdata.example/app/beltavik/resorts.db</url></database></update>"
				.getBytes(StandardCharsets.UTF_8);
		// Port 0 takes any free port, and the handler returns the same XML for every path.
		HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		api.createContext("/", ex -> {
			ex.sendResponseHeaders(200, xml.length);
			ex.getResponseBody().write(xml);
			ex.close();
		});
		api.start();
		// DatabaseRequest is given a set-up activity and the local server's URL.
		new DatabaseRequest(Robolectric.buildActivity(TrailMapsActivity.class).setup().get(), "http://127.0.0.1:" + api.getAddress().getPort() + "/update.xml").load();
		api.stop(0);
		// The unchanged time shows the file was not rewritten when the server names the version
		// the device already has.
		assertEquals(1000000000000L, db.lastModified());
	}

	@Test
	public void aDatabaseCopyThatFailsToReadOrToWriteSaysSo() {
		// An input stream that fails on its first read.
		InputStream unreadable = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("read error");
			}
		};
		assertThrows(IOException.class, () -> DatabaseFileUpdater.copyFile(unreadable, new ByteArrayOutputStream()));
		// Takes writes but fails on close, so the assert below shows that copyFile closes its
		// output and passes that failure on.
		OutputStream unwritable = new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				throw new IOException("disk full");
			}
		};
		assertThrows(IOException.class, () -> DatabaseFileUpdater.copyFile(new ByteArrayInputStream(new byte[8]), unwritable));
	}

	@Test
	public void amountsShowInTheChosenUnits() {
		Context app = RuntimeEnvironment.getApplication();
		BeltaVik.setUseMetric(app, true);
		// The metric amount gets cm and the imperial one an inch mark; with metric off, a missing
		// imperial value gives N/A.
		assertEquals("30cm", BeltaVik.pickUnitType(app, "30", "12"));
		BeltaVik.setUseMetric(app, false);
		assertEquals("12\"", BeltaVik.pickUnitType(app, "30", "12"));
		assertEquals("N/A", BeltaVik.pickUnitType(app, "30", null));
	}
}
