/*
 * Creates and immediately shows one of two stock dialogs, chosen by an int constant: an
 * indeterminate loading spinner, or a network-error alert with an OK button.
 */
package com.beltavik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogManager {

	public static final int LOADING_MESSAGE = 1;
	public static final int SHOW_NETWORK_ERROR = 2;

	public static Dialog createDialog(Context context, int dialogType) {

		switch(dialogType) {

		case LOADING_MESSAGE:
			return ProgressDialog.show(context, "", context.getString(R.string.loading_wait), true);

		case SHOW_NETWORK_ERROR:
			return new AlertDialog.Builder(context)
			.setMessage(context.getString(R.string.web_service_error))
			.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
				// The handler is empty, so the click only dismisses the alert.
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			}).show();

		// Any unknown type returns null and shows nothing.
		default:
			return null;
		}

	}

}
