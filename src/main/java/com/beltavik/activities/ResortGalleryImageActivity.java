/*
 * Shows a resort's gallery photos as swipeable full-screen pages, with a banner ad along the
 * bottom. onCreate reads the photo list and the starting index from the intent extras, attaches
 * the inner adapter to a ViewPager, and builds the ad view for the resort found by its area id.
 * The adapter builds one fragment per photo. Ads are loaded through reloadAd, which runs on every
 * resume and on every pager scroll callback. The isLoadingAdvert flag is raised there and lowered
 * by the ad listener on success or failure, so at most one request is in flight.
 */
package com.beltavik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.beltavik.AllResorts;
import com.beltavik.DFPAdUnitFactory;
import com.beltavik.OmniTracker;
import com.beltavik.R;
import com.beltavik.data.Photo;
import com.beltavik.data.SimpleResort;
import com.beltavik.fragments.ResortGalleryImageFragment;

import java.util.ArrayList;

public class ResortGalleryImageActivity extends SherlockFragmentActivity
{
	public static final String GALLERY_IMAGES = "GALLERY_IMAGES";
	public static final String GALLERY_IMAGE_POS = "GALLERY_IMAGE_POS";

	private static final String TAG = "WEBCAM_DETAIL_ACTIVITY";

	/**
	 * Photos read from the intent. The adapter reads them by index, so the list size is the page
	 * count.
	 */
	private ArrayList<Photo> mImages;
	private ViewPager mPager;
	/**
	 * Intent extras, kept to fill the ad request fields and to give each page its resort name.
	 */
	private Bundle args;
	public PublisherAdView adView;
	/**
	 * True from the moment reloadAd sends a request until the ad listener reports it loaded or
	 * failed; while it is true, further reload calls do nothing.
	 */
	private boolean isLoadingAdvert = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent in = getIntent();
		args = in.getExtras();
		
		OmniTracker.getInstance(this).trackResortPage(args);

		mImages = (ArrayList<Photo>) args.getSerializable(GALLERY_IMAGES);
		// Starting page; it defaults to the first photo when the extra is absent.
		int imgPos = args.getInt(GALLERY_IMAGE_POS, 0);

		// -1 means the extra is missing, and the activity closes before any layout or ad view
		// exists.
		int resortId = args.getInt("areaId" , -1);
		if (resortId == -1)
		{
			Log.e(TAG , "Missing resort ID?");
			finish();
			return;
		}

		setContentView(R.layout.resort_gallery_image);

		mPager = (ViewPager) findViewById(R.id.resort_gallery_image_pager);
		mPager.setAdapter(new ResortGalleryPagerAdapter(getSupportFragmentManager()));
		mPager.setCurrentItem(imgPos);

		/** Defining a Page change listener */
		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
			}

			@Override
			public void onPageScrolled(int arg0 , float arg1 , int arg2)
			{
				// This fires many times during one swipe. The isLoadingAdvert check in reloadAd
				// turns these calls into a single request until the previous one finishes.
				reloadAd();
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		};

		// Attaching the listener to ViewPager
		mPager.setOnPageChangeListener(pageChangeListener);

		/* handle ads */
		adView = null;
		SimpleResort resort = AllResorts.getInstance(this).getArea(Integer.toString(resortId));
		// When no resort matches, the activity closes with adView still null, which is why the
		// lifecycle methods below test it before use.
		if (resort == null)
		{
			Log.v(TAG , "Missing resort ID: " + resortId);
			finish();
			return;
		}

		String DFP_AD_UNIT_ID = DFPAdUnitFactory.getDFPAdUnitId(this, resort);

		adView = new PublisherAdView(this);
		adView.setAdUnitId(DFP_AD_UNIT_ID);
		adView.setAdSizes(AdSize.BANNER);
		
		adView.setAdListener(new AdListener()
		{

			@Override
			public void onAdLoaded()
			{
				isLoadingAdvert = false;
			}

			@Override
			public void onAdFailedToLoad(int error)
			{
				isLoadingAdvert = false;
			}
		});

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
	}// End of on onCreate

	@Override
	protected void onPause()
	{
		Log.i(TAG , "onPause");

		if (null != adView)
			adView.pause();

		super.onPause();
	}

	@Override
	public void onResume()
	{
		Log.v(TAG , "onResume");
		super.onResume();
		if (null != adView)
			adView.resume();
		reloadAd();
	}

	@Override
	protected void onDestroy()
	{
		if (null != adView)
			adView.destroy();
		super.onDestroy();
	}

	public void reloadAd()
	{
		Log.i(TAG , "Advert reloaded");
		// Loads only when no request is pending and the banner is visible, so after hideAdvert,
		// scroll and resume calls send nothing until showAdvert.
		if (!isLoadingAdvert && adView.getVisibility() == View.VISIBLE)
		{
			isLoadingAdvert = true;
			PublisherAdRequest adRequest = DFPAdUnitFactory.buildDFPResortRequest(this , args.getString("resortName") , args.getString("resortState") , args.getString("resortId") , args.getString("regionId") , args.getString("resortUrl") , true);
			adView.loadAd(adRequest);
		}
	}
	
	public void hideAdvert(){
		// INVISIBLE hides the banner but keeps its space in the layout.
		adView.setVisibility(View.INVISIBLE);
	}
	
	public void showAdvert(){
		adView.setVisibility(View.VISIBLE);
	}

	private class ResortGalleryPagerAdapter extends FragmentStatePagerAdapter
	{
		public ResortGalleryPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int pos)
		{
			Photo image = mImages.get(pos);
			// A null entry in the list yields an empty page.
			if (image == null)
				return new Fragment();
			
			Bundle myArgs = new Bundle();
			ResortGalleryImageFragment result = new ResortGalleryImageFragment();

			myArgs.putString("imageurl" , image.getLarge());
			
			String caption = image.getCaption();
			// A missing caption is passed on as an empty string, so the fragment always receives
			// text under the caption key.
			if (caption == null) caption = "";
			
			myArgs.putString("caption" , caption);
			myArgs.putString("resortName" , ResortGalleryImageActivity.this.args.getString("resortName"));			
			result.setArguments(myArgs);

			return result;
		}

		@Override
		public int getCount()
		{
			return mImages.size();
		}

	}
}
