/*
 * Keeps the report's answers in fields that the wizard's two fragments fill through the setters,
 * then posts them all at once. The resort picker is shown first, and showNextFragment swaps in the
 * details step. The gallery result is passed on to whichever step is on screen. sendPost reads the
 * fields at the moment it runs, so every setter must have been called before it.
 */
package com.beltavik.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.beltavik.R;
import com.beltavik.exceptions.BeltaVikWebServiceException;
import com.beltavik.fragments.FHRDetailsFragment;
import com.beltavik.fragments.FHRSelectResortFragment;
import com.beltavik.requests.PostMessageRequest;

import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * The report wizard: FHRSelectResortFragment picks the resort, FHRDetailsFragment takes snow,
 * surface, rating, comment and photo, and sendPost sends the report to the web service.
 */
public class PostWizActivity extends SherlockFragmentActivity {

	private static final String TAG = "POST_WIZ_ACTIVITY";
	private static final String PREFS_AUTHOR = "author";
	public static final int GALLERY_REQUEST = 1;

	/**
	 * Starts as the intent's resort id, or -1 when the extra is absent; setAreaId replaces it when
	 * a resort is picked in the first step.
	 */
	private int areaId;
	/**
	 * Set only through setAuthor; getAuthor reads the saved name instead and returns "" when none
	 * has been stored.
	 */
	private String author;
	private String comment;
	private int rating;
	private int snowIndex;
	private int surfaceIndex;
	/**
	 * Stays null until a picked photo decodes; if the photo cannot be opened, the previous bitmap
	 * is kept.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		areaId = getIntent().getIntExtra(BeltaVik.INTENT_EXTRA_RESORT_ID, -1);
		// Only on a fresh start: after a recreation the fragment manager restores the wizard's
		// fragments itself, and adding here would put a second picker on top.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FHRSelectResortFragment()).commit();
		}
	}

	public static String getAuthor(Context context) {
		return context.getSharedPreferences(BeltaVik.PREFS_NAME, Context.MODE_PRIVATE).getString(PREFS_AUTHOR, "");
	}

	public void setAuthor(String author) {
		this.author = author;
		// commit writes the preference before returning, so a later getAuthor call already sees
		// the new name.
		getSharedPreferences(BeltaVik.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREFS_AUTHOR, author).commit();
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getSnowIndex() {
		return snowIndex;
	}

	public void setSnowIndex(int snowIndex) {
		this.snowIndex = snowIndex;
	}

	public int getSurfaceIndex() {
		return surfaceIndex;
	}

	public void setSurfaceIndex(int surfaceIndex) {
		this.surfaceIndex = surfaceIndex;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public void showNextFragment() {
		// Adding to the back stack lets Back return from the details step to the resort picker.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FHRDetailsFragment()).addToBackStack(null).commit();
	}

	public void launchGallery() {
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY_REQUEST);
	}

	/** The gallery was started by this activity, so its result reaches the details step only from here. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to the fragment currently in android.R.id.content, which is the details
		// step when it launched the gallery.
		getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(requestCode, resultCode, data);
	}

	public void setBitmapFromGallery(Intent data) {
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Cannot read the picked photo", e);
		}
	}

	/**
	 * The spinners keep list positions with a placeholder at 0: snow position p is p - 1 units, a
	 * surface position is its index in surface_types; the placeholder is sent as no value.
	 */
	public void sendPost() {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					// With the placeholder at 0, snowIndex 3 is sent as 2 and snowIndex 0 as -1,
					// while surfaceIndex 0 becomes -1. The request runs off the main thread, and a
					// failure yields null.
					return new PostMessageRequest(PostWizActivity.this, comment, author, rating, surfaceIndex > 0 ? surfaceIndex : -1, snowIndex - 1, areaId, bitmap).load();
				} catch (BeltaVikWebServiceException e) {
					Log.e(TAG, "Posting failed", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// The report counts as posted only when the result field is exactly "ok". A null
				// result or any other value shows web_service_down and leaves the wizard open for
				// another try.
				boolean posted = result != null && "ok".equals(result.optString(PostMessageRequest.RESULT_FIELD));
				Toast.makeText(PostWizActivity.this, posted ? R.string.post_notification_text : R.string.web_service_down, Toast.LENGTH_LONG).show();
				if (posted) {
					finish();
				}
			}
		}.execute();
	}
}
