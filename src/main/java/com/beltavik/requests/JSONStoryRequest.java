/*
 * Fetches a single news story by its article id and builds a NewsStory from the entire response
 * object. JSONNewsRequest, by contrast, reads a "stories" array.
 */
package com.beltavik.requests;

import android.content.Context;

import com.beltavik.R;
import com.beltavik.data.NewsStory;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import org.json.JSONObject;

public class JSONStoryRequest extends HTTPJSONRequest{
	
	public static final String ARTICLE_ID_PARAM_FIELD = "articleId";
	
	public JSONStoryRequest(Context context, int articleId){
		super(context);
		setUrl("http://www.resortdata.example//app/beltavik/storyjson.html");
		setRequestParameter(ARTICLE_ID_PARAM_FIELD,  String.valueOf(articleId));
	}
	
	/**
	 * Never returns null: the result is either a parsed story or a thrown web-service-down error.
	 */
	public NewsStory load() throws BeltaVikWebServiceException{

		try{
			JSONObject json = makeRequest();
			return new NewsStory(json);
		}catch(Exception e){
			e.printStackTrace();
			throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
		} 		
	}

}
