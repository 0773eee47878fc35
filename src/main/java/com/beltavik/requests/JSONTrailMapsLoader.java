package com.beltavik.requests;

import android.content.Context;

import com.beltavik.INetworkLoader;
import com.beltavik.data.TrailMap;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONTrailMapsLoader extends HTTPJSONLoader{

	public JSONTrailMapsLoader(INetworkLoader networkLoader, String[] areaIds, Context context){
		super(networkLoader, context);
		setUrl("http://www.resortdata.example//app/beltavik/trailmapjson.html");
		String areasString = StringUtils.join(areaIds, ",");
		setRequestParameter("areas", areasString);
	}

	/**
	 * The response holds a "results" array of Trail Map objects 
	 * 
	 */
	@Override
	public Object load() throws BeltaVikWebServiceException {
		
		boolean areasFromCache = true;
		
		ArrayList<TrailMap> maps = new ArrayList<TrailMap>();
		RequestCache cache = new RequestCache(context);
		
		try{
			String cacheKey = getUrl();
			JSONObject trailMapsResponse = cache.get(cacheKey);
			
			if(trailMapsResponse == null){
				areasFromCache = false;
		
				trailMapsResponse = makeRequest(); 
				cache.set(cacheKey, trailMapsResponse, "5m");				
			}
			
			JSONArray resultsJSON = trailMapsResponse.getJSONArray("results");
		
			JSONObject resortJSON;
			for(int i = 0; i < resultsJSON.length(); i++){
				try{
					resortJSON = resultsJSON.getJSONObject(i);
					TrailMap map = new TrailMap();
					map.fromJSON(resortJSON);
					maps.add(map);
					
					//Backfill into a seperate record for each resort so if we only 
					//need one resort again we'll either find it or it's nearly 
					//expired
					if(areasFromCache == false){
						String resortCacheKey = RequestCache.getTrailMapCacheKey(map.getId());
						cache.set(resortCacheKey, resortJSON, "2m");
					}
					
				}catch(Exception ex){
					//Skip this map and continue with the rest
					ex.printStackTrace();
				}
			}
		}catch(Exception e){	
			e.printStackTrace();
			throw new BeltaVikWebServiceException();
		}
		
		return maps;
	}

}
