/*
 * Shows a grid of photos for the resort held by the hosting ResortDetailsActivity and opens a
 * full-screen viewer when one is tapped. onCreate takes the resort from the activity, and
 * onCreateView keeps the grid and the inflater. onStart asks ResortGalleryService for the resort's
 * photos and passes a handler that builds the adapter and the click listener once the list
 * arrives. Because the fetch starts in onStart, it runs again each time the fragment becomes
 * visible and replaces the adapter. Tapping a photo packs the whole photo list, the chosen
 * position and resort details into the extras for ResortGalleryImageActivity.
 */
package com.beltavik.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.beltavik.AbstractCachingService;
import com.beltavik.ImageDownloader;
import com.beltavik.OmniTracker;
import com.beltavik.R;
import com.beltavik.ResortGalleryService;
import com.beltavik.activities.ResortDetailsActivity;
import com.beltavik.activities.ResortGalleryImageActivity;
import com.beltavik.data.Photo;
import com.beltavik.data.Resort;

import java.util.ArrayList;

public class ResortGalleryFragment extends SherlockFragment {

	private static final String TAG               = "RESORT_GALLERY_FRAGMENT";
	public static final String RESORT_ID_BUNDLE   = TAG + "_RESORT_ID";
	
	private LayoutInflater mInflater;
	private GridView       mGrid;
	private Resort         mResort;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate called");
		super.onCreate(savedInstanceState);
		
		// The fragment only works inside ResortDetailsActivity, because the cast fails otherwise.
		// A null resort stops creation with an exception, since every later step needs its ID.
		mResort = ((ResortDetailsActivity)getActivity()).getResort();
		if (mResort == null) {
			throw new IllegalArgumentException(TAG+"out activity does not return resort");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.e(TAG, "onCreateView called");
		View myFragmentView = inflater.inflate(R.layout.resort_gallery_fragment, container, false);
		mGrid = (GridView)myFragmentView.findViewById(R.id.resort_gallery_grid);
		// Kept for the adapter's getView, which runs later and has no inflater of its own.
		mInflater = inflater;
		return myFragmentView;
	}
	
	@Override
	public void onStart() {
		Log.v(TAG, "onStart");
		super.onStart();

		AbstractCachingService.UIHandler<ArrayList<Photo>> hdlr = new AbstractCachingService.UIHandler<ArrayList<Photo>>() {

			@Override
			public void handler(final ArrayList<Photo> item) {
				Log.d(TAG, "got gallery items: " + Integer.toString(item.size()));
				// The screen was left before the list arrived: onDestroy has let the grid go.
				if (mGrid == null) {
					return;
				}
				BaseAdapter lstAdapter = new BaseAdapter() {

					@Override
					public int getCount() {
						return item.size();
					}

					@Override
					public Object getItem(int position) {
						return item.get(position);
					}

					@Override
					public long getItemId(int position) {
						// Photo IDs are strings, so a non-numeric ID throws NumberFormatException
						// here.
						return Long.parseLong(item.get(position).getId());
					}

					@Override
					@SuppressLint("InflateParams")
					public View getView(int position, View convertView,
							ViewGroup parent) {

						// Recycled cells are reused as they are and only a new cell is inflated;
						// in both cases the image view is refilled for the current photo.
						if (convertView == null) {
							convertView = mInflater.inflate(
									R.layout.resort_gallery_grid_item, null);
						}
						
						Photo p = item.get(position);
						ImageView imageView = (ImageView)convertView.findViewById(R.id.resort_gallery_image_view);
						// Download image.
						new ImageDownloader(imageView, p.getMid()).display();

						return convertView;

					}

				};
				mGrid.setAdapter(lstAdapter);
				mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						 
						Log.d(TAG, "onItemClick pos:" + pos + " id: " + id);
						Bundle args = OmniTracker.getInstance(getActivity()).createTrackingBundle(mResort);
						args.putInt(ResortGalleryImageActivity.GALLERY_IMAGE_POS, pos);
						// The full list goes along so the viewer can page through all photos
						// starting at pos; for example, tapping the third cell sends pos 2.
						args.putSerializable(ResortGalleryImageActivity.GALLERY_IMAGES, item);
						args.putInt("areaId", mResort.getId());
						args.putString("resortState",  mResort.getSymbols());
						args.putString("resortName", mResort.getName());
						args.putString("resortUrl", mResort.getRefUrl());
						args.putString("tracking_tag", "gallery");

						Intent i = new Intent(getActivity(), ResortGalleryImageActivity.class)
							.putExtras(args);
						startActivity(i);
					}

				});

			}
		};

		ResortGalleryService.getResortGalleryService().getGallerie(getActivity(),
				mResort.getId(),
				hdlr);
		
		OmniTracker.getInstance(getActivity()).trackResortPage(getArguments());
	}
	
	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		
		((ResortDetailsActivity)getActivity()).reloadAd();
		
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		if (mGrid != null) {
			mGrid = null;
		}
		super.onDestroy();
	}
	
}
