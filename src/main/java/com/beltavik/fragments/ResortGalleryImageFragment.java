/*
 * Shows one gallery image with its caption, taking the image URL, caption and resort name from the
 * fragment arguments. onCreateView sets the action bar title and starts an asynchronous fetch
 * through ImageService, and the progress wheel is hidden when the bitmap handler fires. Any
 * missing view, missing service or bad URL makes it log and return no view at all.
 * onConfigurationChanged relies on the view stored by onCreateView; it hides the caption and the
 * host activity's advert in landscape and shows both in portrait.
 */
package com.beltavik.fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.beltavik.AbstractCachingService;
import com.beltavik.ImageService;
import com.beltavik.R;
import com.beltavik.activities.ResortGalleryImageActivity;

import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("NewApi")
public class ResortGalleryImageFragment extends SherlockFragment {

	private static final String TAG = "RESORT_GALLERY_IMAGE_FRAGMENT";

	private View myFragmentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();

		myFragmentView = inflater.inflate(R.layout.resort_gallery_image_fragment, container, false);

		String caption = args.getString("caption");
		String resortName = args.getString("resortName");
		// getActionBar is the platform action bar call, which is why the NewApi lint warning is
		// suppressed on the class.
		getActivity().getActionBar().setTitle(resortName);

		try {
			URL imgUrl = new URL(args.getString("imageurl"));

			final ImageView imageView = (ImageView)myFragmentView.findViewById(R.id.resort_gallery_image);
			if (imageView == null) {
				Log.e(TAG, "unable to get ImageView");
				// Returning null leaves the fragment without a view, so the screen shows nothing
				// instead of a half-built layout.
				return null;
			}

			final ImageService imgService = ImageService.getImageService();
			if (imgService == null) {
				Log.e(TAG, "unable to get ImageService");
				return null;
			}

			final ProgressBar progressView = (ProgressBar)myFragmentView.findViewById(R.id.resort_gallery_image_wheel);
			if (progressView == null) {
				Log.e(TAG, "unable to get ProgressView");
				return null;
			}

			// Actually load the image.
			AbstractCachingService.UIHandler<Bitmap> hdlr = new AbstractCachingService.UIHandler<Bitmap>() {

				@Override
				public void handler(Bitmap img) {
					// The wheel stays visible until this handler runs; if the fetch never calls
					// back, it keeps spinning.
					progressView.setVisibility(View.GONE);
					imageView.setImageBitmap(img);
				}
			};

			imgService.getImageByURL(getActivity(), imgUrl, hdlr);
		} catch (MalformedURLException e2) {
			Log.e(TAG, "unable to read imageurl", e2);
			return null;
		}

		TextView captionView = (TextView)myFragmentView.findViewById(R.id.resort_gallery_caption);
		if (captionView == null) {
			Log.e(TAG, "unable to get caption TextView");
			return null;
		}

		captionView.setText(caption);
		return myFragmentView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TextView captionView = (TextView)myFragmentView.findViewById(R.id.resort_gallery_caption);

		// Assumes the host is ResortGalleryImageActivity, which owns the advert.
		ResortGalleryImageActivity activity = ((ResortGalleryImageActivity)getActivity());
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.e(TAG, "LANDSCAPE");
			activity.hideAdvert();
			captionView.setVisibility(View.GONE);
		} else {
			Log.e(TAG, "PORTRAIT");
			activity.showAdvert();
			captionView.setVisibility(View.VISIBLE);
		}
	}



}
