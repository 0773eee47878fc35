/*
 * Shows a resort's social media pages in a ViewPager, one WebViewFragment per network whose URL
 * the resort supplies, with a row of toggle buttons that act as tabs. onCreateView reads the URLs
 * and binds the five buttons, and only then builds SocialMediaAdapter, whose constructor both
 * fills mFragments and hides buttons for missing networks, so the buttons must exist first. Paging
 * and buttons keep each other in step: a page change calls setButtonsOnFragment to check the
 * matching button, and a button check moves the pager through onChangeSocialView. Each check
 * change, whether from a tap or from code, also sends an OmniTracker event named after the
 * network.
 */
package com.beltavik.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.beltavik.OmniTracker;
import com.beltavik.R;
import com.beltavik.activities.ResortDetailsActivity;
import com.beltavik.data.Resort;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class ResortSocialFragment extends SherlockFragment {

	private static final String TAG = "RESORT_SOCIAL_FRAGMENT";
	/**
	 * Pages in display order, each paired with the R.id of its network; that id links a page to
	 * its toggle button and also serves as the page's item id.
	 */
	private ArrayList<Pair<Integer,Fragment>> mFragments;
	private SocialMediaAdapter mAdapter;
	private ViewPager mPager;
	private ToggleButton mFacebookButton,mTwitterButton,mYoutubeButton,mPinterestButton,mInstagramButton; 
	/**
	 * Only null marks a network as absent; the adapter builds a page for any non-null URL,
	 * including an empty one.
	 */
	private String facebookUrl=null, twitterUrl=null, youtubeUrl=null, pinterestUrl=null, instagramUrl=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		Log.e(TAG, "onCreateView called");

		OmniTracker.getInstance(getActivity()).trackResortPage(getArguments());
		Resort resort = ((ResortDetailsActivity) getActivity()).getResort();
		facebookUrl = resort.getSocial_facebook();
		twitterUrl = resort.getSocial_twitter();
		youtubeUrl = resort.getSocial_youtube();
		pinterestUrl = resort.getSocial_pinterest();
		instagramUrl = resort.getSocial_instagram();
		ViewPager.OnPageChangeListener onPageChangeListener;
		
		View myFragmentView = inflater.inflate(R.layout.resort_social_fragment, container, false);
		mPager = (ViewPager) myFragmentView.findViewById(R.id.pager);

		mFacebookButton=(ToggleButton)myFragmentView.findViewById(R.id.button_facebook);	
		// Each listener passes its own network's view id, so the shared handler can tell which
		// page the button belongs to.
		mFacebookButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			onChangeSocialView(R.id.webViewFragmentFacebook, (ToggleButton)buttonView,isChecked);
			OmniTracker.getInstance(getActivity()).trackEvent("facebook");
				
			}
		});
		
		mTwitterButton=(ToggleButton)myFragmentView.findViewById(R.id.button_twitter);
		mTwitterButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			onChangeSocialView(R.id.webViewFragmentTwitter, (ToggleButton)buttonView,isChecked);
			OmniTracker.getInstance(getActivity()).trackEvent("twitter");
				
			}
		});
		
		mYoutubeButton=(ToggleButton)myFragmentView.findViewById(R.id.button_youtube);
		mYoutubeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			onChangeSocialView(R.id.webViewFragmentYoutube, (ToggleButton)buttonView,isChecked);
			OmniTracker.getInstance(getActivity()).trackEvent("youtube");
			}
		});
		
		mPinterestButton=(ToggleButton)myFragmentView.findViewById(R.id.button_pinterest);
		mPinterestButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			onChangeSocialView(R.id.webViewFragmentPinterest, (ToggleButton)buttonView,isChecked);
			OmniTracker.getInstance(getActivity()).trackEvent("pinterest");
			}
		});
		
		mInstagramButton=(ToggleButton)myFragmentView.findViewById(R.id.button_instagram);		
		mInstagramButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			onChangeSocialView(R.id.webViewFragmentInstagram, (ToggleButton)buttonView,isChecked);
			OmniTracker.getInstance(getActivity()).trackEvent("instagram");
			}
		});

		// Must run after the buttons are found and the URL fields are set, because the adapter
		// constructor reads both and creates mFragments, which the size check below relies on.
		mAdapter = new SocialMediaAdapter(getChildFragmentManager());
		mPager.setAdapter(mAdapter);
		onPageChangeListener=new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) { }

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			@Override
			public void onPageSelected(int position) {
				setButtonsOnFragment(position);
			}
		};

		mPager.setOnPageChangeListener(onPageChangeListener);
		// With no social URLs mFragments is empty and no button gets checked. Otherwise the first
		// page's button is checked to match page 0: if only the twitter and instagram URLs are
		// set, the pages are twitter at 0 and instagram at 1, so twitter is checked.
		if(this.mFragments.size()>0)
			setButtonsOnFragment(0);
		return myFragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Clears all five buttons, then checks the one whose id matches page pos. Each setChecked that
	 * changes state fires that button's listener, so the clearing runs the uncheck path of
	 * onChangeSocialView and the final check runs its check path, which asks for the page already
	 * shown; each of these changes also sends a tracking event.
	 */
	private void setButtonsOnFragment(int pos){
		int viewId = this.mFragments.get(pos).first;
		mFacebookButton.setChecked(false);
		mTwitterButton.setChecked(false);
		mYoutubeButton.setChecked(false);
		mPinterestButton.setChecked(false);
		mInstagramButton.setChecked(false);
		switch(viewId){
		case R.id.webViewFragmentFacebook: 
			mFacebookButton.setChecked(true);
			break;
		case R.id.webViewFragmentTwitter: 
			mTwitterButton.setChecked(true);
			break;
		case R.id.webViewFragmentYoutube: 
			mYoutubeButton.setChecked(true);
			break;
		case R.id.webViewFragmentPinterest: 
			mPinterestButton.setChecked(true);
			break;
		case R.id.webViewFragmentInstagram: 
			mInstagramButton.setChecked(true);
			break;
		}
	}
	
	
	private class SocialMediaAdapter extends FragmentPagerAdapter {
	
		/**
		 * FragmentPagerAdapter uses this value rather than the position to name and find a
		 * fragment it has already created, so each page keeps the network's view id as its
		 * identity.
		 */
		@Override
		public long getItemId(int position) {
		     // give an ID different from position when position has been changed
		    return mFragments.get(position).first.intValue();
		}
		
		/**
		 * The order of these checks sets the page order: facebook, twitter, youtube, pinterest,
		 * instagram, skipping each network without a URL and hiding its button.
		 */
		public SocialMediaAdapter(FragmentManager fm) {
			super(fm);
			mFragments=new ArrayList<Pair<Integer, Fragment>>();
			if(facebookUrl!=null)
				mkSubWebView(R.id.webViewFragmentFacebook, facebookUrl);
			else 
				mFacebookButton.setVisibility(View.GONE);
			
			if(twitterUrl!=null)
				mkSubWebView(R.id.webViewFragmentTwitter, twitterUrl);
			else 
				mTwitterButton.setVisibility(View.GONE);
			
			if(youtubeUrl!=null)
				mkSubWebView(R.id.webViewFragmentYoutube, youtubeUrl);
			else 
				mYoutubeButton.setVisibility(View.GONE);
			
			if(pinterestUrl!=null)
				mkSubWebView(R.id.webViewFragmentPinterest, pinterestUrl);
			else 
				mPinterestButton.setVisibility(View.GONE);
			if(instagramUrl!=null)
				mkSubWebView(R.id.webViewFragmentInstagram, instagramUrl);
			else 
				mInstagramButton.setVisibility(View.GONE);
				
		}
		
		private void mkSubWebView(int id,String url){
			if(url!=null){
				WebViewFragment wwFrag=new WebViewFragment();
				// Each page gets a clone of this fragment's arguments with its own "url" added, so
				// the shared arguments Bundle itself is left unchanged.
				Bundle bundle=(Bundle)getArguments().clone();
				bundle.putString("url", url);
				bundle.putString("refUrl", "");
				wwFrag.setArguments(bundle);
				
				Pair<Integer,Fragment> p =new Pair<Integer,Fragment>(id,wwFrag);
				mFragments.add(p);
			}
		}
		

		@Override
		public Fragment getItem(int idx) {
			return mFragments.get(idx).second;
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

	}
	private void onChangeSocialView(int id,ToggleButton buttonView,boolean isChecked)
	{
		// A check moves to its page. An uncheck that leaves no button checked, as a tap on the
		// shown page's button does, checks that button again.
		if(isChecked){
			// Unchecking the other buttons fires each one's listener with isChecked false; those
			// calls find this button already checked, so their else branch does not check them
			// again.
			if(mFacebookButton!=buttonView)
				mFacebookButton.setChecked(false);
			if(mTwitterButton!=buttonView)
				mTwitterButton.setChecked(false);
			if(mYoutubeButton!=buttonView)
				mYoutubeButton.setChecked(false);
			if(mPinterestButton!=buttonView)
				mPinterestButton.setChecked(false);
			if(mInstagramButton!=buttonView)
				mInstagramButton.setChecked(false);
			// Finds the page index for this network; each network's id is added at most once, so
			// at most one index matches, and if none does the pager stays where it is.
			for(int i=0;i<mFragments.size();i++){
				int viewId = mFragments.get(i).first;
				if(viewId==id)
					mPager.setCurrentItem(i, true);
			}
		} else if(mFragments.get(mPager.getCurrentItem()).first==id && !mFacebookButton.isChecked()
				&& !mTwitterButton.isChecked() && !mYoutubeButton.isChecked()
				&& !mPinterestButton.isChecked() && !mInstagramButton.isChecked()){
			// Checking the button again calls this method with isChecked true, which clears the
			// other buttons and leaves the pager on the same page.
			buttonView.setChecked(true);
		}

	}
}
