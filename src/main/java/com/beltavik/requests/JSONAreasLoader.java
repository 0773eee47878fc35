/*
 * Loads a list of resorts from a JSON endpoint and goes to the network only when the request cache
 * has no entry for the full request URL. On a fresh fetch, the whole response is cached for 5
 * minutes and each resort's own JSON for 2 minutes under its resort key. The super constructor
 * sets the resort-list data type, and load runs off the UI thread through loadInThread.
 */
package com.beltavik.requests;

import android.content.Context;

import com.beltavik.INetworkLoader;
import com.beltavik.data.Resort;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONAreasLoader extends HTTPJSONLoader {

  public static final String RESULTS_FIELD = "results";
  public static final String AREAS_PARAM_FEILD = "areas";

  public JSONAreasLoader(INetworkLoader networkLoader, String URL, Context context) {

    super(networkLoader, context);
    this.setUrl(URL);

  }

  @Override
  public Object load() throws BeltaVikWebServiceException {

    ArrayList<Resort> loadedAreas = new ArrayList<Resort>();
    RequestCache requestCache = new RequestCache(context);
    boolean fromCache = true;
    JSONArray jsonAreas = null;
    try {
      // Given the params, see if we already have them in cache
      final String requestCacheKey = this.getUrl();
      // The key is the GET URL with all its parameters, so a different locale or app version gets
      // a separate cache entry.
      JSONObject jsonRequest = requestCache.get(requestCacheKey);
      if (jsonRequest == null) {
        fromCache = false;
        jsonRequest = this.makeRequest();
        // Keep area lists in cache for 5 mins if we've had to make request
        requestCache.set(requestCacheKey, jsonRequest, "5m");

      }
      jsonAreas = jsonRequest.getJSONArray(RESULTS_FIELD);

    } catch (Exception e) {
      e.printStackTrace();
      throw new BeltaVikWebServiceException();
    }

    // An entry that fails to parse is logged and skipped, so the returned list may be shorter than
    // the array.
    for (int i = 0; i < jsonAreas.length(); i++) {
      try {
        JSONObject jsonArea = jsonAreas.getJSONObject(i);
        Resort resort = new Resort();
        resort.fromJSON(jsonArea);
        loadedAreas.add(resort);

        // Cache each resort found now too
        if (!fromCache) {
          final String cacheKey = RequestCache.getResortCacheKey(resort.getId());
          requestCache.set(cacheKey, jsonArea, "2m");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return loadedAreas;
  }

}
