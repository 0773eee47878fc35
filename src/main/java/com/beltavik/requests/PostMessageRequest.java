/*
 * Builds POST requests that submit a user report or a reply to the report endpoint, always
 * including the device's location. One constructor makes a reply tied to a parent post. The other
 * makes a new report with optional ratings and an optional JPEG photo. load sends either kind and
 * returns the server's raw JSON reply.
 */
package com.beltavik.requests;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.beltavik.R;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.io.ByteArrayOutputStream;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONObject;

public class PostMessageRequest extends HTTPJSONRequest{

	private static final String TAG = "POST_MSG_REQ";
	
	public static final String RESULT_FIELD = "result";
	
	private static final String AREA_ID_FIELD = "area";
	private static final String MESSAGE_FIELD = "message";
	private static final String PHOTO_FIELD = "photo";
	private static final String RATING_FIELD = "stars";
	private static final String SURFACE_FIELD = "surface";
	private static final String SNOW_FIELD = "snow";
	private static final String AUTHOR_FIELD = "author";	
	private static final String POST_PARENT_ID_FIELD = "parentId";

	
	/**
	 * JPEG compression quality on Android's 0 to 100 scale for attached photos.
	 */
	private static final int QUALITY = 60;  


	public PostMessageRequest(Context context, String post, String authenticationTag, int areaId, int parentId){
		super(context, "POST");
		
		setUrl("http://www.resortdata.example//app/beltavik/postreportjson.html");
		
		setRequestParameter(MESSAGE_FIELD, post);		
		setRequestParameter(AUTHOR_FIELD, authenticationTag);
		setRequestParameter(POST_PARENT_ID_FIELD, String.valueOf(parentId));
		setRequestParameter(AREA_ID_FIELD, String.valueOf(areaId));
		
		// The context is cast to Activity, so any other Context type throws ClassCastException
		// here. The first two entries of the returned array are sent as latitude and longitude.
		double[] loc = JSONNearByRequest.getLocation((Activity)context);
		setRequestParameter("lat", String.valueOf(loc[0]));
		setRequestParameter("lon", String.valueOf(loc[1]));		
	}
	
	public PostMessageRequest(Context context, String post, String authenticationTag, int rating, int surface, int snow, int areaId, Bitmap bitmap){
		super(context, "POST");
		
		setUrl("http://www.resortdata.example//app/beltavik/postreportjson.html");
		
		setRequestParameter(MESSAGE_FIELD, post);		
		setRequestParameter(AUTHOR_FIELD, authenticationTag);
		
		// Negative values mean "not given" and leave the rating, surface and snow fields out of
		// the request. For example, 0 is still posted, while -1 is omitted.
		if(rating >= 0){
			setRequestParameter(RATING_FIELD, String.valueOf(rating));
		}
		
		if(surface >= 0){
			setRequestParameter(SURFACE_FIELD, String.valueOf(surface));
		}
		
		if(snow >= 0){
			setRequestParameter(SNOW_FIELD, String.valueOf(snow));
		}
		
		setRequestParameter(AREA_ID_FIELD, String.valueOf(areaId));
		
		double[] loc = JSONNearByRequest.getLocation((Activity)context);
		setRequestParameter("lat", String.valueOf(loc[0]));
		setRequestParameter("lon", String.valueOf(loc[1]));

		
		// The bitmap is compressed in memory and added as a multipart part named "photo" with the
		// file name photo.jpg. A null bitmap adds no photo part.
		if(bitmap != null){
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, bos);
			byte[] data = bos.toByteArray();
		
			ByteArrayBody bab = new ByteArrayBody(data, "photo.jpg");
		
			getMultipartEntity().addPart(PHOTO_FIELD, bab); 
		}
	}
	

	/**
	 * Only the exception message is logged before it is replaced by the generic web-service-down
	 * error.
	 */
	public JSONObject load() throws BeltaVikWebServiceException{
		
		try {
			return makeRequest();
		
		} catch (Exception e) {
			Log.e(TAG, "Problem posting: " + e.getLocalizedMessage());
			throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
		} 		
	}
}
