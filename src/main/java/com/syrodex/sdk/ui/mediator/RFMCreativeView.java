/*
 * Shows an ad creative's HTML in a WebView and acts on the URLs the creative navigates to.
 * PageClient.shouldOverrideUrlLoading parses "rfmjs"/"mbsjs" event URLs to expand the view into an
 * overlay, collapse it, or launch browser, map or market intents, while URLs containing the rfmJs
 * marker go to RFMJSSDKBridge through shouldInterceptRequest or onLoadResource. Both expansion and
 * interstitial display detach this view from its parent into an overlay with id 1001 and leave a
 * placeholder with id 1002 at the same child index; the static parentHolder and holderIndex, plus
 * original_ad_params, let the collapse paths put it back. ChromeClient plays embedded video in a
 * container with id 1003, DismissReceiver turns the browser's close broadcast into listener calls,
 * and destroyWebView must be called to unregister the receiver the constructor registers.
 */
package com.syrodex.sdk.ui.mediator;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.AdState;
import com.syrodex.sdk.HTMLBrowserView;
import com.syrodex.util.GooglePlayServiceHandler;
import com.syrodex.util.GooglePlayServicesTask;
import com.syrodex.util.RFMJSSDKBridge;
import com.syrodex.util.RFMLog;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * <p>
 * WebView that displays RFM ad creatives and handles the events
 * the creative's JavaScript sends to the SDK.
 * </p>
 */
final class RFMCreativeView extends WebView implements GooglePlayServiceHandler ,RFMJSSDKBridge.RFMJSCommandHandler{

	/**
	 * Loaded by destroyWebView to empty the view; onPageFinished recognizes that load through
	 * resetInProgress.
	 */
	private static final String about_blank = "about:blank";
	private static final String TAG = "RFMCreativeView";
	/**
	 * Loaded into the creative after the expanded view is put back in its parent by the
	 * closelanding event.
	 */
	private static final String javascript_platHandleEventCloseLanding = "javascript:platHandleEvent(2);";
	/**
	 * Loaded into the creative right after the bannerclick event has moved the view into its
	 * overlay.
	 */
	private static final String javascript_platHandleEventLandingOpened = "javascript:platHandleEvent(0);";
	/**
	 * Static, so it is shared by every instance: each expansion or interstitial display overwrites
	 * it with the parent this view was detached from, and the collapse paths read and clear it.
	 * Being a SoftReference, the parent can be reclaimed by the garbage collector while held only
	 * here.
	 */
	private static SoftReference<ViewGroup> parentHolder = null;
	/**
	 * Child index this view had in its parent before being detached; the collapse paths reinsert
	 * the view at this index.
	 */
	private static int holderIndex = 0;
	private static int pendingIndex = 0;
	/**
	 * Event type, taken from the third "::" token of an event URL, that collapses the expanded or
	 * interstitial view.
	 */
	private static final String clsLanding = "closelanding";

	/**
	 * Marker substring: URLs containing it skip the event parsing in shouldOverrideUrlLoading and
	 * are instead handed to the JS bridge when requested, and load errors for them are not
	 * reported as ad failures.
	 */
	private static final String rfmJs = "rfm_js.rfm.adserver.example";
	/**
	 * Broadcast action passed to HTMLBrowserView as its "close_intent" extra and filtered for by
	 * DismissReceiver.
	 */
	private static final String RFM_BR_DISMISSED = "com.syrodex.sdk.rfmad.rfmbrowser.dismissed";
	/**
	 * Prefixes of event URLs; such URLs are split on "::" and token 1 must equal EVENT for
	 * anything to happen.
	 */
	private static final String MBS_JS_LEGACY = "mbsjs";
	private static final String RFM_JS = "rfmjs";
	private static final String EVENT = "event";

	/**
	 * URLs beginning with this prefix are consumed and nothing is opened.
	 */
	private static final String rtb = "rtb";
	/**
	 * ad layout params holder for ads with parent view
	 */
	private android.view.ViewGroup.LayoutParams original_ad_params;

	/**
	 * Browser receiver instance
	 */

	private DismissReceiver m_dismissReceiver;

	/**
	 * The page and chrome clients and the bridge are only created when the WebView database is
	 * available; otherwise they stay null.
	 */
	private PageClient adView_webviewclient;

	private ChromeClient adView_chromeclient;

	private RFMJSSDKBridge mainSdk_JsSdkInterface;

	/**
	 * Screen density and orientation at creation time
	 */
	private float m_density;

	private int m_orientation;
	
	private RFMCreativeViewListener rfmCreativeListener;
	
	/**
	 * Read-only ad state; its banner, landing, interstitial, init and browser-transition queries
	 * choose the branches taken on page load, collapse and browser dismissal.
	 */
	private AdState.AdStateRO rfmAdState;
	/**
	 * Pending advertising-info lookup started by processGetDeviceInfo; destroyWebView closes it.
	 */
	private GooglePlayServicesTask adInfoTask;

	/* for handling embedded video */
	private View customView; 
	/**
	 * Callback the WebView supplied with the current custom view; calling onCustomViewHidden on it
	 * tells the WebView fullscreen video has ended.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Created lazily by the bannerclick or interstitial path with id 1003 and kept GONE until a
	 * custom view is shown; onShowCustomView refuses to show video while it is null.
	 */
	private FrameLayout customViewContainer;
	private VideoView videoView;

