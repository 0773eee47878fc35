/*
 * Static helpers shared across the SDK. setDeviceInfo reads display, status bar, telephony,
 * storage-permission and API-level traits once into static flags that the getters and the phone
 * and SMS launchers read later, so it must run before those flags mean anything; until then every
 * flag is false and the density is -1. Launcher methods build intents for the dialer, SMS, video
 * playback and calendar insertion, and most route through openActivityIntent, which turns launch
 * failures into a false return. Two adapters turn recurrence descriptions, given as JSON or as a
 * flat string map, into RRULE-style strings built from the MRAID key constants. Lazily created
 * HTTP context and cookie store singletons are shared by all callers.
 */
package com.syrodex.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Toast;

import com.syrodex.util.RFMLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A utility class that hosts methods or parameters that are required
 * by other classes in the SDK.
 */
@SuppressLint("SimpleDateFormat")
public class RFMPvtUtils {

	/**
	 * Starts at -1 as a "not yet measured" sentinel: setDeviceInfo skips its work once this is
	 * positive, and getDeviceDensity returns -1 before the first successful call.
	 */
	private static float deviceDensity = -1.0f;
	/**
	 * -1 until setDeviceInfo runs; becomes 0 when the platform has no "status_bar_height"
	 * dimension resource.
	 */
	private static int statusBarHeight = -1;
	/**
	 * Gates openPhoneDialer; setDeviceInfo sets it to false only when the phone type is
	 * PHONE_TYPE_NONE.
	 */
	private static boolean supportsTelephony = false;
	/**
	 * Gates openSMSConversation and always takes the same value as supportsTelephony, since both
	 * come from the phone type check.
	 */
	private static boolean supportsSms = false;
	/**
	 * Written both by setDeviceInfo and by updateCalendarEvent, each using the same Ice Cream
	 * Sandwich (API 14) cutoff.
	 */
	private static boolean supportsCalendarEvents = false;
	/**
	 * Set to true only when the manifest requests WRITE_EXTERNAL_STORAGE; nothing in this class
	 * sets it back to false.
	 */
	private static boolean canStorePicture = false;
	private static boolean supportsInlineVideo = false;
	/**
	 * True when the Activity window passed to setDeviceInfo has FLAG_FULLSCREEN set.
	 */
	private static boolean inFullScreenMode = false;
	/**
	 * Plain flag stored by the setter and returned by the getter; nothing else in this class reads
	 * it.
	 */
	private static boolean hwAccelerationAllowed = false;

	/*
	 * mraid descriptions of commonly used strings
	 */
	public static final String MRAID_DAYSINMONTH = "daysInMonth";
	/**
	 * Key names looked up by both recurrence adapters. updateCalendarEvent passes its whole
	 * parameter map to mraidV2RRuleAdapterMap, so recurrence keys must sit at the top level of
	 * that map next to "summary", "start" and the rest.
	 */
	public static final String MRAID_EXPIRES = "expires";
	public static final String MRAID_EXCEPTION_DATES = "exceptionDates";
	public static final String MRAID_FREQUENCY = "frequency";
	public static final String MRAID_DAILY = "daily";
	public static final String MRAID_MONTHLY = "monthly";
	public static final String MRAID_INTERVAL = "interval";
	public static final String MRAID_DAYSINYEAR = "daysInYear";
	public static final String MRAID_WEEKSINMONTH = "weeksInMonth";
	public static final String MRAID_YEARLY = "yearly";
	/**
	 * Index i holds the same code that getWeekDayStr returns for i, so 0 is Sunday and 6 is
	 * Saturday.
	 */
	public static final String[] MRAID_DAYS = new String[] { "SU", "MO", "TU",
			"WE", "TH", "FR", "SA" };
	public static final String MRAID_DAYSINWEEK = "daysInWeek";
	public static final String MRAID_MONTHSINYEAR = "monthsInYear";
	public static final String MRAID_WEEKLY = "weekly";

	/**
	 * Created on first use by getHttpContextInstance and then shared by every caller in the
	 * process.
	 */
	private static HttpContext httpContext = null;
	/**
	 * Created on first use by getCookieStoreInstance; the cookies collected in it are shared by
	 * every caller in the process.
	 */
	private static CookieStore cookieStore = null;

	/**
	 * Reads the ANDROID_ID value from Settings.Secure through the context's content resolver.
	 */
	protected static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Measures the default display through WindowManager, whereas setDeviceInfo reads the
	 * resources' DisplayMetrics instead.
	 */
	protected static DisplayMetrics getDisplayMetrics2(Context context) {
		Display mDisplay = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		mDisplay.getMetrics(displayMetrics);
		return displayMetrics;
	}

