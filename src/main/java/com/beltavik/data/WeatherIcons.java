/*
 * Supplies weather icons cropped from the first row of a sprite sheet of 110 by 102 pixel cells.
 * The sheet is decoded once from a raw resource into a lazily created shared instance, and a
 * condition's column is its WeatherType ordinal.
 */
package com.beltavik.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Pair;

import com.beltavik.R;

public class WeatherIcons extends SpriteBitmap {

	private static final int DEFAULT_WIDTH = 110;
	private static final int DEFAULT_HEIGHT = 102;


    private static WeatherIcons weatherIcons = null;

	public static WeatherIcons getWeatherIcons(Context context) {
		if (weatherIcons == null) {
			weatherIcons = new WeatherIcons(context);
		}
		
		return weatherIcons;
	}

	
	protected WeatherIcons(Context context) {
		super(
				BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.weathericons)),
				new Pair<Integer, Integer>(DEFAULT_WIDTH, DEFAULT_HEIGHT)
		);
	}
	
	public Bitmap getWeatherSpriteBitmap(WeatherType w) {
		return super.getSpriteBitmap(w.ordinal(), 0);
	}

    public Bitmap getSpriteBitmapFromString(String conditionIcon) {
        Bitmap bmp;

        try {
            // Example: "partly_cloudy" becomes PARTLY_CLOUDY, ordinal 2, so the crop starts at x
            // 220.
            WeatherType wt = WeatherType.valueOf(conditionIcon.toUpperCase());
            bmp = getWeatherSpriteBitmap(wt);
        } catch (Exception e) {
            Log.w("WeatherIcons", "unable to parse conditionIcon: " + conditionIcon, e);
            // The fallback is a fresh, uncached alpha-only bitmap the size of one cell.
            bmp = Bitmap.createBitmap(DEFAULT_WIDTH, DEFAULT_HEIGHT, Bitmap.Config.ALPHA_8);
        }

        return bmp;
    }

    /**
     * Declaration order is the sheet's column order; reordering the constants changes which icon
     * each name gets.
     */
    public enum WeatherType {
        SUN, FAIR, PARTLY_CLOUDY,
        FOG, CLOUDY, RAIN, RAIN2, RAIN_SHOWERS,
        SLEET, SLEET_SHOWERS, SNOW_SHOWERS,
        SNOW
    }
}
