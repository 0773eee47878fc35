/*
 * Loads the user's chosen areas by joining their ids into the areas parameter. Only when the data
 * came from the network does it go on to register push tags. Tags come from the default locale,
 * from each resort's ids and from three stored preferences. They are sent with a per-device alias
 * to the Urban Airship push manager, and each resort is also added to MyAreasManager. A cache hit
 * returns the resorts without doing any of this.
 */
package com.beltavik.requests;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.beltavik.AllResorts;
import com.beltavik.activities.BeltaVik;
import com.beltavik.MyAreasManager;
import com.beltavik.Util;
import com.beltavik.data.Resort;
import com.beltavik.exceptions.BeltaVikWebServiceException;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Fetches the areas in My Areas and registers push tags for them
 */
public class JSONMyAreasRequest extends JSONAreasRequest {
    public static final String AREAS_PARAM_FEILD = "areas";
    public static final String RESULTS_FIELD = "results";
    public static final String TAG = "JSON_MY_AREAS_REQUEST";

    public JSONMyAreasRequest(Context context, String[] areaIds) {
        super(context);
        setUrl("http://www.resortdata.example//app/beltavik/areasjson.html");
        // Ids are joined with commas, so {"12", "40"} becomes "12,40".
        setRequestParameter(AREAS_PARAM_FEILD, StringUtils.join(areaIds, ","));
    }

    @Override
    public ArrayList<com.beltavik.data.Resort> load() throws BeltaVikWebServiceException {   
        ArrayList<Resort> resorts = super.load();
        
        if (!areasFromCache){
            HashSet<String> tags = new HashSet<String>();
            // With a default locale of en_US these two tags are "language_en" and "country_US".
            tags.add("language_"+Locale.getDefault().getLanguage());
            tags.add("country_"+Locale.getDefault().getCountry());
            for (Resort resort : resorts) {
                // A failure for one resort, such as a lookup that throws, is printed and skips
                // only the rest of that resort's work. Its resort_ and region_ tags stay in the
                // set.
                try{
                    tags.add("resort_"+resort.getOtsResortId());
                    tags.add("region_"+resort.getOtsRegionId());                    
                    MyAreasManager.getInstance(context).addArea(AllResorts.getInstance(context).getArea(Integer.toString(resort.getId())));
                    
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String userPreference = null;                         
            SharedPreferences settings = context.getSharedPreferences(BeltaVik.PREFS_NAME, Context.MODE_PRIVATE);
            //user preferences are added only when one is selected
            int pref = settings.getInt("iAmPref", -1);
            switch (pref){
                case 0: userPreference = "skier"; break;
                case 1: userPreference = "snowboarder"; break;
                case 2: userPreference = "both"; break;                
                }   
            if (userPreference!=null)
                tags.add(userPreference);
            
            // userPreference is not cleared between the three switches, so a missing or
            // out-of-range value keeps the previous choice. The HashSet makes adding it again
            // harmless: iAmPref 1 with skillLevelPref -1 still yields just "snowboarder".
            pref = settings.getInt("skillLevelPref", -1);
            switch (pref){
                case 0: userPreference = "beginner"; break;
                case 1: userPreference = "advanced"; break;
                case 2: userPreference = "expert"; break;
            }   
            if(userPreference!=null)
                    tags.add(userPreference);

            pref = settings.getInt("iSkiPref", -1);        
            switch (pref){
                case 0: userPreference = "locally"; break;
                case 1: userPreference = "country"; break;
                case 2: userPreference = "continent"; break;
                case 3: userPreference = "globally"; break;
            }   
            if (userPreference!=null)
                    tags.add(userPreference);                      
            
            try {
                String webServiceUniqueUserId = Util.getUniqueId(context);
                Log.v(TAG, "Setting UA alias: "+webServiceUniqueUserId+" and tags: "+tags.toString());
                // Alias and tags are set together. A failure here is printed, and the resorts are
                // still returned.
                UAirship.shared().getPushManager().setAliasAndTags(webServiceUniqueUserId, tags);
                Log.v(TAG, "Storeded tags: "+UAirship.shared().getPushManager().getTags().toString());
             }
             catch (Exception e){
                 e.printStackTrace();
             }
        }             
        return resorts;
    }
}
