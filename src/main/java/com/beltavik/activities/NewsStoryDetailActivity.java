/*
 * Shows one news story: the story handed over as JSON under STORY_JSON, or, for an article link,
 * the story with the open_article id, loaded from the web service off the main thread.
 */
package com.beltavik.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.beltavik.R;
import com.beltavik.data.NewsStory;
import com.beltavik.fragments.NewsFragment;
import com.beltavik.requests.JSONStoryRequest;

import org.json.JSONObject;

public class NewsStoryDetailActivity extends SherlockActivity {

	private static final String TAG = "NEWS_STORY_DETAIL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_story_detail);

		String json = getIntent().getStringExtra(NewsFragment.STORY_JSON_EXTRA);
		// A story passed as JSON is shown at once and nothing is requested. A parse failure is
		// only logged and leaves the screen empty.
		if (json != null) {
			try {
				showStory(new NewsStory(new JSONObject(json)));
			} catch (Exception e) {
				Log.e(TAG, "Bad story", e);
			}
			return;
		}
		// parseInt throws NumberFormatException when the open_article extra is missing or not a
		// number, before any task starts.
		final int articleId = Integer.parseInt(getIntent().getStringExtra(BeltaVik.INTENT_EXTRA_OPEN_ARTICLE));
		// Typed as Object so that one value can carry the loaded NewsStory or, on failure, the
		// exception's message; onPostExecute tells them apart with instanceof.
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					return new JSONStoryRequest(NewsStoryDetailActivity.this, articleId).load();
				} catch (Exception e) {
					return e.getMessage();
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof NewsStory) {
					showStory((NewsStory) result);
				} else {
					// Any result that is not a NewsStory is taken to be the failure message
					// string.
					Toast.makeText(NewsStoryDetailActivity.this, (String) result, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	private void showStory(NewsStory story) {
		((TextView) findViewById(R.id.story_headline)).setText(story.getHeadline());
		((TextView) findViewById(R.id.story_byline)).setText(story.getByline() + " " + story.getPublished());
		((TextView) findViewById(R.id.story_body)).setText(Html.fromHtml(story.getBody()));
	}
}
