/*
 * Variant of JSONAreasRequest that switches to the powder-points endpoint and adds a scope
 * parameter taken from BeltaVik.getPowderScope for the given context.
 */
package com.beltavik.requests;

import android.content.Context;

import com.beltavik.activities.BeltaVik;

public class JSONPowderRequest extends JSONAreasRequest{

	public static final String SCOPE_PARAM_FIELD = "scope";

	public JSONPowderRequest(Context context){
		super(context);
		setUrl("http://www.resortdata.example//app/beltavik/powderpointsjson.html");
		setRequestParameter(SCOPE_PARAM_FIELD,  BeltaVik.getPowderScope(context));
	}
}
