package com.beltavik.activities;

import android.annotation.SuppressLint;
import com.actionbarsherlock.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.beltavik.DFPAdUnitFactory;
import com.beltavik.OmniTracker;
import com.beltavik.R;

/**
 * 
 * Shows a gear image in a zoomable WebView with a banner ad below it. The
 * title shows the loading progress of the WebView until the page is loaded.
 */
public class GearImageZoomerActivity extends SherlockFragmentActivity
{
	private static final String TAG = "GEAR_IMAGE_ACTIVITY";
	private static final String GA_PAGE_NAME = "gear_image_detail";
	
	private WebView webView;
	private String gearImageUrl;
	private String gearTitle;
	public PublisherAdView adView;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		gearImageUrl = intent.getStringExtra("imageUrl");
		gearTitle = intent.getStringExtra("gearTitle");

		Log.e(TAG, "URL TO SHOW IN Z00MER: " + gearImageUrl);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Get the view from webview_fragment_with_ad.xml
		View view = getLayoutInflater().inflate(R.layout.webview_fragment_with_ad , null);
		setContentView(view);

		webView = (WebView) view.findViewById(R.id.webView);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// Scale 1 together with wide viewport and overview mode makes the page open fully zoomed
		// out, so the whole image fits the screen before the user zooms in.
		webView.setInitialScale(1);

		// The URL is HTML-escaped so quotes or angle brackets in it cannot break out of the src
		// attribute; String.valueOf turns a missing extra into the text "null" rather than
		// throwing. loadData reads the page as a data URL, so '%' and '#' are percent-escaped.
		String metaTag = "<html><body style=\"background-color:black\"><center><img src=\"" + TextUtils.htmlEncode(String.valueOf(gearImageUrl)) + "\" width=\"100%\" /> </center></body></html>";
		webView.loadData(metaTag.replace("%", "%25").replace("#", "%23") , "text/html" , null);

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress)
			{
				// Normalize our progress along the progress bar's scale
				GearImageZoomerActivity.this.setProgress(progress * 100);
				// Set the title to the progress percentage
				GearImageZoomerActivity.this.setTitle("Loading... " + progress + "%");
				// The loading text is replaced by the gear title only once loading reaches 100; if
				// the load stalls the title keeps showing the percentage.
				if (progress == 100)
				{
					GearImageZoomerActivity.this.setTitle(gearTitle);
				}
			}
		});
		
		/* handle ads */
		String DFP_AD_UNIT_ID = DFPAdUnitFactory.getDFPAdUnitId(this);
		adView = new PublisherAdView(this);
		adView.setAdUnitId(DFP_AD_UNIT_ID);
		adView.setAdSizes(AdSize.BANNER);

		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.adsGoogle);
		if (adsLayout != null)
		{
			RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			adsLayout.addView(adView);
			adView.setLayoutParams(adViewParams);
		}
		
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every menu item is treated as Up and closes the screen with the same slide-out animation
		// as Back.
		finish();
		overridePendingTransition(R.anim.left_in , R.anim.right_out);
		return true;
	}

	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.left_in , R.anim.right_out);
	}

	public void reloadAd()
	{
		Log.i(TAG , "Advert reloaded");
		PublisherAdRequest adRequest = DFPAdUnitFactory.buildDFPRequest(this); 
		adView.loadAd(adRequest);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		Log.i(TAG , "onStart");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.i(TAG , "onStop");
	}

	@Override
	public void onPause()
	{
		adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.v(TAG , "onResume");
		adView.resume();
		OmniTracker.getInstance(this).trackPage(GA_PAGE_NAME, Boolean.TRUE);
		// A new ad is requested on every resume, including the first one after onCreate, because
		// onCreate only builds the view and never loads an ad.
		reloadAd();
	}
}
