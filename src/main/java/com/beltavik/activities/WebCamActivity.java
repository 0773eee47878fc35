/*
 * Shows the stored image history of one webcam as swipeable pages, with a resort-targeted banner
 * ad at the bottom. onCreate requires an area id and a known resort, shows a loading dialog and
 * asks the webcam service for up to MAX_LOAD_WEBCAM_HISTORY entries. The UI handler stores the
 * returned list, attaches the pager adapter and dismisses the dialog. Each page is a fragment
 * built from a copy of the activity's extras plus that entry's timestamp and image URL.
 * isLoadingAdvert is set in reloadAd and cleared by the ad listener, which stops overlapping ad
 * requests.
 */
package com.beltavik.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.beltavik.AbstractCachingService;
import com.beltavik.AllResorts;
import com.beltavik.DFPAdUnitFactory;
import com.beltavik.R;
import com.beltavik.WebcamService;
import com.beltavik.data.SimpleResort;
import com.beltavik.fragments.WebCamFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class WebCamActivity extends SherlockFragmentActivity
{
	private final static String TAG = "WEBCAM_DETAIL_ACTIVITY";
	/**
	 * Passed as the cap in the single history request made by onCreate.
	 */
	private final static int MAX_LOAD_WEBCAM_HISTORY = 50;

	private PagerAdapter mPagerAdapter;
	private ViewPager mPager;

	private ProgressDialog mLoadingDialog;
	/**
	 * Starts empty and is replaced whole by the service handler. The adapter reads it by index, so
	 * getCount follows the newest list.
	 */
	private ArrayList<WebcamService.WebcamHistory> mWebcamHistory;
	/**
	 * Intent extras, reused for the ad request fields and cloned as the base arguments of every
	 * page.
	 */
	private Bundle args;

	public final static String WEBCAM_ID = "com.beltavik.webcamid";
	public final static String WEBCAM_NAME = "com.beltavik.webcamname";

	private String webcamTitle = "";

	public PublisherAdView adView;     

	private boolean isLoadingAdvert = false;

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		mWebcamHistory = new ArrayList<WebcamService.WebcamHistory>();
		Intent intent = getIntent();
		args = intent.getExtras();
		long webcamId = args.getLong(WEBCAM_ID);
		webcamTitle = args.getString(WEBCAM_NAME);

		// -1 means the extra is missing, and the activity closes before any layout, dialog or ad
		// view is made.
		int resortId = args.getInt("areaId" , -1);
		if (resortId == -1)
		{
			Log.e(TAG , "Missing resort ID?");
			finish();
			return;
		}

		setContentView(R.layout.webcam_detail_layout);
		// An indeterminate dialog that stays up until the history handler runs or the activity
		// pauses.
		mLoadingDialog = ProgressDialog.show(this , "" , getResources().getString(R.string.loading_message) , true);
			
		mPager = (ViewPager) findViewById(R.id.webcam_history_pager);
		AbstractCachingService.UIHandler<ArrayList<WebcamService.WebcamHistory>> hdlr = new AbstractCachingService.UIHandler<ArrayList<WebcamService.WebcamHistory>>()
		{
			@Override
			public void handler(ArrayList<WebcamService.WebcamHistory> webcams)
			{
				// The adapter is created only here, after the data arrives, so the pager shows no
				// pages while loading.
				mWebcamHistory = webcams;
				mPagerAdapter = new WebcamHistoryPagerAdapter(getSupportFragmentManager());
				mPager.setAdapter(mPagerAdapter);
				mLoadingDialog.dismiss();
			}
		};

		/* handle ads */
		adView = null;
		SimpleResort resort = AllResorts.getInstance(this).getArea(Integer.toString(resortId));
		// When the resort is unknown, the activity closes with adView still null and no history is
		// requested.
		if (null == resort)
		{
			Log.v(TAG , "Missing resort ID: " + resortId);
			finish();
			return;
		}
			
		String DFP_AD_UNIT_ID = DFPAdUnitFactory.getDFPAdUnitId(this, resort);
		adView = new PublisherAdView(this);
		adView.setAdUnitId(DFP_AD_UNIT_ID);
		adView.setAdSizes(AdSize.BANNER);
		 
		adView.setAdListener(new AdListener(){
			  
			  @Override
			  public void onAdLoaded() {
					isLoadingAdvert = false;
			  }
			  

			  @Override
			  public void onAdFailedToLoad(int error) {
				  isLoadingAdvert = false;
			  }
		});

					   
		RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.adsGoogle);
		if (null != adsLayout)
		{
			RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			adsLayout.addView(adView);
			adView.setLayoutParams(adViewParams);			
		}

		// The 0 and the cap go straight to the service. Results come back through hdlr, which
		// fills the pager.
		WebcamService.getResortHistoryCam().getWebcamHistory(this , webcamId , 0 , WebCamActivity.MAX_LOAD_WEBCAM_HISTORY , hdlr);


	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		// Dismisses the loading dialog if it is still showing, so it is not left up when the
		// activity leaves the foreground.
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
		
		if (null != adView)
			adView.pause();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (null != adView)
			adView.resume();
		// Resume is the only place in this class that triggers an ad load.
		reloadAd();
	}

	@Override
	protected void onDestroy()
	{
		if (null != adView)
			adView.destroy();
		super.onDestroy();
	}

	/**
	 * 
	 * Pages through the history images of one webcam.
	 */
	private class WebcamHistoryPagerAdapter extends FragmentStatePagerAdapter
	{
		public WebcamHistoryPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			WebcamService.WebcamHistory item = mWebcamHistory.get(position);
			if (item == null)
				return new Fragment();

			// Cloned so that the page-specific values added below go into a separate bundle, not
			// into the shared activity extras that other pages reuse.
			Bundle myArgs = (Bundle) WebCamActivity.this.args.clone();
			Calendar dt = new GregorianCalendar();
			// The entry's last-update time is formatted with both date and time, in numeric date
			// style, following the device locale.
			dt.setTime(item.getLastUpdate());

			// Get the localized date for last update.
			String localizedDate = DateUtils.formatDateTime(getApplicationContext() , dt.getTimeInMillis() , DateUtils.FORMAT_SHOW_TIME |
					DateUtils.FORMAT_SHOW_DATE |
					DateUtils.FORMAT_NUMERIC_DATE);

			myArgs.putString("lastupdate" , localizedDate);

			WebCamFragment result = new WebCamFragment();

			// Uses the entry stored under the xlarge key of the image URL map, converted to its
			// full URL string.
			myArgs.putString("imageurl" , item.getImageUrls().get("xlarge").toExternalForm());
			myArgs.putString(WebCamActivity.WEBCAM_NAME , WebCamActivity.this.webcamTitle);
			result.setArguments(myArgs);

			return result;
		}

		@Override
		public int getCount()
		{
			return mWebcamHistory.size();
		}

	}
	
	public void reloadAd()
	{
		Log.i(TAG , "Advert reloaded");
		// Sends a request only when none is pending and the banner is visible, so hideAdvert
		// suppresses loads until showAdvert.
		if (!isLoadingAdvert && adView.getVisibility() == View.VISIBLE){
			isLoadingAdvert=true;
			PublisherAdRequest adRequest = DFPAdUnitFactory.buildDFPResortRequest(this , args.getString("resortName") , args.getString("resortState") , args.getString("resortId") , args.getString("regionId") , args.getString("resortUrl") , true);
			adView.loadAd(adRequest);
		}
	}
	
	public void hideAdvert(){
		// INVISIBLE keeps the banner's space in the layout while hiding it.
		adView.setVisibility(View.INVISIBLE);
	}
	
	public void showAdvert(){
		adView.setVisibility(View.VISIBLE);
	}
}
