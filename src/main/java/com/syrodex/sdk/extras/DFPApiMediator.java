/*
 * Connects the base mediator to a DFPCreativeView built on the ads library's PublisherAdView.
 * loadAd reads a width and height from the response, stores them in static fields, builds the
 * creative view, starts its load and puts the view, hidden and centered, in the base ad view. The
 * creative view's load and full-screen events come back through this class's listener methods and
 * go on to the mediator listener, with a successful load tagged "dfp". The static sizes are shared
 * by all instances and fully overwritten on each loadAd.
 */
package com.syrodex.sdk.extras;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMAdView;
import com.syrodex.sdk.ui.mediator.RFMBaseMediator;
import com.syrodex.util.RFMLog;

import java.util.HashMap;

public class DFPApiMediator extends RFMBaseMediator implements DFPCreativeView.DFPCreativeViewListener {
	
	private static final String LOG_TAG = "DFPApiMediator";
	private DFPCreativeView dfpAdView;
	
	/**
	 * Zero until the first loadAd; read only through the static getters when the size map is
	 * built.
	 */
	private static int adUnitWidth = 0;
	private static int adUnitHeight = 0;
	
	@Override
	public void init(RFMMediatorListener mediatorListener, RFMAdView adView) {
		super.init(mediatorListener, adView);
		
		if (RFMLog.canLogDebug()){
			Log.d(LOG_TAG,"init DFP Ad Mediator");
		}
	}

	@Override
	public void resetMediator() {
		// The creative view is detached from the base ad view and its publisher view released
		// before the base reset; the field still holds the detached view.
		if (dfpAdView != null){
			dfpAdView.resetAdView();
			getBaseAdView().removeView(dfpAdView);
			dfpAdView.destroy();
		}
		super.resetMediator();
	}

	@Override
	public void loadAd(AdResponse adResponse) {
		// No view is built while the base class marks this mediator as reset.
		if (!isReset){
			
			// adResponse must be non-null here, since its getters are called directly.
			setAdWidthAndHeight(adResponse.getAdWidth(), adResponse.getAdHeight());
			
			if (RFMLog.canLogDebug()){
				Log.d(LOG_TAG,"loading ad content"+adResponse.getCreativeCode().toString());
			}
			
			// Both keys must be present, because DFPCreativeView.createAdView unboxes each value
			// it reads.
			HashMap<String, Integer> adSizeHash = new HashMap<String, Integer>();
			adSizeHash.put("adUnitWidth", getAdUnitWidth());
			adSizeHash.put("adUnitHeight", getAdUnitHeight());
			
			// Passing this as listener routes load and full-screen events back to the methods
			// below.
			dfpAdView = new DFPCreativeView(getBaseAdView().getContext(),this,adSizeHash);
			dfpAdView.loadAdContent(getBaseAdView().getContext(), null, adSizeHash);
			
			// Earlier children are cleared so this view alone fills the base view.
			baseAdView.removeAllViews();
			 
	        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        lp.gravity = Gravity.CENTER;
	        baseAdView.addView(dfpAdView, lp);
	        
	        // Stays hidden until displayCreative sets it visible.
	        dfpAdView.setVisibility(View.GONE);
	        
        
		}

	}

	@Override
	public void loadAdWithParams(String adParamsString) {
	}

	@Override
	public void resetMediatorAdView() {
		if (dfpAdView != null){
			dfpAdView.resetAdView();
		}
	}

	@Override
	public void onAdLoaded() {
		if (mMediatorListener != null){
			// The "dfp" tag marks this mediator in the success report.
			mMediatorListener.OnMediatorDidFinishLoadingAd("dfp");
		}
	}

	@Override
	public void onAdLoadFailed(String errorMessage) {
		if (mMediatorListener != null){
			mMediatorListener.OnMediatorDidFailToLoadAd(errorMessage);
		}
	}

	@Override
	public void onFullScreenAdWillDisplay(boolean modal) {
		if (mMediatorListener != null){
			mMediatorListener.OnMediatorWillPresentFullScreenAd(modal);
		}
	}

	@Override
	public void onFullScreenAdDisplayed(boolean modal) {
		if (mMediatorListener != null){
			mMediatorListener.OnMediatoDidPresentFullScreenAd(modal);
		}
	}

	@Override
	public void onFullScreenAdWillDismiss(boolean modal) {
		if (mMediatorListener != null){
			mMediatorListener.OnMediatorWillDismissFullScreenAd(modal);
		}
	}

	@Override
	public void onFullScreenAdDismissed(boolean modal) {
		if (mMediatorListener != null){
			mMediatorListener.OnMediatorDidDismissFullScreenAd(modal);
		}
	}
	
	/**
	 * Writes both static sizes on every call. A positive value is used as given; a null string on
	 * either side, or a value of zero or below, falls back to the display size. E.g. "300" and "0"
	 * keep width 300 and take the height from the display. Non-numeric text makes Integer.parseInt
	 * throw NumberFormatException, which is not caught here.
	 */
	protected void setAdWidthAndHeight(String adWidthStr, String adHeightStr){
		boolean detectWidth = false;
		boolean detectHeight = false;
		
		if (adWidthStr == null || adHeightStr == null){
			detectWidth = true;
			detectHeight = true;
			
		}else {
	
			int widthParam = Integer.parseInt(adWidthStr);
			int heightParam = Integer.parseInt(adHeightStr);
	
			if (widthParam <= 0){
				detectWidth = true;
			}else {
				setAdUnitWidth(widthParam);
			}
			if (heightParam <= 0){
				detectHeight = true;
			}else {
				setAdUnitHeight(heightParam);
			}
		}
		
		if (detectWidth || detectHeight){
			setDimensionsFromDisplayMetric(detectWidth, detectHeight);
		}
	}
	/**
	 * Pixel size divided by density and truncated, e.g. 720 by 1280 px at density 2.0 gives 360 by
	 * 640; only the flagged dimensions are overwritten.
	 */
	protected void setDimensionsFromDisplayMetric(boolean useDensityForWidth, boolean useDensityForHeight){
		WindowManager wm = (WindowManager) getBaseAdView().getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		float density = metrics.density;
		
		if (useDensityForWidth){
			int adWidth = (int)(((float)metrics.widthPixels) / density);
			setAdUnitWidth(adWidth);
		}
		if (useDensityForHeight){
			int adHeight = (int)(((float)metrics.heightPixels) / density);
			setAdUnitHeight(adHeight);
		}
	}
	
	public static int getAdUnitWidth() {
		return adUnitWidth;
	}

	public static void setAdUnitWidth(int adUnitWidth) {
		DFPApiMediator.adUnitWidth = adUnitWidth;
	}

	public static int getAdUnitHeight() {
		return adUnitHeight;
	}

	public static void setAdUnitHeight(int adUnitHeight) {
		DFPApiMediator.adUnitHeight = adUnitHeight;
	}

	@Override
	public boolean displayCreative() {
		if (dfpAdView != null){
			dfpAdView.setVisibility(View.VISIBLE);
		}
		
		return false;
	}
}
