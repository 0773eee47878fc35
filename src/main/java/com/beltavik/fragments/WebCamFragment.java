/*
 * Shows one webcam's detail screen. It reads the webcam name, last-update text and image URL from
 * the fragment arguments, sets the activity title, fills the last-update label and starts an
 * asynchronous image download into the image view. The download task is kept so onPause can cancel
 * it. The hosting WebCamActivity is asked to reload its ad on resume, and to hide or show its
 * advert as the orientation changes.
 */
package com.beltavik.fragments;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.beltavik.ImageDownloader;
import com.beltavik.OmniTracker;
import com.beltavik.R;
import com.beltavik.activities.WebCamActivity;

public class WebCamFragment extends SherlockFragment {

  private static final String TAG = "WEBCAM_HISTORY_FRAGMENT";
  private View myFragmentView;
  /**
   * Task returned by the image download, held so onPause can cancel it; it stays null until
   * onCreateView reaches the download step.
   */
  private AsyncTask task;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Get webcam details from the fragment arguments
    Bundle args = getArguments();

    OmniTracker.getInstance(getActivity()).trackResortPage(args);

    String lastupdate = args.getString("lastupdate");
    // Without a last-update value no view is inflated and null is returned, so the fragment shows
    // nothing.
    if (lastupdate == null) {
      Log.e(TAG, "missing lastupdate argument in bundle");
      return null;
    }
    String webcamName = args.getString(WebCamActivity.WEBCAM_NAME);
    getActivity().setTitle(webcamName);
    myFragmentView = inflater.inflate(R.layout.webcam_detail_fragment_layout, container, false);

    TextView lastUpdateView = (TextView) myFragmentView.findViewById(R.id.webcam_history_lastupdate);
    if (lastUpdateView == null) {
      Log.e(TAG, "unable to get lastUpdate TextView");
      return null;
    }
    lastUpdateView.setText(lastupdate);

    ImageView imageView = (ImageView) myFragmentView.findViewById(R.id.webcam_history_image);
    task = new ImageDownloader(imageView,
            args.getString("imageurl")).display();
    return myFragmentView;
  }

  @Override
  public void onResume() {
    super.onResume();
    ((WebCamActivity) getActivity()).reloadAd();
  }

  @Override
  public void onPause() {
    Log.v(TAG, "OnPause");
    if (task != null) {
      // Passing true lets the download's worker be interrupted if it is already running.
      task.cancel(true);
    }
    super.onPause();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    WebCamActivity activity = (WebCamActivity) getActivity();
    // Landscape hides the advert; portrait and every other orientation value bring it back.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      activity.hideAdvert();
    } else {
      activity.showAdvert();
    }
  }

  @Override
  public void onDestroy() {
    if (myFragmentView != null) {
      myFragmentView = null;
    }
    super.onDestroy();
  }
}
