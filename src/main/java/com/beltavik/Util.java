package com.beltavik;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.TypedValue;

import com.beltavik.activities.BeltaVik;

import java.util.UUID;

/**
 * Small helpers shared by the requests and screens.
 */
public class Util {

	private static final String PREFS_UNIQUE_ID = "uniqueId";

	/**
	 * The device's id as the web service knows it: ANDROID_ID, or an id made once and kept in the
	 * prefs when the device has none. It is sent unencoded, so it holds only URL-safe characters.
	 */
	public static String getUniqueId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences settings = context.getSharedPreferences(BeltaVik.PREFS_NAME, Context.MODE_PRIVATE);
		id = settings.getString(PREFS_UNIQUE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			settings.edit().putString(PREFS_UNIQUE_ID, id).commit();
		}
		return id;
	}

	public static String implode(String[] parts, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	public static int getPixels(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
