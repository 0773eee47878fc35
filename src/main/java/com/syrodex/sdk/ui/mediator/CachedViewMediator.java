/*
 * Connects CachedGenericView to the mediator framework of RFMBaseMediator. loadAd builds a hidden
 * view, places it centered in the base ad view and starts the image load. The view's callbacks
 * come back to this class as its listener and are forwarded to the mediator listener.
 * displayCreative shows the view and fires its tracking URLs, so it has an effect only after
 * loadAd has made a view.
 */
package com.syrodex.sdk.ui.mediator;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMAdView;
import com.syrodex.util.RFMLog;

public class CachedViewMediator extends RFMBaseMediator implements CachedGenericView.CachedGenericViewListener {
    /**
     * Created anew by each loadAd and kept for display, reset and removal.
     */
    private CachedGenericView cachedView;

    @Override
    public void init(RFMBaseMediator.RFMMediatorListener mediatorListener, RFMAdView adView) {
        super.init(mediatorListener, adView);

        if (RFMLog.canLogDebug()) {
            Log.d("CachedViewMediator", "init Cached Ad Mediator");
        }
    }

    @Override
    public void resetMediator() {
        if (cachedView != null) {
            getBaseAdView().removeView(cachedView);
        }

        super.resetMediator();
    }

    @Override
    public void loadAd(AdResponse adResponse) {

        // Nothing is built once the mediator has been reset.
        if (!isReset) {
            cachedView = new CachedGenericView(this.getBaseAdView().getContext(), null, this, this.getBaseAdView().getAdStateRO());
            // Kept hidden until displayCreative.
            cachedView.setVisibility(View.GONE);

            // Clears the previous ad's views first.
            baseAdView.removeAllViews();

            FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(AdWebViewHelper.getLayoutSize(), AdWebViewHelper.getLayoutSize());
            frameParam.gravity = Gravity.CENTER;
            // Added before loadCreative, so the view already has a parent when sendResponse moves
            // it into its overlay.
            baseAdView.addView(cachedView, frameParam);
            cachedView.loadCreative(adResponse);
        }
    }

    @Override
    public void loadAdWithParams(String params) {

    }

    @Override
    public void resetMediatorAdView() {
        if (RFMLog.canLogVerbose()) {
            Log.v("CachedViewMediator", "Reset Mediator ");
        }

        if (cachedView != null) {
            // Unregisters the view's browser receiver and clears its click URL.
            cachedView.resetView();
        }
    }

    @Override
    public void onAdLoaded() {
        if (mMediatorListener != null) {
            // Reports this class's full name as the mediator that loaded.
            mMediatorListener.OnMediatorDidFinishLoadingAd("com.syrodex.sdk.ui.mediator.CachedViewMediator");
        }
    }

    @Override
    public void onAdLoadFailed(String errorMessage) {
        if (mMediatorListener != null) {
            mMediatorListener.OnMediatorDidFailToLoadAd(errorMessage);
        }
    }

    @Override
    public void onAdWillDismiss() {
        if (mMediatorListener != null) {
            mMediatorListener.OnMediatorWillDismissInterstitialAd();
        }
    }

    @Override
    public void onAdDismissed() {
        // Clears the base ad view before telling the listener the interstitial is gone.
        baseAdView.removeAllViews();
        if (mMediatorListener != null) {
            mMediatorListener.OnMediatorDidDismissInterstitialAd();
        }
    }

    @Override
    public void onBrowserIntentDismissed() {
        if (mMediatorListener != null) {
            mMediatorListener.OnBrowserDismissed();
        }
    }

    @Override
    public void onFullScreenAdWillDisplay(boolean isModal) {
        if (mMediatorListener != null) {
            mMediatorListener.OnMediatorWillPresentFullScreenAd(isModal);
        }
    }

    @Override
    public void onFullScreenAdDisplayed(boolean isModal) {
        if (mMediatorListener != null) {
            mMediatorListener.OnMediatoDidPresentFullScreenAd(isModal);
        }
    }

    @Override
    public void onFullScreenAdWillDismiss(boolean isModal) {
        if (mMediatorListener != null) {
            mMediatorListener.OnMediatorWillDismissFullScreenAd(isModal);
        }
    }

    @Override
    public void onFullScreenAdDismissed(boolean isModal) {
        if (mMediatorListener != null) {
            mMediatorListener.OnMediatorDidDismissFullScreenAd(isModal);
        }
    }


    @Override
    public boolean displayCreative() {
        boolean isCreativeDisplayed = false;

        if (RFMLog.canLogVerbose()) {
            Log.v("CachedViewMediator", " Display Creative ");
        }

        // Returns false, with no tracking fired, when loadAd has not yet made a view.
        if (cachedView != null) {
            cachedView.setVisibility(View.VISIBLE);
            cachedView.fireTrackingUrls();
            isCreativeDisplayed = true;
        }

        return isCreativeDisplayed;
    }
}
