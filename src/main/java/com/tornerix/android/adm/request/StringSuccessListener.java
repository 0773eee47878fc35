/*
 * Handles a successful string request: it optionally logs the body, then runs every ReadyCallback
 * queued on the owner, in the order they were added.
 */
package com.tornerix.android.adm.request;

import com.android.volley.Response.Listener;
import com.tornerix.android.adm.utils.LogUtils;

import java.util.Iterator;

final class StringSuccessListener
    implements Listener
{

    final KruxRequest owner;
    final boolean debug;

    StringSuccessListener(KruxRequest owner, boolean debug)
    {
        super();
        this.owner = owner;
        this.debug = debug;
    }

    @Override
    public final void onResponse(Object responseObject)
    {
        String response = (String)responseObject;
        if (debug)
            LogUtils.i("KRUX SDK request send success: " + response);
        // No handler receives the body here; the callbacks only learn that the request completed,
        // and they stay in the list after running.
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
