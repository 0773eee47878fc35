/*
 * Hosts an HTML ad creative in a transparent, JavaScript-enabled web view and reports what the
 * page does to a listener. loadCreative puts the creative's markup into the view. WebClient then
 * handles the page's navigations: dial links go to the dialer, URLs with the bridge marker go to
 * the JS bridge, external and app URLs go to an outside activity, and http(s) links open an in-app
 * browser activity. Page finish and load errors become onAdLoaded and onAdLoadFailed calls, and a
 * broadcast from the browser activity becomes the dismiss callbacks. A device-info request starts
 * an advertising-info task, whose result is loaded back into the page by sendAdvertisingInfo.
 * release unregisters the broadcast receiver and closes that task.
 */
package com.syrodex.sdk.ui.mediator;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.AdState;
import com.syrodex.sdk.HTMLBrowserView;
import com.syrodex.util.GooglePlayServiceHandler;
import com.syrodex.util.GooglePlayServicesTask;
import com.syrodex.util.RFMJSSDKBridge;
import com.syrodex.util.RFMLog;

import java.util.HashMap;

public class HTMLAdWebview extends WebView implements GooglePlayServiceHandler, RFMJSSDKBridge.RFMJSCommandHandler {

   /**
    * Gets load and full-screen events; it may be null, and every call site checks for that.
    */
   private HTMLAdWebViewListener adListener;
   private WebClient webViewClient;
   private ChromeClient chromeClient;
   private RFMJSSDKBridge jsBridge;
   private DismissReceiver dismissReceiver;
   /**
    * Set only by processGetDeviceInfo; release closes it if it was set.
    */
   private GooglePlayServicesTask advertisingTask = null;
   /**
    * Read-only ad state; the dismiss receiver and openInBrowser check it to decide whether
    * full-screen callbacks fire.
    */
   private AdState.AdStateRO adState;

   public HTMLAdWebview(Context context, AdState.AdStateRO adStateRO) {
      this(context, null, adStateRO);
   }

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   @SuppressLint("ClickableViewAccessibility")
   public HTMLAdWebview(Context context, AttributeSet attrs, AdState.AdStateRO adStateRO) {
      // These fields have no initializers, so the null checks below always find null and create a
      // new client, chrome client and receiver for each view.
      super(context, attrs);
      adState = adStateRO;
      setBackgroundColor(Color.TRANSPARENT);
      WebSettings settings = this.getSettings();
      settings.setDomStorageEnabled(true);
      settings.setGeolocationEnabled(true);
      settings.setJavaScriptEnabled(true);
      CookieManager.getInstance().setAcceptCookie(true);
      setScrollbarFadingEnabled(true);
      setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

      if (webViewClient == null)
         webViewClient = new WebClient();
      setWebViewClient(webViewClient);
      if (chromeClient == null)
         chromeClient = new ChromeClient();
      setWebChromeClient(chromeClient);
      setFocusable(true);
      if (dismissReceiver == null)
         dismissReceiver = new DismissReceiver();
      // Registered on every construction and stays registered on the context until release
      // unregisters it.
      getContext().registerReceiver(dismissReceiver, new IntentFilter("com.syrodex.sdk.rfmad.htmlbrowser.dismissed"));
      // The bridge is given this view, which implements the bridge's command-handler interface.
      jsBridge = new RFMJSSDKBridge(this);

      // setLayerType exists only from API 11, so software rendering is forced there only when the
      // helper reports no hardware acceleration support.
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && !AdWebViewHelper.isHardwareAccelerationSupported())
         setLayerType(View.LAYER_TYPE_SOFTWARE, null);

      // The WebView database can be unavailable when its local cache file is locked.
      WebViewDatabase wdb = WebViewDatabase.getInstance(context);
      // A missing database changes nothing here; it is only logged, and only when error logging is
      // on.
      if (wdb == null && RFMLog.canLogErr())
         Log.e("HTMLAdWebview",
               "Disabling ad webview because local cache file is inaccessbile.see bug : http://code.google.com/p/android/issues/detail?id=10789");

