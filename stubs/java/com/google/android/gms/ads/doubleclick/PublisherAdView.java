/* Stand-in for the Google Play services ads SDK (not served by any registry): an empty view that loads no ad. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    /** The ads SDK's "no fill" error code. */
    private static final int NO_FILL = 3;

    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener listener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public AdSize[] getAdSizes() {
        return adSizes;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** There is no ad server: every load ends at once in "no fill". */
    public void loadAd(PublisherAdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(NO_FILL);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
