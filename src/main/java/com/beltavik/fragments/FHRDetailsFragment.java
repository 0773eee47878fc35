/*
 * Second page of the report wizard: it collects surface type, new snow amount, an optional photo,
 * a comment and a rating, and stores each value on the hosting PostWizActivity. The host must be a
 * PostWizActivity, because every use casts to it. Spinner choices are saved as list positions, and
 * saved positions are restored when the view is recreated. Photo picking goes through the
 * activity's gallery launch; the result arrives in onActivityResult, and onResume reapplies any
 * bitmap the activity already holds. The post button starts disabled and is enabled by editing the
 * comment or by having a photo; pressing it copies the fields to the activity, sends, and disables
 * the button again.
 */
package com.beltavik.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.beltavik.R;
import com.beltavik.activities.PostWizActivity;
import com.beltavik.activities.BeltaVik;

import java.util.ArrayList;
import java.util.List;

public class FHRDetailsFragment extends SherlockFragment {

	private static final String TAG = "FHR_DETAILS_FRAGMENT";
	/**
	 * Largest new snow value offered, counted in centimetres or inches depending on the metric
	 * setting; the spinner lists every value from 0 up to this limit.
	 */
	private static final int NEW_SNOW_CM_MAX = 50;
	private static final int NEW_SNOW_IN_MAX = 25;
	private View myFragmentView;
	private ImageView previewImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		myFragmentView = inflater.inflate(
				R.layout.first_hand_report_details_fragment, container, false);

		// add some data to the spinners
		final PostWizActivity activity = (PostWizActivity) getActivity();
		// Surface spinner
		String[] surfacesArray = getResources().getStringArray(
				R.array.surface_types);

