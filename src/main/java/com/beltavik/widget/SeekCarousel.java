/*
 * A horizontal strip of square images taken from an array resource named by the carouselImages XML
 * attribute, each sized so that three and a half fit across the screen. The constructor does all
 * the work: it reads the attribute, inflates the seek_carousel layout into this view, and adds one
 * ImageView per array entry to its carousel container.
 */
package com.beltavik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltavik.R;

public class SeekCarousel extends LinearLayout {
    private static final float INITIAL_ITEMS_COUNT = 3.5f;
    private LinearLayout mCarouselContainer;

    public SeekCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekCarousel);
        // This is 0 when the attribute is absent.
        int resource = a.getResourceId(R.styleable.SeekCarousel_carouselImages, 0);
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Example: a display 1080 pixels wide gives 1080 / 3.5 = 308.57, which is truncated to 308
        // pixels per side.
        int iwidthheight = (int) ((float)outMetrics.widthPixels / INITIAL_ITEMS_COUNT);

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.seek_carousel, this);
        this.mCarouselContainer = (LinearLayout) view.findViewById(R.id.carousel);
        TypedArray ar = this.getResources().obtainTypedArray(resource);
        for (int i=0; i < ar.length(); ++i) {
            ImageView im = new ImageView(context);
            // Each array element must itself be a resource id; -1 is used when an element is not
            // one.
            im.setImageResource(ar.getResourceId(i, -1));
            im.setLayoutParams(new LinearLayout.LayoutParams(iwidthheight, iwidthheight));
            this.mCarouselContainer.addView(im);
        }
        ar.recycle();
    }
}
