/*
 * Base of the story lists (news and FAQ). It loads the stories of getEndpoint() off the main
 * thread and shows one row per story; the subclass gives each row's view, and this class fills in
 * the story's text.
 */
package com.beltavik.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.beltavik.R;
import com.beltavik.data.NewsStory;
import com.beltavik.exceptions.BeltaVikWebServiceException;
import com.beltavik.requests.JSONNewsRequest;

import java.util.ArrayList;

public abstract class NewsFragmentBase extends SherlockListFragment {

	private static final int NUM_REQUIRED = 50;

	protected abstract String getEndpoint();

	protected abstract String getTAG();

	protected abstract String getGAPageName();

	protected abstract View getNewsStoryListItemView();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Context context = getActivity().getApplicationContext();
		new AsyncTask<Void, Void, ArrayList<NewsStory>>() {
			private String error;

			@Override
			protected ArrayList<NewsStory> doInBackground(Void... params) {
				try {
					return new JSONNewsRequest(context, getEndpoint(), 0, NUM_REQUIRED).load();
				} catch (BeltaVikWebServiceException e) {
					Log.e(getTAG(), "Loading stories failed", e);
					error = e.getMessage();
					return new ArrayList<NewsStory>();
				}
			}

			@Override
			protected void onPostExecute(ArrayList<NewsStory> stories) {
				if (getActivity() == null) {
					return;
				}
				setEmptyText(error);
				setListAdapter(new ArrayAdapter<NewsStory>(getActivity(), 0, stories) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						return inflateNewsStoryListItem(getItem(position));
					}
				});
			}
		}.execute();
	}

	/**
	 * A row from getNewsStoryListItemView with the story's headline, summary, date and body in
	 * whichever of those views the row has.
	 */
	protected View inflateNewsStoryListItem(NewsStory s) {
		View v = getNewsStoryListItemView();
		setText(v, R.id.headline, s.getHeadline());
		setText(v, R.id.summary, s.getSummary());
		setText(v, R.id.published, s.getPublished());
		setText(v, R.id.full_text_view, Html.fromHtml(s.getBody()));
		return v;
	}

	private static void setText(View row, int id, CharSequence text) {
		TextView tv = (TextView) row.findViewById(id);
		if (tv != null) {
			tv.setText(text);
		}
	}
}