	/**
	 * Decodes the image stored at entry `path` inside the jar that jarURL points into. It returns
	 * null when any step throws, such as a missing jar, a missing entry or an undecodable stream;
	 * the exception is only printed.
	 */
	protected static Bitmap loadBitmapFromJar(String path, URL jarURL,
			String tag) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		JarFile jarFile = null;
		try {
			String fileName = jarURL.getFile();
			// getFile on a jar URL yields text like "file:/x/lib.jar!/img.png"; dropping the
			// five-character "file:" prefix and then cutting at "!" leaves the filesystem path
			// "/x/lib.jar".
			if (fileName.startsWith("file:")) {
				fileName = fileName.substring(5);
			}
			int jarEndIndex = fileName.indexOf("!");
			// Requiring an index above 0 means a "!" in the first position is kept instead of
			// producing an empty path.
			if (jarEndIndex > 0) {
				fileName = fileName.substring(0, jarEndIndex);
			}
			jarFile = new JarFile(fileName);
			ZipEntry zipEntry = jarFile.getJarEntry(path);
			inputStream = jarFile.getInputStream(zipEntry);
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream before the jar. A failure while closing is logged only when error
			// logging is on, and a bitmap that was already decoded is still returned.
			try {
				if (null != inputStream) {
					inputStream.close();
				}
				if (null != jarFile) {
					jarFile.close();
				}
			} catch (Exception e) {
				if (RFMLog.canLogErr()) {
					Log.e(tag,
							"Exception in laoding bitmap for MBSBrowserView :E:"
									+ e.getLocalizedMessage());
				}
			}
		}
		return bitmap;
	}

	/**
	 * Reads the jar entry at `path` as UTF-8 text, resolving the jar file the same way
	 * loadBitmapFromJar does. It returns "" when any step throws.
	 */
	protected static String loadStringFromJar(String path, URL jarURL,
			String tag) {
		String outputString = "";
		InputStream inputStream = null;
		JarFile jarFile = null;
		try {
			String fileName = jarURL.getFile();
			if (fileName.startsWith("file:")) {
				fileName = fileName.substring(5);
			}
			int jarEndIndex = fileName.indexOf("!");
			if (jarEndIndex > 0) {
				fileName = fileName.substring(0, jarEndIndex);
			}
			jarFile = new JarFile(fileName);
			ZipEntry zipEntry = jarFile.getJarEntry(path);
			inputStream = jarFile.getInputStream(zipEntry);
			StringBuffer responseBuffer = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			String line = "";
			// readLine drops line terminators and nothing adds them back, so the entry text "a\nb"
			// comes back as "ab".
			while ((line = reader.readLine()) != null) {
				if (RFMLog.canLogVerbose()) {
				}
				responseBuffer.append(line);
			}
			inputStream.close();
			outputString = responseBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != inputStream) {
					inputStream.close();
				}
				if (null != jarFile) {
					jarFile.close();
				}
			} catch (Exception e) {
				if (RFMLog.canLogErr()) {
					Log.e(tag, "Exception in loading string from file:"
							+ e.getLocalizedMessage());
				}
				// A failure while closing wipes the result to "" even when every line was already
				// read.
				outputString = "";
			}
		}
		if (RFMLog.canLogVerbose()) {
			Log.v(tag, "outputstring: " + outputString);
		}
		return outputString;
	}

	/**
	 * Plain case-sensitive prefix tests; a geo link matches only in the exact "geo:0,0?q=" form.
	 */
	protected static boolean isIntentUrl(String url) {
		return url.startsWith("mailto:") || url.startsWith("geo:0,0?q=")
				|| url.startsWith("market://");
	}

	/**
	 * Case-sensitive suffix tests on the whole string, so "clip.MP4" or "clip.mp4?x=1" is not
	 * treated as video.
	 */
	protected static boolean isVideoUrl(String url) {
		return url.endsWith(".mp4") || url.endsWith(".webm")
				|| url.endsWith(".mpeg") || url.endsWith(".3gp")
				|| url.endsWith(".wmv") || url.endsWith(".avi")
				|| url.endsWith(".mov");
	}

	/**
	 * Synchronized so that two threads arriving together cannot each create a separate context.
	 */
	public static synchronized HttpContext getHttpContextInstance() {

		if (httpContext == null) {
			httpContext = new BasicHttpContext();
		}
		return httpContext;
	}

	public static synchronized CookieStore getCookieStoreInstance() {
		if (cookieStore == null) {
			cookieStore = new BasicCookieStore();
		}
		return cookieStore;
	}

	public static boolean isHwAccelerationAllowed() {
		return hwAccelerationAllowed;
	}

	public static void setHwAccelerationAllowed(boolean hwAccelerationAllowed) {
		RFMPvtUtils.hwAccelerationAllowed = hwAccelerationAllowed;
	}

	/**
	 * Returns false on versions below API 14 without launching anything. Otherwise it builds an
	 * ACTION_INSERT intent on Events.CONTENT_URI and copies each known key from calEventParams
	 * into the matching extra. It adds an RRULE derived from the same map and returns true only if
	 * startActivity does not throw; launch failures are caught, not rethrown.
	 */
	@SuppressLint("NewApi")
	static public boolean updateCalendarEvent(Context context,
			HashMap<String, String> calEventParams) throws NoClassDefFoundError,
			Exception {
		boolean calendarOpened = false;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Set the flag to false as this android version does not have
			// calendar content provider
			supportsCalendarEvents = false;
		} else {
			supportsCalendarEvents = true;
			Calendar beginTime = Calendar.getInstance();
			Calendar endTime = Calendar.getInstance();

			Intent intent = new Intent(Intent.ACTION_INSERT)
					.setData(CalendarContract.Events.CONTENT_URI);
			if (calEventParams.containsKey(CalendarContract.Events.DESCRIPTION))
				intent.putExtra(CalendarContract.Events.DESCRIPTION,
						calEventParams
								.get(CalendarContract.Events.DESCRIPTION));

			if (calEventParams.containsKey("location"))
				intent.putExtra(CalendarContract.Events.EVENT_LOCATION,
						calEventParams
								.get("location"));

			if (calEventParams.containsKey("summary"))
				intent.putExtra(CalendarContract.Events.TITLE,
						calEventParams.get("summary"));

			// An unparsable "start" falls back to the current time, because convertStrToTimestamp
			// returns "now" on failure. The time zone extra is the calendar's own zone, the device
			// default, since setTime changes the instant and leaves the zone as it was.
			if (calEventParams.containsKey("start")) {
				beginTime = convertStrToTimestamp(calEventParams
						.get("start"));
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
						beginTime.getTimeInMillis());
				intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE,
						beginTime.getTimeZone().getID());
			}
			// "end" goes through the same parser, so a bad value becomes the current time rather
			// than being left out.
			if (calEventParams.containsKey("end"))
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
						convertStrToTimestamp(
								calEventParams.get("end"))
								.getTimeInMillis());

			if (calEventParams.containsKey("status"))
				intent.putExtra(CalendarContract.Events.STATUS,
						calEventParams.get("status"));

			if (calEventParams.containsKey("transparency"))
				intent.putExtra(CalendarContract.Events.VISIBLE,
						calEventParams.get("transparency"));


			// Always set, even when the map has no recurrence keys and the adapter returns "".
			intent.putExtra(CalendarContract.Events.RRULE,
					mraidV2RRuleAdapterMap(calEventParams));
			if (calEventParams.containsKey("exceptionDates")) {
				try {
					// The comma-separated list is rejoined under an "EXDATE=" prefix, so "a,b"
					// becomes "EXDATE=a,b". split always yields at least one element, so the
					// prefix is always written. Any failure here only leaves the EXDATE extra out.
					String[] array = calEventParams.get("exceptionDates").split(
							",");
					StringBuffer exDateStrBuffer = new StringBuffer();
					if (array.length > 0) {
						exDateStrBuffer
								.append("EXDATE=");
					}
					for (int i = 0; i < array.length; i++) {
						exDateStrBuffer.append(array[i].toString());
						if (i < (array.length - 1))
							exDateStrBuffer.append(",");
					}
					intent.putExtra(CalendarContract.Events.EXDATE,
							exDateStrBuffer.toString());

				} catch (Exception e) {
				}
			}
			try {
				context.startActivity(intent);
				calendarOpened = true;
			} catch (Exception e) {
				e.printStackTrace();
				if (RFMLog.canLogErr()) {
					Log.v("RFMPvtUtils",
							"Cannot schedule Calendar event as specified ");
				}
			}
		}
		return calendarOpened;
	}

	/**
	 * Runs its measurements once per process, guarded by deviceDensity being positive. The guard
	 * is set only after the display metrics are read, so if that first step throws, the next call
	 * tries again. Later sections run even when earlier ones fail, each inside its own catch,
	 * except for the telephony lookup.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void setDeviceInfo(Context context) {
		if (deviceDensity > 0.0f) {
			/* Done already */
			return;
		}
		try {

			DisplayMetrics displayMetrics = context.getResources()
					.getDisplayMetrics();
			if (RFMLog.canLogVerbose()) {
				Log.v("MBSPvtUtils", " Device Info: density = "
						+ displayMetrics.density + ", desnity DP="
						+ displayMetrics.densityDpi + ", width = "
						+ displayMetrics.widthPixels + ", height="
						+ displayMetrics.heightPixels
						);
			}
			deviceDensity = displayMetrics.density;
			int width = displayMetrics.widthPixels, height = displayMetrics.heightPixels;
		} catch (Exception ex) {
			if (RFMLog.canLogErr()) {
				Log.e("RFMPvtUtils", "");
			}
		}
		try {

			// height of the system status bar
			int resourceId = context.getResources().getIdentifier(
					"status_bar_height", "dimen", "android");
			// Uses the platform's own "status_bar_height" dimension and falls back to 0 when the
			// resource id is not found.
			statusBarHeight = (resourceId > 0 ? context.getResources()
					.getDimensionPixelSize(resourceId) : 0);
			if (RFMLog.canLogVerbose()) {
				Log.v("RFMPvtUtils", " Height of device's StatusBar   == "
						+ statusBarHeight);
			}
			// Needs an Activity context. For any other context the cast throws before
			// inFullScreenMode is reset, so the flag keeps its previous value and the exception is
			// only logged.
			int flags = ((Activity) context).getWindow().getAttributes().flags;
			inFullScreenMode = false;

			if ((flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN)) != 0) {
				inFullScreenMode = true;
			}
		} catch (Exception e) {
			Log.i("RFMPvtUtils",
					" Exceptions while estimating device's screen dimensions "
							+ e.toString());
		}

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Devices without a radio report PHONE_TYPE_NONE, which turns off both the phone and SMS
		// flags.
		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			supportsTelephony = false;
			supportsSms = false;
		} else {
			supportsTelephony = true;
			supportsSms = true;

		}
		// Inline video is flagged from Honeycomb (API 11) onward; on older versions the flag stays
		// at its previous value.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			supportsInlineVideo = true;
		}

		// hasPermission checks the manifest's requested permissions, not whether the user granted
		// them at runtime.
		if (hasPermission(context,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			canStorePicture = true;
		}

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			/*
			 * Set the flag to false as this android version does not have
			 * calendar content provider
			 */
			supportsCalendarEvents = false;
		} else {
			supportsCalendarEvents = true;

		}
		if (RFMLog.canLogVerbose()) {
			Log.v("RFMPvtUtils", " Device support features, sms="
					+ supportsSms + ", telephony=" + supportsTelephony
					+ ", storing Picture=" + canStorePicture);

			Log.v("RFMPvtUtils", " Device support features, inline Video="
					+ supportsInlineVideo + ", calendar="
					+ supportsCalendarEvents);
		}
	}

	/**
	 * Does nothing unless setDeviceInfo has already marked telephony as supported. NEW_TASK lets
	 * the dial screen start from a non-Activity context. openActivityIntent reports failure
	 * through its return value, which is discarded, so the method returns false on every path
	 * whether or not the dialer opened.
	 */
	public static boolean openPhoneDialer(Context context, String uri)
			throws Exception {
		if (supportsTelephony == true) {
			try {
				if (RFMLog.canLogVerbose()) {
					Log.v("RFMPvtUtils", "Open SMS for Uri = " + uri
							+ " Uri.parse " + Uri.parse(uri));
				}
				if (uri != null) {

					Intent activityIntent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(uri));
					activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						openActivityIntent(context, activityIntent);
					} catch (Exception e) {
						Log.e("RFMPvtUtils",
								"exception in launching phone activity "
										+ e.getLocalizedMessage());
						throw (e);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				throw (e);
			}
		}
		return false;
	}

	/**
	 * A null text is ignored; otherwise a short toast is shown.
	 */
	public static void displayToast(Context context, String displayText) {
		if (displayText != null) {
			Toast.makeText(context, displayText, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Works only after setDeviceInfo has set supportsSms. The uri is rebuilt around the text after
	 * its first colon, so "sms:5551234?body=hi" becomes "smsto:5551234?body=hi", and any text
	 * after a second colon is dropped. A uri with no colon makes phoneUel[1] throw, and that
	 * exception is rethrown. Up to three launch attempts are made, and the method returns true as
	 * soon as one starts.
	 */
	public static boolean openSMSConversation(Context context, String uri)
			throws Exception {
		boolean resultVal = false;

		if (supportsSms == true) {
			try {
				if (RFMLog.canLogVerbose()) {
					Log.v("RFMPvtUtils", "Open SMS for Uri = " + uri
							+ " Uri.parse " + Uri.parse(uri));
				}
				if (uri != null) {
					String[] phoneUel = uri.split(":");

					if (phoneUel[1] != null) {
						uri = new String("smsto:" + phoneUel[1]);
					}
					Intent smsIntent = new Intent(Intent.ACTION_VIEW);
					// The number is passed both as the "address" extra and as the intent data.
					smsIntent.putExtra("address", uri);
					smsIntent.setData(Uri.parse(uri));

					resultVal = openActivityIntent(context, smsIntent);

					if (resultVal == false) {
						resultVal = openActivityIntent(context, smsIntent);
					}

					if (resultVal == false) {

						Intent activityIntent = new Intent(Intent.ACTION_VIEW);
						if (uri != null) {
							activityIntent.putExtra("address", uri);
							activityIntent.setData(Uri.parse(uri));
						}
						resultVal = openActivityIntent(context, activityIntent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw (e);
			}
		}


		return resultVal;
	}

	/**
	 * Unlike the other launchers, this calls startActivity directly with no resolve check and no
	 * NEW_TASK flag, so a missing handler surfaces as a rethrown exception. A null uri launches
	 * nothing, and the method returns false on every non-throwing path.
	 */
	public static boolean openVideo(Context context, String uri)
			throws Exception {

		try {
			if (RFMLog.canLogVerbose()) {
				Log.v("RFMPvtUtils", "Open SMS for Uri = " + uri
						+ " Uri.parse " + Uri.parse(uri));
			}
			if (uri != null) {

				Intent activityIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(uri));

				context.startActivity(activityIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw (e);
		}
		return false;
	}

	/**
	 * Checks that some activity can handle the intent before starting it, so "no handler" comes
	 * back as false rather than an exception. A SecurityException or any other exception from the
	 * launch also yields false, and callers never see an exception from here.
	 */
	public static boolean openActivityIntent(Context context,
			Intent activityIntent) {
		boolean resultVal = true;
		try {
			if (activityIntent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(activityIntent);
			} else {
				resultVal = false;
			}
		} catch (SecurityException ex) {
			resultVal = false;

		} catch (Exception e) {
			resultVal = false;
		}

		return resultVal;
	}

	/**
	 * These getters return the values computed by setDeviceInfo; before it has run they all report
	 * false.
	 */
	public static boolean doesDeviceSupportTelephony() {
		return supportsTelephony;
	}

	public static boolean doesDeviceSupportSms() {
		return supportsSms;
	}

	public static boolean doesDeviceSupportCalendarEvents() {
		return supportsCalendarEvents;
	}

	public static boolean doesDeviceSupportInlineVideo() {
		return supportsInlineVideo;
	}


	public static float getDeviceDensity() {
		return deviceDensity;
	}

	/**
	 * Returns MATCH_PARENT on every API level; the version check has no effect on the result.
	 */
	public static int getFillParentLP() {

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
		}
		return LayoutParams.MATCH_PARENT;
	}
	

	/**
	 * Looks for an exact string match among the permissions the app's manifest requests. It
	 * returns false when the manifest requests none or when the package lookup throws.
	 */
	public static boolean hasPermission(Context context, String permission) {
		boolean result = false;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				for (String p : info.requestedPermissions) {
					if (p.equals(permission)) {
						result = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses text of the form yyyy-MM-dd'T'HH:mm:ss.SSS followed by an RFC 822 offset such as
	 * "-0700"; an offset written with a colon, like "-07:00", does not parse. On any failure the
	 * returned calendar still holds the current time, so callers cannot tell a bad input from a
	 * real "now". A new SimpleDateFormat is built on each call.
	 */
	public static Calendar convertStrToTimestamp(String input) {
		SimpleDateFormat sdfParse;
		Calendar c = Calendar.getInstance(); // now
		try {
			sdfParse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			Date parsedTime = sdfParse.parse(input);
			c.setTime(parsedTime);
			if (RFMLog.canLogVerbose()) {
				Log.v("RFMPvtUtils", " Timestamp 2: " + parsedTime.toString()
						+ " Timestamp 3:= " + c.getTime().toString());
			}
		} catch (Exception ex) {
			if (RFMLog.canLogInfo()) {
				Log.v("RFMPvtUtils",
						" Could not convert provided string " + input
								+ " to timestamp format yyyy-MM-dd'T'HH:mm:ss.SSSZ, "
								+ ex.toString());
			}
		}
		return c;
	}

	/**
	 * Reads the "recurrence" object from JSON text and appends one "KEY=values;" section per
	 * recognized key, always in the order FREQ, INTERVAL, BYMONTHDAY, BYDAY, BYMONTH, BYYEARDAY,
	 * BYWEEKNO, UNTIL. Each section has its own catch, so a bad value drops only that section. For
	 * example, {"recurrence":{"frequency":"weekly","interval":2,"daysInWeek":[1,3]}} yields
	 * "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;". Invalid JSON or a missing "recurrence" key yields "".
	 */
	public static String mraidV2RRuleAdapterJson(String mraidV2RRule) {
		StringBuffer rfcRRuleStrBuffer = new StringBuffer("");
		try {

			JSONObject rRuleObj = new JSONObject(mraidV2RRule);
			if (rRuleObj != null) {
				if (rRuleObj.has("recurrence")) {
					JSONObject recurrenceObj = (JSONObject) rRuleObj
							.get("recurrence");
					if (recurrenceObj != null) {
						if (recurrenceObj
								.has(RFMPvtUtils.MRAID_FREQUENCY)) {
							try {
							String freq = recurrenceObj
									.getString(RFMPvtUtils.MRAID_FREQUENCY);
							if (freq != null) {
								if (freq
										.equalsIgnoreCase(RFMPvtUtils.MRAID_DAILY)) {
									rfcRRuleStrBuffer.append("FREQ=DAILY");
								} else if (freq
										.equalsIgnoreCase(RFMPvtUtils.MRAID_WEEKLY)) {
									rfcRRuleStrBuffer.append("FREQ=WEEKLY");
								} else if (freq
										.equalsIgnoreCase(RFMPvtUtils.MRAID_MONTHLY)) {
									rfcRRuleStrBuffer.append("FREQ=MONTHLY");
								} else if (freq
										.equalsIgnoreCase(RFMPvtUtils.MRAID_YEARLY)) {
									rfcRRuleStrBuffer.append("FREQ=YEARLY");
								}
								// The separator is written even when the frequency matches none of
								// the four names, leaving a lone ";" for that section.
								rfcRRuleStrBuffer.append(";");
							}
							}catch(Exception ex) {
							}
						}
						if (recurrenceObj.has(RFMPvtUtils.MRAID_INTERVAL)) {
							try {
							Integer interval = (Integer) recurrenceObj
									.getInt(RFMPvtUtils.MRAID_INTERVAL);
							if (interval != null) {
								rfcRRuleStrBuffer.append("INTERVAL=")
										.append(interval.toString()).append(";");
							}
							}catch(Exception ex) {
							}
						}
						if (recurrenceObj
								.has(RFMPvtUtils.MRAID_DAYSINMONTH)) {
							try {
							// Elements are cast to Integer, so a value that JSON parsed as a
							// string or a double fails the cast and ends that section.
							JSONArray array = (JSONArray) recurrenceObj
									.get(RFMPvtUtils.MRAID_DAYSINMONTH);
							if (array != null) {
								if (array.length() > 0) {
									rfcRRuleStrBuffer.append("BYMONTHDAY=");
								}
								for (int i = 0; i < array.length(); i++) {
									rfcRRuleStrBuffer.append(
											((Integer) array.get(i)).toString());
									if (i < (array.length() - 1))
										rfcRRuleStrBuffer.append(",");
								}
								rfcRRuleStrBuffer.append(";");
							}
							}catch(Exception ex) {
							}
						}

						if (recurrenceObj.has(RFMPvtUtils.MRAID_DAYSINWEEK)) {
							try {
							JSONArray array = recurrenceObj
									.getJSONArray(RFMPvtUtils.MRAID_DAYSINWEEK);
							if (array != null) {
								if (array.length() > 0) {
									rfcRRuleStrBuffer.append("BYDAY=");
								}
								for (int i = 0; i < array.length(); i++) {
									rfcRRuleStrBuffer.append(RFMPvtUtils
											.getWeekDayStr((Integer) array.get(i)));
									if (i < (array.length() - 1))
										rfcRRuleStrBuffer.append(",");
								}
								rfcRRuleStrBuffer.append(";");
							}

							}catch(Exception ex) {
							}
						}
						if (recurrenceObj
								.has(RFMPvtUtils.MRAID_MONTHSINYEAR)) {
							try {
							JSONArray array = (JSONArray) recurrenceObj
									.get(RFMPvtUtils.MRAID_MONTHSINYEAR);
							if (array != null) {
								if (array.length() > 0) {
									rfcRRuleStrBuffer.append("BYMONTH=");
								}
								for (int i = 0; i < array.length(); i++) {
									rfcRRuleStrBuffer.append(
											((Integer) array.get(i)).toString());
									if (i < (array.length() - 1))
										rfcRRuleStrBuffer.append(",");
								}
								rfcRRuleStrBuffer.append(";");
							}
							}catch(Exception ex) {
							}
						}

						if (recurrenceObj.has(RFMPvtUtils.MRAID_DAYSINYEAR)) {
							try {
							JSONArray array = (JSONArray) recurrenceObj
									.get(RFMPvtUtils.MRAID_DAYSINYEAR);
							if (array != null) {
								if (array.length() > 0) {
									rfcRRuleStrBuffer.append("BYYEARDAY=");
								}
								for (int i = 0; i < array.length(); i++) {
									rfcRRuleStrBuffer.append(
											((Integer) array.get(i)).toString());
									if (i < (array.length() - 1))
										rfcRRuleStrBuffer.append(",");
								}
								rfcRRuleStrBuffer.append(";");
							}

							}catch(Exception ex) {
							}
						}
						if (recurrenceObj
								.has(RFMPvtUtils.MRAID_WEEKSINMONTH)) {
							try {
							JSONArray array = (JSONArray) recurrenceObj
									.get(RFMPvtUtils.MRAID_WEEKSINMONTH);
							if (array != null) {
								if (array.length() > 0) {
									rfcRRuleStrBuffer.append("BYWEEKNO=");
								}
								for (int i = 0; i < array.length(); i++) {
									rfcRRuleStrBuffer.append(
											((Integer) array.get(i)).toString());
									if (i < (array.length() - 1))
										rfcRRuleStrBuffer.append(",");
								}
								rfcRRuleStrBuffer.append(";");
							}
							}catch(Exception ex) {
							}
						}
						if (recurrenceObj.has(RFMPvtUtils.MRAID_EXPIRES)) {
							try {

							String expiryTimeStamp = recurrenceObj
									.getString(RFMPvtUtils.MRAID_EXPIRES);
							// When the last colon sits three characters from the end, as in an
							// offset written "-07:00", it is removed to give "-0700", which
							// convertStrToTimestamp can parse. A string already ending in "-0700"
							// has its last colon inside the time part, so it is passed through
							// unchanged.
							int size = expiryTimeStamp.lastIndexOf(":");
							Calendar expiryCal = Calendar.getInstance();
							if (size == (expiryTimeStamp.length() - 3)) {
								StringBuffer tempBuff = new StringBuffer();
								tempBuff.append(expiryTimeStamp.substring(0,
										size));
								tempBuff.append(expiryTimeStamp.substring(
										size + 1, expiryTimeStamp.length()));
								expiryCal = convertStrToTimestamp(tempBuff
										.toString());
							} else {
								expiryCal = convertStrToTimestamp(expiryTimeStamp);
							}
							// UNTIL as yyyyMMdd'T'HHmmss: Calendar.MONTH is zero-based, so one is
							// added, and every part after the year is zero-padded to two digits.
							String yearStr = ((Integer) expiryCal
									.get(Calendar.YEAR)).toString();
							String monthStr = ((Integer) (expiryCal
									.get(Calendar.MONTH) + 1)).toString();
							String dateStr = ((Integer) expiryCal
									.get(Calendar.DAY_OF_MONTH)).toString();
							String hourStr = ((Integer) expiryCal
									.get(Calendar.HOUR_OF_DAY)).toString();
							String minuteStr = ((Integer) expiryCal
									.get(Calendar.MINUTE)).toString();
							if (monthStr.length() == 1) {
								monthStr = "0" + monthStr;
							}
							if (dateStr.length() == 1) {
								dateStr = "0" + dateStr;
							}
							if (hourStr.length() == 1) {
								hourStr = "0" + hourStr;
							}
							if (minuteStr.length() == 1) {
								minuteStr = "0" + minuteStr;
							}
							rfcRRuleStrBuffer.append("UNTIL=").append(yearStr)
									.append(monthStr).append(dateStr).append("T")
									.append(hourStr).append(minuteStr).append("00")
									.append(";");

						} catch (Exception ex) {
						}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rfcRRuleStrBuffer.toString();
	}

	/**
	 * Maps 0 through 6 to SU through SA, in the same order as MRAID_DAYS, and returns "" for any
	 * other value.
	 */
	public static String getWeekDayStr(int dayInt) {
		String daystr = "";
		switch (dayInt) {
		case 0:
			daystr = "SU";
			break;
		case 1:
			daystr = "MO";
			break;
		case 2:
			daystr = "TU";
			break;
		case 3:
			daystr = "WE";
			break;
		case 4:
			daystr = "TH";
			break;
		case 5:
			daystr = "FR";
			break;
		case 6:
			daystr = "SA";
			break;
		}
		return daystr;
	}

	/**
	 * Builds the same section order as mraidV2RRuleAdapterJson, but from a flat map of strings.
	 * List values are comma-separated text copied as given, except that days in the week are
	 * converted to weekday codes and the interval must parse as an integer. An empty map returns
	 * "" at once. For example, {"frequency":"monthly","daysInMonth":"1,15"} yields
	 * "FREQ=MONTHLY;BYMONTHDAY=1,15;".
	 */
	public static String mraidV2RRuleAdapterMap(
			HashMap<String, String> mraidV2RRule) {
		StringBuffer rfcRRuleStrBuffer = new StringBuffer("");

		if (mraidV2RRule != null & mraidV2RRule.isEmpty()) {
			return rfcRRuleStrBuffer.toString();
		}
		try {
			if (mraidV2RRule != null) {
				if (mraidV2RRule.containsKey(RFMPvtUtils.MRAID_FREQUENCY)) {
					try {
						String freq = mraidV2RRule
								.get(RFMPvtUtils.MRAID_FREQUENCY);
						if (freq.equalsIgnoreCase(RFMPvtUtils.MRAID_DAILY)) {
							rfcRRuleStrBuffer.append("FREQ=DAILY");
						} else if (freq
								.equalsIgnoreCase(RFMPvtUtils.MRAID_WEEKLY)) {
							rfcRRuleStrBuffer.append("FREQ=WEEKLY");
						} else if (freq
								.equalsIgnoreCase(RFMPvtUtils.MRAID_MONTHLY)) {
							rfcRRuleStrBuffer.append("FREQ=MONTHLY");
						} else if (freq
								.equalsIgnoreCase(RFMPvtUtils.MRAID_YEARLY)) {
							rfcRRuleStrBuffer.append("FREQ=YEARLY");
						}
						rfcRRuleStrBuffer.append(";");
					} catch (Exception ex) {
					}
				}
				if (mraidV2RRule.containsKey(RFMPvtUtils.MRAID_INTERVAL)) {
					try {
						// A non-numeric interval makes parseInt throw, so the INTERVAL section is
						// left out and the other sections still appear.
						Integer interval = Integer.parseInt(mraidV2RRule
								.get(RFMPvtUtils.MRAID_INTERVAL));
						if (interval != null) {
							rfcRRuleStrBuffer.append("INTERVAL=")
									.append(interval.toString()).append(";");
						}
					} catch (Exception ex) {
					}
				}
				if (mraidV2RRule.containsKey(RFMPvtUtils.MRAID_DAYSINMONTH)) {
					try {
						String daysInMonthStr = mraidV2RRule
								.get(RFMPvtUtils.MRAID_DAYSINMONTH);
						String[] array = daysInMonthStr.split(",");
						if (array.length > 0) {
							rfcRRuleStrBuffer.append("BYMONTHDAY=");
						}
						for (int i = 0; i < array.length; i++) {
							rfcRRuleStrBuffer.append(array[i]);
							if (i < (array.length - 1))
								rfcRRuleStrBuffer.append(",");
						}
						rfcRRuleStrBuffer.append(";");
					} catch (Exception ex) {
					}
				}

				if (mraidV2RRule.containsKey(RFMPvtUtils.MRAID_DAYSINWEEK)) {
					try {
						String daysOfWeekStr = mraidV2RRule
								.get(RFMPvtUtils.MRAID_DAYSINWEEK);
						String[] array = daysOfWeekStr.split(",");
						if (array.length > 0) {
							rfcRRuleStrBuffer.append("BYDAY=");
						}
						for (int i = 0; i < array.length; i++) {
							// An entry that is not an integer stays -1 and becomes an empty code,
							// so "1,x" turns into "BYDAY=MO,;".
							int dayInt = -1;
							try {
								dayInt = Integer.parseInt(array[i]);
							} catch (Exception e) {

							}
							rfcRRuleStrBuffer
									.append(RFMPvtUtils.getWeekDayStr(dayInt));
							if (i < (array.length - 1))
								rfcRRuleStrBuffer.append(",");

						}
						rfcRRuleStrBuffer.append(";");

					} catch (Exception ex) {
					}

				}
				if (mraidV2RRule.containsKey(RFMPvtUtils.MRAID_MONTHSINYEAR)) {
					try {
						String monthInYearStr = mraidV2RRule
								.get(RFMPvtUtils.MRAID_MONTHSINYEAR);
						String[] array = monthInYearStr.split(",");
						if (array.length > 0) {
							rfcRRuleStrBuffer.append("BYMONTH=");
						}
						for (int i = 0; i < array.length; i++) {
							rfcRRuleStrBuffer.append(array[i]);
							if (i < (array.length - 1))
								rfcRRuleStrBuffer.append(",");
						}
						rfcRRuleStrBuffer.append(";");
					} catch (Exception ex) {
					}
				}

				if (mraidV2RRule.containsKey(RFMPvtUtils.MRAID_DAYSINYEAR)) {
					try {
						String daysInYearStr = mraidV2RRule
								.get(RFMPvtUtils.MRAID_DAYSINYEAR);
						String[] array = daysInYearStr.split(",");
						if (array.length > 0) {
							rfcRRuleStrBuffer.append("BYYEARDAY=");
						}
						for (int i = 0; i < array.length; i++) {
							rfcRRuleStrBuffer.append(array[i].toString());
							if (i < (array.length - 1))
								rfcRRuleStrBuffer.append(",");
						}
						rfcRRuleStrBuffer.append(";");
					} catch (Exception ex) {
					}
				}
				if (mraidV2RRule.containsKey(RFMPvtUtils.MRAID_WEEKSINMONTH)) {
					try {
						String weeksInMonthStr = mraidV2RRule
								.get(RFMPvtUtils.MRAID_WEEKSINMONTH);
						String[] array = weeksInMonthStr.split(",");
						if (array.length > 0) {
							rfcRRuleStrBuffer.append("BYWEEKNO=");
						}
						for (int i = 0; i < array.length; i++) {
							rfcRRuleStrBuffer.append(array[i]);
							if (i < (array.length - 1))
								rfcRRuleStrBuffer.append(",");
						}
						rfcRRuleStrBuffer.append(";");
					} catch (Exception ex) {
					}
				}

				if (mraidV2RRule.containsKey(RFMPvtUtils.MRAID_EXPIRES)) {
					try {
						String expiryTimeStamp = mraidV2RRule
								.get(RFMPvtUtils.MRAID_EXPIRES);
						// Removes the colon from an offset like "-07:00" so the parser accepts it,
						// the same way the JSON adapter does.
						int size = expiryTimeStamp.lastIndexOf(":");
						Calendar expiryCal = Calendar.getInstance();
						if (size == (expiryTimeStamp.length() - 3)) {
							StringBuffer tempBuff = new StringBuffer();
							tempBuff.append(expiryTimeStamp.substring(0, size));
							tempBuff.append(expiryTimeStamp.substring(size + 1,
									expiryTimeStamp.length()));
							expiryCal = convertStrToTimestamp(tempBuff
									.toString());
						} else {
							expiryCal = convertStrToTimestamp(expiryTimeStamp);
						}
						String yearStr = ((Integer) expiryCal
								.get(Calendar.YEAR)).toString();
						if (yearStr != null && yearStr.length() == 1) {
							yearStr = "0" + yearStr;
						}

						String monthStr = ((Integer) (expiryCal
								.get(Calendar.MONTH) + 1)).toString();
						if (monthStr != null && monthStr.length() == 1) {
							monthStr = "0" + monthStr;
						}

						String dateStr = ((Integer) expiryCal
								.get(Calendar.DAY_OF_MONTH)).toString();
						if (dateStr != null && dateStr.length() == 1) {
							dateStr = "0" + dateStr;
						}
						// Unlike the JSON adapter, UNTIL here carries only the date as yyyyMMdd,
						// with no time part; month index 0 becomes "01".
						yearStr += monthStr + dateStr;
						rfcRRuleStrBuffer.append("UNTIL=").append(yearStr)
								.append(";");
					} catch (Exception ex) {

					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (RFMLog.canLogVerbose()) {
			Log.v("RFMPvtUtils", " RRInfo : " + rfcRRuleStrBuffer.toString());
		}
		return rfcRRuleStrBuffer.toString();
	}
	
	/**
	 * The encoding escapes every reserved character so that URI.create accepts the text, and the
	 * decode then undoes the encoding, so "a b+c" becomes "a+b%2Bc" and comes back as "a b+c". The
	 * method returns null only if UTF-8 encoding is unsupported. An IllegalArgumentException from
	 * URI.create is not caught.
	 */
	public static String parseURI(String inputURI){
		String encodedURI = null;
		String parsedURI= null;
		try {
			encodedURI = URLEncoder.encode(inputURI, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(encodedURI != null){
			try {
				parsedURI = URLDecoder.decode(URI.create(encodedURI).toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return parsedURI;

	}

	/**
	 * Leans toward true: without ACCESS_NETWORK_STATE, or when the lookup throws, the network is
	 * assumed available. The method returns false only when the permission is held and there is no
	 * active network, or the active one is not connected.
	 */
	public static boolean checkNetworkStatus(Context context) {
		boolean isNetworkStatusAvailble = true;
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)==PackageManager.PERMISSION_DENIED) {
			if (RFMLog.canLogDebug()) {
				Log.d("RFMPvtUtils", "No permission to check satus");
				
				isNetworkStatusAvailble = true;
			}
		} else {

			try {

				ConnectivityManager conMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
				if (activeNetwork != null && activeNetwork.isConnected()) {
					if (RFMLog.canLogDebug()) {
						Log.d("RFMPvtUtils", "Network available");
						isNetworkStatusAvailble = true;
					}
				} else {
					isNetworkStatusAvailble = false;
				}
			} catch (Exception e) {
				isNetworkStatusAvailble = true;
			}
		}

		return isNetworkStatusAvailble;
	}
	
	public static boolean isAppInFullScreenMode(){
		return inFullScreenMode;
	}
	
	public static int getStatusBarHeight(){
		return statusBarHeight;
	}
	
	/**
	 * Instance method, unlike the rest of the class. It returns the first non-loopback address
	 * found while walking every interface, which may be IPv4 or IPv6 depending on enumeration
	 * order. It returns null when there is none or when the interface listing throws a
	 * SocketException.
	 */
	public  String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("RFMPvtUtils", ex.toString());
		}
		return null;
	}
}
