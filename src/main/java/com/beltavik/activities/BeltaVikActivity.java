package com.beltavik.activities;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the plain (non action-bar) screens: Edit My Areas, Edit trail maps and the older
 * resort screens. The units setting is the one BeltaVik keeps.
 */
public class BeltaVikActivity extends Activity {

	public static boolean getUseMetric(Context context) {
		return BeltaVik.getUseMetric(context);
	}

	public static void setUseMetric(Context context, boolean useMetric) {
		BeltaVik.setUseMetric(context, useMetric);
	}
}
