/*
 * Shows the user's ski profile and powder alert settings, loads every control from the PREFS_NAME
 * preferences file and writes the choices back. onCreateView fills the spinner, the segmented
 * groups and the depth seek bar from stored values and from the push manager's enabled flag. While
 * the screen is open, each user move of the bar writes the depth at once. saveSettings runs on the
 * save button and again in onDestroy: it reads the controls back, commits them, and hands the
 * on/off choice to registerForNotifications. That method switches push notifications, starts one
 * alert request task and records the choice.
 */
package com.beltavik.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.beltavik.OmniTracker;
import com.beltavik.PowderAlertRequestAsyncTask;
import com.beltavik.R;
import com.beltavik.activities.BeltaVik;
import com.urbanairship.UAirship;

import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * Acts as the listener for its own depth seek bar, so the three SeekBar callbacks below belong to
 * that one bar.
 */
public class SettingsFragment extends SherlockFragment implements SeekBar.OnSeekBarChangeListener {
	
	private static final String GA_PAGE_NAME = "settings";
	protected View            myFragmentView;
	private static final String TAG = "STTINGSS_FRAGMENT";

	/**
	 * The seek bar range depends on the unit setting, 0..30 for metric and 0..12 for imperial. The
	 * stored depth is one raw number that is not converted when the units change, only clamped to
	 * the bar when the screen opens.
	 */
	private static final int MAX_CM = 30; //seek bar maximum when using metric units
	private static final int MAX_IN = 12; //seek bar maximum when using imperial units
	
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String I_AM_PREF = "iAmPref";
	public static final String I_SKI_PREF = "iSkiPref";
	/**
	 * Profile values are stored as indexes 0 to 2 in the order of the segment buttons, and read as
	 * 0 when the key is absent.
	 */
	public static final String SKILL_LEVEL_PREF = "skillLevelPref";
	
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Boolean copy of the last on/off value passed to registerForNotifications.
	 */
	public static final String PREFS_REGISTERED = "powderalerts";
	/**
	 * Depth in whole seek bar steps, cm or inches depending on the unit setting when it was
	 * written.
	 */
	private static final String PREFS_DEPTH = "depth";
	private static final String PREFS_METRIC = "useMetric";
	
	/**
	 * Label beside the seek bar, rewritten on every progress change.
	 */
	private TextView mProgressText;

