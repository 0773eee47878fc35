package com.syrodex.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.syrodex.network.RFMUrlConnection;
import com.syrodex.util.RFMLog;
import com.syrodex.util.image.RFMImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Process-wide singleton that tracks, per ad view, the running request task and the mediation
 * manager, both keyed by the view's hashCode. Server replies come back through processAdResponse
 * with that same key.
 */
public class AdManager implements AdResponseHandler{

	// log tag for the ad manager
    public static final String LOG_TAG = "AdManager";
    
    /**
     * Type of actions 
     *
     */
    protected static enum AdAction {
        ADREQUEST_ACTION,
        ADDISPLAY_ACTION,
        ADORIENTATION_CHANGE_ACTION,
        ADRESET_ACTION,
    }
    //static instance
    private static volatile AdManager instance = null;
    
    //maintains active request tasks mapped to their RFMAd view objects
    private volatile SparseArray<AdRequestTask> requestTasks = null;
    //maintains active mediation managers mapped to their RFMAd view objects
    private volatile SparseArray<RFMMediationManager> mediationManagers = null;
    
    /**
     * Provides access to the singleton instance of this class
     * 
     * @return an AdManager instance
     */
    protected static AdManager getInstance() {
        // Double-checked locking. It is correct only because instance is volatile, and the outer
        // check avoids taking the lock once the instance exists.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Private constructor of the singleton, creates the maps of
     * mediation managers and request tasks.
     */
    private AdManager() {
    	this.mediationManagers = new SparseArray<RFMMediationManager>(10);
    	this.requestTasks = new SparseArray<AdRequestTask>(10);
    }

    
    /**
     * Dispatches one action for a view. Returns true only when the action was carried out; a null
     * view makes every action return false.
     */
    protected final boolean performAction(AdAction adAction, RFMAdView adView, HashMap<String, Object> params) {    	
    	boolean actionAcknowledgement = false;
		switch (adAction) {
		    case ADREQUEST_ACTION:{
		        //early abandon mission
		        if (adView == null) {
	                break;
	            }   
		        RFMAdRequest adReq = adView.getAdRequest();
		        RFMAdViewListener adListener = adView.getRFMAdViewListener();		        
				// Server name, pub id and app id must all be set, otherwise the listener gets a
				// denial and nothing is sent.
				if (adReq != null && adReq.getRFMServerName()!=null && adReq.getRFMPubId() != null && adReq.getRFMAppId() !=null) {
					if (RFMLog.canLogVerbose()) {
						Log.v(LOG_TAG, " Ad view details , State: " + adView.getAdStateRO().getCurrentState() +  
								" Information from APP "+adReq.getRFMServerName() + " PUB "+adReq.getRFMPubId()+ " appId "+adReq.getRFMAppId());
					}
				} else {
					if (adListener != null) {
						adListener.onAdRequested(adView, 
								"Ad Request Denied: Set ServerName, Pub Id and App Id for RFM Ads", 
								false);
					}
					break;
				}
				//make sure current state is not Req/Load , landing page displayed
		        if (adView.getAdStateRO().isAdInWaiting() ||
		        		adView.getAdStateRO().isAdInLandingView() ||
		        		adView.getAdStateRO().isAdResized()) {		        			        	
		        	// A view that is waiting, showing its landing page or resized refuses a new
		        	// request.
		        	if (adListener != null) {
		        		//request denied
			        	adListener.onAdRequested(adView, "Ad Request Denied: Ad View is busy, ", false);
		        	}		        	
		        } else {
		        	//do a last check on connectivity state ...just to make sure there is connectivity
					Context appContext = adView.getContext();
					// Checked before requestAd so that no mediation manager or task is created
					// while offline.
					if (!RFMUrlConnection.isNetworkAvailable(appContext)) {
						// Network not available
						if (RFMLog.canLogInfo()) {
							Log.i(LOG_TAG, "Cancelling request, nw not available");
						}
						if(adListener != null)
				        	adListener.onAdRequested(adView, 
				        			"Ad Request Denied:Network not available", 
				        			false);
						break;
					}
		        		        
			        actionAcknowledgement = requestAd(adView);			        
		        }		        
			}
			break;
			
			// A manager must already be registered for this view by requestAd, since displayAd is
			// called on it directly.
			case ADDISPLAY_ACTION:{
				if (adView == null) {
	                break;
	            }			        
		        //get the ui manager for this view
		        AdUIManager adUIManager = getAdUIManager(adView.hashCode());
		        if (RFMLog.canLogVerbose()) {
					Log.v(LOG_TAG, "display creative");
				}
		        //have the uiManager display the ad.
		        actionAcknowledgement = adUIManager.displayAd();
		        if (actionAcknowledgement) {
                    // The displayed state and didDisplayAd follow only a successful displayAd. The
                    // view's interstitial flag picks which displayed state is set.
                    if (adView.getAdStateRO().isAdInterstitial())
                        // Interstitial
                        adView.changeStateToNew(AdState.AdViewState.INTERSTITIAL_DISP, LOG_TAG);
                    else {
                        //Banner
                        adView.changeStateToNew(AdState.AdViewState.BANNER_DISP, LOG_TAG);
                    }                    
					if (adView.getRFMAdViewListener() != null) {
						adView.getRFMAdViewListener().didDisplayAd(adView);						
					}
				}
			}
			break;
			case ADORIENTATION_CHANGE_ACTION:{
				// adView may be null here; handleConfigurationChange then returns false.
				actionAcknowledgement = handleConfigurationChange(adView, params);
				break;
			}
			case ADRESET_ACTION:{
				if (adView == null) {
	                break;
	            } 		        
		        //get the ui manager for this view
		        AdUIManager adUIManager = getAdUIManager(adView.hashCode());		              
		        if (RFMLog.canLogVerbose()) {
					Log.v(LOG_TAG, "Handler resetAdViews");
				}
		        // A view with no registered manager is still returned to its init state below.
		        if(adUIManager != null){
		        	//have the uiManager reset this view.		        
		        	adUIManager.resetAdViews();
		        }

				// Reset the state of the ad view
				resetAdView(adView);
			}
			break;
		}       
        return actionAcknowledgement;
    }//end performAction

    /**
     * Sends an ad request for the given view unless it is busy.
     * 
     * @param adView
     * @return true if the request was issued
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean requestAd(RFMAdView adView) {
        boolean processReq = false;
        if (adView.getAdStateRO().isAdInWaiting() || adView.getAdStateRO().isAdInLandingView()
                || adView.getAdStateRO().isAdResized()) {
            // ad view is busy
            RFMAdViewListener adListener = adView.getRFMAdViewListener();
            if (adListener != null) {
                // request denied
                adListener.onAdRequested(adView, "Ad Request Denied: Ad View is busy, ", false);
            }
        } else {
            // create an instance of mediation manager for this request, this
            // will store a reference in our ad Manager
            // against the hashcode of this rfm ad view object
            // the ui manager will be used to do various actions like showing an
            // ad etc
            int uiManagerId = createMediationManager(adView);

            // The manager is registered before the task starts so the response callback, which
            // gets uiManagerId back as requestId, can find it.
            RFMAdRequest adRequest = adView.getAdRequest();
            String url = adRequest.getRFMServerName();
            List<NameValuePair> qparams = adRequest.createRFMRequestParamsList(
                    adView.getContext(), adView.isCacheableAd());

            AdRequestTask rt = new AdRequestTask(this, adView.getUserAgent(), adView.getContext(), uiManagerId);
            // check sdk version to see how to execute the task
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // "ad_request" is appended with no separator, so the server name must end with
                // one. Before Honeycomb execute already runs tasks in a pool; from Honeycomb on it
                // runs them one at a time, hence THREAD_POOL_EXECUTOR below.
                rt.execute(url + "ad_request", qparams);
            } else {
                try {
                    rt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url + "ad_request", qparams);
                } catch (Exception e) {
                    if (RFMLog.canLogErr()) {
                        Log.e(LOG_TAG, "Exception" + e.getMessage() + e.getCause());
                    }
                }
            }
            // The view moves to init and then to the request state even when starting the task
            // threw above.
            adView.resetAdStateToInit(LOG_TAG);
            if (adRequest.isAdInterstitial())
                adView.changeStateToNew(AdState.AdViewState.INTERSTITIAL_REQ, LOG_TAG);
            else
                adView.changeStateToNew(AdState.AdViewState.BANNER_REQ, LOG_TAG);
            RFMAdViewListener adListener = adView.getRFMAdViewListener();
            if (adListener != null) {
                // Listener copy of the request. For example, params a=1 and b=2 give url?a=1&b=2;
                // the substring drops the trailing '&', or the '?' when there are no params.
                // Values are joined as they are.
                String reqParam = url + "?";
                for (NameValuePair param : qparams) {
                    reqParam += param.getName() + "=" + param.getValue() + "&";
                }
                reqParam = reqParam.substring(0, reqParam.length() - 1);
                adListener.onAdRequested(adView, reqParam, true);
            }
            int viewId = adView.hashCode();
            try {
                // just push it into the request tasks mapped against the view id
                // this is optimistic that the request got through ..
                // An earlier task stored for the same view is replaced in the map.
                synchronized (requestTasks) {
                    requestTasks.put(viewId, rt);
                }
            } catch (Exception e) {
                if (RFMLog.canLogVerbose()) {
                    Log.v(LOG_TAG, " Exceptions while adding a Request Task");
                }
            }
            // True once the request was attempted, even if starting the task failed.
            processReq = true;
        }
        return processReq;
    }

    /**
     * Passes the new configuration found in params to the ui manager of the view.
     */
    private boolean handleConfigurationChange(RFMAdView adView, HashMap<String, Object> params) {
    	boolean actionAcknowledgement = false;
		// Returns false for a null view, a missing "Configuration" entry, a value of another type,
		// or no registered manager.
		if(adView != null){
        
	        //make sure the params has the current configuration of the activity
			if(params != null && params.containsKey("Configuration")){

				Configuration newConfiguration;
				try {
					// A value of another type throws ClassCastException here, which ends the call
					// with false.
					newConfiguration = (Configuration) params.get("Configuration");   
				} catch (Exception e) {
					if (RFMLog.canLogVerbose()) {
						Log.v(LOG_TAG, "Error while trying to process configuration change request, " + e.toString());
					}
					return actionAcknowledgement;
				}

				AdUIManager adUIManager = getAdUIManager(adView.hashCode());
				if (RFMLog.canLogVerbose()) {
					Log.v(LOG_TAG, "RFMAd current::new:" + newConfiguration.orientation);
				}

				if(adUIManager != null){
					adUIManager.activityConfigurationChanged(newConfiguration);
					actionAcknowledgement = true;
				}
			}
        
		}

		return actionAcknowledgement;
        
    }
    
    /**
     * @return UI Manager
     */
    private AdUIManager getAdUIManager(long managerId){
		// Ids come from int hashCodes, so narrowing back to int is lossless for them. Null is
		// returned when no manager is registered under the id.
		AdUIManager adUIManager = null;
		try {
			//check the ui manager based on this id
			synchronized (mediationManagers) {
				adUIManager = mediationManagers.get((int)managerId);
			}
		} catch (Exception e) {
			// no manager available, null is returned
		}
		return adUIManager;
	}

    /**
     * @param adView
     * @return id of the manager created. (int)adView.hashcode
     */
    private int createMediationManager(RFMAdView adView){
    	// Returns -1 for a null view. An existing manager for the same view is replaced.
    	int id = -1;
    	if (adView != null) {
    		id = adView.hashCode();
    		RFMMediationManager rfmMediationManager = new RFMMediationManager(adView, adView.getRFMAdViewListener(), adView.getAdRequest().getRFMServerName());    		
    		// cleanUp sets the map to null, so it is rebuilt here on the next request.
    		if(mediationManagers == null)
    			mediationManagers = new SparseArray<RFMMediationManager>(10);
    		
    		synchronized (mediationManagers) {
    				mediationManagers.put(id, rfmMediationManager);				
			}
		}
    	return id;
    }
    
    /**
     * Returns the view to init and drops its manager. The two steps are guarded separately so a
     * failed state reset still removes the manager. Returns true once removal ran, even if no
     * manager was stored.
     */
    private boolean resetAdView(RFMAdView adView) {
    	boolean rt = false;
    	if(adView != null){
    		int id = adView.hashCode();
    		try {
    			if (!adView.getAdStateRO().isAdInInit()) {
    				adView.resetAdStateToInit(LOG_TAG);
    			}
    		} catch (Exception e) {		
    			if (RFMLog.canLogVerbose())
    				e.printStackTrace();
    			if (RFMLog.canLogErr())
    				Log.e(LOG_TAG,
    						"Errors while trying to reset Ad "
    								+ e.getLocalizedMessage());
    		}
    		try {
    			//check the ui manager of this id and reset it.
    			if(mediationManagers != null){
    				synchronized (mediationManagers) {
    					mediationManagers.remove(id);
    					rt=true;	
    				}
    			}
    		} catch(Exception e) {		
    			if (RFMLog.canLogVerbose())
    				e.printStackTrace();
    			if (RFMLog.canLogErr())
    				Log.e(LOG_TAG,
    						"Errors while trying to reset Ad "
    								+ e.getLocalizedMessage());
    		}
    	}	
    	return rt;
    }
    
    /**
     * Runs on the thread of the Handler that posted it. It parses the reply and passes it to the
     * view's manager, or fails the ad and resets the view.
     */
    final class AdResponseProcessor implements Runnable {
        private AdManager owner = AdManager.this;
        private String adResponse = null;
        private AdUIManager adUIManager = null;

        public AdResponseProcessor(String adRespStr,
                AdUIManager rfmUIManager) {
            this.adResponse = adRespStr;
            this.adUIManager = rfmUIManager;
        }

        @Override
        public final void run() {
            boolean adRespProcessed = false;
            // a valid response case
            if (adResponse != null && adResponse.length() > 0) {
                List<AdResponse> adResponses = AdResponse
                        .parseAdResponses(adResponse);
                if (adUIManager != null) {
                    adUIManager.processAdResponse(adResponses);
                    adRespProcessed = true;
                }
            } else {
                // an empty response is accepted when the ad view has video content
                if( adUIManager != null && adUIManager.getAdView().hasVideoContent()){
                    // Empty reply with video content: a one-element list holding null is passed,
                    // so processAdResponse implementations must accept a null entry.
                    List<AdResponse> adResponses = new ArrayList<AdResponse>(1);
                    adResponses.add(null);
                    adUIManager.processAdResponse(adResponses);
                    adRespProcessed = true;
                }
            }
            // The listener hears onAdFailed before the view is reset to init. A reply whose view
            // was reset or cleaned up meanwhile has no manager and nothing left to fail.
            if (adRespProcessed == false && adUIManager != null) {
                // Failure in ad response
                if (RFMLog.canLogErr()) {
                    Log.e(LOG_TAG, "Could not succeed in requesting Ads, ");
                }
                if(adUIManager.getAdView().getRFMAdViewListener() != null){
                	adUIManager.getAdView().getRFMAdViewListener().onAdFailed(adUIManager.getAdView());
                }
                // lets go back to init state
                owner.resetAdView(adUIManager.getAdView());
            }
        }
    }

	/**
	 * requestId is the view hashCode given to the task as uiManagerId. A non-empty error fails the
	 * ad at once; otherwise parsing is posted 25 ms later through a Handler of the calling thread.
	 */
	@Override
	public void processAdResponse(String response,
			long requestId,
			String error) {
		
		AdUIManager adUIManager = getAdUIManager(requestId);
		if(error != null && error.length()>0){
			if(RFMLog.canLogErr()) {				
				Log.e(LOG_TAG, "Errors while processing response from server, " + error);
			}
			// adUIManager is null when the view was reset or cleaned up before the reply came.
			if(adUIManager != null){
				if(adUIManager.getAdView().getRFMAdViewListener() != null){
					adUIManager.getAdView().getRFMAdViewListener().onAdFailed(adUIManager.getAdView());
				}
				resetAdView(adUIManager.getAdView());
			}
		}
		else{
			if (RFMLog.canLogVerbose()) {
				Log.v(LOG_TAG, "Response from server : " + response);
			}
			AdResponseProcessor adRespProcessor;
			try {
				// new Handler() throws when the calling thread has no Looper; the catch below then
				// fails the ad and resets the view.
				adRespProcessor = new AdResponseProcessor(response,adUIManager);
				// create a delayed task and process this response				
				Handler h = new Handler();
				h.postDelayed(adRespProcessor, 25);	
			} catch (Exception e) {
				if (RFMLog.canLogVerbose()) {
					Log.v(LOG_TAG,
							" Error while loading ad creative : "
									+ e.getLocalizedMessage());
				}
				e.printStackTrace();
				//resethandling
				if(adUIManager != null){
					if(adUIManager.getAdView().getRFMAdViewListener() != null){
						adUIManager.getAdView().getRFMAdViewListener().onAdFailed(adUIManager.getAdView());
					}
					resetAdView(adUIManager.getAdView());
				}
			}			
		}
		
		//Cleanup the finished tasks 
		AdRequestTask finishedTask = null;
		// The task leaves the map whatever the outcome, and is closed unless it was cancelled. None
		// is stored when cleanUp cleared the map or an earlier reply for the view removed it.
		synchronized(requestTasks){
			finishedTask = requestTasks.get((int)requestId);
			requestTasks.remove((int)requestId);
			if(finishedTask != null && !finishedTask.isCancelled())
				finishedTask.close();
		}
	}
	
	/**
	 * Resets and drops every mediation manager, closes every pending request task and clears
	 * cached images. Each block is guarded on its own so a failure in one still lets the next run.
	 */
	protected final synchronized void cleanUp() {
		if(instance != null){
			AdManager adManager = instance;
			
			try {				
				if (adManager.mediationManagers != null) {
					int size = adManager.mediationManagers.size();
					if(size > 0){
						for(int i=0; i<size; i++){
							int ky = adManager.mediationManagers.keyAt(i);
							AdUIManager uiM = adManager.mediationManagers.get(ky);
							uiM.resetAdViews();
						}
						adManager.mediationManagers.clear();
					}
				}
	
			} catch (Exception e) {
				if (RFMLog.canLogErr()) {
					Log.e(LOG_TAG,
							" Could not clear ads on clean up request ");
				}
			}
			try {
				// mediationManagers ends up null in both branches; createMediationManager rebuilds
				// it on the next request.
				if (adManager.requestTasks != null && adManager.requestTasks.size() > 0) {
					int size = adManager.requestTasks.size();
					for(int i=0; i<size; i++){
						int ky = adManager.requestTasks.keyAt(i);
						AdRequestTask task = adManager.requestTasks.get(ky);
						task.close();
					}
					adManager.requestTasks.clear();
					adManager.mediationManagers = null;
				} else {
					adManager.mediationManagers = null;
				}
	
			} catch (Exception e) {
				if (RFMLog.canLogErr()) {
					Log.e(LOG_TAG,
							" Could not clear ads on clean up request ");
				}
			}
			
            RFMImageManager.clear();
		}
	}	
}
