/*
 * Holds the map items in a list and hands them to ItemizedOverlay by index and count.
 */
package com.beltavik.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The resort's marker on the map: the items added, each drawn with the given pin.
 */
public class ResortMapOverlay extends ItemizedOverlay<OverlayItem> {

    private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

    public ResortMapOverlay(Drawable defaultMarker, Context context) {
        super(defaultMarker);
    }

    public void addOverlay(OverlayItem overlay) {
        mOverlays.add(overlay);
        // populate makes the overlay read size and createItem again, so the new item is drawn.
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return mOverlays.get(i);
    }

    @Override
    public int size() {
        return mOverlays.size();
    }
}
