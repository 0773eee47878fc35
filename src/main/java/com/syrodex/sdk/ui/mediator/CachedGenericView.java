/*
 * Shows an image ad as a full-screen overlay and reports its life cycle to a
 * CachedGenericViewListener. loadCreative takes the click and tracking URLs from an AdResponse and
 * hands the creative code to RFMImageManager with this view as the ImageResponseHandler.
 * sendResponse receives the bitmap, moves this view out of its parent into an overlay with a close
 * button, and reports onAdLoaded; if there is no bitmap it reports onAdLoadFailed. A touch opens
 * the click URL in HTMLBrowserView, and a broadcast receiver registered in the constructor reports
 * when that browser closes until resetView unregisters it. The close button undoes the move using
 * the static holder index and parent reference, which every instance shares.
 */
package com.syrodex.sdk.ui.mediator;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.AdState;
import com.syrodex.sdk.HTMLBrowserView;
import com.syrodex.util.GenericAsyncTask;
import com.syrodex.util.ImageResponseHandler;
import com.syrodex.util.RFMLog;
import com.syrodex.util.image.RFMImageManager;

import java.lang.ref.SoftReference;

public class CachedGenericView extends LinearLayout implements ImageResponseHandler {


    /**
     * Image view built for the creative. sendResponse replaces it with the one holding the bitmap,
     * and resetView clears it so that a late response is reported as a failure.
     */
    private View creativeView;
    /**
     * Set from the ad response. The touch listener opens it only when it is non-null, so resetView
     * nulls it to stop further click-throughs.
     */
    private String clickUrl;
    private String trackingUrl;
    private String customTrackingUrl;
    private AdState.AdStateRO adState;
    /**
     * Layout params this view had in its original parent, saved by displayInterstitial so that
     * dismissInterstitial can put the view back with the same size.
     */
    private ViewGroup.LayoutParams savedLayoutParams = null;
    private CachedBroadcastReceiver receiver;
    /**
     * Position this view held among its parent's children before the overlay was shown. It is
     * static, so every instance shares it.
     */
    private static int holderIndex = 0;
    private CachedGenericViewListener creativeViewListener;
    /**
     * Soft reference to the parent the view was taken from. Like holderIndex it is static;
     * dismissInterstitial reads it and clears it after the view is restored.
     */
    private static SoftReference<ViewGroup> parentRef = null;

    static {
        new FrameLayout.LayoutParams(AdWebViewHelper.getLayoutSize(), AdWebViewHelper.getLayoutSize(), Gravity.CENTER);
    }


    public CachedGenericView(Context context, AdState.AdStateRO adState) {
        this(context, null, null, adState);
    }

    public CachedGenericView(Context context, AttributeSet attributeSet, AdState.AdStateRO adState) {
        this(context, attributeSet, null, adState);
    }

    public CachedGenericView(Context context, CachedGenericViewListener viewListener, AdState.AdStateRO ads) {
        this(context, null, viewListener, ads);
    }

    public CachedGenericView(Context context, AttributeSet attributeSet, CachedGenericViewListener viewListener, AdState.AdStateRO ads) {
        super(context, attributeSet);
        this.adState = ads;
        setCacheCreativeViewListener(viewListener);

        // Returning false at the end leaves the event for other handlers. A click-through is tried
        // on a press or release only while the view lacks focus, and only in banner or
        // interstitial state.
        OnTouchListener webviewTouchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();

                            try {
                                if (adState.isAdInBannerView() || adState.isAdInterstitial()) {
                                    if (RFMLog.canLogVerbose()) {
                                        Log.v("CachedGenericView", " Click through URL available, " + clickUrl);
                                    }

                                    if (clickUrl != null) {
                                        openBrowser(clickUrl);
                                    }
                                }
                            } catch (final NullPointerException e) {
                                if (RFMLog.canLogDebug()) {
                                    Log.d("CachedGenericView", "There is no click through url for this creative.");
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }// end switch

                return false;
            }
        };

