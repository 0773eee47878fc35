/*
 * Shows a terrain map centred on a resort, with a marker on it, built from latitude and longitude
 * strings in the fragment arguments, and records a resort page view. The MapView has no lifecycle
 * of its own, so the fragment forwards onCreate, onResume, onPause, onDestroy and onLowMemory to
 * it. mMapView is set in onCreateView, so those later calls depend on that method having run.
 */
package com.beltavik.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.beltavik.OmniTracker;
import com.beltavik.R;
import com.beltavik.activities.ResortDetailsActivity;

public class ResortMapFragment extends SherlockFragment {

	private static final String TAG = "RESORT_MAP_FRAGMENT";

	private GoogleMap mMap;
	private MapView mMapView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		View myFragmentView;

		Log.v(TAG, "Args lat: " + args.getString("latitude") + ", args Lon: " + args.getString("longitude"));

		// Both coordinates must be present and numeric; a missing or malformed value throws, and
		// the view is never built.
		double latitude = Double.parseDouble(args.getString("latitude"));
		double longitude = Double.parseDouble(args.getString("longitude"));   
		LatLng resortLocation = new LatLng(latitude, longitude);

		// Track the resort page.
		OmniTracker.getInstance(getActivity()).trackResortPage(args);

		myFragmentView = inflater.inflate(R.layout.resort_map_fragment, container, false);

		// Create map.
		MapsInitializer.initialize(getActivity());
		mMapView = (MapView) myFragmentView.findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);
		mMapView.setClickable(true);
		mMap = mMapView.getMap();
		mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		// The camera jumps to the resort at once, then animates to zoom level 8.
		CameraUpdate center = CameraUpdateFactory.newLatLng(resortLocation);
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(8);
		mMap.moveCamera(center);
		mMap.animateCamera(zoom);
		mMap.addMarker(new MarkerOptions()
		.position(resortLocation));

		return myFragmentView;
	}
	
	@Override
    public void onResume() {
		super.onResume();
		((ResortDetailsActivity)this.getActivity()).reloadAd();
		mMapView.onResume();
	}
	@Override
    public void onPause() {
		// The map view is paused before the fragment's own pause, the reverse of the order
		// onResume uses.
		mMapView.onPause();
        super.onPause();
    }
	@Override
    public void onDestroy() {
		mMapView.onDestroy();
        super.onDestroy();
    }
	
	@Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
}
