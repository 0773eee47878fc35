/*
 * Shows one gear entry: the Gear handed over by GearFragment or, for a gear link, the entry with
 * the open_gear id, loaded from the web service off the main thread. Its image opens
 * GearImageZoomerActivity.
 */
package com.beltavik.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.beltavik.ImageDownloader;
import com.beltavik.R;
import com.beltavik.data.Gear;
import com.beltavik.data.Photo;
import com.beltavik.fragments.GearFragment;
import com.beltavik.requests.JSONGearGuideRequest;

import java.util.ArrayList;
import java.util.List;

public class GearDetailActivity extends SherlockActivity {

	/**
	 * Set from the intent or, later, from the loaded result; showGear and the image click both
	 * read it.
	 */
	private Gear gear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gear_detail);

		// A Gear extra wins; the open_gear id is read only when none was passed.
		gear = (Gear) getIntent().getSerializableExtra(GearFragment.GEAR_EXTRA);
		if (gear != null) {
			showGear();
			return;
		}
		final String gearParameters = "gearId=" + getIntent().getStringExtra(BeltaVik.INTENT_EXTRA_OPEN_GEAR);
		new AsyncTask<Void, Void, ArrayList<Gear>>() {
			@Override
			protected ArrayList<Gear> doInBackground(Void... params) {
				try {
					// Any exception becomes null, so onPostExecute shows one message for both a
					// failure and an empty answer.
					return new JSONGearGuideRequest(GearDetailActivity.this, gearParameters, 0, 1).load();
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArrayList<Gear> result) {
				if (result == null || result.isEmpty()) {
					Toast.makeText(GearDetailActivity.this, R.string.web_service_down, Toast.LENGTH_LONG).show();
					return;
				}
				// Only the first entry of the result is shown.
				gear = result.get(0);
				showGear();
			}
		}.execute();
	}

	private void showGear() {
		setTitle(gear.getTitle());
		((TextView) findViewById(R.id.gear_title)).setText(gear.getManufacturer() + " " + gear.getTitle());
		StringBuilder features = new StringBuilder();
		// When the items are null, the features text is set empty.
		if (gear.getItems() != null) {
			// Each item is name, type, title, value.
			for (List<String> item : gear.getItems()) {
				// Item indices 2 and 3 are the title and value; an item with fewer than four
				// entries throws IndexOutOfBoundsException.
				features.append(item.get(2)).append(": ").append(item.get(3)).append('\n');
			}
		}
		((TextView) findViewById(R.id.gear_items)).setText(features);

		final Photo photo = gear.getGearPhoto();
		// Without a photo, the image view keeps its layout default and gets no click handler.
		if (photo != null) {
			ImageView image = (ImageView) findViewById(R.id.gear_image);
			// The large image is shown here, while the zoom screen receives the xlarge one.
			new ImageDownloader(image, photo.getLarge()).display();
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GearDetailActivity.this, GearImageZoomerActivity.class);
					intent.putExtra("imageUrl", photo.getXlarge());
					// The gear field is read at click time, so the title matches the entry shown.
					intent.putExtra("gearTitle", gear.getTitle());
					startActivity(intent);
				}
			});
		}
	}
}
