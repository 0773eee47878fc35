/*
 * Base for loaders that fetch data over HTTP and hand the result to an INetworkLoader. Subclasses
 * implement load and usually call OpenHttpConnection, which sends the collected request parameters
 * by GET or POST through Apache HttpClient. loadInThread runs load on a worker thread and passes
 * its result or exception through handler back to the constructing thread. There, handler reports
 * either an error or the result, tagged with dataType.
 */
package com.beltavik.requests;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.beltavik.INetworkLoader;
import com.beltavik.Util;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class HTTPXMLLoader {
  public static final String RESORT_LIST = "resortList";
  /**
   * 20 * 1000 ms is 20 seconds, used both for establishing the connection and for waiting on data.
   */
  private static final int DEFAULT_SOCKET_TIMEOUT = 20 * 1000;
  private static final int DEFAULT_CONNECTION_TIMEOUT = 20 * 1000;
  
  public static final String ANDROID_ID_FIELD = "androidid";
  private String dataType;
  private INetworkLoader networkLoader;
  final Handler mHandler = new Handler();

  private String method = "GET";
  /**
   * Pairs accumulate across calls and are sent with every later request from this instance;
   * duplicate names are kept, not merged.
   */
  private ArrayList<BasicNameValuePair> requestParameters = new ArrayList<BasicNameValuePair>();
  public abstract Object load() throws BeltaVikWebServiceException;

  public HTTPXMLLoader(INetworkLoader caller) {
    this.networkLoader = caller;
    dataType = RESORT_LIST;
  }
  
  public HTTPXMLLoader(INetworkLoader caller, String dataTypeIn) {
    this.networkLoader = caller;
    dataType = dataTypeIn;
  }
  
  /**
   * Once set, the method stays POST for every later request this instance makes.
   */
  public void setPost() {
  	method = "POST";
  }
  
  public void setRequestParameter(String field, String value) {
  	requestParameters.add(new BasicNameValuePair(field, value));
  }
  
  /**
   * Copies the collected pairs into a form-encoded body; if the encoding throws, the request goes
   * out with no body.
   */
  private void setPostParameters(HttpPost request) {
  	if(requestParameters != null) {
  		List <NameValuePair> postParams = new ArrayList <NameValuePair>();
  		Iterator<BasicNameValuePair> i = requestParameters.iterator();
  		while(i.hasNext()) {
  			 BasicNameValuePair pair = i.next();
  			 postParams.add(pair);
  		}
  		
  		try {
				request.setEntity(new UrlEncodedFormEntity(postParams));
			} catch (Exception e) { }
  		
  	}
  }
  
  /**
   * Appends each pair to the existing query as &name=value without encoding; for example, query
   * a=1 plus androidid=X becomes a=1&androidid=X. If rebuilding the URI throws, the original URI
   * is set back unchanged.
   */
  private void setGetParameters(HttpGet httpRequest) {
  	URI uri = httpRequest.getURI();
  	if(requestParameters != null) {
  		String query = uri.getQuery();
  		if(query == null) {
  			query = "";
  		}
  		
  		Iterator<BasicNameValuePair> i = requestParameters.iterator();
  		while(i.hasNext()) {
  			BasicNameValuePair pair = i.next();
  			query += "&" + pair.getName() + "=" + pair.getValue();
  		}
  		
  		try {
  			uri = URIUtils.createURI(uri.getScheme(), uri.getHost(), uri.getPort(), uri.getPath(), query, uri.getFragment());
  		} catch (Exception e) {}
  		
  		httpRequest.setURI(uri);
  	}
  }
  
  /**
   * Returns the response body stream whatever the HTTP status, and the caller must read and close
   * it. Any failure building or executing the request surfaces as IOException("con_error"). A
   * failure obtaining the device id only leaves that parameter out.
   */
  protected InputStream OpenHttpConnection(String urlString) throws IOException {
  	try {
  		// The pair joins requestParameters, so setGetParameters or setPostParameters below sends
  		// it with this request.
  		setRequestParameter(ANDROID_ID_FIELD, Util.getUniqueId((Context)networkLoader));
  	} catch (Exception e) { }
  	
    InputStream in = null;
     
    try {
      HttpParams httpParams = new BasicHttpParams();
      //Set the timeout in milliseconds until a connection is established.
      HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECTION_TIMEOUT);
      //Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
      HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);

      HttpClient httpclient = new DefaultHttpClient(httpParams);
      
      HttpRequestBase httpRequest = null;
      if(method == "POST") {
      	httpRequest = new HttpPost(urlString);
      	setPostParameters((HttpPost) httpRequest);
      } else {
      	httpRequest = new HttpGet(urlString);
      	setGetParameters((HttpGet) httpRequest);
      }
      
      HttpResponse httpResponse = httpclient.execute(httpRequest);
      Log.v("requests", "Executing " + urlString);
      HttpEntity entity = httpResponse.getEntity();
      in = entity.getContent(); 
    } 
    catch (Exception ex) {
      throw new IOException("con_error");
    }
    return in;
  }
  
  /**
   * Bound to the thread that constructed the loader, so these callbacks run there rather than on
   * the worker. An Exception payload calls setErrorLoadingResult; any other object, null included,
   * goes to stopLoading and then setLoadedResult.
   */
  final Handler handler = new Handler() { 
    public void handleMessage(Message message) {
    	Object object = message.obj;
      
    	if(object instanceof Exception) {
        Exception ex = (Exception)object;
        Log.e("ks", "ERRORhttp: " + Log.getStackTraceString(ex));
        networkLoader.setErrorLoadingResult();
    	} else {
      	networkLoader.stopLoading();
				networkLoader.setLoadedResult(object, dataType);
      }
    } 
  }; 
  
  /**
   * startLoading runs on the calling thread before the worker starts; the worker sends load's
   * return value or thrown exception as the message object, and the what value of 1 is never
   * examined.
   */
  public void loadInThread() {
    networkLoader.startLoading();
    
    Thread t = new Thread() {
    	public void run() {
    		Message message; 
      	try { 
      		Object o = HTTPXMLLoader.this.load();
      		message = handler.obtainMessage(1, o); 
        }
        catch (Exception ex) { 
            message = handler.obtainMessage(1, ex);
        } 
        handler.sendMessage(message); 
    	}
    };
    
    t.start();
  }
}
