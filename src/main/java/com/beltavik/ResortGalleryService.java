/*
 * A lazily built singleton. A screen calls it with a resort id and a handler. The base class's
 * task looks in the cache under the id's text, otherwise calls load on a worker thread, caches the
 * non-null result and hands it to the handler.
 */
package com.beltavik;

import android.content.Context;
import android.util.Log;

import com.beltavik.data.Photo;
import com.beltavik.requests.HTTPJSONRequest;
import com.beltavik.requests.Urls;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

/**
 * A resort's photos from galleryjson, cached per resort. Hands an empty list when loading fails.
 */
public class ResortGalleryService extends AbstractCachingService<Integer, ArrayList<Photo>> {
	private static final String TAG = "RESORT_GALLERY_SERVICE";

	private static ResortGalleryService gallerySrv = null;

	public synchronized static ResortGalleryService getResortGalleryService() {
		if (gallerySrv == null) {
			gallerySrv = new ResortGalleryService();
		}
		return gallerySrv;
	}

	protected ResortGalleryService() {
	}

	public void getGallerie(Context ctx, int resortId, UIHandler<ArrayList<Photo>> hdlr) {
		serviceTask(ctx, hdlr).execute(resortId);
	}

	@Override
	protected ArrayList<Photo> load(Context ctx, Integer resortId) {
		// The list is made before the request, so any failure returns it: empty, or holding the
		// photos parsed before the failure.
		ArrayList<Photo> photos = new ArrayList<Photo>();
		try {
			HTTPJSONRequest request = new HTTPJSONRequest(ctx);
			request.setUrl(Urls.RESORT_GALLERY_URL);
			request.setRequestParameter("area", String.valueOf(resortId));
			JSONArray results = request.makeRequest().getJSONArray("results");
			for (int i = 0; i < results.length(); i++) {
				photos.add(new Photo(results.getJSONObject(i)));
			}
		} catch (Exception e) {
			Log.e(TAG, "Loading the gallery of resort " + resortId + " failed", e);
		}
		return photos;
	}

	@Override
	protected Date getItemDate(ArrayList<Photo> item) {
		// The current time always passes the base class's age check. So a cached list, even an
		// empty one from a failed load, is served until the cache evicts it.
		return new Date();
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
