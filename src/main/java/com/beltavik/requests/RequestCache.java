/*
 * Persists JSON responses as files in the app's private files directory, one file per key, with
 * the file name taken from the key's hash code. set serialises a JSONObject and, given an expiry
 * such as "2m", "3h" or "1d", first stamps it with an absolute expiry time in milliseconds. get
 * reads the file back, parses it and reports a miss once that time has passed, unless the device
 * has no active network, in which case stale data is still returned. expire removes one entry,
 * cleanUp removes files over a day old by modification time, and clear removes every cached file.
 */
package com.beltavik.requests;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RequestCache {

    private static final String TAG = "CACHE";

    /**
     * This key is written into the stored JSON itself, so a cached object carries its own deadline
     * and callers see the extra field in what get returns.
     */
    private static final String EXPIRY_FIELD = "cache_expires";

    public static final String DEFAULT_RESORT_REQUEST_EXPIRY = "2m";
    public static final String DEFAULT_AREAS_REQUEST_EXPIRY = "5m";

    /**
     * Millisecond units that are multiplied by the number parsed from an expiry string; the L
     * suffixes keep the arithmetic in long.
     */
    private static final long MS_MIN 	= 1000L * 	60L;
    private static final long MS_HOUR 	= MS_MIN * 	60L;
    private static final long MS_DAY  	= MS_HOUR * 24L;

    private String cacheDir;
    private Context context;


    public RequestCache(Context context) {
        this.context = context;
        // The trailing slash lets a bare file name be appended. This is the directory that
        // openFileInput and openFileOutput use, so the File checks here see the files those calls
        // read and write.
        this.cacheDir = context.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * Returns null on a miss, on expiry, or on any read or parse failure. An expired file is left
     * in place, so it is still served later whenever the device is offline.
     */
    public JSONObject get(String key) {

        JSONObject ret = null;
        File file = new File(this.cacheDir + getFilename(key));
        if (!file.exists()) {
            Log.v(TAG, "MISS file does not exist");
            return ret;
        }

        try {
            @SuppressWarnings("resource")
			InputStream inputStream = context.openFileInput(getFilename(key));

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF8");

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine strips line breaks, so the lines are joined without them; JSON parsing
                // does not depend on them.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();

                String data = stringBuilder.toString();

                Log.v(TAG, "Parsing JSON");
                ret = new JSONObject(data);

                //if we have no connection, serve from cache regardless of expiry
                ConnectivityManager connMgr = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // The offline check comes before the expiry check, so an outdated entry is
                // returned when no refresh can be fetched.
                if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                    Log.v(TAG, "HIT, No Connection, returning from cache.");
                    return ret;
                }

                if (ret.has(EXPIRY_FIELD)) {

                    long expiryTime = ret.getLong(EXPIRY_FIELD);
                    long nowTime = System.currentTimeMillis();

                    Log.v(TAG, "Expiry: " + expiryTime + " now: " + nowTime + " Should expire in: " + ((expiryTime - nowTime) / 1000) + " seconds");

                    // Example: a stored value of 1,000,000 with a current time of 1,000,001 is a
                    // miss, while equal values still count as a hit.
                    if (expiryTime < nowTime) {
                        Log.v(TAG, "MISS Expired, due: " + expiryTime + " Now: " + nowTime);
                        return null;
                    }

                } else {
                    Log.v(TAG, "No expiry field");
                }

                Log.v(TAG, "HIT");
            } else {
                Log.v(TAG, "MISS, input stream is null");
            }
        } catch (FileNotFoundException e) {
            Log.e("Cache", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("Cache", "Can not read file: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return ret;
    }

    public void set(String key, JSONObject data, String expires) {

        try {

            // A null expires stores the data with no deadline, and get treats it as fresh until it
            // is deleted.
            if (expires != null) {

                // Matches digits, at most one whitespace character, then one word character; find
                // takes the first such match anywhere in the string.
                Pattern r = Pattern.compile("(\\d+)\\s?(\\w)", Pattern.CASE_INSENSITIVE);

                int value = 0;
                long length = 0;
                Matcher m = r.matcher(expires);
                if (m.find()) {
                    String v = m.group(1);
                    if (v.matches("\\d+")) {
                        value = Integer.valueOf(v);
                    }

                    String l = m.group(2);
                    // Only lowercase m, h and d set a length. Any other unit, including an
                    // uppercase one, leaves length at 0, and no expiry field is added.
                    if (l.matches("m")) {
                        length = MS_MIN;
                    } else if (l.matches("h")) {
                        length = MS_HOUR;
                    } else if (l.matches("d")) {
                        length = MS_DAY;
                    }
                }

                Log.v(TAG, "Value: " + value + " length: " + length);

                if (value > 0 && length > 0) {
                    // Example: "2m" gives 2 × 60,000 = 120,000 ms, so the entry is stored as due
                    // two minutes from now.
                    long expiryMs = value * length;
                    String expiryTime = String.valueOf(System.currentTimeMillis() + expiryMs);
                    Log.v(TAG, "Setting expiry string: " + expiryTime);
                    // The expiry is stored as a string; JSONObject.getLong in get converts it back
                    // to a number.
                    data.put(EXPIRY_FIELD, expiryTime);
                }

            }

            Log.v(TAG, "SET HIT");
            @SuppressWarnings("resource")
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(getFilename(key), Context.MODE_PRIVATE), "UTF8");
            outputStreamWriter.write(data.toString());
            outputStreamWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void expire(String key) {
        File file = new File(this.cacheDir + getFilename(key));
        if (!file.exists()) {
            Log.v(TAG, "Expire MISS file does not exist");
            return;
        }

        Log.v(TAG, "deleting: " + file.getPath());
        file.delete();
    }

    /**
     * Keys with equal hash codes map to the same file, and a negative hash gives a name that
     * starts with a minus sign.
     */
    private String getFilename(String key) {
        return String.valueOf(key.hashCode()) + ".cached";
    }

    public void cleanUp() {

        // Age is judged by file modification time, not by the stored expiry, so an entry is
        // removed a day after its last set whatever its own deadline.
        long dayAgo = System.currentTimeMillis() - MS_DAY;

        File cacheDir = new File(this.cacheDir);
        File[] files = cacheDir.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.getName().matches(".*\\.cached$")) {
                    long modTime = file.lastModified();
                    Log.v(TAG, "modified time: " + modTime + " a day ago: " + dayAgo);
                    if (modTime < dayAgo) {
                        Log.v(TAG, "Deleting: " + file.getName());
                        file.delete();
                    }
                }
            }
        }
    }

    public void clear() {
        File cacheDir = new File(this.cacheDir);
        File[] files = cacheDir.listFiles();

        if (files != null) {
            for (File file : files) {
                // Only names ending in .cached are deleted, so other files in the app's files
                // directory are left alone.
                if (file.getName().matches(".*\\.cached$")) {
                    file.delete();
                }
            }
        }
    }
    
    /**
     * Example: resort 42 gives the key resort_42, which get and set turn into a file name through
     * its hash.
     */
    public static final String getResortCacheKey(int resortId) {
    	return "resort_" + resortId;
    }

    public static final String getTrailMapCacheKey(int resortId) {
    	return "trailmap_" + resortId;
    }
}
