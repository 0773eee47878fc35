/*
 * Lists a resort's webcams in a grid. The resort comes from the hosting ResortDetailsActivity. A
 * loading dialog is shown while WebcamService fetches that resort's cams, and a UI handler then
 * dismisses the dialog and installs a WebcamAdapter. Tapping a cell builds a tracking bundle with
 * webcam and resort details and opens WebCamActivity with it. The refUrl argument is kept so
 * onResume can pass it to the activity's ad reload.
 */
package com.beltavik.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;
import com.beltavik.AbstractCachingService;
import com.beltavik.OmniTracker;
import com.beltavik.R;
import com.beltavik.WebcamAdapter;
import com.beltavik.WebcamService;
import com.beltavik.WebcamService.Webcam;
import com.beltavik.activities.ResortDetailsActivity;
import com.beltavik.activities.WebCamActivity;
import com.beltavik.data.Resort;

import java.util.ArrayList;

public class WebCamsFragment extends SherlockFragment {

  private static final String TAG = "CAMS_FRAGMENT";
  protected String refUrl = null;
  protected ProgressDialog mLoadingDialog;
  private GridView mGridview;
  private Resort resort;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Get resort details from the arguments and the hosting activity
    Bundle args = getArguments();
    refUrl = args.getString("refUrl");
    resort = ((ResortDetailsActivity) getActivity()).getResort();

    // A missing resort or resort name ends the host activity and returns no view, since both the
    // click handler and the webcam query read the resort.
    if (resort == null || resort.name == null) {
      getActivity().finish();
      return null;
    }

    OmniTracker.getInstance(getActivity()).trackResortPage(args);

    View myFragmentView = inflater.inflate(R.layout.webcams_fragment, container, false);

    mGridview = (GridView) myFragmentView.findViewById(R.id.gridview);
    mGridview.setOnItemClickListener(new GridView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View view, int position, long webcamid) {

        Webcam cam = (Webcam) parent.getItemAtPosition(position);
        Log.v(TAG, String.format("clicked Webcam id: %d", cam.getWebcamId()));

        Bundle args = OmniTracker.getInstance(getActivity()).createTrackingBundle(resort);

        // The webcam id and name go under WebCamActivity's own key constants, which the receiving
        // activity uses; the remaining keys are plain strings.
        args.putLong(WebCamActivity.WEBCAM_ID, webcamid);
        args.putString(WebCamActivity.WEBCAM_NAME, cam.getWebcamName());
        args.putInt("areaId", resort.getId());
        args.putString("resortState", resort.getSymbols());
        args.putString("resortName", resort.getName());
        args.putString("resortUrl", resort.getRefUrl());

        args.putString("tracking_tag", "webcam_history");

        Intent i = new Intent(getActivity(), WebCamActivity.class).putExtras(args);
        startActivity(i);
      }
    });

    // The final true makes the dialog indeterminate; it stays up until the service handler below
    // dismisses it.
    mLoadingDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading_message), true);

    AbstractCachingService.UIHandler<ArrayList<Webcam>> hdlr = new AbstractCachingService.UIHandler<ArrayList<Webcam>>() {

      @Override
      public void handler(ArrayList<Webcam> cams) {
        // Runs with the fetched list: the dialog is closed first, then the grid gets a new adapter
        // over that list.
        mLoadingDialog.dismiss();
        renderCamsGridView(cams);
      }
    };

    WebcamService.getResortCamsService().getWebcams(getActivity(), resort.getId(), hdlr);

    return myFragmentView;
  }

  @Override
  public void onResume() {

    ((ResortDetailsActivity) getActivity()).reloadAd(refUrl);
    super.onResume();
  }

  /**
   * Sets a fresh adapter each time, so every call redraws the whole grid from the given list.
   */
  public void renderCamsGridView(ArrayList<Webcam> cams) {
    mGridview.setAdapter(new WebcamAdapter(getActivity(), cams));
  }
}