	/**
	 * Called when creating the fragment's view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		
		myFragmentView = inflater.inflate(R.layout.settings_fragment, container, false);
		// Every reader and writer in this class opens the same PREFS_NAME file.
		final SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	
	    Spinner spinner = (Spinner) myFragmentView.findViewById(R.id.i_ski_spinner);
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),R.array.i_ski_options, R.layout.spinner_item_blacktext);
	    adapter.setDropDownViewResource(R.layout.spinner_dropdown_white);
	    spinner.setAdapter(adapter);
	    int iSkiPref = settings.getInt(I_SKI_PREF, 0);
	    // The stored int is used directly as the position in the i_ski_options array, so 0 selects
	    // the first entry.
	    spinner.setSelection(iSkiPref);
	    
	    SegmentedGroup onOffSegment = (SegmentedGroup) myFragmentView.findViewById(R.id.pa_alert_activated);
	    
	    // The switch shows the push manager's live state rather than the PREFS_REGISTERED flag.
	    if(UAirship.shared().getPushManager().getUserNotificationsEnabled()){
	    	onOffSegment.check(R.id.on_radio);
	    } else {
	    	onOffSegment.check(R.id.off_radio);
	    }
	    
	    boolean mMetric = BeltaVik.getUseMetric(getActivity());
	    SeekBar mSeekBar = (SeekBar) myFragmentView.findViewById(R.id.snow_seekbar);
	    mSeekBar.setMax(mMetric?MAX_CM:MAX_IN);
	    mSeekBar.setOnSeekBarChangeListener(this);
	    // Assigned before setProgress below, because setProgress can fire onProgressChanged, which
	    // writes to this label.
	    mProgressText = (TextView) myFragmentView.findViewById(R.id.snow_counter_label);
	    // A stored depth above the current maximum, for example 20 saved under metric with
	    // imperial now active, is clamped to 12 on the bar and stored as 12, the depth then sent.
	    mSeekBar.setProgress(settings.getInt(PREFS_DEPTH, 0));
	    // Rewriting only on a mismatch avoids a commit on every open.
	    if (mSeekBar.getProgress() != settings.getInt(PREFS_DEPTH, 0)) {
	    	settings.edit().putInt(PREFS_DEPTH, mSeekBar.getProgress()).commit();
	    }
	    SegmentedGroup unitsSegment = (SegmentedGroup) myFragmentView.findViewById(R.id.units_segment);
	    
	    if(mMetric){
	    	unitsSegment.check(R.id.metric_radio);
	    } else {
	    	unitsSegment.check(R.id.imperial_radio);
	    }
	    
	    SegmentedGroup iAmSegment = (SegmentedGroup) myFragmentView.findViewById(R.id.i_am_segment);
	    int iAmPref = settings.getInt(I_AM_PREF, 0);
		// An unknown stored value leaves no button checked, and saveSettings then writes nothing
		// for this key, keeping the old value.
		switch (iAmPref) {
		case 0:
			iAmSegment.check(R.id.skier_radio);
			break;
		case 1:
			iAmSegment.check(R.id.snowboarder_radio);
			break;
		case 2:
			iAmSegment.check(R.id.both_radio);
			break;
		default:
			break;
		}
	    
		SegmentedGroup skillLevelSegment = (SegmentedGroup) myFragmentView.findViewById(R.id.skill_level_segment);
	    int skillLevelPref = settings.getInt(SKILL_LEVEL_PREF, 0);
		switch (skillLevelPref) {
		case 0:
			skillLevelSegment.check(R.id.beginner_radio);
			break;
		case 1:
			skillLevelSegment.check(R.id.advanced_radio);
			break;
		case 2:
			skillLevelSegment.check(R.id.expert_radio);
			break;
		default:
			break;
		}
		
	    Button saveAlertsButton = (Button) myFragmentView.findViewById(R.id.save_button);
	    saveAlertsButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves with a toast, then opens the host's drawer; the cast requires the host to
				// be a BeltaVik activity.
				saveSettings(true);
				((BeltaVik) getActivity()).openDrawer();
			}
	    });

		return myFragmentView;
	}
	
	/**
	 * Reads every control, commits the profile preferences, then turns push alerts on or off with
	 * the server. It runs on the save button and again from onDestroy, so each exit re-sends the
	 * alert request. The saving toast is shown only when the toast argument is true.
	 */
	public void saveSettings(boolean toast){
		boolean PAon = false;
		
		SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		SegmentedGroup onOffSegment = (SegmentedGroup) myFragmentView.findViewById(R.id.pa_alert_activated);
		// If neither button is checked, PAon stays false and alerts are turned off.
		int onOff = onOffSegment.getCheckedRadioButtonId();
		switch (onOff) {
		case R.id.on_radio:
			PAon = true;
			break;
		case R.id.off_radio:
			PAon = false;
			break;
		default:
			break;
		}
		
		//too little to care
		if(settings.getInt(PREFS_DEPTH, 0)<=0){
			// With no depth stored, the default of 0 forces the off path even when On is checked.
			PAon = false;
		}
		
		SegmentedGroup unitsSegment = (SegmentedGroup) myFragmentView.findViewById(R.id.units_segment);
		int units = unitsSegment.getCheckedRadioButtonId();
		boolean mMetric = false;
		// Anything but the metric button, including no selection, is saved as imperial.
		if(units==R.id.metric_radio){
	    	mMetric = true;
	    }
		// The unit setting goes through BeltaVik rather than this editor, so it is stored
		// separately from the commit below.
		BeltaVik.setUseMetric(getActivity(), mMetric);
		
		Spinner spinner = (Spinner) myFragmentView.findViewById(R.id.i_ski_spinner);
		int iSki = spinner.getSelectedItemPosition();
		editor.putInt(I_SKI_PREF, iSki);
		
		SegmentedGroup iAmSegment = (SegmentedGroup) myFragmentView.findViewById(R.id.i_am_segment);
		int iAm = iAmSegment.getCheckedRadioButtonId();
		switch (iAm) {
		case R.id.skier_radio:
			editor.putInt(I_AM_PREF, 0);
			break;
		case R.id.snowboarder_radio:
			editor.putInt(I_AM_PREF, 1);
			break;
		case R.id.both_radio:
			editor.putInt(I_AM_PREF, 2);
			break;
		default:
			break;
		}
		
		SegmentedGroup skillLevelSegment = (SegmentedGroup) myFragmentView.findViewById(R.id.skill_level_segment);
		int skillLevel = skillLevelSegment.getCheckedRadioButtonId();
		switch (skillLevel) {
		case R.id.beginner_radio:
			editor.putInt(SKILL_LEVEL_PREF, 0);
			break;
		case R.id.advanced_radio:
			editor.putInt(SKILL_LEVEL_PREF, 1);
			break;
		case R.id.expert_radio:
			editor.putInt(SKILL_LEVEL_PREF, 2);
			break;
		default:
			break;
		}
		
		Context context = getActivity();
		// commit writes synchronously and returns whether it succeeded, which picks the toast
		// message.
		boolean success = editor.commit();
	    String text = success ? context.getString(R.string.saving_preferences) : context.getString(R.string.save_error_message);
	    if (toast) {
	    	Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	    }
	     
	    registerForNotifications(getActivity(), PAon);
	}
	
