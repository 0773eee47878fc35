/*
 * Delivers a parsed JSON response: it optionally logs the body, passes it to the response handler,
 * then runs every callback queued on the owning request, in the order they were added.
 */
package com.tornerix.android.adm.request;

import com.android.volley.Response.Listener;
import com.tornerix.android.adm.utils.LogUtils;

import java.util.Iterator;

import org.json.JSONObject;

final class JsonSuccessListener
    implements Listener
{

    final KruxRequest owner;
    final boolean debug;
    final ResponseHandler callback;

    JsonSuccessListener(KruxRequest owner, boolean debug, ResponseHandler callback)
    {
        super();
        this.owner = owner;
        this.debug = debug;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object responseObject)
    {
        JSONObject response = (JSONObject)responseObject;
        if (debug)
            LogUtils.i("KRUX SDK Response : " + response.toString());
        // The handler runs before the ready callbacks, so those callbacks can rely on the handler
        // having already seen this response.
        callback.handleResponse(response);

        // Callbacks are run but not removed from the list.
        Iterator iterator = owner.pendingCallbacks.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            ReadyCallback readyCallback = (ReadyCallback)iterator.next();
            readyCallback.onReady();
        } while (true);
    }
}
