/*
 * Starts the app's main activity, lets the main looper run two seconds of posted and delayed work,
 * then prints the action bar title and each drawer row, adding its count when the counter is
 * visible. It ends with the text of every visible, non-empty TextView under the content frame,
 * found depth first by print.
 */
package com.beltavik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavik.activities.BeltaVik;
import com.beltavik.data.NavDrawerItem;

import org.junit.Test;

import java.time.Duration;

/**
 * The app's start here (README): launches BeltaVik under Robolectric against the replacement web
 * service and prints what its main screen shows. Run alone with -Dtest=StartApp.
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		BeltaVik app = startApp();
		// Advances the looper clock by two seconds and runs the tasks that come due, so work
		// posted after start-up can reach the screen before anything is printed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("== " + app.getSupportActionBar().getTitle());
		ListView rows = (ListView) app.findViewById(R.id.left_drawer_list);
		for (int i = 0; i < rows.getCount(); i++) {
			// The cast holds only while the drawer adapter's items are NavDrawerItem objects; any
			// other item type throws ClassCastException.
			NavDrawerItem item = (NavDrawerItem) rows.getItemAtPosition(i);
			System.out.println("drawer: " + item.getTitle() + (item.isCounterVisible() ? " (" + item.getCount() + ")" : ""));
		}
		print(app.findViewById(R.id.content_frame));
	}

	private static void print(View view) {
		// A view that is not VISIBLE prunes its whole subtree, so rows inside a hidden container
		// print nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A TextView with text is printed and not walked further; an empty one falls through to
		// the ViewGroup branch.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("screen: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
