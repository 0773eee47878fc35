/*
 * Fetches a JSON object through Volley for an owning request and, while parsing, records the
 * response's cache lifetime in the shared PreferencesHelper.cacheTtls map under the caller's key.
 * The parsed object and its cache entry go back to Volley, which hands the object to the success
 * listener that runs the owner's callbacks.
 */
package com.tornerix.android.adm.request;

import com.android.volley.Cache.Entry;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tornerix.android.adm.utils.LogUtils;
import com.tornerix.android.adm.utils.PreferencesHelper;

import org.json.JSONObject;

final class CachingJsonRequest extends JsonObjectRequest
{

    final String cacheKey;
    final KruxRequest owner;

    CachingJsonRequest(KruxRequest owner, String url, Listener listener, ErrorListener errorListener, 
            String key)
    {
        super(url, null, listener, errorListener);
        this.owner = owner;
        cacheKey = key;
    }

    @Override
    protected final Response parseNetworkResponse(NetworkResponse response)
    {
        try
        {
            // Stays 0 when the headers yield no cache entry, so the map gets a value for the key
            // even then.
            long ttl = 0;
            Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            if (cacheEntry != null)
                ttl = cacheEntry.ttl;
            PreferencesHelper.cacheTtls.put(cacheKey, ttl);

            LogUtils.i("KRUX SDK Cache-Control TTL : " + ttl);
            // Decodes the body with the charset named in the headers; any failure here, such as a
            // body that is not a JSON object, falls to the catch and becomes a ParseError.
            return Response.success(new JSONObject(new String(
                    (response).data, HttpHeaderParser.parseCharset
                    (response.headers))), HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (Exception exception)
        {
            return Response.error(new ParseError(exception));
        }
    }

}
