/*
 * Shows one resort's report in a WebView and reacts to taps inside that page. onCreate gets a
 * resort id from a search intent or a plain launch extra, looks the resort up, and
 * updateResortInUi builds and loads the report URL. The page's JavaScript calls the
 * CallbackHandler bridge, which stores coordinates or a photo URL in fields and posts a message so
 * the Handler opens the map, photo or post screen on the UI thread. Meanwhile getResortFull
 * requests the full resort record through an AreaLoader, and setLoadedResult uses that record to
 * target the banner ad and load it once.
 */
package com.beltavik.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.beltavik.AllResorts;
import com.beltavik.DialogManager;
import com.beltavik.INetworkLoader;
import com.beltavik.MyAreasManager;
import com.beltavik.R;
import com.beltavik.Util;
import com.beltavik.data.Resort;
import com.beltavik.data.SimpleResort;
import com.beltavik.requests.AreaLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ResortDetails extends BeltaVikActivity implements INetworkLoader, View.OnClickListener, AdListener {
    /**
     * Set by the JavaScript bridge just before it posts message 3, and read by
     * startShowPhotoActivity.
     */
    private String photo_url;
    /**
     * Guards the ad load in setLoadedResult so repeated results do not request another ad.
     */
    private boolean loaded = false;
    CallbackHandler callbackHandler;
    /**
     * latitude and longitude hold the strings passed to CallbackHandler.map and are forwarded
     * unchanged to ResortMapActivity.
     */
    private String latitude;
    private String longitude;
    private String oas_url;
    private SimpleResort resort;
    /**
     * Full resort record from the AreaLoader; stays null until setLoadedResult receives a Resort,
     * and buildRequest reads it.
     */
    private Resort resortFull;
    /**
     * Created while the activity is constructed, so it is tied to the main thread; the bridge
     * methods post here to start activities from that thread. Message codes: 1 opens the post
     * screen, 2 the map, 3 the photo viewer.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.v("webcallback", "handle post");
                    try {
                        // Any exception from starting the activity is dropped, so a bad tap in the
                        // page cannot take down the screen.
                        startPostActivity();
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    Log.v("webcallback", "handle map");
                    try {
                        startMapActivity();
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    Log.v("webcallback", "handle photo");
                    try {
                        startShowPhotoActivity();
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    /**
     * Item ids for the options menu; they are also matched in onPrepareOptionsMenu through
     * findItem.
     */
    private static final int MENU_POST = 0;
    private static final int MENU_ADD_AREA = 1;
    private static final int MENU_REMOVE_AREA = 2;
    private static final int MENU_SEARCH_AREAS = 4;
    private static final int MENU_REFRESH = 5;
    public static final String MY_AD_UNIT_ID = "/YOUR_NETWORK_CODE/Android";
    private AdView adView;

    /**
     * Bridge called from the page's JavaScript as "android"; forwards each call to the UI thread.
     */
    public class CallbackHandler {

        @JavascriptInterface
        public void post() {
            Log.v("webcallback", "posthandler post");
            Message m = handler.obtainMessage(1, null);
            handler.sendMessage(m);
        }

        @JavascriptInterface
        public void map(String lat, String lng) {
            Log.v("webcallback", String.format("Map %s %s", lat, lng));
            // The coordinates are stored before the message is sent, so startMapActivity reads the
            // values from this call.
            latitude = lat;
            longitude = lng;
            Message m = handler.obtainMessage(2, null);
            handler.sendMessage(m);
        }

        @JavascriptInterface
        public void showphoto(String url) {
            photo_url = url;
            Log.v("showphoto", String.format("Photo url %s", photo_url));
            Message m = handler.obtainMessage(3, null);
            handler.sendMessage(m);
        }

    }

    TabHost tabHost;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Window features have to be requested before setContentView, which is why this call comes
        // first.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        Log.i("ks", "On Create");

        super.setContentView(R.layout.resort_details_iframe);

        setProgressBarVisibility(true);

        Intent i = getIntent();

        int resortId;

        // A search either carries a resort id as its data string, or only a free-text query that
        // first has to be resolved to a resort.
        if (Intent.ACTION_SEARCH.equals(i.getAction())) {
            Log.i("ks8", "From a search");
            if (i.getDataString() != null) {
                // The data string is read as the numeric resort id; an id of 0 closes the screen.
                resortId = Integer.parseInt(i.getDataString());
                Log.i("ks8", "ResortId: " + resortId);
                if (resortId == 0) {
                    finish();
                } else {
                    setResort(resortId);
                }
            } else {
                // With only a query, SearchedAreas is started for result (request code 1) and
                // onCreate returns early, so the full-resort request and the ad view below are
                // skipped on this path.
                Intent intent = new Intent(this, SearchedAreas.class);
                String resortQuery = i.getStringExtra(SearchManager.QUERY);
                intent.putExtra("resortQuery", resortQuery);
                startActivityForResult(intent, 1);
                // The chosen resort arrives in onActivityResult.
                return;
            }
        } else {
            // A normal launch, such as a row tap in ResortListActivity, passes resortId and
            // oas_url; a missing id becomes -1.
            resortId = i.getIntExtra("resortId", -1);
            oas_url = i.getStringExtra("oas_url");
            setResort(resortId);
        }

        // If no resort was found for the id, nothing else is set up and the screen closes.
        if (resort == null) {
            finish();
        } else {

            /* Requests the full resort; the ad is built and loaded
             * from setLoadedResult once it arrives. */
            resortFull = null;
            getResortFull();


            // Create an ad.
            adView = null;
            // The banner is created here but only loaded from setLoadedResult, because its request
            // needs fields of resortFull.
            adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
            adView.setAdListener(this);

            // Adds the ad to the bottom of the view; the 'adsGoogle' layout
            // in 'resort_details_iframe.xml' must be a RelativeLayout.
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.adsGoogle);
            // If the layout has no adsGoogle view, the ad view is created but never shown.
            if (layout != null) {
                RelativeLayout.LayoutParams adsParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                adsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layout.addView(adView);
                adView.setLayoutParams(adsParams);
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // A null intent means the search screen returned no data, so this screen closes; an intent
        // without a resortId extra (-1) leaves the current state unchanged.
        if (intent != null) {
            int resortId = intent.getIntExtra("resortId", -1);

            if (resortId != -1) {
                // This sets the resort and loads its page; the full-resort request and ad setup
                // from onCreate are not repeated here.
                setResort(resortId);
            }
        } else {
            finish();
        }
    }

    private void setResort(int resortId) {
        // Looks the resort up by its id as a string; when nothing matches, resort becomes null and
        // the UI is left unchanged.
        resort = AllResorts.getInstance(this).getArea(Integer.toString(resortId));

        if (resort != null) {
            updateResortInUi();
        }
    }

    private void updateResortInUi() {
        setTitle(resort.getName());

        // The report URL is built from the resort id, then the device id, unit system, UTC offset
        // in seconds and language/locale are appended as query parameters.
        String url = "http://www.resortconditions.example/view/beltavik/area/report.html?classic_site=1&ver=4&areaid=" + resort.getId();

        String androidId = Util.getUniqueId(this);
        url += "&androidid=" + androidId;

        boolean useMetric = getUseMetric(this);
        if (useMetric) {
            url += "&metric=METRIC";
        } else {
            url += "&metric=US";
        }


        // The UTC offset comes from formatting the current time in GMT and parsing that text back
        // as local time. For example, at UTC+2 the parsed date gives getTimezoneOffset() = -120
        // minutes, and -1 * 60 * -120 = 7200 seconds.
        SimpleDateFormat sdfAmerica = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        TimeZone tzInAmerica = TimeZone.getTimeZone("GMT");
        sdfAmerica.setTimeZone(tzInAmerica);

        String sDateInAmerica = sdfAmerica.format(new java.util.Date()); // Convert to String first

        SimpleDateFormat sdfIndia = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");

        int timeZone = 0;

        try {
            Date dateInIndia = sdfIndia.parse(sDateInAmerica); // Parse the date in String
            // If parsing fails, timeZone stays 0 and the page gets offset 0.
            timeZone = -1 * 60 * dateInIndia.getTimezoneOffset();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        url += "&timezone=" + timeZone;

        // Example: with a default locale of French in France this appends
        // language=fr&locale=fr_FR.
        url += "&language=" + Locale.getDefault().getLanguage() + "&locale=" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();

        WebView webview = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = webview.getSettings();
        // JavaScript must be on for the page to call the bridge registered below.
        webSettings.setJavaScriptEnabled(true);


        callbackHandler = new CallbackHandler();
        // The page calls the bridge as window.android (post, map, showphoto); each Refresh creates
        // and registers a fresh CallbackHandler.
        webview.addJavascriptInterface(callbackHandler, "android");

        // Final reference so the anonymous clients below can reach the activity.
        final Activity details = this;

        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Activities and WebViews measure progress with different scales.
                // The progress meter will automatically disappear when we reach 100%
                details.setProgress(progress * 1000);
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error shows the localized message followed by the WebView's own error
                // description.
                Toast.makeText(details, getString(R.string.loading_details_error) + description, Toast.LENGTH_SHORT).show();
            }
        });

        Log.v("request", "Loading URL " + url);
        webview.loadUrl(url);

    }

    /* Loads the full resort data. */
    private void getResortFull() {
        Log.i("ks3", "get full resort called");
        // Builds the area-data URL from the same kind of parameters as the report URL, but with
        // meas instead of metric for the units.
        String areaUrl = "http://www.resortconditions.example/app/beltavik/area.html?ver=2.2&area=" + resort.getId();

        String androidId = Util.getUniqueId(this);
        areaUrl += "&androidid=" + androidId;

        boolean useMetric = getUseMetric(this);

        if (useMetric) {
            areaUrl += "&meas=Metric";
        } else {
            areaUrl += "&meas=US";
        }

        areaUrl += "&language=" + Locale.getDefault().getLanguage() + "&locale=" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();

        // Local timezone offset in seconds
        SimpleDateFormat sdfAmerica = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        TimeZone tzInAmerica = TimeZone.getTimeZone("GMT");
        sdfAmerica.setTimeZone(tzInAmerica);

        String sDateInAmerica = sdfAmerica.format(new java.util.Date()); // Convert to String first

        SimpleDateFormat sdfIndia = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");

        int timeZone = 0;

        try {
            Date dateInIndia = sdfIndia.parse(sDateInAmerica); // Parse the date in String
            timeZone = -1 * 60 * dateInIndia.getTimezoneOffset();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        areaUrl += "&timezone=" + timeZone;

        areaUrl += "&language=" + Locale.getDefault().getLanguage() + "&locale=" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();

        // The loader receives this activity as its INetworkLoader; the existing comment in
        // onCreate ties the ad load to the result arriving in setLoadedResult.
        AreaLoader areaLoader = new AreaLoader(this, areaUrl);
        areaLoader.loadInThread();
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        return DialogManager.createDialog(this, id);
    }

    private void addArea() {
        String id = Integer.toString(resort.getId());
        // The local variable shadows the field: the id is looked up again in AllResorts and that
        // record is stored in the user's areas.
        SimpleResort resort = AllResorts.getInstance(this).getArea(id);
        MyAreasManager.getInstance(this).addArea(resort);
    }

    private void removeArea() {
        int id = resort.getId();
        // Areas are removed by numeric id, while addArea stores the whole record.
        MyAreasManager.getInstance(this).removeArea(id);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Returning false while no resort is set keeps the menu from being shown.
        boolean result = false;

        if (resort != null) {
            result = true;

            MenuItem addAreaItem = menu.findItem(MENU_ADD_AREA);
            MenuItem removeAreaItem = menu.findItem(MENU_REMOVE_AREA);

            // Exactly one of Add and Remove is enabled, depending on whether the resort is already
            // among the user's areas.
            boolean isMyArea = MyAreasManager.getInstance(this).exists(resort.getId());
            addAreaItem.setEnabled(!isMyArea);
            removeAreaItem.setEnabled(isMyArea);
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_POST, 0, getString(R.string.post)).setIcon(R.drawable.ic_menu_compose);
        menu.add(0, MENU_ADD_AREA, 0, getString(R.string.add)).setIcon(R.drawable.ic_menu_add);
        menu.add(0, MENU_REMOVE_AREA, 0, getString(R.string.remove)).setIcon(R.drawable.remove_area);
        menu.add(0, MENU_SEARCH_AREAS, 0, getString(R.string.search)).setIcon(R.drawable.ic_menu_search);

        // Refresh reloads the report page through updateResortInUi; it does not request the full
        // resort again.
        menu.add(0, MENU_REFRESH, 0, getString(R.string.refresh)).setIcon(R.drawable.ic_menu_refresh);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_POST:
                startPostActivity();
                break;
            case MENU_ADD_AREA:
                addArea();
                break;
            case MENU_REMOVE_AREA:
                removeArea();
                break;
            case MENU_SEARCH_AREAS:
                onSearchRequested();
                break;
            case MENU_REFRESH:
                updateResortInUi();
                break;
        }

        // Returns true for every item, including ids with no matching case.
        return true;
    }

    private void startPostActivity() {
        Intent intent = new Intent(this, PostWizActivity.class);
        // Reads resort, so it relies on the resort being set; the menu path guarantees this
        // through onPrepareOptionsMenu.
        intent.putExtra("resortId", resort.getId());
        startActivity(intent);
    }

    private void startMapActivity() {
        Intent intent = new Intent(this, ResortMapActivity.class);
        // Coordinates go on as the raw strings from the page; ResortMapActivity parses them as
        // floats.
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        startActivity(intent);
    }


    private void startShowPhotoActivity() {
        Intent intent = new Intent(this, ImageViewer.class);
        // The photo URL from the page is passed to the viewer under the FILE_NAME extra.
        intent.putExtra("FILE_NAME", photo_url);
        startActivity(intent);
    }

    @Override
    public void setErrorLoadingResult() {
        Log.i("ks3", "error getting result");
        // A failed load of the full resort shows the shared network-error dialog from
        // DialogManager.
        showDialog(DialogManager.SHOW_NETWORK_ERROR);
    }

    @Override
    public void setLoadedResult(Object result, String dataType) {
        Log.i("ks3", "Setting loaded result");
        // Only a Resort result is accepted; any other type shows a notification toast and leaves
        // resortFull and the ad untouched.
        if (result instanceof Resort) {
            Log.i("ks3", "Object is a resort");
            resortFull = (Resort) result;


            // Load the ad only once, even if this method is called again.
            if (!loaded) {
                // resortFull is assigned above before this line, because buildRequest reads its
                // name, symbols and ids.
                AdRequest adRequest = buildRequest();
                adView.loadAd(adRequest);
                loaded = true;
            }


        } else {
            Log.i("ks3", "Not an array list.");
            Toast.makeText(this, R.string.post_notification_text, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void startLoading() {
        // startLoading and stopLoading show and dismiss the same dialog id, so they are expected
        // in pairs.
        showDialog(DialogManager.LOADING_MESSAGE);
    }

    @Override
    public void stopLoading() {
        dismissDialog(DialogManager.LOADING_MESSAGE);
    }

    @Override
    public void onDismissScreen(Ad arg0) {
        Log.i("ks3", "onDismissScreen");
    }

    @Override
    public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
        Log.i("ks3", "Failed to receive ad (" + arg1 + ")");
    }

    @Override
    public void onLeaveApplication(Ad arg0) {
        Log.i("ks3", "onLeaveApplication");
    }

    @Override
    public void onPresentScreen(Ad arg0) {
        Log.i("ks3", "onPresentScreen");
    }

    @Override
    public void onReceiveAd(Ad arg0) {
        Log.i("ks3", "Did receive ad");

    }

    @Override
    public void onClick(View v) {
        Log.i("ks3", "onclick");
    }

    @SuppressWarnings("unchecked")
    private AdRequest buildRequest() {
        Log.i("ks3", "ad request, is resortFull null?" + (resortFull == null));
        // Create an ad request targeted at the current resort.
        AdRequest adRequest = new AdRequest();
        adRequest.addExtra("kw", "banner");
        adRequest.addExtra("area", resortFull.getName());
        adRequest.addExtra("region", resortFull.getSymbols());
        adRequest.addExtra("resortid", resortFull.getOtsResortId());
        adRequest.addExtra("regionid", resortFull.getOtsRegionId());
        adRequest.addExtra("lang", Locale.getDefault().getLanguage());
        adRequest.addExtra("locale", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        return adRequest;
    }
}
