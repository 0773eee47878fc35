/*
 * Supplies wind icons from a sprite sheet of 106 pixel square cells. A cell's column is a
 * WindDirection ordinal and its row is a strength from 0 to 12, and the sheet is decoded once into
 * a lazily created shared instance. getSpriteBitmapFromString parses a "strength_direction" string
 * and falls back to a blank bitmap when parsing or lookup fails.
 */
package com.beltavik.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Pair;

import com.beltavik.R;

public class WindIcons extends SpriteBitmap {

	private static final int DEFAULT_WIDTH = 106;
	private static final int DEFAULT_HEIGHT = 106;

	private static WindIcons windIcons = null;

	public static WindIcons getWindIcons(Context context) {
		if (windIcons == null) {
			windIcons = new WindIcons(context);
		}
		return windIcons;
	}

	
	protected WindIcons(Context context) {
		super(BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.windicons)),
				new Pair<Integer, Integer>(DEFAULT_WIDTH, DEFAULT_HEIGHT)
		);
	}
	
	public Bitmap getWindSpriteBitmap(final WindDirection dir, int strength) {
        if (strength < 0 || strength > 12)
            throw new IllegalArgumentException("getWindSpriteBitmap: strength out of range (0-12): " + Integer.toString(strength));
		return super.getSpriteBitmap(dir.ordinal(), strength);
	}

    public Bitmap getSpriteBitmapFromString(String windIcon) {
        String wind[] = windIcon.split("_");

        // Input that does not split into exactly two parts throws here, outside the try, instead
        // of getting the blank fallback.
        if (wind.length != 2) {
            throw new IllegalArgumentException("getSpriteBitmapFromString: experting <s>_<d>, got: " + windIcon);
        }

        Bitmap bmp;

        try {
            int strength = Integer.decode(wind[0]);
            // Example: "3_NE" gives strength 3 and NE, ordinal 4, so the crop starts at (424,318);
            // the direction name is matched case-sensitively.
            WindDirection dir = WindDirection.valueOf(wind[1]);
            bmp = getWindSpriteBitmap(dir, strength);
        } catch (Exception e) {
            Log.e("WindIcons", "unable to parse wind direction or strength from: " + windIcon, e);
            bmp = Bitmap.createBitmap(DEFAULT_WIDTH, DEFAULT_HEIGHT, Bitmap.Config.ALPHA_8);
        }


        return bmp;
    }

    public enum WindDirection {
        E, ENE, ESE,
        N, NE, NNE, NNW, NW,
        S, SE, SSE, SSW, SW,
        W, WNW, WSW
    }
}
