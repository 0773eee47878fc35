/*
 * Sends the powder-alert registration (channel id, on or off, depth) to the web service off the
 * main thread, with JSONPowderAlertRequest, and logs the server's answer.
 */
package com.beltavik;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.beltavik.exceptions.BeltaVikWebServiceException;
import com.beltavik.requests.JSONPowderAlertRequest;

public class PowderAlertRequestAsyncTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "POWDER_ALERT_REQUEST";
	private final JSONPowderAlertRequest request;

	public PowderAlertRequestAsyncTask(Context context, String channelId, boolean register, int depth) {
		request = new JSONPowderAlertRequest(context, channelId, register, depth);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Log.v(TAG, "Response from server: " + request.load());
		} catch (BeltaVikWebServiceException e) {
			Log.e(TAG, "Powder alert request failed", e);
		}
		return null;
	}
}
