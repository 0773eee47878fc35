/*
 * Loads a page of webcam history entries and wraps each element of the response's "results" array
 * in a WebCam. Any exception during the request or parsing drops the list and throws a
 * web-service-down error.
 */
package com.beltavik.requests;

import android.content.Context;

import com.beltavik.R;
import com.beltavik.data.WebCam;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONResortWebcamsRequest extends HTTPJSONRequest{

	public static final String OFFSET_PARAM_FIELD = "offset";
	public static final String NUMREQUIRED_PARAM_FIELD = "numRequired";
	public static final String WEBCAM_PARAM_FIELD = "webcamId";

	public JSONResortWebcamsRequest(Context context, int resortId, int offset, int numRequired){
		super(context);
		setUrl("http://www.resortdata.example//app/beltavik/camshistoryjson.html");
		
		setRequestParameter(OFFSET_PARAM_FIELD, String.valueOf(offset));		
		setRequestParameter(NUMREQUIRED_PARAM_FIELD, String.valueOf(numRequired));
		// The resortId argument is sent under the webcamId parameter, not under "area" as the
		// other resort requests send it.
		setRequestParameter(WEBCAM_PARAM_FIELD, String.valueOf(resortId));
			
	}
		
	public ArrayList<WebCam> load() throws BeltaVikWebServiceException{
		
		// The list is returned empty only when the server's "results" array is empty.
		ArrayList<WebCam> webCams = new ArrayList<WebCam>();
		
		try{
			JSONObject json = makeRequest();
			JSONArray resultsJSON = json.getJSONArray("results");
			
			JSONObject resortJSON;
			for(int i = 0; i < resultsJSON.length(); i++){
				
				resortJSON = resultsJSON.getJSONObject(i);
				WebCam webcam = new WebCam(resortJSON);
				webCams.add(webcam);
			}
		}catch(Exception e){	
			e.printStackTrace();
			throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
		}
		
		return webCams;
	}
}
