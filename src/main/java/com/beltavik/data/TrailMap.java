package com.beltavik.data;

import com.beltavik.requests.XMLParser;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A resort's trail map: the resort's id, name and symbols, and the map image's url, date
 * (yyyymmdd, or "" when the resort has no map) and size.
 */
public class TrailMap extends XMLParser {

	private int id;
	private String name;
	private String symbols;
	private String url = "";
	private String date = "";
	private String size = "";

	/** Reads a resort object carrying a trailmap, or an item of the trail maps list. */
	public void fromJSON(JSONObject json) throws Exception {
		setId(json.getInt("id"));
		setName(json.getString("areaname"));
		setSymbols(json.getString("state"));
		if (json.has("trailmap")) {
			url = json.getString("trailmap");
		}
		if (json.has("trailmapdate")) {
			date = json.getString("trailmapdate");
		}
		if (json.has("trailmapsize")) {
			size = json.getString("trailmapsize");
		}
	}

	/** Reads an area element with id, name, symbols, url, date and size children. */
	public void fromXML(Node node) {
		Element area = (Element) node;
		setId(Integer.parseInt(getTextValue(area, "id")));
		setName(getTextValue(area, "name"));
		setSymbols(getTextValue(area, "symbols"));
		url = getTextValue(area, "url");
		date = getTextValue(area, "date");
		size = getTextValue(area, "size");
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSymbols() {
		return symbols;
	}

	public void setSymbols(String symbols) {
		this.symbols = symbols;
	}

	public String getUrl() {
		return url;
	}

	public String getDate() {
		return date;
	}

	public String getSize() {
		return size;
	}

	@Override
	public String toString() {
		return name;
	}
}