		Spinner surfaceSpinner = (Spinner) myFragmentView
				.findViewById(R.id.surface_spinner);
		ArrayAdapter<CharSequence> adapter_surface = new ArrayAdapter<CharSequence>(
				activity, R.layout.spinner_item_blacktext,
				surfacesArray);
		adapter_surface.setDropDownViewResource(R.layout.spinner_dropdown_white);
		surfaceSpinner.setAdapter(adapter_surface);
		surfaceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// DO NOTHING			
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is never saved, so picking the first entry leaves the activity's
				// earlier value in place.
				if (position > 0) {
					activity.setSurfaceIndex(position);
				}					
			}
		});
		// Only a positive saved index is restored; otherwise the spinner stays on its first entry.
		int curVal = activity.getSurfaceIndex();
		if (curVal > 0) {
			surfaceSpinner.setSelection(curVal);
		}

		// New Snow spinner
		List<String> newSnowList = new ArrayList<String>();
		// The placeholder takes position 0, so position p shows p - 1 units; with metric on there
		// are 52 entries, and position 3 shows 2 followed by the cm unit string.
		newSnowList.add("--");
		if (BeltaVik.getUseMetric(activity)) {
			String unit = this.getResources().getString(R.string.unit_cm);
			for (int i = 0; i <= NEW_SNOW_CM_MAX; i++) {
				newSnowList.add(String.valueOf(i) + unit);
			}			
		}
		else {
			String unit = this.getResources().getString(R.string.unit_in);
			for (int i = 0; i <= NEW_SNOW_IN_MAX; i++) {
				newSnowList.add(String.valueOf(i) + unit);
			}			
		}
		String[] newSnowArray = newSnowList.toArray(new String[newSnowList
				.size()]);
		Spinner newSnowSpinner = (Spinner) myFragmentView
				.findViewById(R.id.newSnow_spinner);
		ArrayAdapter<CharSequence> adapter_newSnow = new ArrayAdapter<CharSequence>(
				activity, R.layout.spinner_item_blacktext,
				newSnowArray);
		adapter_newSnow.setDropDownViewResource(R.layout.spinner_dropdown_white);
		newSnowSpinner.setAdapter(adapter_newSnow);
		newSnowSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// DO NOTHING			
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0) {
					// The list position is stored, not the snow amount, so reading it back relies
					// on the same list layout.
					activity.setSnowIndex(position);
				}					
			}
		});		
		int curval=  activity.getSnowIndex();
		if ( curval > 0) {
			newSnowSpinner.setSelection(curval);
		}
		
		// show correct Author Name
		TextView authorTV  = (TextView) myFragmentView.findViewById(R.id.author_text_field);
		authorTV.setText(PostWizActivity.getAuthor(getActivity()));
        
        // Photo Related Logic		
		previewImageView = (ImageView) myFragmentView.findViewById(R.id.preview_image);
		final Button postPhotoButton = (Button) myFragmentView.findViewById(R.id.add_photo_button);
		// If the activity already holds a photo, the preview takes the place of the add-photo
		// button.
		if (activity.getBitmap() != null) {
			postPhotoButton.setVisibility(View.GONE);
			previewImageView.setVisibility(View.VISIBLE);
			previewImageView.setImageBitmap(activity.getBitmap());
		}
		postPhotoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				launchGallery();

			}
		});	
		// Tapping the preview picks another photo through the same gallery launch.
		previewImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				launchGallery();
			}
		});
		
		// typing a comment enables the post button
		EditText commentTV = (EditText) myFragmentView.findViewById(R.id.comment_text_field);
		commentTV.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// DO Nothing			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// DO NOTHING			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit enables posting, even one that empties the comment.
				Button postButton = (Button) myFragmentView.findViewById(R.id.post_button);
				postButton.setEnabled(true);				
			}
		});
		
		// post button collects the entered values and sends the report
		Button postButton = (Button) myFragmentView.findViewById(R.id.post_button);
		postButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView authorTV = (TextView) myFragmentView
						.findViewById(R.id.author_text_field);
				// The author field is read at post time, so the stored author is whatever the
				// field shows at that moment.
				activity.setAuthor(authorTV.getText().toString());
				
				EditText commentTV = (EditText) myFragmentView
						.findViewById(R.id.comment_text_field);
				activity.setComment(commentTV.getText().toString());
				
				final RatingBar ratingBar = (RatingBar) myFragmentView.findViewById(R.id.experance_rating_bar);
				// The rating is truncated to a whole number, so 3.5 stars is stored as 3.
				activity.setRating((int)ratingBar.getRating());
				
				activity.sendPost();
				Button postButton = (Button) myFragmentView.findViewById(R.id.post_button);
				// Disabled after sending so that another tap does nothing until the comment
				// changes or a photo arrives.
				postButton.setEnabled(false);
			}
		});
		postButton.setEnabled(false); // prevents submit until a comment or photo is added.
				
		return myFragmentView;
	}

	private void launchGallery() {
		PostWizActivity activity = (PostWizActivity) getActivity();
		activity.launchGallery();		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult: requestCode = " + requestCode
				+ " resultCode = " + resultCode);
		PostWizActivity activity = (PostWizActivity) getActivity();
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PostWizActivity.GALLERY_REQUEST:
				// A bitmap is taken, and posting enabled, only when the result carries a data URI.
				if (data.getData() != null) {
					activity.setBitmapFromGallery(data);
					Button postButton = (Button) myFragmentView.findViewById(R.id.post_button);
					postButton.setEnabled(true);
				}
				break;
			default:
				break;
			}
			
		}
		// Runs for any result code, so a cancelled pick still shows a photo chosen earlier.
		if (activity.getBitmap()!=null) {
			Button addPhoto = (Button) myFragmentView.findViewById(R.id.add_photo_button);
			addPhoto.setVisibility(View.GONE);
			previewImageView.setImageBitmap(activity.getBitmap());
			previewImageView.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void onResume() {
		PostWizActivity activity = (PostWizActivity) getActivity();
		// Resuming with a photo already chosen enables posting, because a photo alone is enough to
		// submit.
		if (activity.getBitmap() != null) {
			Button addPhoto = (Button) myFragmentView.findViewById(R.id.add_photo_button);
			addPhoto.setVisibility(View.GONE);
			Button postButton = (Button) myFragmentView.findViewById(R.id.post_button);
			postButton.setEnabled(true);
			previewImageView.setImageBitmap(activity.getBitmap());
			previewImageView.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}
}
