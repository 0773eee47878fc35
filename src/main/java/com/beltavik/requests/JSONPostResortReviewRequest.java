/*
 * Preset request that only fixes the review-posting URL. It adds no parameters and no parsing of
 * its own.
 */
package com.beltavik.requests;

import android.content.Context;

public class JSONPostResortReviewRequest extends HTTPJSONRequest{

	public JSONPostResortReviewRequest(Context context){
		super(context);
		setUrl("http://www.resortdata.example//app/beltavik/postreviewjson.html");
				
	}

}
