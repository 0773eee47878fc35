/*
 * Base screen for lists of resorts: subclasses supply doGetResorts, and the INetworkLoader
 * callbacks here track loading, store the resulting list and fill the ListView. onResume reloads
 * when the data is more than ten minutes old or the last load failed, and the title shows when the
 * last load finished. Each creation loads a banner ad; an interstitial is loaded and shown at most
 * once per process, after a banner arrives. Tapping a row opens ResortDetails for that resort.
 */
package com.beltavik.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.beltavik.DialogManager;
import com.beltavik.INetworkLoader;
import com.beltavik.R;
import com.beltavik.ResortListAdapter;
import com.beltavik.data.Resort;
import com.beltavik.fragments.MyAreasFragment;
import com.beltavik.fragments.NearByAreasFragment;
import com.beltavik.fragments.PowderPointsFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class ResortListActivity extends BeltaVikActivity implements INetworkLoader, View.OnClickListener, AdListener {

    /**
     * Refresh interval in seconds; onResume converts it to 600 * 1000 = 600000 ms to compare with
     * millisecond timestamps.
     */
    private static final int SECONDS_REFRESH = 600; //10 minute refresh
    private static final int MENU_EDIT_AREAS = 0;
    private static final int MENU_REFRESH = 1;
    private static final int MENU_SEARCH_AREAS = 4;
    public static final String MY_AD_UNIT_ID = "/YOUR_NETWORK_CODE/Android";
    public static final String MY_INTERSTITIAL_UNIT_ID = "/YOUR_NETWORK_CODE/Android_320x480";
    /**
     * Time in milliseconds of the last completed load; 0 means none yet, so the first onResume
     * always loads and the title stays empty.
     */
    private long lastUpdated = 0;
    private boolean isLoading = false;
    protected ArrayList<Resort> resorts;
    /**
     * Set when a load fails so the next onResume retries regardless of lastUpdated.
     */
    protected boolean errorLoadingResult = false;
    private AdView adView;
    private InterstitialAd interstitial;
    /**
     * Static, so once an interstitial has been shown, no instance of any subclass creates or shows
     * another one in this process.
     */
    private static boolean hasSeenInterstitialAd = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.areas);

        // Create an ad.
        adView = null;
        

        // Unlike ResortDetails, the banner here is loaded at once with a generic request that
        // needs no resort data.
        adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
        adView.setAdListener(this);

        // Adds the ad to the bottom of the view; the 'adsGoogle' layout
        // must be a RelativeLayout.
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.adsGoogle);
        if (layout != null) {
            RelativeLayout.LayoutParams adsParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            adsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(adView);
            adView.setLayoutParams(adsParams);
        }


        // Initiate a generic request.
        AdRequest request = buildRequest();

        // Load the request into the ad view.
        adView.loadAd(request);

        // The interstitial is only created while the flag is false, so interstitial stays null in
        // instances created after it was shown.
        if (!hasSeenInterstitialAd) {
            interstitial = new InterstitialAd(this, MY_INTERSTITIAL_UNIT_ID);

            // Create ad request.
            AdRequest intrequest = new AdRequest();

            // Begin loading the interstitial.
            interstitial.loadAd(intrequest);
        }

    }

    public static void changeUnits() {
        // Sets a flag on each of the three list fragments.
        MyAreasFragment.CHANGED_UNITS = true;
        NearByAreasFragment.CHANGED_UNITS = true;
        PowderPointsFragment.CHANGED_UNITS = true;
    }

    public Object onRetainNonConfigurationInstance() {
        // Hands the current list to the system so it can be kept across a configuration change
        // such as rotation.
        return resorts;
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateUpdatedTitle();
        // Example: if the last load ended 700 s ago and nothing is loading, 700000 ms > 600000 ms,
        // so the list is fetched again.
        if (!isLoading && (getTime() - lastUpdated) > SECONDS_REFRESH * 1000) {
            doGetResorts();
        } else if (errorLoadingResult) {
            doGetResorts();
        } else {
            updateUpdatedTitle();
        }

    }


    /**
     * Subclasses start their own request here; results come back through setLoadedResult or
     * setErrorLoadingResult.
     */
    abstract protected void doGetResorts();

    protected void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
        // Needs this activity to run as a child of a BeltaVik activity, whose loading indicator is
        // updated for this child.
        BeltaVik parentActivity = (BeltaVik) this.getParent();
        parentActivity.setLoading(this, isLoading);
    }

    private long getTime() {
        Date date = new Date();

        return date.getTime();
    }

    public void setLoadedResult(Object result, String dataType) {

        // Only a resortList result clears the error flag, replaces the list and redraws it.
        if (dataType == "resortList") {
            errorLoadingResult = false;
            resorts = (ArrayList<Resort>) result;
            updateResultsInUi();
        }


        // The empty-list message is hidden for any result type, and its height is set to 0 so it
        // takes up no space.
        TextView noResortsMessage = (TextView) findViewById(R.id.noResortsMessage);
        noResortsMessage.setVisibility(View.INVISIBLE);
        noResortsMessage.setHeight(0);


    }


    public void setErrorLoadingResult() {
        // Clearing the loading state here lets onResume retry even if stopLoading is never called
        // for this failed request.
        errorLoadingResult = true;
        setIsLoading(false);

        Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();

    }

    private void updateResultsInUi() {

        ListView list = (ListView) findViewById(R.id.resorts);
        // The row click opens ResortDetails with the extras it reads on a normal launch, resortId
        // and oas_url.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                ResortListAdapter resortsAdapter = (ResortListAdapter) adapter.getAdapter();

                Resort resort = resortsAdapter.getResortFromPosition(position);

                Intent resortDetailsIntent = new Intent(ResortListActivity.this, ResortDetails.class);

                resortDetailsIntent.putExtra("resortId", resort.getId());
                resortDetailsIntent.putExtra("oas_url", resort.getOASUrl());

                ResortListActivity.this.startActivity(resortDetailsIntent);
            }
        });


        if (resorts != null) {
            // Errors building the adapter are printed and ignored, so the previous list contents
            // stay on screen.
            try {
                ResortListAdapter resortList = new ResortListAdapter(this, R.layout.resort_row, resorts);
                list.setAdapter(resortList);
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }
        }

        FlurryAgent.onPageView();

        updateUpdatedTitle();

    }

    public void startLoading() {
        setIsLoading(true);

        Toast.makeText(this, R.string.updating, Toast.LENGTH_SHORT).show();
    }

    public void stopLoading() {
        setIsLoading(false);
        // Marks the time the ten-minute refresh window in onResume is measured from.
        lastUpdated = getTime();

        Toast.makeText(this, R.string.updated_text, Toast.LENGTH_SHORT).show();
    }

    private void updateUpdatedTitle() {
        String datetime = "";
        if (lastUpdated > 0) {
            // The date pattern comes from a string resource, so each translation can choose its
            // own format.
            SimpleDateFormat myFormat = new SimpleDateFormat(getString(R.string.date_format));

            datetime = myFormat.format(new Date(lastUpdated));
        }

        setTitle(datetime);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return DialogManager.createDialog(this, id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_EDIT_AREAS, 0, getString(R.string.edit)).setIcon(R.drawable.ic_menu_preferences);
        menu.add(0, MENU_SEARCH_AREAS, 0, getString(R.string.search)).setIcon(R.drawable.ic_menu_search);
        menu.add(0, MENU_REFRESH, 0, getString(R.string.refresh)).setIcon(R.drawable.ic_menu_refresh);

        return true;
    }

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_EDIT_AREAS:
                startActivity(new Intent(this, EditMyAreas.class));
                break;
            case MENU_REFRESH:
                // Refresh calls doGetResorts directly, without the isLoading check used in
                // onResume.
                doGetResorts();
                break;
            case MENU_SEARCH_AREAS:
                onSearchRequested();
                break;

        }
        return true;
    }

    public void onDismissScreen(Ad arg0) {
        Log.i("ks3", "onDismissScreen");
    }

    public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
        Log.i("ks3", "Failed to receive ad (" + arg1 + ")");

    }

    public void onLeaveApplication(Ad arg0) {
        Log.i("ks3", "onLeaveApplication");

    }

    public void onPresentScreen(Ad arg0) {
        Log.i("ks3", "onPresentScreen");

    }

    public void onReceiveAd(Ad arg0) {
        Log.i("ks3", "Did receive ad");

        // Display the interstitial ad once, right after the banner ad is
        // received, if the interstitial ad is loaded.
        if (!hasSeenInterstitialAd && interstitial.isReady()) {
            interstitial.show();
            hasSeenInterstitialAd = true;
        }

    }



    @Override
    public void onClick(View v) {

        Log.i("ks3", "onclick");

    }

    @SuppressWarnings("unchecked")
    private AdRequest buildRequest() {
        Log.i("ks3", "ad request");
        AdRequest adRequest = new AdRequest();
        adRequest.addExtra("kw", "banner");
        return adRequest;
    }

}
