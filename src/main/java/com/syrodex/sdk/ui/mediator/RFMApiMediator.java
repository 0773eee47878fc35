/*
 * Shows a server HTML ad through an RFMCreativeView attached to the base ad view. loadAd builds
 * the creative view and loads the markup, then replaces the base view's children with it, centered
 * and hidden; displayCreative later makes it visible. Creative-view events are passed one-to-one
 * to the mediator listener, with load success tagged "rfm" and failures given a fixed message.
 * resetMediator tears down the creative view before the base reset.
 */
package com.syrodex.sdk.ui.mediator;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMAdView;
import com.syrodex.util.RFMLog;

public class RFMApiMediator extends RFMBaseMediator implements RFMCreativeView.RFMCreativeViewListener {

   /**
    * Null until the first loadAd; each call replaces it.
    */
   private RFMCreativeView creativeView;

   @Override
   public void init(RFMMediatorListener mListener, RFMAdView baseAdView) {
      super.init(mListener, baseAdView);
      if (RFMLog.canLogDebug())
         Log.d("RFMApiMediator", "init RFM Ad Mediator");
   }

   @Override
   public void resetMediator() {
      // Skipped when no ad was ever loaded.
      if (creativeView != null) {
         creativeView.destroyWebView();
         getBaseAdView().removeView(creativeView);
         creativeView.destroy();
      }
      super.resetMediator();
   }

   @Override
   public void loadAd(AdResponse adResponse) {
      // Once the mediator is reset, no new creative is built.
      if (isReset)
         return;
      try {
         creativeView = new RFMCreativeView(getBaseAdView().getContext(), null, this, getBaseAdView().getAdStateRO());
         // The current request server URL is passed along with the response.
         creativeView.loadHtmlData(adResponse, baseAdView.getCurrentRequestServerUrl());
         baseAdView.removeAllViews();
         // The helper's size is used for both width and height.
         FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(AdWebViewHelper.getLayoutSize(), AdWebViewHelper.getLayoutSize());
         p.gravity = Gravity.CENTER;
         baseAdView.addView(creativeView, p);
         // stays hidden until displayCreative() is called
         creativeView.setVisibility(View.GONE);
      } catch (Exception e) {
         if (RFMLog.canLogErr())
            Log.e("RFMApiMediator", "Errors while loading MRAID Ad, " + e.toString());
         // Any exception while building or attaching the view becomes a load failure;
         // onAdLoadFailed replaces the text with a fixed message.
         onAdLoadFailed(e.toString());
      }
   }

   // Loading an ad from a URL string is not supported by this mediator.
   @Override
   public void loadAdWithParams(String urlString) {
   }

   /**
    * Destroys only the web content and leaves the creative view attached, unlike resetMediator.
    */
   @Override
   public void resetMediatorAdView() {
      if (creativeView != null)
         creativeView.destroyWebView();
   }

   @Override
   public void onAdLoaded() {
      if (mMediatorListener != null)
         mMediatorListener.OnMediatorDidFinishLoadingAd("rfm");
   }

   @Override
   public void onAdLoadFailed(String errorMessage) {
      // The incoming message is dropped, so listeners always get the same text.
      if (mMediatorListener != null)
         mMediatorListener.OnMediatorDidFailToLoadAd("error in loading html");
   }

   @Override
   public void onFullScreenAdWillDisplay(boolean isModal) {
      if (mMediatorListener != null)
         mMediatorListener.OnMediatorWillPresentFullScreenAd(isModal);
   }

   @Override
   public void onFullScreenAdDisplayed(boolean isModal) {
      if (mMediatorListener != null)
         mMediatorListener.OnMediatoDidPresentFullScreenAd(isModal);
   }

   @Override
   public void onFullScreenAdWillDismiss(boolean isModal) {
      if (mMediatorListener != null)
         mMediatorListener.OnMediatorWillDismissFullScreenAd(isModal);
   }

   @Override
   public void onFullScreenAdDismissed(boolean isModal) {
      if (mMediatorListener != null)
         mMediatorListener.OnMediatorDidDismissFullScreenAd(isModal);
   }

   /**
    * Invoked when the Interstitial Ad will dismiss
    * 
    */
   @Override
   public void onInterstitialAdWillDismiss() {
      if (mMediatorListener != null)
         mMediatorListener.OnMediatorWillDismissInterstitialAd();
   }

   /**
    * Invoked when Interstitial Ad was dismissed
    * 
    */
   @Override
   public void onInterstitialAdDismissed() {
      // Clears the creative from the base view before telling the listener.
      baseAdView.removeAllViews();
      if (mMediatorListener != null)
         mMediatorListener.OnMediatorDidDismissInterstitialAd();
   }

   /**
    * Invoked when the Built-in Browser Intent was dismissed
    * 
    */
   @Override
   public void onBrowserIntentDismissed() {
      if (mMediatorListener != null)
         mMediatorListener.OnBrowserDismissed();
   }

   @Override
   public boolean displayCreative() {
      // False only if loadAd never created a creative view; true does not mean the content
      // finished loading.
      if (creativeView != null) {
         creativeView.setVisibility(View.VISIBLE);
         return true;
      }
      return false;
   }
}
