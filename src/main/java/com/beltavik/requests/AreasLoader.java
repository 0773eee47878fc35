/*
 * Fetches a list of resorts from an XML reply: every "area" element becomes one Resort, filled
 * from the text of its first id, name and symbols elements. Any failure, in the connection, the
 * parse or a single area, becomes a BeltaVikWebServiceException, and no partial list is returned.
 */
package com.beltavik.requests;

import com.beltavik.INetworkLoader;
import com.beltavik.data.Resort;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads a list of resorts from the XML reply's area elements (id, name, symbols).
 */
public class AreasLoader extends HTTPXMLLoader {
	private String URL;

	public AreasLoader(INetworkLoader caller, String URL) {
		super(caller);
		this.URL = URL;
	}

	@Override
	public Object load() throws BeltaVikWebServiceException {
		ArrayList<Resort> resorts = new ArrayList<Resort>();
		try {
			InputStream in = OpenHttpConnection(URL);
			// getElementsByTagName searches the whole document, so area elements are found at any
			// depth.
			NodeList itemNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("area");
			for (int j = 0; j < itemNodes.getLength(); j++) {
				Element area = (Element) itemNodes.item(j);
				Resort resort = new Resort();
				// A missing id element makes item(0) null and a non-numeric id makes parseInt
				// throw; either ends the whole load in the catch below.
				resort.setId(Integer.parseInt(area.getElementsByTagName("id").item(0).getTextContent()));
				resort.setName(area.getElementsByTagName("name").item(0).getTextContent());
				resort.setSymbols(area.getElementsByTagName("symbols").item(0).getTextContent());
				resorts.add(resort);
			}
			in.close();
		} catch (Exception e) {
			throw new BeltaVikWebServiceException();
		}
		return resorts;
	}
}
