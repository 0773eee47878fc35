/* Stand-in for the Google Maps v1 add-on (not served by any registry): keeps the centre and zoom it is given. */
package com.google.android.maps;

public class MapController {
    private GeoPoint center;
    private int zoom = 1;

    MapController() {
    }

    public void setCenter(GeoPoint center) {
        this.center = center;
    }

    public GeoPoint getCenter() {
        return center;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int getZoom() {
        return zoom;
    }
}
