/*
 * Wraps one beacon row read from a database cursor and gives back its uuid, major and minor
 * values.
 */
package com.beltavik.data;

import android.database.Cursor;

public class BeltaVikBeacon{
    
    private final String UUID_FIELD = "uuid";
    private final String MAJOR_FIELD = "major";
    private final String MINOR_FIELD = "minor";
    
    private String uuid;
    private int major;
    private int minor;
    
    /**
     * The cursor must already sit on a row that has uuid, major and minor columns; each value is
     * read once, by column name.
     */
    public BeltaVikBeacon(Cursor beaconCursor)
    {
        setUUID(beaconCursor.getString(beaconCursor.getColumnIndex(UUID_FIELD)));
        setMajor(beaconCursor.getInt(beaconCursor.getColumnIndex(MAJOR_FIELD)));
        setMinor(beaconCursor.getInt(beaconCursor.getColumnIndex(MINOR_FIELD)));
    }

    /**
     * Joins the stored uuid with major and minor, with no separator: uuid "abc" with major 12 and
     * minor 3 gives "abc123".
     */
    public String getUUID() {
        return uuid + getMajor() + getMinor();
    }
    
    public void setUUID(String id) {
        this.uuid = id;
    }
    
    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

}
