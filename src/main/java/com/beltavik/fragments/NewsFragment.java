/*
 * Specialises the shared news list for the main news feed by supplying the feed endpoint, log tag
 * and analytics page name to NewsFragmentBase. It also records a page view on every resume and
 * makes each story row open NewsStoryDetailActivity. The story reaches that activity as its JSON
 * string under STORY_JSON_EXTRA, so the detail screen rebuilds it from the same text instead of
 * receiving the object.
 */
package com.beltavik.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.beltavik.OmniTracker;
import com.beltavik.R;
import com.beltavik.activities.NewsStoryDetailActivity;
import com.beltavik.data.NewsStory;

@SuppressLint("InflateParams")
public class NewsFragment extends NewsFragmentBase {

	private static final String TAG = "SKI_REPORT_FRAGMENT";
	private static final String GA_PAGE_NAME = "news_overview";
	private static final String OTS_NEWS_ENDPOINT = "http://news.example//app/beltavik/newsjson.html";
	
	public static final String STORY_JSON_EXTRA = "STORY_JSON";
	
	@Override
	protected String getEndpoint() {
		return OTS_NEWS_ENDPOINT;
	}
	
	@Override
	protected String getTAG() {
		return TAG;
	}
	
	@Override
	protected String getGAPageName() {
		return GA_PAGE_NAME;
	}
	
	@Override
    public void onResume() {
        OmniTracker.getInstance(getActivity()).trackPage(getGAPageName(), true);
        super.onResume();
    }
	
	@Override
	protected View getNewsStoryListItemView() {
		
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with a null parent, so layout params from the item XML root are not applied;
		// the lint warning for this is suppressed on the class.
		return inflater.inflate(R.layout.news_story_list_item, null);
	}
	
	@Override
	protected View inflateNewsStoryListItem(final NewsStory s) {
		
		View v = super.inflateNewsStoryListItem(s);
		
		// Read outside the listener so each row's click sends the JSON of the story that row was
		// built for.
		final String jsonString = s.getJSONString();
		
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Start the story detail activity with this news story info...
				Intent storyIntent = new Intent(getActivity(), NewsStoryDetailActivity.class);
				storyIntent.putExtra(STORY_JSON_EXTRA, jsonString);
				storyIntent.putExtra("IS_TIMELESS_FRAGMENT", false);
				getActivity().startActivity(storyIntent);				
			}
		});
		
		return v;
	}
	
}
