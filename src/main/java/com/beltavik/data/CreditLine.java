package com.beltavik.data;

import org.json.JSONObject;

/**
 * A webcam's credit line, read from the whole webcam object.
 */
public class CreditLine {

	private String creditLine;

	public CreditLine(JSONObject webcam) throws Exception {
		creditLine = webcam.getString("creditLine");
	}
}
