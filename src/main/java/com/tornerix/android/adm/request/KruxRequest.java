/*
 * Wraps one Volley request, either a JSON fetch whose result goes to a ResponseHandler or a string
 * request with no handler, and lets callers queue ReadyCallbacks that the success listeners run
 * once a response arrives. The listeners reach this object through its package-visible callback
 * list.
 */
package com.tornerix.android.adm.request;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.tornerix.android.adm.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public final class KruxRequest
{

    private Request request;
    private RequestQueue queue;
    // Callbacks waiting for the response to be delivered
    List pendingCallbacks = new ArrayList();

    /**
     * The page URI doubles as the cache key under which the response's TTL is recorded.
     */
    public KruxRequest(RequestQueue queue, String pageUri, ResponseHandler handler, 
            boolean debugLogJson)
    {
        this.queue = queue;

        if (debugLogJson)
            LogUtils.i("KRUX SDK URL Request : " + pageUri);

        this.request = new CachingJsonRequest(this, pageUri, new JsonSuccessListener
                    (this, debugLogJson, handler), new JsonErrorListener(this), pageUri);
        this.request.setTag("KRUX_REQUEST");
    }

    public KruxRequest(RequestQueue queue, String pixelUri, boolean debugCallbacks)
    {
        this.queue = queue;

        if (debugCallbacks)
            LogUtils.i("KRUX SDK URL Request: " + pixelUri);
        this.request = new KruxStringRequest(this, pixelUri, new StringSuccessListener(this, debugCallbacks), 
                    new StringErrorListener(this), pixelUri);
        this.request.setTag("KRUX_REQUEST");
    }

    /**
     * Once a response has been delivered the request is not added again, so a call after delivery
     * does nothing.
     */
    public final void enqueue()
    {
        if (!this.request.hasHadResponseDelivered())
            this.queue.add(this.request);
    }

    /**
     * A callback added after delivery runs at once on the caller's thread instead of waiting in
     * the list.
     */
    public final void addCallback(ReadyCallback callback)
    {
        if (this.request.hasHadResponseDelivered())
        {
            callback.onReady();
            return;
        } else
        {
            pendingCallbacks.add(callback);
            return;
        }
    }
}
