/*
 * Connects the base mediator to an AdmobCreativeView. loadAd works out a static ad unit size,
 * builds the creative view, starts its ad request and puts the view, hidden, into the base ad
 * view; displayCreative later makes it visible. The creative view reports load and full-screen
 * events through its listener interface, and each one is passed on to the mediator listener, with
 * a successful load tagged "adm". Width and height live in static fields, so all instances share
 * them, and every loadAd overwrites both before it builds the size map.
 */
package com.syrodex.sdk.extras;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMAdView;
import com.syrodex.sdk.ui.mediator.RFMBaseMediator;
import com.syrodex.util.RFMLog;

import java.util.HashMap;

public class AdmobApiMediator extends RFMBaseMediator implements AdmobCreativeView.AdmobCreativeViewListener {

	private static final String LOG_TAG = "AdmobApiMediator";
	private AdmobCreativeView admobAdView;

	/**
	 * Shared by every instance of this class, 0 until the first size resolution, and read only
	 * through the static getters when loadAd builds the size map.
	 */
	private static int adUnitWidth = 0;
	private static int adUnitHeight = 0;

	@Override
	public void init(RFMMediatorListener mediatorListener, RFMAdView adView) {
		super.init(mediatorListener, adView);

		if (RFMLog.canLogDebug()) {
			Log.d(LOG_TAG, "init Admob Ad Mediator");
		}
	}

	@Override
	public void resetMediator() {
		// The creative view is detached from the base ad view and its inner ad view released
		// before the base reset runs; the field keeps its reference afterwards.
		if (admobAdView != null) {
			admobAdView.resetAdView();
			getBaseAdView().removeView(admobAdView);
			admobAdView.destroy();
		}
		super.resetMediator();
	}

	@Override
	public void loadAdWithParams(String adParamsString) {
	}

	@Override
	public void resetMediatorAdView() {
		if (admobAdView != null) {
			admobAdView.resetAdView();
		}
	}

	@Override
	public void onAdLoaded() {
		if (mMediatorListener != null) {
			// The "adm" tag marks this mediator in the success report; failures pass on the
			// creative view's own text, such as an error code or "no valid siteid".
			mMediatorListener.OnMediatorDidFinishLoadingAd("adm");
		}
	}

	@Override
	public void onAdLoadFailed(String errorMessage) {
		if (mMediatorListener != null) {
			mMediatorListener.OnMediatorDidFailToLoadAd(errorMessage);
		}
	}

	@Override
	public void onFullScreenAdWillDisplay(boolean modal) {
		if (mMediatorListener != null) {
			mMediatorListener.OnMediatorWillPresentFullScreenAd(modal);
		}
	}

	@Override
	public void onFullScreenAdDisplayed(boolean modal) {
		if (mMediatorListener != null) {
			mMediatorListener.OnMediatoDidPresentFullScreenAd(modal);
		}
	}

	@Override
	public void onFullScreenAdWillDismiss(boolean modal) {
		if (mMediatorListener != null) {
			mMediatorListener.OnMediatorWillDismissFullScreenAd(modal);
		}
	}

	@Override
	public void onFullScreenAdDismissed(boolean modal) {
		if (mMediatorListener != null) {
			mMediatorListener.OnMediatorDidDismissFullScreenAd(modal);
		}
	}

	/**
	 * Writes both static sizes on every call. A positive response value is used as given; a null
	 * response, a null width or height, or a value of zero or below falls back to the display
	 * size. A null on either side sends both to the display, e.g. width "320" with a null height
	 * still takes width and height from the display. Non-numeric text makes Integer.parseInt throw
	 * NumberFormatException, which is not caught here.
	 */
	protected void setAdWidthAndHeight(AdResponse adResponse) {
		boolean detectWidth = false;
		boolean detectHeight = false;

		if (adResponse == null || adResponse.getAdWidth() == null
				|| adResponse.getAdHeight() == null) {
			detectWidth = true;
			detectHeight = true;

		} else {

			int widthParam = Integer.parseInt(adResponse.getAdWidth());
			int heightParam = Integer.parseInt(adResponse.getAdHeight());

			if (widthParam <= 0) {
				detectWidth = true;
			} else {
				setAdUnitWidth(widthParam);
			}
			if (heightParam <= 0) {
				detectHeight = true;
			} else {
				setAdUnitHeight(heightParam);
			}
		}

		if (detectWidth || detectHeight) {
			setDimensionsFromDisplayMetric(detectWidth, detectHeight);
		}
	}

	/**
	 * Divides the default display's pixel size by its density and truncates, e.g. 1080 px at
	 * density 2.625 gives 411.43, stored as 411. Only the dimensions flagged true are overwritten.
	 */
	protected void setDimensionsFromDisplayMetric(boolean useDensityForWidth,
			boolean useDensityForHeight) {
		WindowManager wm = (WindowManager) getBaseAdView().getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		float density = metrics.density;

		if (useDensityForWidth) {
			int adWidth = (int) (((float) metrics.widthPixels) / density);
			setAdUnitWidth(adWidth);
		}
		if (useDensityForHeight) {
			int adHeight = (int) (((float) metrics.heightPixels) / density);
			setAdUnitHeight(adHeight);
		}
	}

	public static int getAdUnitWidth() {
		return adUnitWidth;
	}

	public static void setAdUnitWidth(int adUnitWidth) {
		AdmobApiMediator.adUnitWidth = adUnitWidth;
	}

	public static int getAdUnitHeight() {
		return adUnitHeight;
	}

	public static void setAdUnitHeight(int adUnitHeight) {
		AdmobApiMediator.adUnitHeight = adUnitHeight;
	}

	@Override
	public boolean displayCreative() {
		boolean retVal = false;
		// Returns true only once loadAd has created a creative view, which loadAd left hidden.
		if (admobAdView != null) {
			admobAdView.setVisibility(View.VISIBLE);
			retVal = true;
		}
		return retVal;
	}

	@Override
	public void loadAd(AdResponse adResponse) {
		// Nothing is built while the base class marks this mediator as reset.
		if (!isReset) {
			setAdWidthAndHeight(adResponse);

			if (RFMLog.canLogDebug()) {
				Log.d(LOG_TAG,
						"loading ad content"
								+ adResponse.getCreativeCode().toString());
			}

			// The map carries the just-resolved sizes under the two keys
			// AdmobCreativeView.createAdView reads; both keys must be present there.
			HashMap<String, Integer> adSizeHash = new HashMap<String, Integer>();
			adSizeHash.put("adUnitWidth", getAdUnitWidth());
			adSizeHash.put("adUnitHeight", getAdUnitHeight());

			admobAdView = new AdmobCreativeView(getBaseAdView().getContext(),
					this, adSizeHash);
			// The request is started before the view is attached; its outcome arrives later
			// through this class's listener methods.
			admobAdView.loadAdContent(getBaseAdView().getContext(),
					adResponse, adSizeHash);

			// Earlier children, including a previous creative view, are removed so this one alone
			// fills the base view, centered and full size.
			baseAdView.removeAllViews();

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			baseAdView.addView(admobAdView, lp);

			// Stays hidden until displayCreative sets it visible.
			admobAdView.setVisibility(View.GONE);

		}

	}
}
