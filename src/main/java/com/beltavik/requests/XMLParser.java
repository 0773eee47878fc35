/*
 * Helpers for reading DOM elements. getTextValue returns the first child node value of the first
 * matching descendant, or an empty string when any step fails. getMeasurement fills a Measurement
 * from the metric and us children of the first matching element.
 */
package com.beltavik.requests;

import com.beltavik.Measurement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLParser {
	protected String getTextValue(Element doc, String nodeName) {
	  String s = "";
		try {
			Element areaNameElement = (Element)doc.getElementsByTagName(nodeName).item(0);
		  s = areaNameElement.getChildNodes().item(0).getNodeValue();
		} catch(Exception e) {}
		
    return s;
	}
	
	protected Measurement getMeasurement(Element doc, String tagName) {
		// doc must contain a tagName element; item(0) is null otherwise.
		Node itemNode = doc.getElementsByTagName(tagName).item(0);
		Measurement measurement = new Measurement();
		if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
	    measurement.metric = getTextValue((Element) itemNode, "metric");
	    measurement.us = getTextValue((Element) itemNode, "us");
		}
		return measurement;
	}
}
