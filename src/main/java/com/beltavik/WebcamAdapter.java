/*
 * Feeds a list view with one row per webcam, each showing the camera's name and its mid-size
 * image. The list given to the constructor is held by reference and backs getCount, getItem,
 * getItemId and getView directly, so changes to it show up in the next calls. getView reuses a
 * recycled row when one is given and inflates a new one otherwise, then starts an ImageDownloader
 * on the row's image view for the camera's mid image URL.
 */
package com.beltavik;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavik.WebcamService.Webcam;

import java.net.URL;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class WebcamAdapter extends BaseAdapter {
	private final String TAG = "WEBCAM_ADAPTER";
	private Context mContext = null;
	private final ArrayList<Webcam> mCams;
	private LayoutInflater mInflater = null;
    protected ProgressDialog mLoadingDialog = null;
    protected int mLoadingImages = 0;

	public WebcamAdapter(Context ctx, ArrayList<Webcam> cams) {
		if (ctx == null)
			throw new IllegalArgumentException("webCamsFragment must not be null");
		
		if (cams == null)
			throw new IllegalArgumentException("cams must not be null");
		
		mContext = ctx;
		mCams = cams;
		// Fails at construction with an IllegalStateException if the system gives no inflater,
		// rather than on the first getView.
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mInflater == null)
			throw new IllegalStateException("unable to get Inflater Service");
		
	}
	
	/**
	 * Ids come from getItemId, which returns each camera's webcamId, so rows keep their ids only
	 * as long as those ids are distinct and unchanged.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public int getCount() {
		return mCams.size();
	}

	@Override
	public Object getItem(int position) {
		return mCams.get(position);
	}

	@Override
	public long getItemId(int position) {
		Webcam cam = mCams.get(position);
		return cam.getWebcamId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		Webcam cam = mCams.get(position);
        if (cam != null) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.webcam_list_item, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.webCamTextView);
            textView.setText(cam.getWebcamName());

            URL imgUrl = cam.getImageUrls().get(Webcam.WEBCAM_IMAGE_MID);
            // A camera without a mid image still gets its name set, but no download starts, so its
            // image view keeps whatever the recycled row showed.
            if (imgUrl == null) {
                Log.e(TAG, "unable to find webcam image of type: " + Webcam.WEBCAM_IMAGE_MID);
            }
            else {
                ImageDownloader dl = new ImageDownloader((ImageView)convertView.findViewById(R.id.webCamImageView), imgUrl.toString());

                dl.display();
            }
            view = convertView;
        }

		return view;
	}
}
