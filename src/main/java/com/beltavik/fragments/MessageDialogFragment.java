/*
 * Shows one rich push inbox message in a frameless popup dialog. A caller builds the fragment
 * through newInstance, which stores the message ID in the arguments. onCreateView later reads that
 * ID back, looks the message up in the shared rich push inbox and loads it into the layout's web
 * view. If the inbox has no message for the ID, the dialog still appears with an empty browser,
 * and only a log line records the miss.
 */
package com.beltavik.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.beltavik.R;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushMessage;
import com.urbanairship.widget.RichPushMessageWebView;

public class MessageDialogFragment extends SherlockDialogFragment {
	
	private static final String TAG = "MessageDialogFragment";
	/**
	 * Bundle key shared by newInstance and onCreateView; both must use the same key, or the lookup
	 * receives a null ID.
	 */
	private static final String MESSAGE_ID_KEY = "messageId";
	
	private RichPushMessageWebView browser;

	/**
	 * Factory method to return a new instance of this fragment.
	 * @param messageId ID of the message we want to display.
	 * @return new fragment instance.
	 */
    public static MessageDialogFragment newInstance(String messageId) {
        MessageDialogFragment messageDF = new MessageDialogFragment();
        // Pass the message id as an argument.
        Bundle arguments = new Bundle();
        arguments.putString(MESSAGE_ID_KEY, messageId);
        // Keeping the ID in the arguments rather than in a field lets it survive the system
        // recreating the fragment.
        messageDF.setArguments(arguments);
        return messageDF;    
      }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Add popup style.
        setStyle(STYLE_NO_FRAME, R.style.popupDialog);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View myFragmentView = inflater.inflate(R.layout.message, container, false);

        // Access Webview
        browser = (RichPushMessageWebView) myFragmentView.findViewById(R.id.browser);
        
        // Extract data from the arguments...
        String messageId = getArguments().getString(MESSAGE_ID_KEY);
        
        // Load message. 
        RichPushMessage message = UAirship.shared().getRichPushManager().getRichPushInbox().getMessage(messageId);
        if(message != null) {
        	browser.loadRichPushMessage(message);
        } else {
        	Log.v(TAG, "Couldn't retrieve message for ID: " + messageId);
        }

        return myFragmentView;
	}

}
