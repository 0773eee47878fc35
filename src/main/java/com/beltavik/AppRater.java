/*
 * Each call to app_launched adds one launch and keeps the time of the first launch in a private
 * preferences file. Once both thresholds pass, it shows the dialog. Its answers write back to the
 * same file: the prompt either stops for good or starts counting launches again.
 */
package com.beltavik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's launches and, once it has been used for a while, asks the user to rate it.
 */
public class AppRater {

	private static final String PREFS_NAME = "apprater";
	private static final String PREFS_DONT_SHOW = "dontshowagain";
	private static final String PREFS_LAUNCH_COUNT = "launch_count";
	private static final String PREFS_FIRST_LAUNCH = "date_firstlaunch";

	/**
	 * Both thresholds must hold at once: this many days since the first launch, and at least
	 * LAUNCHES_UNTIL_PROMPT launches.
	 */
	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean(PREFS_DONT_SHOW, false)) {
			return;
		}
		// The stored count excludes this launch, so the seventh call yields 7 and passes.
		long launchCount = prefs.getLong(PREFS_LAUNCH_COUNT, 0) + 1;
		long firstLaunch = prefs.getLong(PREFS_FIRST_LAUNCH, 0);
		// Zero means no first launch was stored yet, so this launch's time starts the day count.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
		}
		// The count is saved before the check, so after the thresholds pass, every later launch
		// shows the dialog again until a button resets or stops it.
		prefs.edit().putLong(PREFS_LAUNCH_COUNT, launchCount).putLong(PREFS_FIRST_LAUNCH, firstLaunch).commit();

		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
		.setTitle(R.string.rate_title)
		.setMessage(R.string.rate_message)
		.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(PREFS_DONT_SHOW, true).commit();
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + context.getPackageName())));
			}
		})
		.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the count resets and the first-launch time stays, so the dialog returns
				// after seven more launches.
				prefs.edit().putLong(PREFS_LAUNCH_COUNT, 0).commit();
			}
		})
		.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(PREFS_DONT_SHOW, true).commit();
			}
		})
		.show();
	}
}