      // request focus on touch so that taps reach the web content
      this.setOnTouchListener(new View.OnTouchListener() {
         @Override
         @SuppressLint("ClickableViewAccessibility")
         public final boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
               if (!v.hasFocus()) {
                  v.requestFocus();
               }
               break;
            }
            // Returning false leaves the touch for the WebView to handle; the listener only moves
            // focus to the view.
            return false;
         }
      });
   }

   /**
    * Does nothing for a null response. With no base URL, a fixed default base is used, so relative
    * references in the markup resolve against it; the markup is loaded as UTF-8 HTML with no
    * history URL.
    */
   protected final void loadCreative(AdResponse adResponse, String baseUrl) {
      if (adResponse != null) {
         String html = adResponse.getCreativeCode().toString();
         // Load the resource into the webview as HTML.
         if (html != null) {
            loadDataWithBaseURL(baseUrl == null ? "http://mrp.adserver.example" : baseUrl, html, "text/html", "utf-8", null);
         }
      }
   }

   /**
    * Unregistering a receiver that is not registered throws, for example on a second release; that
    * exception is only logged.
    */
   protected final void release() {
      if (dismissReceiver != null) {
         try {
            getContext().unregisterReceiver(dismissReceiver);
         } catch (Exception e) {
            if (RFMLog.canLogVerbose())
               Log.v("HTMLAdWebview", "exception in unregisterReceiver:" + e.getLocalizedMessage());
         }
      }

      if (advertisingTask != null) {
         advertisingTask.close();
      }
   }

   public HTMLAdWebViewListener getmHTMLAdWebViewListener() {
      return adListener;
   }

   public void setmHTMLAdWebViewListener(HTMLAdWebViewListener mHTMLAdWebViewListener) {
      this.adListener = mHTMLAdWebViewListener;
   }

   public ChromeClient getmHTMLAdWebChromeClient() {
      return chromeClient;
   }

   public void setmHTMLAdWebChromeClient(ChromeClient mHTMLAdWebChromeClient) {
      this.chromeClient = mHTMLAdWebChromeClient;
   }

   public WebClient getmHTMLAdWebViewClient() {
      return webViewClient;
   }

   public void setmHTMLAdWebViewClient(WebClient mHTMLAdWebViewClient) {
      this.webViewClient = mHTMLAdWebViewClient;
   }
   
   /**
    * The requested-asset map is ignored. This view is passed as the task's handler. True means the
    * task was created and its result is expected through sendAdvertisingInfo.
    */
   @Override   
   public boolean processGetDeviceInfo(HashMap<String,String> requiredAssets)
   {      
      advertisingTask = GooglePlayServicesTask.fetchAdvertisingInfoAsTask(this, getContext(), "HTMLAdWebview");
      // null when the advertising info task could not be created
      return (advertisingTask != null) ;     
   }
   
   @Override
   public void sendAdvertisingInfo(HashMap<String,String> advertisingInfo, Context context, String rfmIdSalt)
   {
      // The bridge builds a script string from the info with an empty second argument, and loadUrl
      // runs it in the page; the context and salt are not used.
      String advertisingInfoJs = jsBridge.getDeviceInfoScript(advertisingInfo,"");
      try {
         loadUrl(advertisingInfoJs);
      } catch(Exception e) {
         if (RFMLog.canLogVerbose())
         {
            e.printStackTrace();
            Log.v("HTMLAdWebview", " Errors while sendind device information to Webkit ");
         }
      }
   }

   /**
    * Turns the browser-dismissed broadcast into will-dismiss and dismissed callbacks, but only
    * while the ad state says the ad is in its landing view; both callbacks pass true for isModal.
    */
   private final class DismissReceiver extends BroadcastReceiver {
      private HTMLAdWebview owner;

      private DismissReceiver() {
         owner = HTMLAdWebview.this;
      }

      @Override
      public final void onReceive(Context context, Intent intent) {
         if ("com.syrodex.sdk.rfmad.htmlbrowser.dismissed".equals(intent.getAction())) {
            if (owner.adState.isAdInLandingView()) {
               if (owner.adListener != null) {
                  owner.adListener.onFullScreenAdWillDismiss(true);
                  owner.adListener.onFullScreenAdDismissed(true);
               }
            }
         }
      }
   }

   private final class WebClient extends WebViewClient {
      private HTMLAdWebview owner;

      private WebClient() {
         owner = HTMLAdWebview.this;
      }

      @Override
      public final boolean shouldOverrideUrlLoading(WebView view, String url) {
         boolean processed = false;
         if (RFMLog.canLogVerbose())
            Log.v("HTMLAdWebview", "shd override:" + url);
         if (URLUtil.isAboutUrl(url)) {
            if (RFMLog.canLogVerbose())
               Log.v("HTMLAdWebview", "Blank page load");
         } else if (url.startsWith("tel:")) {
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
               owner.getContext().startActivity(phoneIntent);
            } catch (Exception e) {
               Log.e("HTMLAdWebview", "exception in launching phone activity " + e.getLocalizedMessage());
            }
            processed = true;
         } else if (url.contains("rfm_js.rfm.rubiconproject")) {
            owner.jsBridge.processRFMJSRequest(url);
            processed = true;
         } else if (AdWebViewHelper.isExternalUrl(url) || AdWebViewHelper.isExternalAppUrl(url)) {
            launchExternalIntent(url);
            processed = true;
         } else if (AdWebViewHelper.isExternalAppUrl(url)) {
            launchExternalIntent(url);
            processed = true;
         } else if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            processed = openInBrowser(url);
         } else {
            view.loadUrl(url);
         }
         return processed;
      }

      @Override
      public final void onLoadResource(WebView view, String url) {
         // Before API 11, shouldInterceptRequest is not called, so bridge URLs are caught here as
         // resources load; the command result only affects logging.
         if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) && url.contains("rfm_js.rfm.rubiconproject")) {
            if (RFMLog.canLogVerbose())
               Log.v("HTMLAdWebview", "Intercepting RFM JS request from onLoadResource, " + url);
            if (jsBridge.processRFMJSRequest(url))
               if (RFMLog.canLogVerbose())
                  Log.v("HTMLAdWebview", "RFM_JS command executed");
         }
      }

      @TargetApi(Build.VERSION_CODES.HONEYCOMB)
      @Override
      public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
         WebResourceResponse wResp = null;
         // Bridge URLs are run as commands and answered with the bridge's own response instead of
         // a network fetch; all other URLs get the default handling.
         if (url != null && url.contains("rfm_js.rfm.rubiconproject")) {
            if (RFMLog.canLogVerbose())
               Log.v("HTMLAdWebview", "Intercepting RFM JS request  " + url);
            if (jsBridge.processRFMJSRequest(url))
               if (RFMLog.canLogVerbose())
                  Log.v("HTMLAdWebview", "RFM_JS command executed");

            wResp = RFMJSSDKBridge.getWebResourceResponseForRFMJS(url);
         } else
            wResp = super.shouldInterceptRequest(view, url);

         return wResp;
      }

      private boolean openInBrowser(String url) {
         // Always true, even if the activity fails to start, so the click is consumed either way.
         boolean processed = true;
         try {
            // Will-display and displayed fire only from the banner view; if startActivity throws,
            // displayed is skipped even though will-display may already have fired.
            if (owner.adState.isAdInBannerView()) {
               if (owner.adListener != null) {
                  owner.adListener.onFullScreenAdWillDisplay(true);
               }
            }
            Intent i = new Intent(owner.getContext(), HTMLBrowserView.class);
            if (RFMLog.canLogVerbose())
               Log.v("HTMLAdWebview", "open:" + url);
            i.putExtra("cust_url", url);
            // NEW_TASK lets the activity start from a context that is not an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            owner.getContext().startActivity(i);
            if (owner.adState.isAdInBannerView()) {
               if (owner.adListener != null) {
                  owner.adListener.onFullScreenAdDisplayed(true);
               }
            }
         } catch (Exception e) {
            if (RFMLog.canLogErr())
               Log.e("HTMLAdWebview", "error in launching activity " + e.getLocalizedMessage());
         }
         return processed;
      }

      /**
       * Launch failures, such as no app for the URL, are logged and swallowed.
       */
      private void launchExternalIntent(String url) {
         Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
         i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         try {
            owner.getContext().startActivity(i);
         } catch (Exception e) {
            Log.e("HTMLAdWebview", "activity launch failed with exception " + e.getLocalizedMessage());
         }
      }

      @Override
      public final void onPageStarted(WebView view, String url, Bitmap favicon) {
         if (RFMLog.canLogVerbose())
            Log.v("HTMLAdWebview", "onPageStartedurl: " + url);
         super.onPageStarted(view, url, favicon);
      }

      @Override
      public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
         if (RFMLog.canLogDebug())
            Log.d("HTMLAdWebview", "adwebview error:" + description + ":code:" + errorCode + ":failing url:" + failingUrl);
         // errors of js bridge requests are not reported
         if (failingUrl.contains("rfm_js.rfm.rubiconproject"))
            return;
         // The listener gets the WebView's description text; RFMApiMediator replaces it with a
         // fixed message.
         if (owner.adListener != null) {
            owner.adListener.onAdLoadFailed(description);
         }
         super.onReceivedError(view, errorCode, description, failingUrl);
      }

      @Override
      public final void onPageFinished(WebView view, String url) {
         if (RFMLog.canLogDebug())
            Log.d("HTMLAdWebview", "adwebview succeeded:" + url);
         // Fires on every finished page load, with no check for earlier errors.
         if (owner.adListener != null) {
            owner.adListener.onAdLoaded();
         }
         super.onPageFinished(view, url);
      }
   }

   /**
    * Keeps page JavaScript from showing any UI: console messages are only logged, alerts are
    * confirmed at once with no dialog, and geolocation prompts are denied.
    */
   private final class ChromeClient extends WebChromeClient {
      @Override
      public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
         if (RFMLog.canLogVerbose())
            Log.v("HTMLAdWebview", "JS onConsoleMessage:" + consoleMessage.message() + " " + consoleMessage.sourceId());
         return true;
      }

      @Override
      public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
         if (RFMLog.canLogVerbose())
            Log.v("HTMLAdWebview", "JS Alert:" + message);
         result.confirm();
         return true;
      }

      @Override
      public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
         super.onGeolocationPermissionsShowPrompt(origin, callback);
         if (RFMLog.canLogVerbose())
            Log.v("HTMLAdWebview", "Geolocation prompt");
         // Denies the origin and does not keep the decision, so a later request prompts again.
         callback.invoke(origin, false, false);
      }

   }

   /**
    * Full-screen callbacks come in will/did pairs; this view always passes true for isModal.
    */
   public interface HTMLAdWebViewListener {
      /**
       * Invoked when the html ad loaded successfully.
       */
      public void onAdLoaded();

      /**
       * Invoked when the html ad is failed
       * 
       * @param errorMessage
       *           - Specifies the error message while loading html data
       */
      public void onAdLoadFailed(String errorMessage);

      /**
       * Invoked when the full screen html ad is going to display
       * 
       */
      public void onFullScreenAdWillDisplay(boolean isModal);

      /**
       * Invoked when the full screen html ad is displayed
       * 
       */
      public void onFullScreenAdDisplayed(boolean isModal);

      /**
       * Invoked when the full screen html ad is going to dismiss
       * 
       */
      public void onFullScreenAdWillDismiss(boolean isModal);

      /**
       * Invoked when the full screen html ad is dismissed
       * 
       */
      public void onFullScreenAdDismissed(boolean isModal);
   }
}
