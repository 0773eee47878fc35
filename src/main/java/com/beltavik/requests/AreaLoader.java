/*
 * Fetches one resort: the reply body to URL is read as UTF-8 text, parsed as a JSONObject and
 * copied into a new Resort. Any failure in connecting, reading or parsing becomes a
 * BeltaVikWebServiceException.
 */
package com.beltavik.requests;

import com.beltavik.INetworkLoader;
import com.beltavik.data.Resort;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Loads one resort: the reply to the given area URL is a Resort JSON object.
 */
public class AreaLoader extends HTTPXMLLoader {
	private String URL;

	public AreaLoader(INetworkLoader caller, String URL) {
		super(caller);
		this.URL = URL;
	}

	@Override
	public Object load() throws BeltaVikWebServiceException {
		Resort resort = new Resort();
		try {
			InputStream in = OpenHttpConnection(URL);
			// The whole body is read into a String before parsing, so an incomplete reply fails
			// here as a parse error.
			resort.fromJSON(new JSONObject(IOUtils.toString(in, "UTF-8")));
			in.close();
		} catch (Exception e) {
			throw new BeltaVikWebServiceException();
		}
		return resort;
	}
}
