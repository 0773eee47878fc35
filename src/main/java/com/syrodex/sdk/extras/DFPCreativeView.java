/*
 * Wraps one PublisherAdView in a transparent LinearLayout and reports its events through
 * DFPCreativeViewListener. loadAdContent destroys any previous PublisherAdView and looks up the ad
 * unit id. The id is the "siteid" inside JSON stored under "rspData" in a string map whose "type"
 * is "json". It then sizes a new view from the width and height map, sends a plain
 * PublisherAdRequest and adds the view as a child. If no id is found, no view exists and the
 * listener gets a "no valid siteid" failure. Every listener call is guarded against a null
 * listener.
 */
package com.syrodex.sdk.extras;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.syrodex.util.RFMLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DFPCreativeView extends LinearLayout{

	public interface DFPCreativeViewListener{
		public void onAdLoaded();
		public void onAdLoadFailed(String errorMessage);
		public void onFullScreenAdWillDisplay( boolean modal );
		public void onFullScreenAdDisplayed( boolean modal );
		public void onFullScreenAdWillDismiss( boolean modal );
		public void onFullScreenAdDismissed( boolean modal );
	}
	private DFPCreativeViewListener dfpCreativeViewListener;
	
	/**
	 * The single publisher ad child: null before the first load, after destroy, and after a load
	 * that found no ad unit id.
	 */
	private PublisherAdView dfpPubAdView;
	
	private static final String LOG_TAG = "DFPCreativeView";
	
	public DFPCreativeView(Context context) {
		this(context, null, null, null);
	}
	
	public DFPCreativeView(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, null, null);
	}
	
	public DFPCreativeView(Context context,DFPCreativeViewListener dfpCreativeViewListener) {
		this(context, null, dfpCreativeViewListener, null);
	}
	
	public DFPCreativeView(Context context,DFPCreativeViewListener dfpCreativeViewListener,HashMap<String, Integer> adSizeHash) {
		this(context, null, dfpCreativeViewListener, adSizeHash);
	}
	
	/**
	 * Each shorter constructor funnels here, with null for whatever it lacks, so the listener can
	 * be null.
	 */
	public DFPCreativeView(Context context, AttributeSet attributeSet,DFPCreativeViewListener dfpCreativeViewListener,
			HashMap<String, Integer> adSizeHash) {
		super(context, attributeSet);
		setDFPCreativeViewListener(dfpCreativeViewListener);
		
		setBackgroundColor(Color.TRANSPARENT);
	}

	public DFPCreativeViewListener getDFPCreativeViewListener() {
		return dfpCreativeViewListener;
	}

	public void setDFPCreativeViewListener(
			DFPCreativeViewListener dfpCreativeViewListener) {
		this.dfpCreativeViewListener = dfpCreativeViewListener;
	}
	
	/**
	 * A non-null map must hold both keys, since a missing key unboxes a null Integer and throws
	 * NullPointerException. A width of zero or below becomes MATCH_PARENT (-1) and a height of
	 * zero or below becomes WRAP_CONTENT (-2), which AdSize treats as full width and automatic
	 * height; e.g. {0, 250} gives AdSize(-1, 250).
	 */
	protected void createAdView(Context context, HashMap<String, Integer> adSizeHash,String adUnitId){
		
		int adUnitWidth = 0;
		int adUnitHeight = 0;
		
		if (adSizeHash != null){
			adUnitWidth = adSizeHash.get("adUnitWidth");
			adUnitHeight = adSizeHash.get("adUnitHeight");
		}
		
		if (adUnitWidth <= 0){
			adUnitWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		if (adUnitHeight <= 0) {
			adUnitHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		
		dfpPubAdView = new PublisherAdView(context);
		dfpPubAdView.setAdUnitId(adUnitId);
		
		AdSize adSize = new AdSize(adUnitWidth, adUnitHeight);
		dfpPubAdView.setAdSizes(adSize);
	}
	
	protected void loadAdContent(Context context, HashMap<String, String> adParams, HashMap<String, Integer> adSizeHash){
		
		Log.d(LOG_TAG,"loading ad content");
		// an earlier ad view is taken off and released before another is made
		destroy();
		// A null id leaves dfpPubAdView null, because destroy has just cleared it, and control
		// goes to the failure branch below.
		String adUnitId = getAdUnitId(adParams);
		
		if (adUnitId !=null){
			Log.d(LOG_TAG,"adUnitId"+adUnitId);
			createAdView(context, adSizeHash, adUnitId);
		}
		
		if (dfpPubAdView != null){
			// Opened and closed each raise a will-event and a did-event back to back, both with
			// modal set to true.
			dfpPubAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					
					if (dfpCreativeViewListener != null){
						dfpCreativeViewListener.onAdLoaded();
					}
					
				}
				@Override
				public void onAdFailedToLoad(int errorcode) {
					
					if (RFMLog.canLogVerbose()){
						Log.v(LOG_TAG,"admob could not find ad");
					}
					
					if (dfpCreativeViewListener != null){
						// The numeric code is appended to the message, e.g. code 0 gives "admob
						// error code:0".
						dfpCreativeViewListener.onAdLoadFailed("admob error code:"+errorcode);
					}
					
				}

				@Override
				public void onAdOpened() {
					if (dfpCreativeViewListener != null){
						dfpCreativeViewListener.onFullScreenAdWillDisplay(true);
					}
					if (dfpCreativeViewListener != null){
						dfpCreativeViewListener.onFullScreenAdDisplayed(true);
					}
					
				}
				@Override
				public void onAdClosed() {
					
					if (dfpCreativeViewListener != null){
						dfpCreativeViewListener.onFullScreenAdWillDismiss(true);
					}
					
					if (dfpCreativeViewListener != null){
						dfpCreativeViewListener.onFullScreenAdDismissed(true);
					}
					
				}
				@Override
				public void onAdLeftApplication() {
				}
				
			});

			 // Initiate a generic request to load it with an ad.
			 PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			 // The request carries no extra targeting; the view is attached after the request
			 // starts, and destroy removes it again.
			 dfpPubAdView.loadAd(adRequest);
			 addView(dfpPubAdView);
			 
		} else {
			if (dfpCreativeViewListener != null){
				dfpCreativeViewListener.onAdLoadFailed("no valid siteid");
			}
		}
	}
	
	/**
	 * adParams must be non-null, since its "type" entry is read and every entry is logged at debug
	 * level whatever the log settings. Only type "json" goes on to parse the "rspData" string.
	 * Malformed JSON or a missing "siteid" gives null, e.g. rspData {"siteid":"x"} returns "x".
	 */
	protected String getAdUnitId(HashMap<String, String> adParams){
		String adUnitId = null;
		String adContentType = adParams.get("type");
		
		Iterator<Map.Entry<String, String>> i = adParams.entrySet().iterator();
		while(i.hasNext()){
			Map.Entry<String, String> pairs = i.next();
			Log.d(LOG_TAG,"adparam:"+pairs.getKey()+"="+pairs.getValue());
		}
		
		if (RFMLog.canLogVerbose()){
			Log.d(LOG_TAG,"ad content type:"+adContentType);
		}
		if ("json".equals(adContentType)){
			try{
				JSONObject json = new JSONObject(adParams.get("rspData"));
				adUnitId = json.getString("siteid");
			} catch (JSONException e){
				Log.d(LOG_TAG, "error parsing json"+e.getLocalizedMessage());
			}
		}
		return adUnitId;
	}
	
	protected void resetAdView() {
	}

	/**
	 * Does nothing when no publisher view exists; otherwise it removes the view, releases it and
	 * clears the field, so a repeated call has no effect.
	 */
	public void destroy(){
		if (dfpPubAdView != null){
			removeView(dfpPubAdView);
			dfpPubAdView.destroy();
			dfpPubAdView = null;
		}
	}
	
	
	public void onOrientationChanged(int orientation){
		
		if (RFMLog.canLogVerbose()){
			Log.v(LOG_TAG,"orientation changed to "+orientation);
		}

	}
	
}
