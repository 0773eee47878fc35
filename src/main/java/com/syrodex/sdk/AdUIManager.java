package com.syrodex.sdk;

import android.content.res.Configuration;

import java.util.List;

/**
 * Interface for primary Ad UI interaction objects, should expose display ad capabilities 
 */
public interface AdUIManager {
	
	/**
	 * display the ad creative obtained from the server, decouples UX from response processor
	 * @return success/failure of the operation
	 */
	boolean displayAd();
	
	/**
	 * should reset the various components in the ad
	 */
	void resetAdViews();
	
	/**
	 * callback when the activity configuration changes
	 */	
	void activityConfigurationChanged(Configuration newConfig);

	/** 
	 * @return RFMAdView associated with the manager
	 */	
	RFMAdView getAdView();
	
	/**
	 * @param adResponses
	 */
	void processAdResponse(List<AdResponse> adResponses);
}
