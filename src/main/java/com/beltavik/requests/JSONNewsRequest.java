/*
 * Fetches a page of news stories from a caller-supplied URL and builds a NewsStory from each
 * element of the response's "stories" array. The constructor fixes the URL and the paging
 * parameters, and load then runs the inherited makeRequest and parses its result.
 */
package com.beltavik.requests;

import android.content.Context;

import com.beltavik.R;
import com.beltavik.data.NewsStory;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONNewsRequest extends HTTPJSONRequest{
	
	public static final String OFFSET_PARAM_FIELD = "offset";
	public static final String NUMREQUIRED_PARAM_FIELD = "numRequired";

	
	public JSONNewsRequest(Context context, String url, int offset, int numRequired){
		super(context);
		
		setUrl(url);
		setRequestParameter(OFFSET_PARAM_FIELD, String.valueOf(offset));		
		setRequestParameter(NUMREQUIRED_PARAM_FIELD, String.valueOf(numRequired));
	}
	
	/**
	 * Any exception in the request or in parsing a single story aborts the whole load. The partly
	 * built list is dropped and a web-service-down message is thrown instead.
	 */
	public ArrayList<NewsStory> load() throws BeltaVikWebServiceException{
		
		ArrayList<NewsStory> stories = new ArrayList<NewsStory>();
		
		try {
			JSONObject json = makeRequest();
			JSONArray jsonArray = json.getJSONArray("stories");
			
			JSONObject jsonObject;

			for(int i = 0; i < jsonArray.length(); i++){

				jsonObject = jsonArray.getJSONObject(i);

				NewsStory story = new NewsStory(jsonObject);
				stories.add(story);
			}			
		} catch (Exception e) {
			e.printStackTrace();
			throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
		} 

		return stories;
	}
	
}
