/*
 * Drives the news, gear and FAQ screens through the drawer, and the article and gear deep links,
 * checking rows and details against what the web service returns. loadedList polls until the
 * content frame holds a list fragment with an adapter; follow checks that the expected activity
 * was started and builds it from that same intent; openLink starts the launcher activity with a
 * VIEW intent for a beltavik link. Detail screens load in the background, so their checks wait on
 * the shown text.
 */
package com.beltavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavik.activities.BeltaVik;
import com.beltavik.activities.GearDetailActivity;
import com.beltavik.activities.GearImageZoomerActivity;
import com.beltavik.activities.NewsStoryDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J13 news, J14 gear, J15 FAQ, J3 article and gear links. */
public class ContentTest extends AppTest {

	/** The list shown in the content frame once its rows have loaded. */
	static ListView loadedList(final BeltaVik app) {
		// A one-element array lets the lambda store the fragment it found, since a lambda cannot
		// assign a local variable.
		final ListFragment[] f = new ListFragment[1];
		// Both checks are needed: the fragment is added before its background load sets the
		// adapter.
		waitFor(() -> (f[0] = (ListFragment) app.getSupportFragmentManager().findFragmentById(R.id.content_frame)) != null
				&& f[0].getListAdapter() != null);
		return f[0].getListView();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Asserting on the class name first gives a clear failure if a different screen was
		// started.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The activity is built from the captured intent, so it receives the extras the caller put
		// in.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static BeltaVik openLink(String link) {
		return Robolectric.buildActivity(BeltaVik.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
	}

	@Test
	public void newsListsTheStoriesAndOpensOne() {
		BeltaVik app = startApp();
		app.selectItem(6);
		ListView list = loadedList(app);
		assertEquals(4, list.getAdapter().getCount());
		assertLaidOut(app, list);
		// Builds the row straight from the adapter, so the row exists even if the list has not
		// laid it out.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Alps open for the holidays", text(row, R.id.headline));
		row.performClick();
		NewsStoryDetailActivity story = follow(app, NewsStoryDetailActivity.class);
		assertEquals("Alps open for the holidays", text(story.findViewById(android.R.id.content), R.id.story_headline));
		assertTrue(text(story.findViewById(android.R.id.content), R.id.story_body).contains("fully open"));
	}

	@Test
	public void anArticleLinkOpensItsStory() {
		final NewsStoryDetailActivity story = follow(openLink("beltavik://external_article/703"), NewsStoryDetailActivity.class);
		// The story loads from the web service after the activity starts, so the headline is
		// polled rather than read once.
		waitFor(() -> text(story.findViewById(android.R.id.content), R.id.story_headline).equals("Mt. Bachelor delays opening"));
	}

	@Test
	public void gearListsGuidesAndBrandsThenAGuidesEntryAndItsZoomedImage() {
		BeltaVik app = startApp();
		app.selectItem(7);
		ListView list = loadedList(app);
		ListAdapter rows = list.getAdapter();
		assertEquals(5, rows.getCount());
		assertLaidOut(app, list);
		assertEquals("All-mountain skis 2027", rows.getItem(0));
		assertEquals("Summit Gear", rows.getItem(4));

		// Position 0 is the first guide, "All-mountain skis 2027".
		list.performItemClick(null, 0, 0);
		// The tap replaces the fragment, so the wait ends when loadedList returns a different
		// ListView instance.
		waitFor(() -> loadedList(app) != list);
		ListView gear = loadedList(app);
		assertEquals(2, gear.getAdapter().getCount());
		assertEquals("Acme Ridgeline 98", gear.getAdapter().getItem(0));

		gear.performItemClick(null, 0, 0);
		GearDetailActivity detail = follow(app, GearDetailActivity.class);
		View content = detail.findViewById(android.R.id.content);
		assertEquals("Acme Ridgeline 98", text(content, R.id.gear_title));
		assertTrue(text(content, R.id.gear_items).contains("Waist width: 98 mm"));

		detail.findViewById(R.id.gear_image).performClick();
		GearImageZoomerActivity zoomer = follow(detail, GearImageZoomerActivity.class);
		WebView web = (WebView) zoomer.findViewById(R.id.webView);
		// The zoomer loads HTML data rather than a URL, so the image path is looked for in that
		// data.
		assertTrue(shadowOf(web).getLastLoadData().data.contains("/images/gear_1.jpg"));
		assertLaidOut(zoomer, web);
	}

	@Test
	public void aBrandListsItsGearAndAGearLinkOpensItsEntry() {
		BeltaVik app = startApp();
		app.selectItem(7);
		final ListView list = loadedList(app);
		// Position 4 is the brand row, "Summit Gear", the last of the five rows.
		list.performItemClick(null, 4, 4);
		waitFor(() -> loadedList(app) != list);
		assertEquals("Summit Gear Traverse 88", loadedList(app).getAdapter().getItem(0));

		final GearDetailActivity detail = follow(openLink("beltavik://external_gear/4003"), GearDetailActivity.class);
		waitFor(() -> text(detail.findViewById(android.R.id.content), R.id.gear_title).equals("Acme Storm Shell"));
	}

	@Test
	public void unknownArticleAndGearLinksShowTheWebServiceMessage() {
		String down = RuntimeEnvironment.getApplication().getString(R.string.web_service_down);
		follow(openLink("beltavik://external_article/999"), NewsStoryDetailActivity.class);
		waitFor(() -> down.equals(ShadowToast.getTextOfLatestToast()));
		// Clears the last toast, so the second wait cannot pass on the toast from the article
		// link.
		ShadowToast.reset();
		follow(openLink("beltavik://external_gear/999"), GearDetailActivity.class);
		waitFor(() -> down.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void faqListsItsEntriesAndATapShowsTheAnswer() {
		BeltaVik app = startApp();
		app.selectItem(9);
		ListView list = loadedList(app);
		assertEquals(3, list.getAdapter().getCount());
		assertLaidOut(app, list);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("How do powder alerts work?", text(row, R.id.headline));
		View answer = row.findViewById(R.id.full_text_view);
		// The answer starts hidden, and a tap on the row shows it in place without leaving the
		// list.
		assertEquals(View.GONE, answer.getVisibility());
		row.performClick();
		assertEquals(View.VISIBLE, answer.getVisibility());
		assertTrue(text(row, R.id.full_text_view).contains("Turn on powder alerts in Settings"));
	}
}
