/*
 * Keeps SDK state in the private "SDK" shared preferences file: a JSON array of segments under
 * "data" with its expiry timestamp under "time", plus a boolean connection flag, alongside an
 * in-memory map of cache TTLs. setSegments must get an absolute expiry in milliseconds comparable
 * to getTime, because getCacheSegments returns the stored array only while the current time is
 * earlier.
 */
package com.tornerix.android.adm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;


import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferencesHelper
{
  /**
   * Keyed by request URL and written each time a JSON response is parsed; it lives only in memory.
   */
  public static Map cacheTtls = new HashMap();

    public static JSONArray getCacheSegments(Context context, boolean debug)
    {
        JSONArray segments = null;
        try 
        {
            SharedPreferences preferences = context.getSharedPreferences("SDK", 0);
            long expiryTime = preferences.getLong("time", 0L);
            long currentTime = getTime();

            if (debug)
                LogUtils.i("KRUX SDK Segments Time Expiry " + expiryTime);
            if (debug)
                LogUtils.i("KRUX SDK Current Time " + currentTime);

            // With no stored expiry the default 0 makes any current time expired; for example
            // expiry 1000 and now 1500 takes the else branch and returns null.
            if (currentTime < expiryTime)
            {
                segments = new JSONArray(preferences.getString("data", "[]"));
            if (debug)
                LogUtils.i("KRUX CACHE SEGMENTS" + segments);
            } else
            {
                // Clears only the segment keys; the connection flag in the same file stays.
                preferences.edit().remove("data").remove("time").apply();
            }
        } catch (JSONException e)
        {
            // A corrupt stored string lands here and the method returns null without clearing it.
            LogUtils.e(e.getMessage());
        }
        return segments;
    }

    public static long getExpiryCacheTime(Context context)
    {
        return context.getSharedPreferences("SDK", 0).getLong("time", 0L);
    }

    public static long getTime()
    {
        Time time = new Time();
        time.setToNow();
        // Wall-clock milliseconds since the epoch, with daylight saving honoured since ignoreDst
        // is false.
        return time.toMillis(false);
    }

    public static boolean isConnetion(Context context)
    {
        return context.getSharedPreferences("SDK", 0).getBoolean("connection", false);
    }

    public static void setConnection(Context context, boolean connected)
    {
        context.getSharedPreferences("SDK", 0).edit().putBoolean("connection", connected).apply();
    }

    public static void setSegments(JSONArray segments, long expiryTime, Context context)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("SDK", 0).edit();
        editor.putString("data", segments.toString());
        editor.putLong("time", expiryTime);
        editor.apply();
    }
}
