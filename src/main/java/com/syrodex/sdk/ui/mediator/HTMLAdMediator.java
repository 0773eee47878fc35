/*
 * Runs HTML ads through HTMLAdWebview for the mediator framework. loadAd builds the web view,
 * loads the creative with the current request server URL, registers this class as its listener and
 * places the view centered in the base ad view. The web view's callbacks are forwarded to the
 * mediator listener.
 */
package com.syrodex.sdk.ui.mediator;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMAdView;
import com.syrodex.util.RFMLog;

public class HTMLAdMediator extends RFMBaseMediator implements HTMLAdWebview.HTMLAdWebViewListener {
    private HTMLAdWebview webView;

    @Override
    public void init(RFMMediatorListener mediatorListener, RFMAdView baseAdView) {

        super.init(mediatorListener, baseAdView);

        if (RFMLog.canLogVerbose()) {
            Log.v("HTMLAdMediator", "init HTML Ad Mediator");
        }
    }

    @Override
    public void resetMediator() {

        // The web view is released and removed from the hierarchy before destroy is called.
        if (webView != null) {
            webView.release();

            getBaseAdView().removeView(webView);

            webView.destroy();
        }

        super.resetMediator();
    }

    @Override
    public void loadAd(AdResponse adResponse) {

        // Nothing is built once the mediator has been reset.
        if (!isReset) {
            webView = new HTMLAdWebview(this.getBaseAdView().getContext(), this.getBaseAdView().getAdStateRO());
            webView.loadCreative(adResponse, baseAdView.getCurrentRequestServerUrl());
            webView.setmHTMLAdWebViewListener(this);

            baseAdView.removeAllViews();

            FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(AdWebViewHelper.getLayoutSize(), AdWebViewHelper.getLayoutSize());
            frameParam.gravity = Gravity.CENTER;
            baseAdView.addView(webView, frameParam);
        }
    }

    @Override
    public void loadAdWithParams(String value) {
    }

    /**
     * Makes the web view visible when one exists, yet always returns false.
     */
    @Override
    public boolean displayCreative() {
        if (webView != null)
            webView.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public void resetMediatorAdView() {
        if (webView != null) {
            // Release only; removal and destroy happen in resetMediator.
            webView.release();
        }
    }

    @Override
    public void onAdLoaded() {
        if (mMediatorListener != null) {
            // Reports html as the mediator name.
            mMediatorListener.OnMediatorDidFinishLoadingAd("html");
        }
    }

    @Override
    public void onAdLoadFailed(String errorMessage) {
        if (mMediatorListener != null) {
            // The web view's message is replaced by a fixed text.
            mMediatorListener.OnMediatorDidFailToLoadAd("error in loading html");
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
}
