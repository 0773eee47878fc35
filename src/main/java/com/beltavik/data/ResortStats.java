/*
 * Turns a resort statistics JSON object into flat int, String, Photo and list fields with a getter
 * and setter for each. The constructor walks the optional sections overview, snowfall_history,
 * elevation, terrain, runs, lifts and resort_country, and reads a key only when has() reports it.
 * Anything absent keeps its field initializer or Java default. Paired measurements are read
 * through Measurement, and its metric and us strings each go through parseNumber into separate
 * metric and US fields. The setters the constructor uses are public, so callers can overwrite any
 * parsed value later.
 */
package com.beltavik.data;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResortStats
{
    /**
     * Log tag for the entries written when a snowfall element cannot be read as a string.
     */
    private static final String TAG = "RESORT_STATS_MODEL";
    
    /**
     * Metric and US pairs, each filled from one Measurement; both stay 0 when the key is missing
     * or its string is null or the text "null".
     */
    private int verticalHeightMeters = 0;
    private int verticalHeightFeet = 0;
    private int elevationTopMeters = 0;
    private int elevationTopFeet = 0;
    private int elevationBaseMeters = 0;
    private int elevationBaseFeet = 0;
    /**
     * These have no initializer but start at 0 as Java ints do; area is filled with metric into
     * areaHectare and us into areaAcre.
     */
    private int longestRunKM;
    private int longestRunMiles;
    private int areaAcre;
    private int areaHectare;
    private int numParks;
    /**
     * Per-difficulty values read straight from the runs section with getInt, without a
     * Measurement; each stays 0 when its key is absent.
     */
    private int perExpertRuns;
    private int perBeginnerRuns;
    private int perIntermediateRuns;
    private int perAdvancedRuns;
    private int numAdvancedRuns = 0;
    private int numBeginnerRuns = 0;
    private int numIntermediateRuns = 0;
    private int numExpertRuns = 0;
    /**
     * Run lengths come in kilometre and mile pairs, each pair from one Measurement object under
     * runs.
     */
    private int lenBeginnerRunsKM = 0;
    private int lenIntermediateRunsKM = 0;
    private int lenExpertRunsKM = 0;
    private int lenAdvancedRunsKM = 0;
    private int lenBeginnerRunsMiles = 0;
    private int lenIntermediateRunsMiles = 0;
    private int lenExpertRunsMiles = 0;
    private int lenAdvancedRunsMiles = 0;
    /**
     * Set to percent_terrain at the start of the constructor and replaced only when the runs
     * section carries pisteMetric.
     */
    private String pisteMetric;
    
    /**
     * Lift counts read with getInt from the lifts section; any key that is missing leaves its
     * count at 0.
     */
    private int numGondolasTrans;
    private int numSurfaceLifts;
    private int numHighSpeedQuads;
    private int numTripleChairs;
    private int numEightLifts;
    private int numHighSpeedSix;
    private int numDoubleChairs;
    private int numQuadChairs;
    /**
     * Both stay null unless the overview section holds body or photo.
     */
    private String overviewBodyHTML;
    private Photo overviewPhoto;
    /**
     * Null unless snowfall_history holds the season key; when set, a list holds only the elements
     * getString returned.
     */
    private ArrayList<String> lastSeasonSnowfall;
    private ArrayList<String> thisSeasonSnowfall;
    
    /**
     * Default kept when the JSON has no resort_country.
     */
    private String resortCountry = "USA";
    
    /**
     * A key that is present but holds the wrong type makes getJSONObject, getJSONArray, getInt or
     * getString throw JSONException, and a non-integer measurement makes parseNumber throw; either
     * one aborts construction, so the caller gets no object at all.
     */
    public ResortStats(JSONObject json) throws Exception
    {
        // Assigned before the runs section is parsed, so a pisteMetric found there always wins.
        pisteMetric = "percent_terrain";
        if (json.has("overview"))
        {
            JSONObject overview = json.getJSONObject("overview");
            if(overview.has("body"))
                setOverviewBodyHTML(overview.getString("body"));
            // The nested photo object is handed whole to Photo, which does its own parsing.
            if(overview.has("photo"))
                setOverviewPhoto(new Photo(overview.getJSONObject("photo")));
        }
        if (json.has("snowfall_history"))
        {
            JSONObject snowfall = json.getJSONObject("snowfall_history");
            if(snowfall.has("last_season"))
            {
                // Each season is read on its own, so either list can be set while the other stays
                // null.
                JSONArray array = snowfall.getJSONArray("last_season");
                ArrayList<String> values = new ArrayList<String>();
                if (array != null) {
                    int len = array.length();
                    // This loop has no braces, so its body is only the try statement; the setter
                    // below still runs once, after every element, just as in the braced
                    // this_season loop.
                    for (int i=0;i<len;i++)
                    try{
                        values.add(array.getString(i));
                    }
                    catch(Exception e)
                    {
                        // The element that fails is dropped and later values move up: three
                        // elements with the middle one failing give a two-element list whose index
                        // 1 holds the third value.
                        Log.v(TAG,"Value not string");
                    }
                    // The stored list is replaced outright, even when it is empty.
                    setLastSeasonSnowfall(values);
                }
            }
            if(snowfall.has("this_season"))
            {
                JSONArray array = snowfall.getJSONArray("this_season");
                ArrayList<String> values = new ArrayList<String>();
                if (array != null) {
                    int len = array.length();
                    for (int i=0;i<len;i++)
                    {
                        try{
                            values.add(array.getString(i));
                        }
                        catch(Exception e)
                        {
                            // Same skip-and-log handling as for last season.
                            Log.v(TAG,"Value not string");
                        }
                    }
                    setThisSeasonSnowfall(values);
                }
            }
        }
        if (json.has("elevation"))
        {
            JSONObject elevation = json.getJSONObject("elevation");
            if(elevation.has("verticalHeight"))
            {
                // For a Measurement with metric "1200" and us "3937", vertical height becomes 1200
                // meters and 3937 feet.
                Measurement measure = new Measurement(elevation.getJSONObject("verticalHeight")); 
                setVerticalHeightMeters(parseNumber(measure.metric));
                setVerticalHeightFeet(parseNumber(measure.us));
            }
            if(elevation.has("elevationTop"))
            {
                Measurement measure = new Measurement(elevation.getJSONObject("elevationTop")); 
                setElevationTopMeters(parseNumber(measure.metric));
                setElevationTopFeet(parseNumber(measure.us));
            }
            if(elevation.has("elevationBase"))
            {
                Measurement measure = new Measurement(elevation.getJSONObject("elevationBase")); 
                setElevationBaseMeters(parseNumber(measure.metric));
                setElevationBaseFeet(parseNumber(measure.us));
            }
        }
        if (json.has("terrain"))
        {
            JSONObject terrain = json.getJSONObject("terrain");
            if(terrain.has("longestRun"))
            {
                Measurement measure = new Measurement(terrain.getJSONObject("longestRun")); 
                // Metric goes to kilometres and us to miles, with the same null and "null"
                // handling as the elevation pairs.
                setLongestRunKM(parseNumber(measure.metric));
                setLongestRunMiles(parseNumber(measure.us));
            }
            if(terrain.has("area"))
            {
                Measurement measure = new Measurement(terrain.getJSONObject("area")); 
                // Unlike the other pairs, the hectare setter is called first here; the result does
                // not depend on this order, because the two fields are independent.
                setAreaHectare(parseNumber(measure.metric));
                setAreaAcre(parseNumber(measure.us));
            }
            if(terrain.has("numParks"))
                setNumParks(terrain.getInt("numParks"));
        }
        if (json.has("runs"))
        {
            JSONObject runs = json.getJSONObject("runs");
            if(runs.has("pisteMetric"))
                setPisteMetric(runs.getString("pisteMetric"));
            // The eight run counts and percentages that follow are independent keys; each is
            // optional and keeps 0 when absent.
            if(runs.has("perExpertRuns"))
                setPerExpertRuns(runs.getInt("perExpertRuns"));
            if(runs.has("perBeginnerRuns"))
                setPerBeginnerRuns(runs.getInt("perBeginnerRuns"));
            if(runs.has("perIntermediateRuns"))
                setPerIntermediateRuns(runs.getInt("perIntermediateRuns"));
            if(runs.has("perAdvancedRuns"))
                setPerAdvancedRuns(runs.getInt("perAdvancedRuns"));
            if(runs.has("numBeginnerRuns"))
                setNumBeginnerRuns(runs.getInt("numBeginnerRuns"));
            if(runs.has("numIntermediateRuns"))
                setNumIntermediateRuns(runs.getInt("numIntermediateRuns"));
            if(runs.has("numAdvancedRuns"))
                setNumAdvancedRuns(runs.getInt("numAdvancedRuns"));
            if(runs.has("numExpertRuns"))
                setNumExpertRuns(runs.getInt("numExpertRuns"));
            // Each run-length key needs an object that Measurement can read; a missing key leaves
            // both its kilometre and mile fields at 0.
            if(runs.has("lenBeginnerRuns"))
            {
                Measurement measure = new Measurement(runs.getJSONObject("lenBeginnerRuns")); 
                setLenBeginnerRunsKM(parseNumber(measure.metric));
                setLenBeginnerRunsMiles(parseNumber(measure.us));
            }
            if(runs.has("lenIntermediateRuns"))
            {
                Measurement measure = new Measurement(runs.getJSONObject("lenIntermediateRuns")); 
                setLenIntermediateRunsKM(parseNumber(measure.metric));
                setLenIntermediateRunsMiles(parseNumber(measure.us));
            }
            if(runs.has("lenAdvancedRuns"))
            {
                Measurement measure = new Measurement(runs.getJSONObject("lenAdvancedRuns")); 
                setLenAdvancedRunsKM(parseNumber(measure.metric));
                setLenAdvancedRunsMiles(parseNumber(measure.us));
            }
            if(runs.has("lenExpertRuns"))
            {
                Measurement measure = new Measurement(runs.getJSONObject("lenExpertRuns")); 
                setLenExpertRunsKM(parseNumber(measure.metric));
                setLenExpertRunsMiles(parseNumber(measure.us));
            }
        }
        if (json.has("lifts"))
        {
            JSONObject lifts = json.getJSONObject("lifts");
            // Each lift type is an optional int key in the lifts object.
            if(lifts.has("numGondolasTrans"))
                setNumGondolasTrans(lifts.getInt("numGondolasTrans"));
            if(lifts.has("numSurfaceLifts"))
                setNumSurfaceLifts(lifts.getInt("numSurfaceLifts"));
            if(lifts.has("numHighSpeedQuads"))
                setNumHighSpeedQuads(lifts.getInt("numHighSpeedQuads"));
            if(lifts.has("numTripleChairs"))
                setNumTripleChairs(lifts.getInt("numTripleChairs"));
            if(lifts.has("numEightLifts"))
                setNumEightLifts(lifts.getInt("numEightLifts"));
            if(lifts.has("numHighSpeedSix"))
                setNumHighSpeedSix(lifts.getInt("numHighSpeedSix"));
            if(lifts.has("numDoubleChairs"))
                setNumDoubleChairs(lifts.getInt("numDoubleChairs"));
            if(lifts.has("numQuadChairs"))
                setNumQuadChairs(lifts.getInt("numQuadChairs"));
        }
        if (json.has("resort_country"))
            setResortCountry(json.getString("resort_country"));
    }
    
    /**
     * Turns a measurement string into an int, treating null and the text "null" as 0: "1200" gives
     * 1200, null gives 0, "null" gives 0.
     */
    private int parseNumber(String num){
        // Calling equals on the literal accepts a null argument, so the order of the two tests
        // does not matter.
        if(!"null".equals(num) && num != null)
        {
            // parseInt accepts only an optional sign and digits, so "12.5" or "3,937" throws
            // NumberFormatException, and that exception leaves the constructor.
            return Integer.parseInt(num);
        }
        else return 0;
    }

    public int getVerticalHeightMeters() {
        return verticalHeightMeters;
    }

    public void setVerticalHeightMeters(int verticalHeightMeters) {
        this.verticalHeightMeters = verticalHeightMeters;
    }

    public int getVerticalHeightFeet() {
        return verticalHeightFeet;
    }

    public void setVerticalHeightFeet(int verticalHeightFeet) {
        this.verticalHeightFeet = verticalHeightFeet;
    }

    public int getElevationTopMeters() {
        return elevationTopMeters;
    }

    public void setElevationTopMeters(int elevationTopMeters) {
        this.elevationTopMeters = elevationTopMeters;
    }

    public int getElevationTopFeet() {
        return elevationTopFeet;
    }

    public void setElevationTopFeet(int elevationTopFeet) {
        this.elevationTopFeet = elevationTopFeet;
    }

    public int getElevationBaseMeters() {
        return elevationBaseMeters;
    }

    public void setElevationBaseMeters(int elevationBaseMeters) {
        this.elevationBaseMeters = elevationBaseMeters;
    }

    public int getElevationBaseFeet() {
        return elevationBaseFeet;
    }

    public void setElevationBaseFeet(int elevationBaseFeet) {
        this.elevationBaseFeet = elevationBaseFeet;
    }

    public int getLongestRunKM() {
        return longestRunKM;
    }

    public void setLongestRunKM(int longestRunKM) {
        this.longestRunKM = longestRunKM;
    }

    public int getLongestRunMiles() {
        return longestRunMiles;
    }

    public void setLongestRunMiles(int longestRunMiles) {
        this.longestRunMiles = longestRunMiles;
    }

    public int getAreaAcre() {
        return areaAcre;
    }

    public void setAreaAcre(int areaAcre) {
        this.areaAcre = areaAcre;
    }

    public int getAreaHectare() {
        return areaHectare;
    }

    public void setAreaHectare(int areaHectare) {
        this.areaHectare = areaHectare;
    }

    public int getNumParks() {
        return numParks;
    }

    public void setNumParks(int numParks) {
        this.numParks = numParks;
    }

    public int getPerExpertRuns() {
        return perExpertRuns;
    }

    public void setPerExpertRuns(int perExpertRuns) {
        this.perExpertRuns = perExpertRuns;
    }

    public int getPerBeginnerRuns() {
        return perBeginnerRuns;
    }

    public void setPerBeginnerRuns(int perBeginnerRuns) {
        this.perBeginnerRuns = perBeginnerRuns;
    }

    public int getPerIntermediateRuns() {
        return perIntermediateRuns;
    }

    public void setPerIntermediateRuns(int perIntermediateRuns) {
        this.perIntermediateRuns = perIntermediateRuns;
    }

    public int getPerAdvancedRuns() {
        return perAdvancedRuns;
    }

    public void setPerAdvancedRuns(int perAdvancedRuns) {
        this.perAdvancedRuns = perAdvancedRuns;
    }

    public int getNumGondolasTrans() {
        return numGondolasTrans;
    }

    public void setNumGondolasTrans(int numGondolasTrans) {
        this.numGondolasTrans = numGondolasTrans;
    }

    public int getNumSurfaceLifts() {
        return numSurfaceLifts;
    }

    public void setNumSurfaceLifts(int numSurfaceLifts) {
        this.numSurfaceLifts = numSurfaceLifts;
    }

    public int getNumHighSpeedQuads() {
        return numHighSpeedQuads;
    }

    public void setNumHighSpeedQuads(int numHighSpeedQuads) {
        this.numHighSpeedQuads = numHighSpeedQuads;
    }

    public int getNumTripleChairs() {
        return numTripleChairs;
    }

    public void setNumTripleChairs(int numTripleChairs) {
        this.numTripleChairs = numTripleChairs;
    }

    public int getNumEightLifts() {
        return numEightLifts;
    }

    public void setNumEightLifts(int numEightLifts) {
        this.numEightLifts = numEightLifts;
    }

    public int getNumHighSpeedSix() {
        return numHighSpeedSix;
    }

    public void setNumHighSpeedSix(int numHighSpeedSix) {
        this.numHighSpeedSix = numHighSpeedSix;
    }

    public int getNumDoubleChairs() {
        return numDoubleChairs;
    }

    public void setNumDoubleChairs(int numDoubleChairs) {
        this.numDoubleChairs = numDoubleChairs;
    }

    public int getNumQuadChairs() {
        return numQuadChairs;
    }

    public void setNumQuadChairs(int numQuadChairs) {
        this.numQuadChairs = numQuadChairs;
    }

    public String getOverviewBodyHTML() {
        return overviewBodyHTML;
    }

    public void setOverviewBodyHTML(String overviewBodyHTML) {
        this.overviewBodyHTML = overviewBodyHTML;
    }

    /**
     * Null when the JSON had no overview photo and no caller has set one.
     */
    public Photo getOverviewPhoto() {
        return overviewPhoto;
    }

    public void setOverviewPhoto(Photo overviewPhoto) {
        this.overviewPhoto = overviewPhoto;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes show up here; it is
     * null when the season was not parsed.
     */
    public ArrayList<String> getLastSeasonSnowfall() {
        return lastSeasonSnowfall;
    }

    public void setLastSeasonSnowfall(ArrayList<String> lastSeasonSnowfall) {
        this.lastSeasonSnowfall = lastSeasonSnowfall;
    }

    /**
     * Same sharing and null rules as the last-season list.
     */
    public ArrayList<String> getThisSeasonSnowfall() {
        return thisSeasonSnowfall;
    }

    public void setThisSeasonSnowfall(ArrayList<String> thisSeasonSnowfall) {
        this.thisSeasonSnowfall = thisSeasonSnowfall;
    }

    public int getNumAdvancedRuns() {
        return numAdvancedRuns;
    }

    public void setNumAdvancedRuns(int numAdvancedRuns) {
        this.numAdvancedRuns = numAdvancedRuns;
    }

    public int getNumBeginnerRuns() {
        return numBeginnerRuns;
    }

    public void setNumBeginnerRuns(int numBeginnerRuns) {
        this.numBeginnerRuns = numBeginnerRuns;
    }

    public int getNumIntermediateRuns() {
        return numIntermediateRuns;
    }

    public void setNumIntermediateRuns(int numIntermediateRuns) {
        this.numIntermediateRuns = numIntermediateRuns;
    }

    public int getNumExpertRuns() {
        return numExpertRuns;
    }

    public void setNumExpertRuns(int numExpertRuns) {
        this.numExpertRuns = numExpertRuns;
    }

    /**
     * "USA" unless the JSON or a caller supplied another value.
     */
    public String getResortCountry() {
        return resortCountry;
    }

    public void setResortCountry(String resortCountry) {
        this.resortCountry = resortCountry;
    }

    public int getLenIntermediateRunsKM() {
        return lenIntermediateRunsKM;
    }

    public void setLenIntermediateRunsKM(int lenIntermediateRunsKM) {
        this.lenIntermediateRunsKM = lenIntermediateRunsKM;
    }

    public int getLenExpertRunsKM() {
        return lenExpertRunsKM;
    }

    public void setLenExpertRunsKM(int lenExpertRunsKM) {
        this.lenExpertRunsKM = lenExpertRunsKM;
    }

    public int getLenBeginnerRunsKM() {
        return lenBeginnerRunsKM;
    }

    public void setLenBeginnerRunsKM(int lenBeginnerRunsKM) {
        this.lenBeginnerRunsKM = lenBeginnerRunsKM;
    }

    public int getLenAdvancedRunsKM() {
        return lenAdvancedRunsKM;
    }

    public void setLenAdvancedRunsKM(int lenAdvancedRunsKM) {
        this.lenAdvancedRunsKM = lenAdvancedRunsKM;
    }

    public int getLenIntermediateRunsMiles() {
        return lenIntermediateRunsMiles;
    }

    public void setLenIntermediateRunsMiles(int lenIntermediateRunsMiles) {
        this.lenIntermediateRunsMiles = lenIntermediateRunsMiles;
    }

    public int getLenExpertRunsMiles() {
        return lenExpertRunsMiles;
    }

    public void setLenExpertRunsMiles(int lenExpertRunsMiles) {
        this.lenExpertRunsMiles = lenExpertRunsMiles;
    }

    public int getLenBeginnerRunsMiles() {
        return lenBeginnerRunsMiles;
    }

    public void setLenBeginnerRunsMiles(int lenBeginnerRunsMiles) {
        this.lenBeginnerRunsMiles = lenBeginnerRunsMiles;
    }

    public int getLenAdvancedRunsMiles() {
        return lenAdvancedRunsMiles;
    }

    public void setLenAdvancedRunsMiles(int lenAdvancedRunsMiles) {
        this.lenAdvancedRunsMiles = lenAdvancedRunsMiles;
    }
    
    /**
     * "percent_terrain" unless runs.pisteMetric or a caller replaced it.
     */
    public String getPisteMetric() {
        return pisteMetric;
    }

    public void setPisteMetric(String pisteMetric) {
        this.pisteMetric = pisteMetric;
    }
}
