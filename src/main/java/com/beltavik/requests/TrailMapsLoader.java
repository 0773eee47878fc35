/*
 * Downloads an XML list of areas and turns it into TrailMap objects. load opens one request for
 * parsing and a second one whose body is logged in chunks. It then parses the first stream with
 * external entities disabled and converts each area element through TrailMap.fromXML. The result
 * is returned as an ArrayList to loadInThread in the base class.
 */
package com.beltavik.requests;

import android.content.Context;
import android.util.Log;

import com.beltavik.INetworkLoader;
import com.beltavik.R;
import com.beltavik.data.TrailMap;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TrailMapsLoader extends HTTPXMLLoader {
	private Context context;
	private String URL;
	/**
	 * Sized to the number of area elements and filled during load; it keeps the last result until
	 * the next load.
	 */
	private TrailMap[] trailMaps;

	public TrailMapsLoader(INetworkLoader caller, String URL) {
		super(caller);
		// The caller must be an Android Context, or this cast throws ClassCastException; it
		// supplies the web_service_down string.
		context = (Context) caller;
		this.URL = URL;
	}
	
	@Override
	public Object load() throws BeltaVikWebServiceException {
		InputStream in;
		try {
			in = OpenHttpConnection(URL);
			// a second request, read only to log the raw response
			InputStream tester = OpenHttpConnection(URL);
			// Each 4096-byte read is decoded with the platform default charset, and the text is
			// used only for logging.
			StringBuffer out = new StringBuffer();
      byte[] b = new byte[4096];
      for (int n; (n = tester.read(b)) != -1;) {
          out.append(new String(b, 0, n));
      }
      String theString = out.toString();
      Log.i("ks2", "Return for " + URL);
      Log.i("ks2", "Length of String: " + theString.length());
      Boolean done = false;
      int old = 0;
      int i = 4096;
      // log the response in chunks of 4096 characters
      while (done == false) {
      	if (i == theString.length()-1){
      		done = true;
      	}
      	
      	Log.i("ks2", "i is " + i);
      	if (i==4096){
      		Log.i("ks2", "Return:  ");
      		if(theString.length()>i){
      			Log.i("ks2", theString.substring(0,i));
      		} else {
      			Log.i("ks2", theString.substring(0,theString.length()));
      			done = true;
      		}
      	} else {
      		Log.i("ks2", "More..." + old + " " + i);
      		Log.i("ks2", theString.substring(Math.min(old, i),i));
      	}
				old = i;
				i = i + 4096;
      	if (i > theString.length()){
      		i = theString.length()-1;
      	}
      }
      tester.close();
			
			Document doc = null;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// don't resolve external entities
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException pce) {
				// feature not supported by this parser
			}
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				// Only the first stream is parsed; the logged copy comes from a separate request.
				doc = db.parse(in);
			} catch (ParserConfigurationException pce) {
			    // parser with specified options can't be built
				pce.printStackTrace();
				throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
			} catch (SAXException se) {
			    // error parsing document
				se.printStackTrace();
				throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
			} catch (Exception e) {
				throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
			}
			// normalize text representation
			doc.getDocumentElement().normalize();
			
			
			
			NodeList itemNodes = doc.getElementsByTagName("area");
	    trailMaps = new TrailMap[itemNodes.getLength()];
			for (int j=0; j<itemNodes.getLength(); j++) {
				Node itemNode = itemNodes.item(j);
				
				if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
					trailMaps[j] = new TrailMap();
					trailMaps[j].fromXML(itemNode);
				}
			}  
		} catch (IOException e) {
			// Only IOException from opening or reading the connection is mapped here; parse
			// failures are already thrown as BeltaVikWebServiceException above.
			throw new BeltaVikWebServiceException(context.getResources().getString(R.string.web_service_down));
		} 
		// Wraps the array in a new ArrayList, so changes to the list do not affect the trailMaps
		// field.
		return new ArrayList<TrailMap>(Arrays.asList(trailMaps));
	}
}