	/**
	 * Writes the flag, switches user notifications, logs a tracking event and, if a request is
	 * due, starts a PowderAlertRequestAsyncTask. The flag is committed only after the task has
	 * started, and updateRegistration runs last on both paths.
	 */
	public static void registerForNotifications(Context context, boolean checked) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREFS_REGISTERED, checked);
		
		if(checked){
			 UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
			 OmniTracker.getInstance(context).trackEvent("uiAction", "buttonPress", "powder_alerts_set", null);
			//register through API
			 if (UAirship.shared().getPushManager().getChannelId() != null) {
				 // The depth sent is the stored value plus one: a stored 5 sends 6, and a missing
				 // key sends 3.
				 new PowderAlertRequestAsyncTask(context, UAirship.shared().getPushManager().getChannelId(), true, settings.getInt(PREFS_DEPTH, 2)+1).execute();
			 } else {
				 // Without a channel id, only the error toast appears, yet notifications stay
				 // enabled and the flag is still committed as true.
				 Toast.makeText(context, context.getString(R.string.save_error_message), Toast.LENGTH_SHORT).show();
			 }
		 } else {
			//unregister through API
			 UAirship.shared().getPushManager().setUserNotificationsEnabled(false);
			 OmniTracker.getInstance(context).trackEvent("uiAction", "buttonPress", "powder_alerts_unset", null);
			 // The unregister request carries an empty channel id; a missing depth sends 31 here.
			 new PowderAlertRequestAsyncTask(context, "", false, settings.getInt(PREFS_DEPTH, 30)+1).execute();
		 }
		 
		 editor.commit();
	     UAirship.shared().getPushManager().updateRegistration();
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Shows the number plus the unit mark, for example 12" under imperial or 12cm under
		// metric.
		mProgressText.setText(Integer.toString(progress) + SettingsFragment.pickUnitType(getActivity()));
		// The setup setProgress call passes fromUser false, so only touches by the user write the
		// depth here.
		if(fromUser){
			SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		    settings.edit().putInt(PREFS_DEPTH, progress).commit();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	public static boolean getUseMetric(Context context){
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Absent key means imperial.
		return sp.getBoolean(PREFS_METRIC, false);
	}
	
	public static String pickUnitType(Context context){
		// Returns an inch mark for imperial.
		return SettingsFragment.getUseMetric(context)?"cm":"\"";
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		( (BeltaVik) getActivity()).reloadAd();
		OmniTracker.getInstance(getActivity()).trackPage(GA_PAGE_NAME, true);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		Log.v(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Saves silently before the superclass teardown, while myFragmentView and the activity are
		// still readable; this also re-sends the alert request.
		saveSettings(false);
		super.onDestroy();
	}

}
