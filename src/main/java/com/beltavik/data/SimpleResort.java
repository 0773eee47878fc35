/*
 * Builds resort entries either from a database cursor row or from a name, id and symbols, and
 * writes them back as ContentValues under the same column names. Coordinates are kept as strings
 * and parsed only when setDistance is given a Location. setDistance then rounds the great-circle
 * result into the distance field. The static comparator sorts by that field, so distances must be
 * set on every entry before sorting, or the ones not set compare as 0.
 */
package com.beltavik.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import java.util.Comparator;

public class SimpleResort
{
    /**
     * These column names are used both for reading the cursor and for toContentValues, so renaming
     * one changes both directions.
     */
    private final String NAME_FIELD = "name";
    private final String ID_FIELD = "number";
    private final String OTS_ID_FIELD = "ots_id";
    private final String SYMBOLS_FIELD = "symbols";
    private final String AD_UNIT_FIELD = "ad_unit";
    private final String LON_FIELD = "lon";
    private final String LAT_FIELD = "lat";

    
    private int id;
    private String name;
    private String symbols;
    private String dfpAdId;
    
    private String lat;
    private String lon;
    private int otsId;
    private int distance;
    
    /**
     * Sorts by ascending distance: distances 5 and 12 give 5 − 12 = −7, so the resort at 5 comes
     * first.
     */
    public static Comparator<SimpleResort> SimpleResortDistanceComparator = new Comparator<SimpleResort>(){
    	
    	public int compare(SimpleResort obj1, SimpleResort obj2)
    	{
    		int dist1 = obj1.getDistance();
    		int dist2 = obj2.getDistance();
    		 
    	    //ascending order
    	    return dist1 - dist2;
    	}
      };
    
    /**
     * A row that has a dbVersion column becomes a placeholder entry; any other row must have
     * number, name and symbols columns, while ots_id, ad_unit and the coordinates are optional.
     */
    public SimpleResort(Cursor resortCursor)
    {
        if(resortCursor.getColumnIndex("dbVersion") >= 0)
        {
            // The placeholder shows the version as its name, for example "Database Version: 3",
            // with id 0, and leaves every other field at its default.
            this.name = "Database Version: " +resortCursor.getInt(resortCursor.getColumnIndex("dbVersion"));
            this.id = 0;
            this.symbols = "";
        }
        else{
            setId(resortCursor.getInt(resortCursor.getColumnIndex(ID_FIELD)));
            setName(resortCursor.getString(resortCursor.getColumnIndex(NAME_FIELD)));
            setSymbols(resortCursor.getString(resortCursor.getColumnIndex(SYMBOLS_FIELD)));
            if(resortCursor.getColumnIndex(OTS_ID_FIELD) >= 0)setOtsId(resortCursor.getInt(resortCursor.getColumnIndex(OTS_ID_FIELD)));
            if(resortCursor.getColumnIndex(AD_UNIT_FIELD) >= 0)setDfpAdId(resortCursor.getString(resortCursor.getColumnIndex(AD_UNIT_FIELD)));
            // Coordinates are taken only when both columns exist, so lat and lon are either both
            // read or both left null.
            if(resortCursor.getColumnIndex(LON_FIELD) >= 0 && resortCursor.getColumnIndex(LAT_FIELD) >= 0)
            {
            	setLat(resortCursor.getString(resortCursor.getColumnIndex(LAT_FIELD)));
            	setLon(resortCursor.getString(resortCursor.getColumnIndex(LON_FIELD)));
            }
        }
    }

    public SimpleResort(String name, int id, String symbols)
    {
        setName(name);
        setId(id);
        setSymbols(symbols);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Always writes all seven keys, so an entry built without the optional columns writes otsId 0
     * and a null ad unit, lat and lon.
     */
    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        values.put(ID_FIELD, getId());
        values.put(NAME_FIELD, getName());
        values.put(SYMBOLS_FIELD, getSymbols());
        values.put(OTS_ID_FIELD, getOtsId());
        values.put(AD_UNIT_FIELD, getDfpAdId());
        values.put(LAT_FIELD, this.getLat());
        values.put(LON_FIELD, this.getLon());
        return values;
    }

    public void setSymbols(String sym){
        symbols = sym;
    }

    public String getSymbols() {
        return symbols;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setDfpAdId(String dfpAdId) {
        this.dfpAdId = dfpAdId;
    }

    public String getDfpAdId() {
        return dfpAdId;
    }

    /**
     * Two entries are equal whenever their ids match, whatever their names, symbols or
     * coordinates.
     */
    @Override
    public boolean equals(Object o){
        return ((SimpleResort)o).getId() == getId();
    }

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
	
	public int getDistance()
	{
		return this.distance;
	}

	/**
	 * Leaves distance unchanged when either coordinate is null; otherwise it parses both strings,
	 * which throws NumberFormatException on text that is not a number, and stores the rounded
	 * result.
	 */
	public void setDistance(Location loc) {
		if(this.lat != null && this.lon != null)
		{
			this.distance = (int) Math.round(calcDistance(Double.valueOf(this.lat),Double.valueOf(this.lon),loc.getLatitude(),loc.getLongitude()));
		}
	}

	/**
	 * Uses the spherical law of cosines: the central angle in degrees times 60 gives nautical
	 * miles, and times 1.1515 gives statute miles, so two identical points give acos(1) = 0 and a
	 * distance of 0.
	 */
	private double calcDistance(double lat1, double lon1, double lat2, double lon2) {
		  double theta = lon1 - lon2;
		  double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		  dist = Math.acos(dist);
		  dist = rad2deg(dist);
		  return (dist * 60 * 1.1515);
	}

	private double deg2rad(double deg) {
	  return (deg * Math.PI / 180.0);
	}

	private double rad2deg(double rad) {
		  return (rad * 180.0 / Math.PI);
	}

	public int getOtsId() {
		return otsId;
	}

	public void setOtsId(int otsId) {
		this.otsId = otsId;
	}
}
