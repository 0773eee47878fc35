/*
 * Loads a page of posts for one resort, optionally limited to posts with photos, and builds a Post
 * from each element of the response's "posts" array. The constructor sets the fixed endpoint and
 * all four query parameters, and load performs the request and parses it.
 */
package com.beltavik.requests;

import android.content.Context;

import com.beltavik.R;
import com.beltavik.data.Post;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONPostsRequest extends HTTPJSONRequest{

	public static final String OFFSET_PARAM_FIELD = "offset";
	public static final String NUMREQUIRED_PARAM_FIELD = "numRequired";
	public static final String PHOTO_POSTS_ONLY_FIELD = "image_posts_only";

	public JSONPostsRequest(Context context, int resortId, int offset, int numRequired, boolean photosPostsOnly){
		super(context);
		setUrl("http://www.resortdata.example//app/beltavik/postsjson.html");
		
		setRequestParameter(OFFSET_PARAM_FIELD, String.valueOf(offset));		
		setRequestParameter(NUMREQUIRED_PARAM_FIELD, String.valueOf(numRequired));
		setRequestParameter("area", String.valueOf(resortId));
		
		// The server gets the photo filter as a numeric flag, so true is sent as "1" and false as
		// "0".
		int onlyPhotos = photosPostsOnly ? 1 : 0;
		setRequestParameter(PHOTO_POSTS_ONLY_FIELD, String.valueOf(onlyPhotos));
		
	}
		
	/**
	 * Any exception, including a missing "posts" key or one bad element, discards the partly built
	 * list.
	 */
	public ArrayList<Post> load() throws BeltaVikWebServiceException{
		
		ArrayList<Post> posts = new ArrayList<Post>();
		
		try{
			JSONObject json = makeRequest();
			JSONArray postsJSON = json.getJSONArray("posts");
			
			JSONObject postJSON;
			for(int i = 0; i < postsJSON.length(); i++){
				
				postJSON = postsJSON.getJSONObject(i);
				Post post = new Post(postJSON);
				posts.add(post);
			}
		}catch(Exception e){	
			e.printStackTrace();
			throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
		}
		
		return posts;
	}
}
