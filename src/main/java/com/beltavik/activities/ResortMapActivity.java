/*
 * Shows one resort on a map: the latitude and longitude strings from the launching intent become
 * the map centre and the position of a single pin overlay.
 */
package com.beltavik.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.beltavik.R;

import java.util.List;

public class ResortMapActivity extends MapActivity {

    private MapView mMapView;
    private static final String api_key = "YOUR_MAPS_API_KEY";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent i = getIntent();

        // The extras are decimal strings from the report page's map call and are parsed here as
        // floats.
        Float latitude = new Float(i.getStringExtra("latitude"));
        Float longitude = new Float(i.getStringExtra("longitude"));

        mMapView = new MapView(this, api_key);
        mMapView.setClickable(true);
        mMapView.setBuiltInZoomControls(true);


        MapController myMapController = mMapView.getController();

        // GeoPoint takes integer microdegrees, so degrees are scaled by 1E6, e.g. 46.5 becomes
        // 46500000.
        GeoPoint gp = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
        myMapController.setCenter(gp);
        myMapController.setZoom(8);

        setContentView(mMapView);

        List<Overlay> mapOverlays = mMapView.getOverlays();
        Drawable drawable = this.getResources().getDrawable(R.drawable.map_pin);
        ResortMapOverlay itemizedoverlay = new ResortMapOverlay(drawable, getBaseContext());

        // The pin carries empty title and snippet text.
        OverlayItem overlayitem = new OverlayItem(gp, "", "");

        itemizedoverlay.addOverlay(overlayitem);
        mapOverlays.add(itemizedoverlay);
    }

    /**
     * MapActivity requires this; it returns false because no route is drawn.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

}
