/*
 * Handles a failed string request by logging the Volley error; the loop walks the owner's pending
 * callbacks without running any, leaving them queued.
 */
package com.tornerix.android.adm.request;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.tornerix.android.adm.utils.LogUtils;

import java.util.Iterator;

final class StringErrorListener
    implements ErrorListener
{

    final KruxRequest owner;

    /**
     * Keeps the owner only to reach its pending callback list.
     */
    StringErrorListener(KruxRequest request)
    {
        super();
        owner = request;
    }

    @Override
    public final void onErrorResponse(VolleyError error)
    {
        LogUtils.e("KRUX SDK Volley error: " + error.getMessage());

        // Pending callbacks are not notified on error
        Iterator iterator = owner.pendingCallbacks.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            iterator.next();
        } while (true);
    }
}