	/**
	 * Pixel margins over banner ad to adjust for device dependent calculations
	 */
	private static  int bannerMarginTop = 5;

	private static   int bannerWidth = 320;
	private static   int bannerHeight = 267;
	private static  final FrameLayout.LayoutParams layout_adsize = new FrameLayout.LayoutParams(AdWebViewHelper.getLayoutSize(), AdWebViewHelper.getLayoutSize(), Gravity.CENTER_HORIZONTAL
			| Gravity.CENTER_VERTICAL);

	private static  int pendingOffset = 0;
	
	/**
	 * Top padding of the expanded overlay in portrait (bannerMarginTop is used in landscape), in
	 * dp scaled by m_density: at density 2.0 the padding is 10 px.
	 */
	private static   int landingMarginTop = 5;

	private static   int landingWidth = 320;
	private static   int landingHeight = 427;
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param rfmListener
	 * @param adStateRo
	 */
	@SuppressLint("ClickableViewAccessibility")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	public RFMCreativeView(final Context context, final AttributeSet attrs, RFMCreativeViewListener rfmListener, AdState.AdStateRO adStateRo) {
		super(context, null);
		rfmCreativeListener = rfmListener;
		rfmAdState = adStateRo;
		boolean allow_wv = true;

		// When the database is unavailable none of the setup below runs, so no clients, bridge or
		// receiver exist; destroyWebView tolerates the null receiver.
		if (WebViewDatabase.getInstance(context) == null) {

			allow_wv = false;
			if (RFMLog.canLogErr())
			{
				Log.e(TAG, "Disabling ad webview because local cache file is inaccessbile.see bug : http://code.google.com/p/android/issues/detail?id=10789");
			}
		}
		if (allow_wv) {
			this.setBackgroundColor(Color.TRANSPARENT);
			WebSettings settings = this.getSettings();
			settings.setDomStorageEnabled(true);
			settings.setGeolocationEnabled(true);

			// Needed both for the creative itself and for the "javascript:platHandleEvent" URLs
			// this class loads to signal the creative.
			settings.setJavaScriptEnabled(true);

			CookieManager.getInstance().setAcceptCookie(true);
			
			this.setScrollbarFadingEnabled(true);
			this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

			if (this.adView_webviewclient == null) {
				this.adView_webviewclient = new PageClient();
			}
			this.setWebViewClient(this.adView_webviewclient);
			if (this.adView_chromeclient == null) {
				this.adView_chromeclient = new ChromeClient();
			}
			this.setWebChromeClient(this.adView_chromeclient);

			this.m_density = getResources().getDisplayMetrics().density;
			this.m_orientation = context.getResources().getConfiguration().orientation;
			if (RFMLog.canLogVerbose())
			{
				Log.v(TAG, "RFMAd orientation:" + this.m_orientation);
			}
			// The bridge receives this view as its command handler, so it can call back into
			// processGetDeviceInfo.
			mainSdk_JsSdkInterface = new RFMJSSDKBridge(this);

			this.setFocusable(true);

			if (this.m_dismissReceiver == null) {
				this.m_dismissReceiver = new DismissReceiver();
			}
			// Registered on the view's own context; only destroyWebView unregisters it, so
			// skipping that call leaves the receiver registered.
			getContext().registerReceiver(this.m_dismissReceiver,new IntentFilter(RFM_BR_DISMISSED));
			//use a software layer where hardware acceleration is not available
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB  && !AdWebViewHelper.isHardwareAccelerated()){
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			// Requests focus on touch down and up so later key events, such as back during video,
			// reach onKeyDown; returning false leaves the touch to the WebView's own handling.
			this.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
					}
					return false;
				}
			});

		}
	}

	/**
	 * Loads ad HTML Data into the WEbview
	 * 
	 * @param adData
	 * @param baseurl
	 */
	protected final void loadHtmlData(final AdResponse adData,
			final String baseurl) {
		if (adData != null) {

			// The creative code is turned into a String and loaded as text/html in UTF-8, with a
			// fixed default base URL when none is given; the base URL sets the origin against
			// which relative links in the creative resolve.
			String htmlData = adData.getCreativeCode().toString();

			if (RFMLog.canLogVerbose())
			{
				Log.v(TAG, "loading HTML data:" + htmlData);
			}

			if (htmlData != null) {
				final String baseURL = (baseurl == null) ?
						"http://mrp.adserver.example" : baseurl;


				this.loadDataWithBaseURL(baseURL,htmlData,"text/html","utf-8",null);
			} else {
				if (RFMLog.canLogErr())
				{
					Log.e(TAG, "No HTML data");
				}
			}
		} else {
			if (RFMLog.canLogErr())
			{
				Log.e(TAG, "adParams null");
			}
		}
	}

	/**
	 * Unregisters the browser receiver and resets the web view.
	 */
	protected final void destroyWebView() {


		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// call is wrapped and any exception only logged.
		if (this.m_dismissReceiver != null) {
			try {
				getContext().unregisterReceiver(this.m_dismissReceiver);
			} catch (final Exception e) {
				if (RFMLog.canLogVerbose())
				{
					Log.v(TAG, "exception in unregisterReceiver:" + e.getLocalizedMessage());
				}
			}
		}

		if (this != null) {
			if (RFMLog.canLogVerbose())
			{
				Log.v(TAG, "clearHistory from Webkit");
			}
			
			try {
				this.clearHistory();
				// Set before about:blank is loaded so that the next onPageFinished counts as the
				// end of a reset and does not report onAdLoaded or show an interstitial.
				this.resetInProgress = true;
				this.clearCache(true);
				this.loadUrl(about_blank);
			}catch(Exception ex1) {
				//ignored
			}
		}
		// Stops a pending advertising-info lookup so it does not call sendAdvertisingInfo on the
		// emptied view.
		if(adInfoTask != null){
			adInfoTask.close();
		}
	}
	
	private boolean resetInProgress = false;

	/**
	 * Back while a custom video view is showing closes the video instead of navigating the WebView
	 * history; every other key, and back with no video, gets the default WebView handling.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event){
		
		boolean handled = false ;
		//if the video is being played, explicitly process the back key event and
		//close the custom View, else perform the default webkit behavior.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(this.customView != null ){
				adView_chromeclient.onHideCustomView();
				handled = true;
			} 
		}
		if(!handled){
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
		
	}


	/**
	 * @return the current screen orientation
	 */
	public final int getOrientation() {

		// Reads the live configuration on each call, so it reflects rotation after construction,
		// unlike m_orientation.
		return this.getResources().getConfiguration().orientation;
	}

	/**
	 * Moves the ad view from the interstitial container back to its original parent.
	 * @return always true
	 */
	private boolean closeInterstitial() {
		if (RFMLog.canLogVerbose())
		{
			Log.v(TAG, "removing Interstitial A d");
		}
		// Reverses the interstitial setup in onPageFinished: for example, with parent children [A,
		// placeholder, overlay] and holderIndex 1, the overlay is removed, the view is added at
		// index 1 giving [A, view, placeholder], then the placeholder is removed, leaving [A,
		// view]. Adding before removing the placeholder is what puts the view back at the original
		// index.
		final ViewGroup bgView = (FrameLayout) getRootView().findViewById(1001);
		if (bgView != null) {
			try {

				bgView.removeView(RFMCreativeView.this);
				/**
				 * put the ad view back in place of the placeholder
				 */
				final ViewGroup parent = parentHolder.get();
				final FrameLayout fakeView = (FrameLayout) parent.findViewById(1002);

				if (parent != null) {
					parent.removeView(bgView);
					this.requestLayout();
					parent.addView(RFMCreativeView.this, holderIndex,original_ad_params);
					
					parent.removeView(fakeView);
					parent.invalidate();
				}
				
				// Releases the stored parent so a later expansion starts without a stale
				// reference.
				parentHolder.clear();

			} catch (final Exception e) {
				if (RFMLog.canLogErr())
				{
					Log.e(TAG, "Errors while clearing Interstitial Ad "+ e.toString());
				}
			}
			// Exceptions during restoration are only logged, so the scroll bar reset and both
			// dismiss callbacks still run.
			setScrollbarsEnabled(false);
			// WillDismiss is always sent before Dismissed when a listener is set.
			if(rfmCreativeListener != null){
				rfmCreativeListener.onInterstitialAdWillDismiss();
			}
			if(rfmCreativeListener != null){
				rfmCreativeListener.onInterstitialAdDismissed();
			}

		} else {
			if (RFMLog.canLogErr())
			{
				Log.e(TAG, "Cannot close Interstitial Ad, bgview null = "+ 1001);
			}
		}

		return true;
	}

	/**
	 * Only the vertical scroll bar follows the flag; the horizontal one is turned off in both
	 * cases.
	 */
	private void setScrollbarsEnabled(boolean enable) {
		setVerticalScrollBarEnabled(enable);
		setHorizontalScrollBarEnabled(false);
	}
	
	/**
	 * Handles console output, alerts, geolocation prompts and fullscreen video for the creative;
	 * owner is captured once in the instance initializer.
	 */
	private final class ChromeClient extends WebChromeClient {

		private RFMCreativeView owner;
		
		{
		 this.owner = RFMCreativeView.this;
		}
		
		@Override
		public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
			if (RFMLog.canLogVerbose()){
				Log.v(TAG,"JS onConsoleMessage:" + consoleMessage.message()+" "+ consoleMessage.sourceId());
			}
			// Returning true marks each console message as handled, so it reaches only the verbose
			// log here.
			return true;
		}

		@Override
		public boolean onJsAlert(final WebView view, final String url,
				final String message, final JsResult result) {
			if (RFMLog.canLogVerbose()){
				Log.v(TAG,"JS Alert:" + message);
			}
			// Confirming releases the JavaScript alert() call at once, so no dialog is shown and
			// the script continues.
			result.confirm();
			return true; // alerts are only logged, then dismissed
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Shown by the WebView while a video is buffering before playback starts.
			return new ProgressBar(owner.getContext());
		}

		@Override
		public void onShowCustomView(final View v,
				final CustomViewCallback callback) {
			if (RFMLog.canLogVerbose()){
				Log.v(TAG, "in onShowCustomView");
			}
			try{
			// Only an expanded or interstitial ad has the overlay (1001) and the video container.
			final View overlay = owner.getRootView().findViewById(1001);
			// Without the overlay or the video container, as for a banner that was never expanded,
			// the WebView is told at once that the custom view is hidden so it does not wait for
			// one.
			if (overlay == null || owner.customViewContainer == null) {
				callback.onCustomViewHidden();
				return;
			}
			// The creative and its overlay are hidden while the video fills the container;
			// onHideCustomView makes both visible again.
			owner.setVisibility(View.GONE);
			overlay.setVisibility(View.INVISIBLE);
			owner.customViewCallback = callback;

			// A second custom view while one is still showing is refused through its callback.
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			// Add the custom view to its container.
			owner.customViewContainer.addView(v);
			owner.customView = v;
			owner.customViewContainer.setVisibility(View.VISIBLE);
			/**
			 * Set video view instance
			 */
			if (v instanceof FrameLayout) {
				final FrameLayout frame = (FrameLayout) v;
				if (frame.getFocusedChild() instanceof VideoView) {
					videoView = (VideoView) frame.getFocusedChild();
					if (RFMLog.canLogDebug()){
						Log.d(TAG, "process video view instance");

					}
					
					final ChromeClient client = this;
					videoView.setMediaController(new MediaController(
							owner.getContext()));
					// Assumes the VideoView's context is an Activity; otherwise the
					// ClassCastException is caught by the outer handler and only logged.
					final Activity activity = (Activity) videoView.getContext();
					activity.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					// On completion playback is stopped, the WebView is told the custom view is
					// gone, the player is stopped and released, and the container is hidden; the
					// separate try blocks keep a failure in one step from skipping the others.
					videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (RFMLog.canLogDebug()){
								Log.d(TAG, "MP onCompletion");
							}
							try{
								if(videoView !=null) {
									videoView.stopPlayback();
									videoView = null;
								}
								//if we move off the custom view use the callback 
								//to indicate the navigation event
								client.owner.customViewCallback.onCustomViewHidden();
							}catch(Exception ex){
								if (RFMLog.canLogErr()){
									Log.v(TAG, "exceptions while stopping MP " + ex.getLocalizedMessage());
								}
							}

							try {
								mp.stop();
								mp.release();
							}catch (final Exception ex) {
								if (RFMLog.canLogErr()){
									Log.v(TAG, "exception in ending MP");
								}
							}
							// on media completion hide the custom view
							client.onHideCustomView();
						}
					});
					// On a playback error the player is stopped, reset and released; returning
					// false marks the error as not handled here.
					videoView
							.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp,
									int err, int xtra) {
								if (RFMLog.canLogDebug()){
									Log.d(TAG,	String .format("MP onError err:%x,xtra=%x", err, xtra));
								}
								try {
									mp.stop();
									mp.reset();
									mp.release();
								}catch (final Exception ex) {
									if (RFMLog.canLogErr()){
										Log.v(TAG, "exception in ending MP");
									}
								}
								return false;
							}
						});
					// Back on the video stops playback, tells the WebView the custom view is
					// hidden and restores the creative, consuming the key.
					videoView.setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode,
								KeyEvent event) {
							if (RFMLog.canLogVerbose()){
								Log.v(TAG, "Custom view container key event:" + keyCode);
							}
							boolean handled = false;
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								try {
									if(v !=null && v instanceof VideoView) {
										((VideoView)v).stopPlayback();
									}
								} catch (final Exception ex) {
									if (RFMLog.canLogErr()){
										Log.v(TAG, "exception on key event while playing MP ");
									}
								}
								client.owner.customViewCallback.onCustomViewHidden();
								client.owner.adView_chromeclient.onHideCustomView();
								handled = true;
							}
							return handled;
						}
					});
					// Focus moves to the video so its key listener receives the back key.
					videoView.requestFocus(View.FOCUS_DOWN);
					videoView.start();
				}
			}
			}catch(Exception e) {
				if (RFMLog.canLogErr()){
					Log.e(TAG, "Problems while displaying custom view, e.g. playing MP");
				}
			}
		}

		@Override
		public void onHideCustomView() {
			// Nothing to do when no custom view is showing, so repeated calls from completion and
			// key handling are harmless.
			if (customView == null) {
				return;
			}
			try {
				customView.setVisibility(View.GONE);
				// Remove the custom view from its container.
				customViewContainer.removeView(customView);
			} catch (Exception e2) {
				if (RFMLog.canLogErr()){
					Log.e(TAG, "Problems while hiding custom view for embedded video ");
					e2.printStackTrace();

				}
			}
			// Clearing customView lets onKeyDown return to normal back handling; the overlay is
			// looked up by id 1001 again to make it visible.
			customView = null;
			customViewContainer.setVisibility(View.GONE);
			owner.getRootView().findViewById(1001).setVisibility(View.VISIBLE);
			owner.setVisibility(View.VISIBLE);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			if (RFMLog.canLogVerbose()){
				Log.v(TAG, "Geolocation prompt");
			}
			// Every geolocation request is denied, and with retain set to false the answer is not
			// remembered, so each later request asks again.
			callback.invoke(origin, false, false);
		}

	}

	/**
	 * Decides how each URL the creative navigates to is handled and reports page load success or
	 * failure to the listener.
	 */
	private final class PageClient extends WebViewClient {

		private RFMCreativeView owner;

		{
			this.owner = RFMCreativeView.this;
		}


		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,	final String url) {
			// Returning true keeps the WebView from loading the URL itself; it stays false unless
			// a branch below handles the URL.
			boolean shd_ovrd = false;
			if (RFMLog.canLogVerbose()){
				Log.v(TAG, "shd override:" + url);
			}

			if (URLUtil.isAboutUrl(url)) {
				// blank page, let the web view load it
				if (RFMLog.canLogVerbose()){

					Log.v(TAG, "Blank page load");
				}
				shd_ovrd = false;
			} else if (url.startsWith("tel:")) {

				// ACTION_DIAL opens the dialer with the number filled in without placing a call;
				// FLAG_ACTIVITY_NEW_TASK is needed because the view's context need not be an
				// Activity.
				final Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					owner.getContext().startActivity(intent);
				}catch (final Exception e) {
					Log.e(TAG,"exception in launching phone activity "+ e.getLocalizedMessage());
				}
				shd_ovrd = true;

			} else if (!url.contains(rfmJs)) {

				if (AdWebViewHelper.isMarketUrl(url) || AdWebViewHelper.isIntentUrl(url) ) {

					openViewIntent(url);
					shd_ovrd = true;

				}else if (url.startsWith(MBS_JS_LEGACY) || url.startsWith(RFM_JS)) {


					// Event URLs have the form prefix::event::type::argument; for example
					// "rfmjs::event::map::geo:0,0" gives tokens ["rfmjs", "event", "map",
					// "geo:0,0"], and only tokens[3] is used as the argument.
					final String[] tokens = url.split("::");

					if (RFMLog.canLogVerbose()){
						Log.v(TAG, "rfmjs evt:" + url);
					}
					if (tokens != null && tokens.length > 2
							&& EVENT.equals(tokens[1])) {
						final String evtType = tokens[2];


						// Expands the ad in place: the view leaves its parent for a transparent
						// full-size overlay added to the activity's content frame.
						if ("bannerclick".equals(evtType)) {

							/**
							 * Set the Banner's X and Y coordinates
							 */
							int xPos = 0;
							int yPos = 0;
							// xPos stays 0 in both branches; yPos is the margin scaled by density,
							// so with the margin at 5 and density 3.0 the overlay has 15 px of top
							// padding.
							if (owner.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
								xPos = (int) (xPos * (owner.m_density));
								yPos = (int) (bannerMarginTop * (owner.m_density));
							} else {
								xPos = (int) (xPos * (owner.m_density));
								yPos = (int) (landingMarginTop * (owner.m_density));
							}

							final FrameLayout content = (FrameLayout) owner.getRootView().findViewById(	android.R.id.content);
							final FrameLayout bgView = new FrameLayout(owner.getContext());
							final ViewGroup parent = (ViewGroup) owner.getParent();
							if (parent != null && content != null) {
								/**
								 * this will take care of any touch event leak
								 * on underlying view
								 */
								bgView.setOnTouchListener(new android.view.View.OnTouchListener() {
									@Override
									public boolean onTouch(final View v,
											final MotionEvent event) {
										return true;
									}
								});
								if(owner.rfmAdState.isAdInBannerView() && rfmCreativeListener!=null){
									rfmCreativeListener.onFullScreenAdWillDisplay(false);
								}
								bgView.setBackgroundColor(Color.TRANSPARENT);
								bgView.setPadding(xPos, yPos, 0, 0);
								bgView.setId(1001);

								// If the view is not found among the children, level ends equal to
								// the child count and the placeholder is appended at the end.
								final int max_idx = parent.getChildCount();
								int level = 0;
								// find the level of the current ad view
								while (level < max_idx) {
									if (parent.getChildAt(level) == owner) {
										break;
									}
									level += 1;
								}
								holderIndex = level;
								if (RFMLog.canLogVerbose()){
									Log.v(TAG, "setting holder at idx:"+ holderIndex + "of max:"+ max_idx);
								}

								// The placeholder takes the ad's layout params and index so the
								// parent keeps that slot while the ad is away; the collapse paths
								// find it by id 1002 and remove it.
								final FrameLayout fakeView = new FrameLayout(owner.getContext());
								fakeView.setId(1002);
								final android.view.ViewGroup.LayoutParams ad_params = owner.getLayoutParams();
								parent.addView(fakeView,holderIndex, ad_params);
								owner.original_ad_params = ad_params;

								// A view can have only one parent, so it must be removed here
								// before being added to the overlay.
								parent.removeView(owner);
								// store the original parent view
								parentHolder = new SoftReference<ViewGroup>(
										parent);

								final RelativeLayout.LayoutParams layout_full = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								layout_full.addRule(RelativeLayout.CENTER_IN_PARENT);
								bgView.addView(owner, layout_full);
								/**
								 * video viewcontainer - create and make it invisible initially
								 */
								final FrameLayout.LayoutParams layout_size = new FrameLayout.LayoutParams(AdWebViewHelper.getLayoutSize(), AdWebViewHelper.getLayoutSize());

								// The video container is created once per view and added to the
								// content frame before the overlay, so the overlay is drawn above
								// it.
								if (owner.customViewContainer == null) {
									owner.customViewContainer = new FrameLayout(owner.getContext());

									if (owner.customViewContainer != null && content != null) {
										owner.customViewContainer.setBackgroundColor(Color.BLACK);
										owner.customViewContainer.setId(1003);
										owner.customViewContainer.setVisibility(View.GONE);
										content.addView(owner.customViewContainer,layout_size);
									}
								}
								if (content != null) {

									content.addView(bgView, layout_size);

								}
								// Tells the creative its landing view is open, then takes focus so
								// the back key reaches onKeyDown.
								owner.loadUrl(javascript_platHandleEventLandingOpened);



								owner.requestFocus(View.FOCUS_DOWN); 

								if(owner.rfmAdState.isAdInBannerView() && rfmCreativeListener!=null){
									rfmCreativeListener.onFullScreenAdDisplayed(false);
								}

								setScrollbarsEnabled(true);
							} else {
								if (RFMLog.canLogErr()){

									Log.e(TAG, "parent,content or bgview null");
								}
							}
							// The event is consumed even when the parent or content frame is
							// missing and nothing was moved.
							shd_ovrd = true;
						} else if (clsLanding.equals(tokens[2])) {

							// Interstitials are undone by closeInterstitial; otherwise the
							// bannerclick steps are reversed, reinserting the view at holderIndex
							// before removing the placeholder so the original index is restored.
							final FrameLayout content = (FrameLayout) owner.getRootView().findViewById(android.R.id.content);
							final FrameLayout bgView = (FrameLayout) owner.getRootView().findViewById(1001);
							if(owner.rfmAdState.isAdInterstitial()){
								closeInterstitial();
							}else{
								if (RFMLog.canLogVerbose()){
									Log.v(TAG,"moving Landing View to Banner");
								}

								if (bgView != null) {
									if(owner.rfmAdState.isAdInLandingView() && rfmCreativeListener!=null){
										rfmCreativeListener.onFullScreenAdWillDismiss(false);
									}
									bgView.removeView(owner);
									/**
									 * Retrieve the original parent from
									 * static parent holder
									 */
									final ViewGroup parent = parentHolder.get();
									final FrameLayout fakeView = (FrameLayout) parent.findViewById(1002);

									// The overlay is removed from the content frame, where
									// bannerclick added it, not from the ad's parent.
									content.removeView(bgView);

									owner.requestLayout();
									parent.addView(owner, holderIndex,original_ad_params);
									parent.removeView(fakeView);

									parent.invalidate();
									parentHolder.clear();
									if(owner.rfmAdState.isAdInLandingView() && rfmCreativeListener!=null){
										rfmCreativeListener.onFullScreenAdDismissed(false);
									}
									
									setScrollbarsEnabled(false);
									// Tells the creative the landing view has closed, after the
									// view is back in its parent.
									owner.loadUrl(javascript_platHandleEventCloseLanding);
								} else {
									if (RFMLog.canLogErr()){
										Log.e(TAG,"Could not close Landing View, bgview null");
									}
								}
							}
							shd_ovrd = true;
						} else if ("opencusturl".equals(tokens[2])) {
							if (tokens.length > 3) {

								shd_ovrd = openHtmlBrowser(tokens[3]);
							}

						} else if ("browser".equals(tokens[2])) {
							if (tokens.length > 3) {
								openViewIntent(tokens[3]);
								shd_ovrd = true;
							}
						} else if ("map".equals(tokens[2])) {
							if (tokens.length > 3) {
								openViewIntent(tokens[3]);
								shd_ovrd = true;
							}
						}
					}

				} else if (URLUtil.isHttpUrl(url)
						|| URLUtil.isHttpsUrl(url)) {
					// Plain http and https links open in HTMLBrowserView instead of replacing the
					// creative.
					shd_ovrd = openHtmlBrowser(url);

				} else if (url.startsWith(rtb)) {
					shd_ovrd = true;
				} else {

					// load any other url in this view
					view.loadUrl(url);
				}
			}

			return shd_ovrd;
		}
		@Override 
		public void onLoadResource(WebView view, String url) {
			// shouldInterceptRequest only exists from Honeycomb on, so older devices pass marker
			// requests to the bridge here; on newer devices this branch is skipped so each request
			// is processed once.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && url.contains(rfmJs)){
				if (RFMLog.canLogVerbose()){
					Log.v(TAG, "Intercepting RFM JS request from onLoadResource, "+ url);
				}
				boolean flag = owner.mainSdk_JsSdkInterface.processRFMJSRequest(url);

				if(flag){
					if (RFMLog.canLogVerbose()){
						Log.v(TAG, "RFM_JS command executed");
					}
				}
			}
		}
		
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public WebResourceResponse shouldInterceptRequest(final WebView view,final String url) {
			
			// WebView calls this off the UI thread; the bridge runs the command and its response
			// replaces the network response for that URL.
			if ( url != null && url.contains(rfmJs)) {
			
				
				if (RFMLog.canLogVerbose()){
					Log.v(TAG,"Intercepting RFM JS request  " + url);
				}

				boolean flag = owner.mainSdk_JsSdkInterface.processRFMJSRequest(url);

				if (RFMLog.canLogVerbose()){
					if(flag){
						Log.v(TAG,"RFM_JS command executed");
					}
				}
				
				return RFMJSSDKBridge.getWebResourceResponseForRFMJS(url);
				
			}
			// accept anything else

			return super.shouldInterceptRequest(view, url);
		}
		/**
		 * Failures such as no app able to handle the URL are caught and logged.
		 */
		private void openViewIntent(String url) {
			final Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				owner.getContext().startActivity(intent);

			} catch (final Exception e) {
				Log.e(TAG,
						"exception in launching phone activity "
								+ e.getLocalizedMessage());
			}
		}

		/**
		 * Starts HTMLBrowserView with the URL and the close action DismissReceiver listens for.
		 * onFullScreenAdWillDisplay(true) is sent only in banner state,
		 * onFullScreenAdDisplayed(true) whenever a listener is set, and true is returned even when
		 * the launch fails.
		 */
		private boolean openHtmlBrowser(final String url) {

			try {
				if(owner.rfmAdState.isAdInBannerView() && rfmCreativeListener!=null){
					rfmCreativeListener.onFullScreenAdWillDisplay(true);
				}

				final Intent intent = new Intent(owner.getContext(),
						HTMLBrowserView.class);
				if (RFMLog.canLogVerbose()){
					Log.v(TAG, "open:" + url);
				}
				intent.putExtra("cust_url", url);
				intent.putExtra("close_intent", RFM_BR_DISMISSED);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				owner.getContext().startActivity(intent);
				if(rfmCreativeListener!=null){
					rfmCreativeListener.onFullScreenAdDisplayed(true);
				}

			} catch (final Exception e) {
				if (RFMLog.canLogErr()){
					Log.e(TAG, "exception in launching phone activity "+ e.getLocalizedMessage());
				}
			}

			return true;
		}

		@Override
		public void onPageStarted(final WebView view,
				final String url, final Bitmap favicon) {

			if (RFMLog.canLogVerbose()){
				Log.v(TAG, "onPageStartedurl: " + url);
			}

			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onReceivedError(final WebView view, final int errorCode,final String description, final String failingUrl) {
			if (RFMLog.canLogDebug()){
				Log.d(TAG, "adwebview error:"+ description 
						+ ":code:" +  errorCode					
						+ ":failing url:" 
						+ failingUrl);
			}
			// The message is the description followed directly by the code, for example "host
			// lookup failed" and -2 giving "host lookup failed-2".
			String errMessage = description+errorCode;
			
			// Failures of marker requests are not reported as ad load failures.
			if(failingUrl.contains(rfmJs)){
				return;
			}

			if(RFMLog.canLogDebug()){
				Log.d(TAG, "Ad request failed:"+ errMessage +":state:"+owner.rfmAdState.getCurrentState());
			}
			
			if(rfmCreativeListener != null){
				rfmCreativeListener.onAdLoadFailed(errMessage);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		@Override
		public void onPageFinished(final WebView view,final String url) {
			final String title = view.getTitle();
			if(RFMLog.canLogVerbose()){
				Log.v(TAG, "page finished url:" + url 
						+ ":title:" + title 
						+ ":height:" + view.getContentHeight() 
						+" RFMCreativeView.this.resetWebView "
						+ resetInProgress);
			
			}
			// The reset load started by destroyWebView ends here and only clears the flag.
			if(resetInProgress){
					resetInProgress = false;
					if(RFMLog.canLogVerbose()){
						Log.v(TAG, "Reset webview complete");
					}
			}else{
				
				// Loads finishing while the ad is in banner or landing state are ignored, and none
				// is reported while still in init.
				if(!owner.rfmAdState.isAdInBannerView() && !owner.rfmAdState.isAdInLandingView()){
					if(!owner.rfmAdState.isAdInInit()){
						if (RFMLog.canLogDebug()){
							Log.d(TAG, "Ad request success:"+ title 
									+":state:"+owner.rfmAdState.getCurrentState());
						}
						
						if(owner.rfmAdState.isAdInterstitial()){
								
	
								// For an interstitial the overlay is added to the ad's own parent,
								// unlike bannerclick, which is why closeInterstitial removes it
								// from that parent.
								final FrameLayout content = new FrameLayout(owner.getContext());
	
								final ViewGroup parent = (ViewGroup) owner.getParent();
								if (parent != null) {
									/**
									 * this will take care of any touch event leak
									 * on underlying view
									 */
									content.setOnTouchListener(new android.view.View.OnTouchListener() {
										@Override
										public boolean onTouch(final View v,
												final MotionEvent event) {
											return true;
										}
									});
									content.setBackgroundColor(Color.TRANSPARENT);
									content.setId(1001);

									final int max_idx = parent.getChildCount();
									int level = 0;
									// find the level of the current ad view
									while (level < max_idx) {
										if (parent.getChildAt(level) == owner) {
											break;
										}
										level += 1;
									}
									holderIndex = level;
									if (RFMLog.canLogVerbose()){
										Log.v(TAG, "setting holder at idx:"+ holderIndex + "of max:"+ max_idx);
									}
	
									final FrameLayout fakeView = new FrameLayout(owner.getContext());
									fakeView.setId(1002);
									final android.view.ViewGroup.LayoutParams ad_params = owner.getLayoutParams();
									parent.addView(fakeView, level, ad_params);
									owner.original_ad_params = ad_params;
	
									parent.removeView(owner);
									// store the original parent view
									parentHolder = new SoftReference<ViewGroup>(
											parent);
	
									content.addView(owner,	new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));

									/**
									 * video viewcontainer - create and make it invisible initially
									 */
									final FrameLayout.LayoutParams layout_size = new FrameLayout.LayoutParams(AdWebViewHelper.getLayoutSize(), AdWebViewHelper.getLayoutSize()
											);
									// The video container is added to the parent before the
									// overlay, so the overlay is drawn above it.
									if (owner.customViewContainer == null) {
										owner.customViewContainer = new FrameLayout(owner.getContext());

										if (owner.customViewContainer != null && parent != null) {
											owner.customViewContainer.setBackgroundColor(Color.BLACK);
											owner.customViewContainer.setId(1003);
											owner.customViewContainer.setVisibility(View.GONE);
											parent.addView(owner.customViewContainer,layout_size);
										}
									}

									parent.addView(content, layout_size);

									owner.requestFocus(View.FOCUS_DOWN);

									setScrollbarsEnabled(true);
								} else {
									if (RFMLog.canLogErr()){
										Log.e(TAG, "parent,content or bgview null");
									}
								}
							}
						
						
						// onAdLoaded is sent even when an interstitial could not be moved because
						// it had no parent.
						if(rfmCreativeListener != null){
							rfmCreativeListener.onAdLoaded();
						}
					}
	
					if (RFMLog.canLogVerbose()){
						Log.v(TAG, "page finished proc");
					}
					super.onPageFinished(view, url);
				}
			}
		}
	}
	
	/**
	 * Receives the browser's close broadcast: during a browser-to-landing or
	 * browser-to-interstitial transition it reports onBrowserIntentDismissed, otherwise in landing
	 * or interstitial state it sends both full-screen dismiss events with true, and in other
	 * states nothing happens.
	 */
	private final class DismissReceiver extends BroadcastReceiver {

		private RFMCreativeView owner;

		{
		 this.owner = RFMCreativeView.this;
		}
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String srcEvent = intent.getAction();

			if (RFM_BR_DISMISSED.equals(srcEvent)) {

				if(owner.rfmAdState.isTransitionFromBrowserToLanding() || owner.rfmAdState.isTransitionFromBrowserToInterstitial()){
					if(rfmCreativeListener != null){
						rfmCreativeListener.onBrowserIntentDismissed();
					}
				}else if(owner.rfmAdState.isAdInLandingView() || owner.rfmAdState.isAdInterstitial()){
					if(rfmCreativeListener != null){
						rfmCreativeListener.onFullScreenAdWillDismiss(true);
						rfmCreativeListener.onFullScreenAdDismissed(true);
					}
				}

			}
		}
	}
	
	/**
	 * Lifecycle callbacks for the ad. The boolean is true when the full-screen content is
	 * HTMLBrowserView, as from openHtmlBrowser and DismissReceiver, and false for the in-place
	 * expansion and collapse.
	 */
	public interface RFMCreativeViewListener{
		/**
		 * Triggers Interstitial Ad Dismissed event for Interstitial Ads.
		 */
		void onInterstitialAdDismissed();
		/**
		 * Triggers Interstitial Ad Will Dismiss  event for Interstitial Ads.
		 */
		void onInterstitialAdWillDismiss();
		/**
		 * Triggers Full Screen Ad Will Dismiss event for Interstitial/Banner Ads
		 */
		void onFullScreenAdWillDismiss(boolean isBrowserInBanner);
		/**
		 * Triggers Full Screen Ad Dismissed event for Interstitial/Banner Ads
		 */
		void onFullScreenAdDismissed(boolean isBrowserInBanner);
		/**
		 * Triggers Full Screen Ad Will Display event for Interstitial/Banner Ads
		 */
		void onFullScreenAdWillDisplay(boolean isBrowserInBanner);
		/**
		 * Triggers Full Screen Ad Displayed event for Interstitial/banner Ads
		 */
		void onFullScreenAdDisplayed(boolean isBrowserInBanner);
		/**
		 * Triggers Ad Loaded event
		 */
		void onAdLoaded();
		/**
		 * Triggers Ad Load Failed event
		 */
		void onAdLoadFailed(String errMessage);
		/**
		 * Triggers Browser Intent Dismissed
		 */
		void onBrowserIntentDismissed();

	}


	/**
	 * Called when the advertising-info lookup completes; the bridge turns the values into a script
	 * URL that is loaded into the creative, and load errors are logged only at verbose level.
	 */
	@Override
	public final void sendAdvertisingInfo(HashMap<String, String> info,Context ctx,final String callbackId) {
		
		final String advertisingInfoJs = mainSdk_JsSdkInterface.getDeviceInfoScript(info, "");
		try{
			this.loadUrl(advertisingInfoJs);
		}catch (Exception ex) {
			if (RFMLog.canLogVerbose()){
				ex.printStackTrace();
				Log.v(TAG," Errors while sendind device information to Webkit ");
			}
		}
		
		
	}


	/**
	 * Called through the bridge; returns true once the lookup has started, and the result arrives
	 * later through sendAdvertisingInfo. The task is kept so destroyWebView can close it, and
	 * another call replaces the reference.
	 */
	@Override
	public final boolean processGetDeviceInfo(HashMap<String, String> parameters) {
		/**
		 * fetch the advertising info as a task;
		 * the result is delivered through sendAdvertisingInfo
		 */
		boolean retval = false;
		adInfoTask = GooglePlayServicesTask.fetchAdvertisingInfoAsTask(
				this, getContext(), TAG);
		
		if(adInfoTask != null){
			retval = true;
		}
		return retval;
	
	}

}
