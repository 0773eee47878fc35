/*
 * Parses webcam data from a JSON web service and serves it through two shared caching services:
 * one lists a resort's cameras, the other pages through a single camera's past images. Webcam and
 * WebcamHistory each build themselves from one JSON object, turning second timestamps into dates
 * and resolving each named image path against one of six image hosts chosen by webcam id. Each
 * service's public getter packs its arguments into a key and runs a ServiceTask with the caller's
 * handler; load turns that key into an HTTP JSON request whose own load parses the "results" array
 * into the list.
 */
package com.beltavik;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.beltavik.exceptions.BeltaVikWebServiceException;
import com.beltavik.requests.HTTPJSONRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public final class WebcamService {
	/**
	 * The %d is filled with the server number that getImageServerUrl computes from the webcam id.
	 */
	private static final String WEBCAM_IMAGE_URL = "http://img%d.resortdata.example";
    private static WebcamServiceResortCams resortCams = null;
	private static WebcamServiceResortHistoryCam camhist = null;
	
	/**
	 * One past image set of a camera, as read from the history service; unlike Webcam, it drops an
	 * image whose path cannot be resolved instead of failing the whole entry.
	 */
	public static final class WebcamHistory {
		private int webcamId;
		private Date lastUpdate;
		private HashMap<String, URL> imageUrls;
		
		public WebcamHistory(JSONObject json) throws JSONException {
			Log.d("WebcamHistory", json.toString());
			if (json.has("webcam")) {
				webcamId = json.getInt("webcam");
			}
			
			// The service gives seconds and Date wants milliseconds: a timestamp of 1500 becomes
			// 1,500,000 ms. Without a timestamp the parse time is used.
			if (json.has("timestamp")) {
				lastUpdate = new Date(json.getLong("timestamp") * 1000);
			}
			else {
				lastUpdate = new Date();
			}
			
			// org.json throws JSONException if "image" is missing, so the whole entry fails; an
			// empty object gives an empty map.
			JSONObject imageobj = json.getJSONObject("image");
			imageUrls = new HashMap<String, URL>(imageobj.length());
			
			for (Iterator<String> i = imageobj.keys(); i.hasNext();) {
				String k = i.next();
				String v = imageobj.getString(k);
				URL url;
				
				try {
					// Resolved by java.net.URL against the chosen server, so an absolute v keeps
					// its own host while a relative one lands on the image server.
					url = new URL(getImageServerUrl(), v);
				} catch (MalformedURLException e) {
					Log.e("WebcamHistory", "unable to parse image URL", e);
					continue;
				}
				
				imageUrls.put(k, url);
			}
		}
		
		public int getWebcamId() {
			return webcamId;
		}

		public Date getLastUpdate() {
			return lastUpdate;
		}

		public HashMap<String, URL> getImageUrls() {
			return imageUrls;
		}
		
		/**
		 * The host number is (webcamId % 6) + 1: id 13 gives 13 % 6 = 1, so server 2, and id 0
		 * gives server 1. Returns null if the formatted string is not a valid URL.
		 */
		public URL getImageServerUrl() {
			// images are spread over six servers, picked by webcam id
			int serverId = (getWebcamId() % 6) + 1;
			String strUrl = String.format(WEBCAM_IMAGE_URL, serverId);
			URL url = null;
			try {
				url = new URL(strUrl);
			} catch (MalformedURLException e) {
				url = null;
				Log.e("WEBCAM", String.format("unable to create Webcam.Image URL from: %s", strUrl), e);
			}

			return url;
		}
		
	}
	
	/**
	 * A camera as listed for a resort, built from one entry of the service's results.
	 */
	public final static class Webcam {
        public final static String WEBCAM_IMAGE_THUMB = "thumb";
        public final static String WEBCAM_IMAGE_LARGE = "large";
        public final static String WEBCAM_IMAGE_MID = "mid";
        public final static String WEBCAM_IMAGE_XLARGE = "xlarge";
        public final static String WEBCAM_IMAGE_IPHONE_THUMB = "iPhoneThumb";
        public final static String WEBCAM_IMAGE_IPHONE_FULL = "iPhoneFull";
		private String webcamName;
		private int webcamId;
		private Date lastUpdate;
		private HashMap<String,URL> imageUrls;
		private int resortId;
		
		public Webcam(JSONObject json) throws Exception {
			if (json.has("webcamName"))
				webcamName = json.getString("webcamName");
			
			// Must be read before the image loop below, since getImageServerUrl depends on it;
			// without the key it stays 0 and every image resolves against server 1.
			if (json.has("webcamId"))
				webcamId = json.getInt("webcamId");
			
			if (json.has("timestamp"))
				lastUpdate = new Date(json.getLong("timestamp") * 1000);
			else
				lastUpdate = new Date();
			
			if (json.has("resort"))
				resortId = json.getInt("resort");
			
			JSONObject imageobj = json.getJSONObject("image");
			imageUrls = new HashMap<String, URL>(imageobj.length());
			
			for (Iterator<String> i = imageobj.keys(); i.hasNext();) {
				String k = i.next();
				String v = imageobj.getString(k);
				// Unlike in WebcamHistory, a MalformedURLException here escapes the constructor,
				// so one bad image path fails the whole camera.
				URL url = new URL(getImageServerUrl(), v);
				imageUrls.put(k, url);
			}
		}
		
		public URL getImageServerUrl() {
			// images are spread over six servers, picked by webcam id
			int serverId = (getWebcamId() % 6) + 1;
			String strUrl = String.format(WEBCAM_IMAGE_URL, serverId);
			URL url = null;
			try {
				url = new URL(strUrl);
			} catch (MalformedURLException e) {
				url = null;
				Log.e("WEBCAM", String.format("unable to create Webcam.Image URL from: %s", strUrl), e);
			}

			return url;
		}
		
		public Map<String, URL> getImageUrls() {
			return imageUrls;
		}
		public String getWebcamName() {
			return webcamName;
		}
		public int getWebcamId() {
			return webcamId;
		}
		public void setWebcamId(int webcamId) {
			this.webcamId = webcamId;
		}
		public Date getLastUpdate() {
			return lastUpdate;
		}
		public void setLastUpdate(Date lastUpdate) {
			this.lastUpdate = lastUpdate;
		}

		public int getResortId() {
			return resortId;
		}
	}

    public synchronized static WebcamServiceResortHistoryCam getResortHistoryCam() {
        if (camhist == null)
            camhist = new WebcamServiceResortHistoryCam();

        return camhist;
    }
	
	public synchronized static WebcamServiceResortCams getResortCamsService() {
		if (resortCams == null) {
			resortCams = new WebcamServiceResortCams();
		}
		
		return resortCams;
	}
	
	public static class WebcamServiceResortCams extends AbstractCachingService<Integer, ArrayList<Webcam>> {
        private final String TAG = "WEBCAM_RESORT_CAMS";
        /**
         * Page size for one resort's camera list; load always asks from offset 0, so at most this
         * many cameras are requested.
         */
        private static final int WEBCAM_RESORT_MAX = 20;

        protected WebcamServiceResortCams() {

        }

		/**
		 * The key is the bare resort id, so offset and limit play no part in it.
		 */
		public void getWebcams(Context ctx, Integer resortId, UIHandler<ArrayList<Webcam>> hdlr) {
            ServiceTask task = serviceTask(ctx, hdlr);
            Integer[] integers = {resortId};

            task.execute(integers);
		}

        @Override
        protected int getItemExpireMinutes() {
            // One day: 24 * 60 = 1440 minutes.
            return 24 * 60;
        }

        @Override
        protected Date getItemDate(ArrayList<Webcam> webcams) {
            Date d = new Date(0);

            for(Webcam c : webcams) {
                Date d2 = c.getLastUpdate();
                if (d2.after(d)) {
                    d = d2;
                }
            }

            Log.d(getTag(), String.format("webcams item date: %s", d.toString()));
            return d;
        }

        @Override
		protected String getTag() {
			return TAG;
		}
		
		@Override
		protected ArrayList<Webcam> load(Context ctx, Integer key) {
			// Stays null only if the request throws BeltaVikWebServiceException; other failures
			// are caught inside req.load and give an empty or partial list.
			ArrayList<Webcam> list = null;
			
			try {
				JSONResortWebcamsRequest req = new JSONResortWebcamsRequest(ctx, key, 0, WEBCAM_RESORT_MAX);
				list = req.load();
			} catch (BeltaVikWebServiceException e) {
				Log.e(getTag(), String.format("Error while talking to Webservice for Resort %d webcams.", key), e);
			}
			
			return list;
		}
		
		private class JSONResortWebcamsRequest extends HTTPJSONRequest {
			public final static String OFFSET_PARAM_FIELD = "offset";
			public final static String NUMREQUIRED_PARAM_FIELD = "numRequired";
			
			public JSONResortWebcamsRequest(Context context, int resortId,
					int offset, int numRequired) {
				super(context);
				
				this.setUrl("http://www.resortdata.example//app/beltavik/camsjson.html");
				// Paging and the resort go out as request parameters; the resort id travels under
				// the name "area".
				this.setRequestParameter(OFFSET_PARAM_FIELD, String.valueOf(offset));
				this.setRequestParameter(NUMREQUIRED_PARAM_FIELD, String.valueOf(numRequired));
				this.setRequestParameter("area", String.valueOf(resortId));
			}
			
			public ArrayList<Webcam> load() throws BeltaVikWebServiceException {
				ArrayList<Webcam> webCams = new ArrayList<Webcam>();
				try {
					JSONObject json = makeRequest();
					// A null response or one without "results" only logs a warning, and an empty
					// list is returned.
					if (json != null && json.has("results")) {
						JSONArray jsonArray = json.getJSONArray("results");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// Any exception here, such as a bad image path in one camera, ends the
							// loop; the cameras parsed before it are still returned.
							Webcam cam = new Webcam(jsonObject);
							webCams.add(cam);
						}
					}
					else {
						Log.w(TAG, "got no webcams from resort");
					}
			    } catch (Exception e) {
					Log.e(TAG, "exception while loading webcams", e);
			    }
				
				return webCams;
			}
		}
	}
	
	/**
	 * Keyed by (camId, (offset, limit)), so each page of one camera's history is a separate key.
	 */
	public static class WebcamServiceResortHistoryCam extends AbstractCachingService<Pair<Long, Pair<Integer, Integer>>, ArrayList<WebcamHistory>> {
        private final String TAG = "WEBCAM_RESORT_CAM_HISTORY";

        protected WebcamServiceResortHistoryCam() {

        }

		public void getWebcamHistory(Context ctx, long camId, int offset, int limit, UIHandler<ArrayList<WebcamHistory>> hdlr) {
			Pair<Integer, Integer> offsetAndLimit = new Pair<Integer, Integer>(offset, limit);
			Pair<Long, Pair<Integer, Integer>> args = new Pair<Long, Pair<Integer, Integer>>(camId, offsetAndLimit);
			ServiceTask task = serviceTask(ctx, hdlr);

            task.execute(args);
		}

        @Override
        protected Date getItemDate(ArrayList<WebcamHistory> item) {
            // Reports the current time, so a freshly loaded history always counts as new; an empty
            // history, as a failed load gives, reports the epoch, so it is loaded again next time.
            return item.isEmpty() ? new Date(0) : new Date();
        }

        @Override
		protected String getTag() {
			return TAG;
		}
		
		@Override
		protected ArrayList<WebcamHistory> load(Context ctx, Pair<Long, Pair<Integer, Integer>> key) {
			ArrayList<WebcamHistory> list = null;
			
			try {
				long camId = key.first.longValue();
				int offset = key.second.first.intValue();
				int limit = key.second.second.intValue();
				JSONResortWebcamHistoryRequest req = new JSONResortWebcamHistoryRequest(ctx, camId, offset, limit);
				list = req.load();
			} catch (BeltaVikWebServiceException e) {
				Log.e(getTag(), String.format("Error while talking to Webservice for Resort %d webcams.", key.first), e);
				// Unlike the resort camera list, a service error here yields an empty list rather
				// than null.
				list = new ArrayList<WebcamHistory>(0);
			}
			
			return list;
		}
		
		private class JSONResortWebcamHistoryRequest extends HTTPJSONRequest {				
			public JSONResortWebcamHistoryRequest(Context context,
					long camId, int offset, int numRequired) {
				super(context);
				
				// Parameter names are the constants declared at the end of this class: offset,
				// numRequired and webcamId.
				this.setUrl("http://www.resortdata.example//app/beltavik/camshistoryjson.html");
				this.setRequestParameter(OFFSET_PARAM_FIELD, String.valueOf(offset));
				this.setRequestParameter(NUMREQUIRED_PARAM_FIELD, String.valueOf(numRequired));
				this.setRequestParameter(WEBCAM_PARAM_FIELD, String.valueOf(camId));
			}
			
			public ArrayList<WebcamHistory> load() throws BeltaVikWebServiceException {
				ArrayList<WebcamHistory> webCams = new ArrayList<WebcamHistory>();
				try {
					// org.json throws if "results" is missing; that and any failing entry are
					// caught below, returning the entries parsed so far.
					JSONArray jsonArray = makeRequest().getJSONArray("results");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						WebcamHistory cam = new WebcamHistory(jsonObject);
						webCams.add(cam);
					}
			    } catch (Exception e) {
					Log.e(TAG, "got exception: ", e);
			    }
				
				return webCams;
			}
			
			public final static String OFFSET_PARAM_FIELD = "offset";
			public final static String NUMREQUIRED_PARAM_FIELD = "numRequired";
			public final static String WEBCAM_PARAM_FIELD = "webcamId";

		}
	}

}
