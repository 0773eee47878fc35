/*
 * Holds one value in US and metric form as strings read from JSON. A key that is absent or JSON
 * null leaves its field null. Any exception, including one from a null object, is printed and
 * leaves the unread fields null.
 */
package com.beltavik.data;

import java.io.Serializable;

import org.json.JSONObject;

public class Measurement implements Serializable {
	public Measurement(JSONObject json) {
		try {
			if(json.has(US_FIELD) && !json.isNull(US_FIELD)) this.us = json.getString(US_FIELD);
			if(json.has(METRIC_FIELD) && !json.isNull(METRIC_FIELD)) this.metric = json.getString(METRIC_FIELD);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final long serialVersionUID = -401413326927014353L;
	 private static final String METRIC_FIELD = "metric";
	 private static final String US_FIELD = "us";
	 public String us;
     public String metric;
}
