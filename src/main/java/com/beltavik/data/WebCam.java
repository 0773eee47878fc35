/*
 * Holds one webcam record parsed from JSON, where every key is optional. Absent strings and
 * objects stay null and absent numbers stay 0. Webcams order by their timestamp, and
 * getImageServerUrl picks one of six numbered image hosts from the webcam id.
 */
package com.beltavik.data;

import java.util.Date;

import org.json.JSONObject;

public class WebCam implements Comparable<WebCam> {
	
	/**
	 * Coordinates are kept as the strings the JSON supplied, not parsed to numbers.
	 */
	private String longitude, latitude, station,
			lastUpdateStr, webcamName;
	
	private String md5;
	
	/**
	 * Built from a JSON value in seconds, scaled to milliseconds for Date.
	 */
	private Date timestamp;
    private int altitude;

	private int resort;
	
	private CreditLine creditLine;
	
	private Photo image;
	
	private int orderNr;
	
	private int webcamId;

    private long webCamArchiveId;

    /**
     * Stored exactly as read with no scaling, unlike timestamp.
     */
    private long lastUpdate;

    private int webcamType;
	
	/**
	 * Each key is read only if present, so a missing key never throws. A present key whose value
	 * the org.json getter cannot convert throws, and the whole construction fails.
	 */
	public WebCam(JSONObject json) throws Exception {
		if (json.has("longitude"))
			setLongitude(json.getString("longitude"));
		if (json.has("latitude"))
			setLatitude(json.getString("latitude"));
		if (json.has("station"))
			setStation(json.getString("station"));
		if (json.has("lastUpdate_str"))
			setLastUpdateStr(json.getString("lastUpdate_str"));
		if (json.has("webcamName"))
			setWebcamName(json.getString("webcamName"));
		if (json.has("resort"))
			setResort(json.getInt("resort"));
		// CreditLine receives the whole webcam object, not the value under "creditLine".
		if (json.has("creditLine"))
			setCreditLine(new CreditLine(json));
		// Unlike creditLine, Photo gets only the nested object under "image".
		if (json.has("image"))
			setImage(new Photo(json.getJSONObject("image")));
		if (json.has("orderNr"))
			setOrderNr(json.getInt("orderNr"));
		if (json.has("webcamId"))
			setWebcamId(json.getInt("webcamId"));
		// Both keys fill webcamId; when both are present, "webcam" wins because it is read later.
		if (json.has("webcam"))
			setWebcamId(json.getInt("webcam"));
        if (json.has("lastUpdate"))
            setLastUpdate(json.getLong("lastUpdate"));
        if (json.has("webcamType"))
            setWebcamType(json.getInt("webcamType"));
        if (json.has("md5"))
            setMd5(json.getString("md5"));
        if (json.has("altitude"))
            setAltitude(json.getInt("altitude"));
        // Read as long, the type of the field.
        if (json.has("webcamArchiveId"))
            setWebCamArchiveId(json.getLong("webcamArchiveId"));
        // Example: 1200 seconds becomes new Date(1200000).
        if (json.has("timestamp"))
            setTimestamp(new Date(json.getLong("timestamp") * 1000) );
	}


    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public long getWebCamArchiveId() {
        return this.webCamArchiveId;
    }

    public void setWebCamArchiveId(long id) {
        this.webCamArchiveId = id;
    }

    public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getLastUpdateStr() {
		return lastUpdateStr;
	}

	public void setLastUpdateStr(String lastUpdateStr) {
		this.lastUpdateStr = lastUpdateStr;
	}

	public String getWebcamName() {
		return webcamName;
	}

	public void setWebcamName(String webcamName) {
		this.webcamName = webcamName;
	}

    public int getResort() {
		return resort;
	}

	public void setResort(int resort) {
		this.resort = resort;
	}

	public CreditLine getCreditLine() {
		return creditLine;
	}

	public void setCreditLine(CreditLine creditLine) {
		this.creditLine = creditLine;
	}

	public Photo getImage() {
		return image;
	}

	public void setImage(Photo image) {
		this.image = image;
	}

	public int getOrderNr() {
		return orderNr;
	}

	public void setOrderNr(int orderNr) {
		this.orderNr = orderNr;
	}

    public int getWebcamId() {
        return webcamId;
    }

    public void setWebcamId(int webcamId) {
        this.webcamId = webcamId;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getWebcamType() {
        return webcamType;
    }

    public void setWebcamType(int webcamType) {
        this.webcamType = webcamType;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public String getImageServerUrl() {
        // spread image requests over six numbered image hosts
        int serverId = (getWebcamId() % 6) + 1;
        return String.format("http://img%d.images.example", serverId );
    }

    /**
     * Order is by timestamp only, so two webcams with equal timestamps compare as 0 whatever their
     * ids.
     */
    @Override
    public int compareTo(WebCam another) {
        Date d1 = this.getTimestamp();
        Date d2 = another.getTimestamp();

        // A webcam with no timestamp sorts before those with one, and equal to another without.
        if (d1 != null && d2 != null) {
            return d1.compareTo(d2);
        } else {
            // Example: this without a timestamp and another with one gives 0 - 1 = -1.
            return (d1 == null ? 0 : 1) - (d2 == null ? 0 : 1);
        }
    }
}
