package com.beltavik;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.beltavik.activities.BeltaVik;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the replacement web service (stubs/serve) answers the app's hosts.
 * Robolectric gives each test a new application but keeps the app's static singletons, so they
 * are cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static final String[] SINGLETONS = {
		"com.beltavik.MyAreasManager", "com.beltavik.AllResorts", "com.beltavik.BeaconDatabase",
		"com.beltavik.DFPAdUnitFactory", "com.beltavik.TrailMapsManager", "com.beltavik.OmniTracker",
		"com.beltavik.WebcamService", "com.beltavik.WeatherService", "com.beltavik.ImageService",
		"com.beltavik.ResortGalleryService", "com.beltavik.data.WeatherIcons", "com.beltavik.data.WindIcons",
		"com.beltavik.SimpleResortListAdapter" };

	@Before
	public void resetSingletons() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> c;
			try {
				c = Class.forName(name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType() == String.class) {
					continue;
				}
				f.setAccessible(true);
				if (f.getType() == boolean.class) {
					f.setBoolean(null, false);
				} else if (!f.getType().isPrimitive()) {
					f.set(null, null);
				}
			}
		}
	}

	/** Runs the main looper until the condition holds (background loads finish), or fails after 20 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lays the activity out at a phone's size (480 x 800 px) and checks that the view is given
	 * height and, for a list or a pager, that its first rows or page are laid out.
	 */
	protected static void assertLaidOut(Activity activity, View view) {
		View root = activity.getWindow().getDecorView();
		root.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		int height = view.getHeight();
		if (view instanceof WebView) {
			// Robolectric's web view takes no size of its own: its share is what its siblings leave
			ViewGroup parent = (ViewGroup) view.getParent();
			height = parent.getHeight();
			for (int i = 0; i < parent.getChildCount(); i++) {
				height -= parent.getChildAt(i) == view ? 0 : parent.getChildAt(i).getHeight();
			}
		}
		assertTrue("laid out " + view.getWidth() + "x" + height, height > 0);
		if (view instanceof AdapterView || view instanceof ViewPager) {
			assertTrue(((ViewGroup) view).getChildCount() > 0);
		}
	}

	/** Starts the launcher activity and runs past its 3 s splash. */
	protected static BeltaVik startApp() {
		BeltaVik app = Robolectric.buildActivity(BeltaVik.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return app;
	}
}
