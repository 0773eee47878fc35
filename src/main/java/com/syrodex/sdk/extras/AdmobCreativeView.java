/*
 * Hosts one ads-library AdView inside a transparent LinearLayout and turns the AdView's callbacks
 * into AdmobCreativeViewListener events. loadAdContent first destroys any earlier AdView. It then
 * takes the ad unit id from a JSON creative's "siteid", sizes a new AdView from the width and
 * height map, starts a request and adds the AdView as a child. Without a usable id no AdView
 * exists after the destroy step, so the listener gets a "no valid siteid" failure instead. The
 * listener may be null, and every callback checks it first.
 */
package com.syrodex.sdk.extras;

import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.syrodex.sdk.AdResponse;
import com.syrodex.util.RFMLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmobCreativeView extends LinearLayout {

	/**
	 * Events raised to the owner; every call made from loadAdContent passes true for modal.
	 */
	public interface AdmobCreativeViewListener {
		public void onAdLoaded();

		public void onAdLoadFailed(String errorMessage);

		public void onFullScreenAdWillDisplay(boolean modal);

		public void onFullScreenAdDisplayed(boolean modal);

		public void onFullScreenAdWillDismiss(boolean modal);

		public void onFullScreenAdDismissed(boolean modal);
	}

	private AdmobCreativeViewListener admobCreativeViewListener;

	/**
	 * The single ad child: null before the first load, after destroy, and after a load that found
	 * no ad unit id.
	 */
	private AdView admobAdView;

	private static final String LOG_TAG = "AdmobCreativeView";

	public AdmobCreativeView(Context context) {
		this(context, null, null, null);
	}

	public AdmobCreativeView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, null, null);
	}

	public AdmobCreativeView(Context context,
			AdmobCreativeViewListener admobCreativeViewListener) {
		this(context, null, admobCreativeViewListener, null);
	}

	public AdmobCreativeView(Context context,
			AdmobCreativeViewListener admobCreativeViewListener,
			HashMap<String, Integer> adSizeHash) {
		this(context, null, admobCreativeViewListener, adSizeHash);
	}

	/**
	 * Each shorter constructor funnels here, with null for whatever it lacks, so the listener can
	 * be null.
	 */
	public AdmobCreativeView(Context context, AttributeSet attributeSet,
			AdmobCreativeViewListener admobCreativeViewListener,
			HashMap<String, Integer> adSizeHash) {
		super(context, attributeSet);

		setAdmobCreativeViewListener(admobCreativeViewListener);

		setBackgroundColor(Color.TRANSPARENT);
	}

	public AdmobCreativeViewListener getAdmobCreativeViewListener() {
		return admobCreativeViewListener;
	}

	public void setAdmobCreativeViewListener(
			AdmobCreativeViewListener admobCreativeViewListener) {
		this.admobCreativeViewListener = admobCreativeViewListener;
	}

	/**
	 * A non-null map must hold both keys, since a missing key unboxes a null Integer and throws
	 * NullPointerException. A width of zero or below becomes MATCH_PARENT (-1) and a height of
	 * zero or below becomes WRAP_CONTENT (-2), which the library's AdSize treats as full width and
	 * automatic height; e.g. {320, 0} gives AdSize(320, -2).
	 */
	protected void createAdView(Context context,
			HashMap<String, Integer> adSizeHash, String adUnitId) {
		if (RFMLog.canLogDebug()) {
			Log.d(LOG_TAG, "creating Admod Ad ");
		}

		int adUnitWidth = 0;
		int adUnitHeight = 0;

		if (adSizeHash != null) {
			adUnitWidth = adSizeHash.get("adUnitWidth");
			adUnitHeight = adSizeHash.get("adUnitHeight");
		}

		if (adUnitWidth <= 0) {
			adUnitWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		if (adUnitHeight <= 0) {
			adUnitHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		admobAdView = new AdView(context);
		admobAdView.setAdUnitId(adUnitId);

		AdSize adSize = new AdSize(adUnitWidth, adUnitHeight);
		admobAdView.setAdSize(adSize);

		if (RFMLog.canLogDebug()) {
			Log.d(LOG_TAG, "created Admod Ad w= " + adUnitWidth + "| height ="
					+ adUnitHeight + " adunit =" + adUnitId);
		}
	}

	protected void loadAdContent(Context context, AdResponse adParams,
			HashMap<String, Integer> adSizeHash) {

		// an earlier ad view is taken off and released before another is made
		destroy();
		// A null id leaves admobAdView null, because destroy has just cleared it, and control goes
		// to the failure branch below.
		String adUnitId = getAdUnitId(adParams);

		if (adUnitId != null) {
			if (RFMLog.canLogVerbose()) {
				Log.v(LOG_TAG, "adUnitId" + adUnitId);
			}
			createAdView(context, adSizeHash, adUnitId);
		}

		if (admobAdView != null) {
			// Opened and closed each raise a will-event and a did-event back to back, both with
			// modal set to true.
			admobAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if (admobCreativeViewListener != null) {
						admobCreativeViewListener.onAdLoaded();
					}

				}

				@Override
				public void onAdFailedToLoad(int errorcode) {

					if (RFMLog.canLogVerbose()) {
						Log.v(LOG_TAG, "admob could not find ad");
					}

					if (admobCreativeViewListener != null) {
						// The library's numeric code is folded into the message, e.g. code 3 gives
						// "admob error code:3".
						admobCreativeViewListener.onAdLoadFailed("admob error code:"
								+ errorcode);
					}

				}

				@Override
				public void onAdOpened() {
					if (admobCreativeViewListener != null) {
						admobCreativeViewListener.onFullScreenAdWillDisplay(true);
					}
					if (admobCreativeViewListener != null) {
						admobCreativeViewListener.onFullScreenAdDisplayed(true);
					}

				}

				@Override
				public void onAdClosed() {

					if (admobCreativeViewListener != null) {
						admobCreativeViewListener.onFullScreenAdWillDismiss(true);
					}

					if (admobCreativeViewListener != null) {
						admobCreativeViewListener.onFullScreenAdDismissed(true);
					}

				}

				@Override
				public void onAdLeftApplication() {
				}

			});

			// The device id is read only for the verbose log line below.
			String deviceIdStr = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);

			if (RFMLog.canLogVerbose()) {
				Log.v(LOG_TAG, " ANDROID DEVICE ID = " + deviceIdStr);
			}

			// The request lists only the emulator as a test device; the id read above plays no
			// part in it.
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			admobAdView.loadAd(adRequest);
			// The AdView is attached after its request starts; destroy later removes it from this
			// layout again.
			addView(admobAdView);

		} else {
			if (admobCreativeViewListener != null) {
				admobCreativeViewListener.onAdLoadFailed("no valid siteid");
			}
		}
	}

	/**
	 * adParams must be non-null because its type is read directly. Only creatives of type "json"
	 * are parsed; any other type, malformed JSON or JSON without "siteid" returns null. E.g.
	 * creative code {"siteid":"abc"} returns "abc".
	 */
	protected String getAdUnitId(AdResponse adParams) {
		String adUnitId = null;
		String adContentType = adParams.getType();

		if ("json".equals(adContentType)) {
			try {
				JSONObject json = new JSONObject(adParams
						.getCreativeCode().toString());
				adUnitId = json.getString("siteid");
				if (RFMLog.canLogDebug()) {
					Log.d(LOG_TAG, "siteid to load:" + adUnitId);
				}
			} catch (JSONException e) {
				if (RFMLog.canLogErr()) {
					Log.e(LOG_TAG, "error parsing json"
							+ e.getLocalizedMessage());
				}
			}
		}
		return adUnitId;
	}

	protected void resetAdView() {
	}

	public void onOrientationChanged(int orientation) {

		if (RFMLog.canLogVerbose()) {
			Log.v(LOG_TAG, "orientation changed to " + orientation);
		}

	}

	/**
	 * Does nothing when no ad view exists; otherwise it removes the view, releases it and clears
	 * the field, so a second call has no effect.
	 */
	public void destroy() {
		if (admobAdView != null) {
			removeView(admobAdView);
			admobAdView.destroy();
			admobAdView = null;
		}
	}

}
