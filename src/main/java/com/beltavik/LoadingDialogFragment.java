package com.beltavik;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class LoadingDialogFragment extends DialogFragment{
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle("");
		dialog.setMessage(getString(R.string.loading_wait));
		dialog.setIndeterminate(true);
		// The dialog cannot be dismissed by the user, so the owner must dismiss the fragment when
		// loading ends.
		dialog.setCancelable(false);
		return dialog;


	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports the dialog's start and stop to the monitoring agent's state tracker like an
		// activity.
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	public void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}
}
