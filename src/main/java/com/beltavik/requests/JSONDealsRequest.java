/*
 * Requests a page of deals, either for one resort (its id goes out as the area parameter) or,
 * through the shorter constructor, with no area parameter at all. load hands the whole response
 * object to ResortDeals. Any failure is reported as a BeltaVikWebServiceException with the
 * web_service_down text.
 */
package com.beltavik.requests;

import android.content.Context;

import com.beltavik.R;
import com.beltavik.data.ResortDeals;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import org.json.JSONObject;

public class JSONDealsRequest extends HTTPJSONRequest {
    public static final String OFFSET_PARAM_FIELD = "offset";
    public static final String NUMREQUIRED_PARAM_FIELD = "numRequired";

    public JSONDealsRequest(Context context, int resortId, int offset, int numRequired) {
        super(context);
        setUrl("http://www.resortdata.example//app/beltavik/dealsjson.html");
        setRequestParameter(OFFSET_PARAM_FIELD, String.valueOf(offset));
        setRequestParameter(NUMREQUIRED_PARAM_FIELD, String.valueOf(numRequired));
        setRequestParameter("area", String.valueOf(resortId));
    }

    /**
     * Same URL and paging as the resort form, but leaves the area parameter unset.
     */
    public JSONDealsRequest(Context context, int offset, int numRequired) {
        super(context);
        setUrl("http://www.resortdata.example//app/beltavik/dealsjson.html");
        setRequestParameter(OFFSET_PARAM_FIELD, String.valueOf(offset));
        setRequestParameter(NUMREQUIRED_PARAM_FIELD, String.valueOf(numRequired));
    }

    public ResortDeals load() throws BeltaVikWebServiceException {
        try{
            JSONObject json = super.makeRequest();
            return new ResortDeals(json);
        }catch (Exception e) {
            e.printStackTrace();
            throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
        }
    }
}
