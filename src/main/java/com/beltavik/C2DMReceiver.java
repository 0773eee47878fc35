/*
 * Receives cloud-to-device messaging broadcasts: registration results are passed to the app's
 * server by a PowderAlertRequest started with loadInThread, and incoming messages become a
 * status-bar powder alert that opens BeltaVik. The receiver passes itself as the INetworkLoader
 * of each request, and setLoadedResult expects a HashMap reply, which it only logs. Both
 * registration and unregistration read the stored depth preference from the shared preferences
 * file.
 */
package com.beltavik;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.beltavik.activities.BeltaVik;
import com.beltavik.requests.PowderAlertRequest;

import java.util.HashMap;

public class C2DMReceiver extends BroadcastReceiver implements INetworkLoader {

	/**
	 * Name of the shared preferences file that handleRegistration reads the depth from.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	private static final String PREFS_DEPTH = "depth";
	/**
	 * A fixed notification ID means each new message replaces the alert already in the status bar
	 * instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 1;

	/**
	 * This is the entry point for any C2DM intents.
	 * We handle the registration intent, and display
	 * a notification when we receive a message
	 * 
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("c2dm", "Received intent " + intent.getAction());
        // Only the registration and receive actions are handled; any other action is logged above
        // and otherwise ignored.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
             handleRegistration(context, intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
        	handleMessage(context, intent);
        }
	}
	/**
	 * Called when a cloud message has been received.
	 * 
	 * @param context C2DM Context
	 * @param intent The intent which activated the broadcast receiver
	 */
	private void handleMessage(Context context, Intent intent) {
        // The alert text comes from the "message" extra and becomes the notification body.
        String message = intent.getExtras().getString("message");
    	Log.v("c2dm",String.format("Received message! %s", message));
    	
    	String ns = Context.NOTIFICATION_SERVICE;
    	NotificationManager notifManager = (NotificationManager) context.getSystemService(ns);

    	int icon = R.drawable.notif_icon;
    	CharSequence tickerText = context.getString(R.string.powder_alert);
    	CharSequence contentTitle = context.getString(R.string.powder_alert);
    	CharSequence contentText = message;
    	long when = System.currentTimeMillis();

    	Intent notificationIntent = new Intent(context, BeltaVik.class);
    	// Tapping the notification opens BeltaVik, using request code 0 (immutable, as required from API 31).
    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

    	Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
    			.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
    	notifManager.notify(NOTIFICATION_ID, notification);
		
	}
	
	/**
	 * Called when a registration intent has been received.
	 * 
	 * @param context Application Context
	 * @param intent The intent which activated the broadcast receiver
	 */
	private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        Log.v("c2dm", "Registration ID "+registrationId);
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        
        // The checks run in order, and an error extra takes precedence, so a failed registration
        // sends nothing to the server even when a registration ID is present.
        if (intent.getStringExtra("error") != null) {
        	// Registration failed, nothing is synced.
        } else if (intent.getStringExtra("unregistered") != null) {
        	// unregistration done, new messages from the authorized sender will be rejected
        	Log.v("c2dm","Syncing un-registration with server");

        	// Unregistration sends an empty registration ID with the flag false; the last argument
        	// is the stored depth plus one, so it is 1 when no depth was ever saved.
        	PowderAlertRequest req = new PowderAlertRequest(this, "",false, context, settings.getInt(PREFS_DEPTH, 0) + 1);
        	req.loadInThread();
        	
        } else if (registrationId != null) {

        	// Send the registration ID to the app's server.
        	Log.v("c2dm","Syncing registration id with server");

        	// This is the same request as for unregistration, but it carries the new ID and the
        	// flag true.
        	PowderAlertRequest req = new PowderAlertRequest(this, registrationId,true, context, settings.getInt(PREFS_DEPTH, 0) + 1);
        	req.loadInThread();
        }		
	}

	@Override
	public void setLoadedResult(Object data, String dataType) {
		HashMap hm = (HashMap)data;
		String failed = (String)hm.get("failed");
		String description = (String)hm.get("description");
		// Using "0".equals means a missing "failed" key does not throw; such a reply is logged as
		// a failure with its description.
		if("0".equals(failed))
			Log.v("c2dm","Response from server. Success");
		else
			Log.v("c2dm","Response from server. Failed: " + description);
	}

	@Override
	public void setErrorLoadingResult() {
		
	}

	@Override
	public void startLoading() {
		
	}

	@Override
	public void stopLoading() {
		
	}

	@Override
	public Object getSystemService(String string) {
		return null;
	}

}
