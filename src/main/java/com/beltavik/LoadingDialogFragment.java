/*
 * Builds an indeterminate progress dialog with an empty title and the loading_wait string as its
 * message, shown while data loads.
 */
package com.beltavik;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class LoadingDialogFragment extends DialogFragment{
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle("");
		dialog.setMessage(getString(R.string.loading_wait));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;


	}
}
