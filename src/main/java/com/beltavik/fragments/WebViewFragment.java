/*
 * Shows the page named by the "url" argument in an embedded WebView with JavaScript, zoom controls
 * and a wide, overview-fitted viewport. A progress dialog covers loading and closes on whichever
 * comes first: the page finishing, a load error, or a 4-second timer set at each page start. Links
 * load inside the same WebView. mIsWebViewAvailable is true from the end of onCreateView until
 * onDestroyView, and getWebView and loadUrl refuse access outside that window. The WebView itself
 * is destroyed only in onDestroy.
 */
package com.beltavik.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;
import com.beltavik.OmniTracker;
import com.beltavik.R;
import com.beltavik.activities.ResortDetailsActivity;

public class WebViewFragment extends SherlockFragment {

  private static final String TAG = "WEB_VIEW_FRAGMENT";
  protected String mUrl = null;
  protected String refUrl = null;
  protected ProgressDialog mProgress;
  protected WebView mWebView;
  protected boolean mIsWebViewAvailable;
  protected long pageStartTime;

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    Log.v(TAG, "onCreateView called");
    Bundle args = getArguments();

    OmniTracker.getInstance(getActivity()).trackResortPage(args);

    View myFragmentView = inflater.inflate(R.layout.webview_fragment, container, false);

    mUrl = args.getString("url");
    Log.v(TAG, mUrl);
    refUrl = args.getString("refUrl");

    // When the view is recreated for the same fragment instance, the older WebView is stopped and
    // destroyed before the field is pointed at the new one.
    if (this.mWebView != null) {
      this.mWebView.stopLoading();
      this.mWebView.destroy();
    }

    mWebView = (WebView) myFragmentView.findViewById(R.id.webView);
    mProgress = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading_message));

    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(TAG, "shouldOverrideUrlLoading");
        // Loading the URL here and returning true keeps navigation inside this WebView instead of
        // handing links to another app.
        view.loadUrl(url);
        return true;
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v(TAG, "onPageStarted");
        // Each page start schedules a dismissal 4000 ms later, so the dialog closes after 4
        // seconds even if the page never reports finishing.
        mWebView.postDelayed(new Runnable() {

          public void run() {
            Log.v(TAG, "thread run");
            if (mProgress.isShowing()) {
              Log.v(TAG, "timeout via thread");
              mProgress.dismiss();
            }
          }
        }, 4000);
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        Log.v(TAG, "onPageFinished");
        if (mProgress.isShowing()) {
          mProgress.dismiss();
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.v(TAG, "onReceivedError");
        if (mProgress.isShowing()) {
          mProgress.dismiss();
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
      }

    });

    mWebView.setWebChromeClient(new WebChromeClient());

    WebSettings webSettings = mWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setUseWideViewPort(true);
    pageStartTime = System.currentTimeMillis();
    mWebView.loadUrl(mUrl);

    mIsWebViewAvailable = true;
    return myFragmentView;
  }

  /**
   * Called to load a new URL into the WebView.
   * 
   * @param url The URL to be loaded.
   */
  public void loadUrl(String url) {
    // The assignment records the new URL in mUrl and passes that same value to the WebView.
    if (mIsWebViewAvailable) getWebView().loadUrl(mUrl = url);
    else Log.w(TAG, "WebView cannot be found. Check the view and fragment have been loaded.");
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.v(TAG, "onPause");
    // Closes the dialog on pause so it is not left over the next screen; the null check covers a
    // dialog that was never created.
    if (mProgress != null && mProgress.isShowing()) {
      mProgress.dismiss();
    }
    mWebView.onPause();
  }

  @Override
  public void onResume() {
    Log.v(TAG, "onResume");
    // Only a ResortDetailsActivity host gets an ad reload; other hosts skip it.
    if (getActivity() instanceof ResortDetailsActivity) ((ResortDetailsActivity) getActivity()).reloadAd(refUrl);
    mWebView.onResume();
    super.onResume();

  }

  /**
   * Called when the fragment's view is destroyed.
   */
  @Override
  public void onDestroyView() {
    Log.v(TAG, "onDestroyView called");
    // From here on getWebView returns null and loadUrl only logs, even though the WebView object
    // lives until onDestroy.
    mIsWebViewAvailable = false;
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    Log.v(TAG, "onDestroy called");
    if (mProgress != null && mProgress.isShowing()) {
      mProgress.dismiss();
    }
    if (mWebView != null) {
      // The WebView is destroyed here rather than in onDestroyView, and the field is cleared so it
      // is not destroyed twice.
      mWebView.destroy();
      mWebView = null;
    }
    super.onDestroy();
  }

  /**
   * Gets the WebView.
   */
  public WebView getWebView() {
    return mIsWebViewAvailable ? mWebView : null;
  }

}
