/*
 * Holds four text values describing a database (modified, version, size and url). They are filled
 * either from a JSON object through fromJSON or from a DOM element through parseXML, and both read
 * the same constant key names. Nothing is converted, so every value stays a string exactly as
 * read.
 */
package com.beltavik.data;

import com.beltavik.requests.XMLParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Database extends XMLParser {
	/**
	 * Key names read by fromJSON and parseXML. Renaming one breaks parsing of existing payloads.
	 */
	private final String MODIFIED = "modified";
	private final String VERSION = "dbver";
	private final String SIZE = "size";
	private final String DBURL = "url";

	private String modified;
	private String dbver;
	private String size;
	private String dburl;

	/**
	 * Every field starts null until a setter, fromJSON or parseXML fills it.
	 */
	public Database() {
		setModified(null);
		setDbver(null);
		setSize(null);
		setDburl(null);
	}

	public Database(String mod, String ver, String s, String url) {
		setModified(mod);
		setDbver(ver);
		setSize(s);
		setDburl(url);
	}

	/**
	 * Each getString throws JSONException when its key is absent. Because fields are set one by
	 * one, a failure on size leaves modified already replaced and the other fields unchanged.
	 */
	public void fromJSON(JSONObject json) throws JSONException {
		this.setModified(json.getString(MODIFIED));
		this.setSize(json.getString(SIZE));
		this.setDbver(json.getString(VERSION));
		this.setDburl(json.getString(DBURL));
	}

	/**
	 * Reads the same four values from the children of a database element.
	 */
	public void parseXML(Node node) {
		// The cast throws ClassCastException unless node is an Element.
		Element element = (Element) node;
		this.setModified(getTextValue(element, MODIFIED));
		this.setSize(getTextValue(element, SIZE));
		this.setDbver(getTextValue(element, VERSION));
		this.setDburl(getTextValue(element, DBURL));
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getDbver() {
		return dbver;
	}

	public void setDbver(String dbver) {
		this.dbver = dbver;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDburl() {
		return dburl;
	}

	public void setDburl(String dburl) {
		this.dburl = dburl;
	}

}
