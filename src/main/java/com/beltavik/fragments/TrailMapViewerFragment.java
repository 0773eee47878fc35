/*
 * Shows the map page given by the "url" argument in a zoomable WebView, with a progress dialog
 * that closes when the page finishes, when it fails, or 4 seconds after each page start. Turning
 * the device starts ImageViewer with the same URL. An orientation listener does this, and
 * onResume, onPause and onDestroy turn it on and off. The fields used here but not declared here,
 * such as mUrl, mWebView and mProgress, come from the WebViewFragment superclass.
 */
package com.beltavik.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltavik.OmniTracker;
import com.beltavik.R;
import com.beltavik.activities.ImageViewer;

public class TrailMapViewerFragment extends WebViewFragment {
    	
	private static final String TAG = "TRAILMAP_VIEWER_FRAGMENT";
	
	private OrientationEventListener mOrientationEventListener;
    
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Tracking receives the whole arguments bundle of the resort page.
		OmniTracker.getInstance(getActivity()).trackResortPage(this.getArguments());
	
        View v = inflater.inflate(R.layout.webview_fragment, container, false);
        Log.v("Fragment","onCreateView called");
        // The fragment must be created with arguments that hold a "url" string.
        mUrl = this.getArguments().getString("url");
    	
        Log.v(TAG,mUrl);
        
        // A WebView left from an earlier view creation is destroyed before the field is replaced.
        if(mWebView != null) mWebView.destroy();
        
        mWebView = (WebView) v.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // With wide viewport and overview mode on, a scale of 1 opens the page zoomed out to fit
        // the screen width.
        mWebView.setInitialScale(1);
        // Every path below dismisses only while the dialog is showing, so whichever comes first
        // wins and the others do nothing.
        mProgress = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading_message));
        mWebView.setWebViewClient(new WebViewClient() {
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		Log.v(TAG,"shouldOverrideUrlLoading");
        		// Followed links load in this same WebView; returning true stops the default
        		// handling.
        		view.loadUrl(url);
        		return true;
            }

        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		Log.v(TAG,"onPageStarted");
        		// dismiss the progress dialog after a timeout in case the page never finishes
        		final Handler handler = new Handler();
        		// Each page start, redirects included, posts its own 4000 ms timer; the isShowing
        		// check makes the extra timers harmless.
        		handler.postDelayed(new Runnable() {
        			@Override
        			public void run() {
        				Log.v(TAG,"timeout via thread");
        				if (mProgress.isShowing()) {
        					mProgress.dismiss();
        				}
        			}
        		}, 4000);
        		super.onPageStarted(view, url, favicon);
        	}

        	@Override
        	public void onPageFinished(WebView view, String url) {
        		Log.v(TAG,"onPageFinished");
        		if (mProgress.isShowing()) {
        			mProgress.dismiss();
        		}
        	}
        	
        	@Override
        	public void onReceivedError(WebView view, int errorCode,
        			String description, String failingUrl) {
        		Log.v(TAG,"onReceivedError");
        		
        		if (mProgress.isShowing()) {
        			mProgress.dismiss();
        		}
        		super.onReceivedError(view, errorCode, description, failingUrl);
        	}
        });
        mWebView.setWebChromeClient(new WebChromeClient());
        
        // Load start time in milliseconds, taken just before loadUrl.
        pageStartTime = System.currentTimeMillis();
        mWebView.loadUrl(mUrl);
        mIsWebViewAvailable = true;
        
        // open the full image viewer when the device is turned
        mOrientationEventListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_UI){
			@Override
			public void onOrientationChanged(int orientation) {
		        // Orientation is in degrees, or -1 when unknown. Values 91 to 279 trigger, so 180
		        // and 270 open the viewer while 0, 90 and -1 do not.
		        if(orientation>90 && orientation<280){
		            // Turned off first so further sensor callbacks do not start the viewer again.
		            mOrientationEventListener.disable();
		            Intent intent = new Intent(getActivity().getBaseContext(), ImageViewer.class);
		            Bundle b = new Bundle();
		            b.putString("FILE_NAME", mUrl);
		            intent.putExtras(b);
		            // Request code 53 identifies this launch to the result callback.
		            startActivityForResult(intent, 53);
		        }
			}		
		};
		
		// On devices without a usable sensor the listener is never enabled.
		if (mOrientationEventListener.canDetectOrientation()){
			mOrientationEventListener.enable();
		}
        
		return v;
	}
    
    @Override
	public void onResume() {
		super.onResume();
		// Listens again after a pause, also after the listener turned itself off to open the viewer.
		if (mOrientationEventListener.canDetectOrientation()){
			mOrientationEventListener.enable();
		}
	} 
    
    @Override
	public void onPause() {
		// A hidden map must not open the viewer, and a view built again brings its own listener.
		mOrientationEventListener.disable();
		super.onPause();
	} 
    
    @Override
	public void onDestroy() {
    	Log.v(TAG, "onDestroy");
    	// Turned off again in case the view is destroyed without a pause.
    	mOrientationEventListener.disable();
		super.onDestroy();
	} 
}
