/*
 * A single instance, built from the application context, serves every screen. The tracking calls
 * only write to the log under one tag. trackResortPage reads the resortId that
 * createTrackingBundle puts. getLocation asks the system location service for the last fix of an
 * enabled provider.
 */
package com.beltavik;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.beltavik.data.Resort;
import com.tornerix.android.adm.KruxTracker;

/**
 * One place for the app's page and event tracking, the device's location and the ad-targeting
 * tracker.
 */
public class OmniTracker {

	private static final String TAG = "OMNI_TRACKER";

	private static OmniTracker instance;

	private final Context context;
	private final KruxTracker kruxTracker = new KruxTracker();

	private OmniTracker(Context context) {
		// Keeping the application context rather than the caller's keeps the singleton from
		// holding an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized, so two first calls on different threads cannot build two instances; the
	 * context of later calls is ignored.
	 */
	public static synchronized OmniTracker getInstance(Context context) {
		if (instance == null) {
			instance = new OmniTracker(context);
		}
		return instance;
	}

	public void trackPage(String pageName, Boolean showsAd) {
		// showsAd is unboxed for the choice of suffix, so it must not be null.
		Log.i(TAG, "page " + pageName + (showsAd ? " (with ad)" : ""));
	}

	public void trackEvent(String event) {
		Log.i(TAG, "event " + event);
	}

	public void trackEvent(String category, String action, String label, Long value) {
		// value may be null; then the trailing part is left off.
		Log.i(TAG, "event " + category + "/" + action + "/" + label + (value != null ? "/" + value : ""));
	}

	/** Tracks a resort screen from the arguments that createTrackingBundle made. */
	public void trackResortPage(Bundle args) {
		if (args != null) {
			Log.i(TAG, "resort page " + args.getString("tracking_tag") + " resort " + args.getString("resortId"));
		}
	}

	public Bundle createTrackingBundle(Resort resort) {
		Bundle args = new Bundle();
		args.putString("resortId", resort.getOtsResortId());
		args.putString("regionId", resort.getOtsRegionId());
		return args;
	}

	/** The device's last known location, or null when there is none or it may not be read. */
	public Location getLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only enabled providers are asked, in the manager's order; the first non-null fix is
			// returned, whatever its age or accuracy.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			// Without location permission the lookup throws SecurityException; that is logged and
			// null is returned.
			Log.e(TAG, "no location permission");
		}
		return null;
	}

	public KruxTracker getKruxTracker() {
		return kruxTracker;
	}

	public void onResume() {
		Log.v(TAG, "resume");
	}

	public void onStop() {
		Log.v(TAG, "stop");
	}

	public void onDestroy() {
		Log.v(TAG, "destroy");
	}
}
