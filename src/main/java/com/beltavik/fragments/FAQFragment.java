/*
 * Shows a FAQ list through the shared news fragment base, which uses this class's endpoint, log
 * tag, analytics page name and row layout. The base class inflates each FAQ row, and this class
 * then collapses it so that only the question shows. Tapping a row switches between showing and
 * hiding its full text. Whether a row is open or closed is held only by the click listener
 * currently attached to it.
 */
package com.beltavik.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.beltavik.OmniTracker;
import com.beltavik.R;
import com.beltavik.data.NewsStory;

@SuppressLint("InflateParams")
public class FAQFragment extends NewsFragmentBase {

	private static final String TAG = "FAQ_FRAGMENT";
	public static final String STORY_JSON_EXTRA = "STORY_JSON";
	private static final String GA_PAGE_NAME = "faq_overview";

	@Override
	protected String getEndpoint() {
		return "http://www.mountaindata.example//app/beltavik/faqjson.html";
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
	public void onResume(){
		OmniTracker.getInstance(getActivity()).trackPage(this.getGAPageName(),true);
		super.onResume();
	}
	
	@Override
	protected View getNewsStoryListItemView() {
		return ((LayoutInflater) this.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.faq_story_list_item, null);
	}

	/**
	 * Collapses the row and sets its click to expand it; the null checks let a layout without the
	 * text or caret view still toggle.
	 */
	private void hideTV(View v) {
		View tv = v.findViewById(R.id.full_text_view);
		ImageView icon = (ImageView) v.findViewById(R.id.faq_caret);		
		if (tv != null) {
			tv.setVisibility(View.GONE);
		}
		if (icon != null) {
			icon.setImageResource(R.drawable.caret);
		}
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTV(v);
			}
			
		});
		
	}

	/**
	 * Expands the row and sets its click to collapse it again, so each tap swaps in the opposite
	 * handler.
	 */
	private void showTV(View v) {
		View tv = v.findViewById(R.id.full_text_view);
		ImageView icon = (ImageView) v.findViewById(R.id.faq_caret);		
		if (tv != null) {
			tv.setVisibility(View.VISIBLE);
		}
		if (icon != null) {
			icon.setImageResource(R.drawable.caret_down);
		}
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideTV(v);
			}
			
		});		
	}
	
	/**
	 * Every row starts collapsed, with the expand handler already attached.
	 */
	@Override
	protected View inflateNewsStoryListItem(NewsStory s) {
		View v = super.inflateNewsStoryListItem(s);
		this.hideTV(v);
		return v;
	}
}