        setOnTouchListener(webviewTouchListener);

        // Initialize the tracking urls to empty strings
        clickUrl = "";
        trackingUrl = "";
        customTrackingUrl = "";

        if (receiver == null) {
            receiver = new CachedBroadcastReceiver();
        }

        // The same action string is passed to the browser as its close intent in openBrowser, so
        // this receiver hears when that browser is dismissed. Each registration here needs the
        // matching unregister in resetView.
        IntentFilter filter = new IntentFilter("com.syrodex.sdk.rfmad.cachedbrowser.dismissed");
        getContext().registerReceiver(receiver, filter);
    }

    /**
     * Fires a GenericAsyncTask with the supplied uri
     */
    @SuppressLint("NewApi")
    private static void requestUrl(String uri) {
        GenericAsyncTask genericAsyncTask = new GenericAsyncTask(null);
        // Before Honeycomb, execute is used; from Honeycomb on, SERIAL_EXECUTOR runs the requests
        // one after another. A failure to launch is only logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            genericAsyncTask.execute(uri);
        } else {
            try {
                genericAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, uri);
            } catch (Exception e) {
                if (RFMLog.canLogErr()) {
                    Log.e("CachedGenericView", "Exception" + e.getMessage() + e.getCause());
                }
            }
        }
    }

    /***
     * This method will load all the required images to form the cached ad view
     * @param adResponse
     */
    @SuppressLint("NewApi")
    protected final void loadCreative(AdResponse adResponse) {

        // A response without creative code gives null here, which the check further down reports as
        // a failed load.
        String creativeCode = adResponse.getCreativeCode() == null ? null : adResponse.getCreativeCode().toString();
        String contentType = adResponse.getContentType();
        // These overwrite the empty defaults set in the constructor, and any of them may come back
        // null.
        customTrackingUrl = adResponse.getCustomTrackingURL();
        trackingUrl = adResponse.getTrackingURL();
        clickUrl = adResponse.getClickURL();

        if (RFMLog.canLogVerbose()) {
            Log.v("CachedGenericView", " Creating Cached view with creativeCode = " + creativeCode + ", mCustomTrackingURL = " + customTrackingUrl + ", mTrackingURL " + trackingUrl + ",  ClickRURL = " + clickUrl + ", contentType " + contentType);
        }

        if (creativeCode != null) {
            // The "image" tag is what sendResponse checks before putting the bitmap into a new
            // ImageView.
            creativeView = new ImageView(getContext());
            creativeView.setTag("image");

            try {
                // The creative code goes to the image loader with this view as the handler, so the
                // result arrives in sendResponse. An exception thrown here is printed and no
                // listener is told.
                RFMImageManager.getImageLoaderInstance(getContext()).displayImage(creativeCode, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (creativeViewListener != null) {
            // No image to download means no sendResponse(), so the failure is reported here.
            creativeViewListener.onAdLoadFailed("no creative code");
        }
    }

    /***
     * fire tracking urls for the cached ad.
     */
    protected final void fireTrackingUrls() {
        // Each URL is requested only when it is non-null and non-empty, the custom one first, and
        // both are queued through requestUrl in that order.
        if (customTrackingUrl != null && customTrackingUrl.length() > 0) {
            if (RFMLog.canLogVerbose()) {
                Log.v("CachedGenericView", " Custom tracking URL available, " + customTrackingUrl);
            }
            requestUrl(customTrackingUrl);
        }

        if (trackingUrl != null && trackingUrl.length() > 0) {
            if (RFMLog.canLogVerbose()) {
                Log.v("CachedGenericView", " Tracking URL available " + trackingUrl);
            }
            requestUrl(trackingUrl);
        }
    }

    /**
     * Resets current cached ad view
     */
    protected final void resetView() {
        // Clearing the creative makes any sendResponse that arrives later take its failure branch.
        if (creativeView != null) {
            creativeView = null;
        }

        if (RFMLog.canLogVerbose()) {
            Log.v("CachedGenericView", "Reset Cached Ad View ");
        }

        if (receiver != null) {
            // unregisterReceiver throws if the receiver is not registered, as on a second reset,
            // and that case is only logged.
            try {
                getContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                if (RFMLog.canLogVerbose()) {
                    Log.v("CachedGenericView", "exception in unregisterReceiver:" + e.getLocalizedMessage());
                }
            }
        }

        clickUrl = null;
    }

    /**
     * Moves this view into a full-screen overlay with a close button; called by sendResponse()
     */
    private boolean displayInterstitial() {
        boolean retval = false;

        if (RFMLog.canLogVerbose()) {
            Log.v("CachedGenericView", "displayInterstitialAdView intersititial ad");
        }

        // Full-screen holder for this view and the close button. Id 1001 is how
        // dismissInterstitial finds it again from the root view.
        FrameLayout bgView = new FrameLayout(getContext());

        ViewGroup parent = (ViewGroup) getParent();

        if (parent != null) {
            // Returning true consumes every touch on the overlay, so none reaches the views
            // beneath it.
            bgView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            bgView.setBackgroundColor(Color.TRANSPARENT);
            bgView.setId(1001);

            int selfReplacerIDX;
            // Finds this view's index. If the view is not among the children, the loop ends at
            // getChildCount(), which addView still accepts as the end position.
            for (selfReplacerIDX = 0, retval = true; selfReplacerIDX < parent.getChildCount(); selfReplacerIDX++) {
                if (parent.getChildAt(selfReplacerIDX) == this) {
                    break;
                }
            }

            holderIndex = selfReplacerIDX;

            if (RFMLog.canLogVerbose()) {
                Log.v("CachedGenericView", "setting holder at idx:" + holderIndex + "of max:" + parent.getChildCount());
            }

            // A placeholder with id 1002 takes this view's place and layout params, so the
            // siblings keep their positions while this view is in the overlay. Example: children
            // [A, this, B] with index 1 become [A, placeholder, B], and after the overlay is added
            // they are [A, placeholder, B, overlay].
            FrameLayout tempView = new FrameLayout(getContext());
            tempView.setId(1002);
            ViewGroup.LayoutParams params = getLayoutParams();
            parent.addView(tempView, selfReplacerIDX, params);
            savedLayoutParams = params;

            // The view must leave its parent before it can be added to the overlay, since a view
            // can have only one parent.
            parent.removeView(this);
            parentRef = new SoftReference<ViewGroup>(parent);

            // The close button
            int buttonHeight = 32;
            int buttonWidth = 34;
            // Screen density converts the 34 by 32 dp button to pixels, and the added 0.5 rounds
            // to the nearest pixel: at density 2.0 the button is 68 by 64 pixels.
            float dens = getResources().getDisplayMetrics().density;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AdWebViewHelper.getLayoutSize(), AdWebViewHelper.getLayoutSize());
            // The creative goes inside this view, and this view goes inside the overlay.
            addView(creativeView, layoutParams);
            bgView.addView(this, layoutParams);

            // Layout params for the overlay inside the parent.
            FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(AdWebViewHelper.getLayoutSize(), AdWebViewHelper.getLayoutSize());

            ImageButton closeImgBtn = new ImageButton(getContext());

            try {
                Bitmap closeButtonBitmap = AdWebViewHelper.loadBitmap("bitmaps/rfm_browser_close.png",
                        CachedGenericView.class.getClassLoader().getResource("bitmaps/rfm_browser_close.png"), "CachedGenericView");
                closeImgBtn.setImageBitmap(closeButtonBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            closeImgBtn.setBackgroundColor(android.R.color.transparent);
            RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams((int) (buttonWidth * dens + 0.5f), (int) (buttonHeight * dens + 0.5f));
            buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            closeImgBtn.setId(1004);
            bgView.addView(closeImgBtn, buttonLayoutParams);


            closeImgBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dismissInterstitial();
                }
            });

            if (parent != null) {
                // Added last, the overlay is drawn above the parent's other children.
                parent.addView(bgView, frameParam);
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
        } else if (parent == null) {
            Log.e("CachedGenericView", "parent null");
        }

        // Returns true whether or not a parent was found.
        retval = true;
        return retval;
    }

    // Resets the display properties of the base view's parent to their previous state
    private boolean dismissInterstitial() {
        boolean retval = false;
        // Looks up the overlay by the id displayInterstitial gave it. If the overlay is missing,
        // nothing is restored and no listener is told.
        FrameLayout bgView = (FrameLayout) getRootView().findViewById(1001);

        if (bgView == null) {
            if (RFMLog.canLogErr()) {
                Log.e("CachedGenericView", "bgview null");
            }
        } else {
            try {
                if (this.creativeView != null) {
                    this.removeAllViews();
                }

                bgView.removeView(this);

                ImageButton closeImgButton = (ImageButton) getRootView().findViewById(1004);

                if (closeImgButton != null) {
                    bgView.removeView(closeImgButton);
                }

                // If the soft reference has been cleared this is null, and the handler below logs
                // the failure; the dismiss callbacks still run.
                ViewGroup actualParent = parentRef.get();
                FrameLayout tempView = (FrameLayout) actualParent.findViewById(1002);

                actualParent.removeView(bgView);
                requestLayout();

                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(this);
                }

                // Re-adding at holderIndex puts this view just before the placeholder, which is
                // then removed: [A, placeholder, B] becomes [A, this, placeholder, B] and then [A,
                // this, B].
                actualParent.addView(this, holderIndex, savedLayoutParams);
                actualParent.removeView(tempView);

                actualParent.invalidate();
                parentRef.clear();

            } catch (Exception ex) {
                if (RFMLog.canLogErr()) {
                    Log.e("CachedGenericView", "Errors while clearing Interstitial Ad " + ex.toString());
                }
            }

            // Both callbacks fire even if restoring the layout failed.
            if (creativeViewListener != null) {
                creativeViewListener.onAdWillDismiss();
            }

            if (creativeViewListener != null) {
                if (RFMLog.canLogErr()) {
                    Log.v("CachedGenericView", "CacheCreativeViewListener onAdDismissed");
                }
                creativeViewListener.onAdDismissed();
            }
        }

        retval = true;
        return retval;
    }

    public CachedGenericViewListener getCacheCreativeViewListener() {
        return creativeViewListener;
    }

    public void setCacheCreativeViewListener(CachedGenericViewListener viewListener) {
        this.creativeViewListener = viewListener;
    }

    /***
     * Called when the device orientation changes; only logs it.
     */
    public void onOrientationChanged(int orientation) {

        if (RFMLog.canLogVerbose()) {
            Log.v("CachedGenericView", "orientation changed to " + orientation);
        }
    }

    /**
     * Called with the bitmap for the creative. A bitmap with a live creative view is shown as an
     * overlay and reported as loaded, while a null bitmap or a view cleared by resetView is
     * reported as a load failure with the message FAILED.
     */
    @Override
    public void sendResponse(String url, Bitmap RESPONSE) {
        if (RFMLog.canLogVerbose()) {
            Log.v("CachedGenericView", " Received response for downloading image from url = " + url);
        }

        if (RESPONSE == null) {
            Log.v("CachedGenericView", " RESPONSE is null ");
        }

        if (RESPONSE != null && creativeView != null) {
            if (creativeView.getTag().equals("image")) {
                if (RFMLog.canLogVerbose()) {
                    Log.v("CachedGenericView", " Caching image type Ad");
                }
                // The new ImageView holding the bitmap replaces the tagged one and is what
                // displayInterstitial places in the overlay.
                creativeView = new ImageView(getContext());
                if (RESPONSE != null)
                    ((ImageView) creativeView).setImageBitmap(RESPONSE);
            }
            try {
                // Any exception while building the overlay is printed, onAdLoaded is skipped, and
                // no failure is reported.
                displayInterstitial();

                if (RFMLog.canLogDebug())
                    Log.d("CachedGenericView", "Post displayInterstitialAdView :");
                if (creativeViewListener != null)
                    creativeViewListener.onAdLoaded();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (RFMLog.canLogDebug())
                Log.d("CachedGenericView", "Could not preload content for Ad, " + adState.getCurrentState());

            if (creativeViewListener != null)
                creativeViewListener.onAdLoadFailed("FAILED");
        }
    }

    /**
     * Always returns true; a failure to start the activity is only logged.
     */
    private boolean openBrowser(String url) {
        boolean retval = false;

        if (RFMLog.canLogVerbose()) {
            Log.v("CachedGenericView", "open:" + url);
        }

        try {
            // Interstitials get the will-display call before the launch, and banners get the
            // displayed call after it.
            if (adState.isAdInterstitial()) {
                if (creativeViewListener != null) {
                    creativeViewListener.onFullScreenAdWillDisplay(true);
                }
            }

            Intent browserIntent = new Intent(getContext(), HTMLBrowserView.class);
            browserIntent.putExtra("cust_url", url);
            // This action matches the constructor's intent filter.
            browserIntent.putExtra("close_intent", "com.syrodex.sdk.rfmad.cachedbrowser.dismissed");
            // The context may not be an Activity, and starting an activity from any other context
            // needs a new task.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(browserIntent);

            if (adState.isAdInBannerView()) {
                if (creativeViewListener != null) {
                    creativeViewListener.onFullScreenAdDisplayed(true);
                }
            }

        } catch (Exception ex) {
            if (RFMLog.canLogErr()) {
                Log.e("CachedGenericView", "could not launch activity, exception:" + ex.getLocalizedMessage());
            }
        }
        retval = true;
        return retval;
    }

    /**
     * Holds its view in owner and turns the browser-dismissed broadcast into listener calls chosen
     * by the ad state.
     */
    private final class CachedBroadcastReceiver extends BroadcastReceiver {
        CachedGenericView owner = CachedGenericView.this;

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (RFMLog.canLogVerbose()) {
                Log.v("CachedGenericView", "CachedBroadcastReceiver " + intent.getAction() + owner.adState.getCurrentState().toString());
            }

            if ("com.syrodex.sdk.rfmad.cachedbrowser.dismissed".equals(intent.getAction())) {
                if (RFMLog.canLogVerbose()) {
                    Log.v("CachedGenericView", "CachedBroadcastReceiver ");
                }

                // A return from the browser to the interstitial or landing view sends
                // onBrowserIntentDismissed. Otherwise, in landing or interstitial state, the
                // full-screen will-dismiss and dismissed calls are sent as a pair, and any other
                // state sends nothing.
                if (owner.adState.isTransitionFromBrowserToInterstitial() || owner.adState.isTransitionFromBrowserToLanding()) {
                    if (owner.creativeViewListener != null) {
                        owner.creativeViewListener.onBrowserIntentDismissed();
                    }
                } else if (owner.adState.isAdInLandingView() || owner.adState.isAdInterstitial()) {
                    if (owner.creativeViewListener != null) {
                        owner.creativeViewListener.onFullScreenAdWillDismiss(true);
                        owner.creativeViewListener.onFullScreenAdDismissed(true);
                    }
                }
            }
        }
    }

    /**
     * Callbacks this view reports through; each call is skipped when no listener is set.
     */
    public interface CachedGenericViewListener {
        public void onAdLoaded();

        public void onAdLoadFailed(String errorMessage);

        public void onAdWillDismiss();

        public void onAdDismissed();

        public void onBrowserIntentDismissed();

        public void onFullScreenAdWillDisplay(boolean isModal);

        public void onFullScreenAdDisplayed(boolean isModal);

        public void onFullScreenAdWillDismiss(boolean isModal);

        public void onFullScreenAdDismissed(boolean isModal);
    }
}
