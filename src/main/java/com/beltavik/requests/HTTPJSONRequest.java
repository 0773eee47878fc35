/*
 * Builds and sends an HTTP request that answers with a JSON object. Each instance collects
 * name-value parameters, starting with a device id, locale and app version added by the
 * constructors; setUrl must supply the URL before sending. makeRequest branches on the method. For
 * GET, getUrl puts the parameters into the query string; for POST, they become UTF-8 text parts of
 * a multipart body. Both paths use a 30 s connect timeout and a 50 s read timeout, accept only
 * status 200, read the whole body into one string and parse it, and turn any failure into
 * BeltaVikWebServiceException.
 */
package com.beltavik.requests;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.beltavik.Util;
import com.beltavik.exceptions.BeltaVikWebServiceException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HTTPJSONRequest {

  public static final String VERSION_PARAM_FIELD = "ver";
  public static final String LOCALE_PARAM_FIELD = "locale";
  public static final String UA_USER_PARAM_FIELD = "uaun";
  public static final String ANDROID_ID_PARAM_FIELD = "androidid";
  private static final int DEFAULT_CONNECTION_TIMEOUT = 30000;
  private static final int DEFAULT_SOCKET_TIMEOUT = 50000;
  private static final String TAG = "JSON_REQUEST";

  /**
   * Compared case-insensitively against "POST" by isPost; any other value, such as "get" or "PUT",
   * takes the GET path.
   */
  private String method = "GET";
  private String url;
  /**
   * Parameters keep insertion order and duplicates, so a repeated name is sent once per entry.
   */
  private ArrayList<BasicNameValuePair> requestParameters = new ArrayList<BasicNameValuePair>();
  public Context context;
  /**
   * Created lazily by getMultipartEntity and then reused; it is null until a POST adds its first
   * part.
   */
  private MultipartEntity reqEntity;

  /**
   * The method string must not be null, since isPost calls equalsIgnoreCase on it.
   */
  public HTTPJSONRequest(Context context, String method) {
    this.context = context;
    this.method = method;
    setDefaultParams();
  }

  public HTTPJSONRequest(Context context) {
    this.context = context;
    setDefaultParams();
  }

  public void setDefaultParams() {
    this.setRequestParameter(ANDROID_ID_PARAM_FIELD, Util.getUniqueId(context));
    // Locale is the language and country joined by an underscore: en and GB give en_GB, and an
    // empty country gives en_ with a trailing underscore.
    this.setRequestParameter(LOCALE_PARAM_FIELD, Locale.getDefault().getLanguage() + "_"
        + Locale.getDefault().getCountry());
    String versionName;
    try {
      versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      this.setRequestParameter(VERSION_PARAM_FIELD, versionName);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  public void setRequestParameter(String field, String param) {
    this.requestParameters.add(new BasicNameValuePair(field, param));
  }

  public JSONObject makeRequest() throws BeltaVikWebServiceException {

    if (!isPost()) {
      HttpParams httpParameters = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(httpParameters, DEFAULT_CONNECTION_TIMEOUT);
      HttpConnectionParams.setSoTimeout(httpParameters, DEFAULT_SOCKET_TIMEOUT);
      HttpClient httpclient = new DefaultHttpClient(httpParameters);
      // The logged and requested URL already carries every parameter as a query string.
      String reqUrl = getUrl();

      Log.i(TAG, "Request URL: " + reqUrl);

      final HttpGet httpget = new HttpGet(reqUrl);

      try {
        final StringBuilder sb = new StringBuilder();
        final HttpResponse response = httpclient.execute(httpget);
        final StatusLine statusLine = response.getStatusLine();
        final int statusCode = statusLine.getStatusCode();

        // Any status other than 200 ends up as a BeltaVikWebServiceException through the catch
        // below.
        if (statusCode != HttpStatus.SC_OK) {
          Log.e(TAG, String.valueOf(statusCode) + " response for: " + reqUrl);
          throw new Exception();
        }

        HttpEntity entity = response.getEntity();
        InputStream instream = entity.getContent();

        // The body is decoded as UTF-8 and its lines are joined without separators, so line breaks
        // are dropped; JSON treats newlines between tokens only as whitespace.
        final InputStreamReader in = new InputStreamReader(instream, "UTF-8");
        final BufferedReader reader = new BufferedReader(in);

        String line;
        while ((line = reader.readLine()) != null) {
          sb.append(line);
        }
        Log.v(TAG, String.valueOf(statusCode) + " response for: " + reqUrl);
        final String jsonStr = sb.toString();

        // A body that is not a JSON object makes this constructor throw, and the catch turns that
        // into the same service exception as a network or status failure.
        return new JSONObject(jsonStr);
      } catch (Exception e) {
        e.printStackTrace();
        throw new BeltaVikWebServiceException();
      } finally {
        // releases the connection and its response stream
        httpclient.getConnectionManager().shutdown();
      }
    } else {
      return makePostRequest();
    }

  }

  protected JSONObject makePostRequest() throws BeltaVikWebServiceException {

    HttpParams httpParameters = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(httpParameters, DEFAULT_CONNECTION_TIMEOUT);
    HttpConnectionParams.setSoTimeout(httpParameters, DEFAULT_SOCKET_TIMEOUT);
    HttpClient httpclient = new DefaultHttpClient(httpParameters);
    String reqUrl = getUrl();
    HttpPost httppost = new HttpPost(reqUrl);

    try {
      // Add parameters
      if (requestParameters != null) {
        // Each parameter, the defaults included, becomes a text/plain part encoded as UTF-8 under
        // its own name.
        for (int i = 0; i < requestParameters.size(); i++) {
          getMultipartEntity().addPart(
              requestParameters.get(i).getName(),
              new StringBody(requestParameters.get(i).getValue(), "text/plain", Charset.forName("UTF-8")));

          Log.v(TAG,
              "Adding post param: " + requestParameters.get(i).getName() + " = "
                  + requestParameters.get(i).getValue());
        }
      }

      // Both constructors always add at least the device id and locale, so getMultipartEntity has
      // created reqEntity by this point.
      httppost.setEntity(reqEntity);

      final StringBuilder sb = new StringBuilder();

      // Execute HTTP Post Request
      HttpResponse response = httpclient.execute(httppost);
      StatusLine statusLine = response.getStatusLine();
      final int statusCode = statusLine.getStatusCode();

      // As in the GET path, a non-200 status throws a bare Exception only so that the catch below
      // wraps it.
      if (statusCode != HttpStatus.SC_OK) {
        Log.e(TAG, "Failed to download file");
        throw new Exception();
      }

      HttpEntity entity = response.getEntity();
      InputStream instream = entity.getContent();

      // No charset is given here, so the body is decoded with the platform default charset.
      final InputStreamReader in = new InputStreamReader(instream);
      final BufferedReader reader = new BufferedReader(in);

      String line;
      while ((line = reader.readLine()) != null) {
        sb.append(line);
      }
      final String jsonStr = sb.toString();

      return new JSONObject(jsonStr);
    } catch (Exception e) {
      e.printStackTrace();
      throw new BeltaVikWebServiceException();
    } finally {
      // Shutting the connection manager down releases the connection whether the request succeeded
      // or threw.
      httpclient.getConnectionManager().shutdown();
    }
  }

  public MultipartEntity getMultipartEntity() {
    // The first call fixes browser-compatible mode and UTF-8; later calls return that same entity,
    // so parts accumulate across calls.
    if (this.reqEntity == null) {
      this.reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
    }
    return this.reqEntity;
  }

  /**
   * Add the get parameters to the url
   * 
   * @return the request url, with the query string appended for GET requests
   */
  public String getUrl() {
    String reqUrl;
    if (isPost()) {
      reqUrl = this.url;
    } else {
      String paramsString = "";
      if (this.requestParameters != null) {
        ArrayList<String> vals = new ArrayList<String>();
        for (BasicNameValuePair param : this.requestParameters) {
          vals.add(param.getName() + "=" + param.getValue());
        }
        // Example: url U with androidid=a, locale=en_GB and ver=2 gives
        // U?androidid=a&locale=en_GB&ver=2; names and values are joined as they are, without URL
        // encoding.
        paramsString = StringUtils.join(vals.toArray(), "&");
      }
      // The "?" is added even when the list is empty, which leaves the URL followed by a bare
      // question mark.
      reqUrl = this.url + "?" + paramsString;

    }

    return reqUrl;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  private boolean isPost() {
    return this.method.equalsIgnoreCase("POST");
  }

}
