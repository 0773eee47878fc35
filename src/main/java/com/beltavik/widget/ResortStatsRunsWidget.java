/*
 * Shows a resort's runs by difficulty in one of three layouts, chosen from the stats' piste metric
 * when populateRuns is called. Nothing is inflated at construction. populateRuns inflates the
 * chosen layout into this widget, then fills its text views, with distances in kilometres or miles
 * according to the app-wide unit setting.
 */
package com.beltavik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavik.R;
import com.beltavik.activities.BeltaVik;
import com.beltavik.data.ResortStats;

public class ResortStatsRunsWidget extends LinearLayout {

	/**
	 * Set by populateRuns. setViewContent looks views up in it, so setViewContent must not run
	 * before a layout has been inflated.
	 */
	private LinearLayout mView;	
	private Context mContext;
	
	public ResortStatsRunsWidget(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ResortStatsRunsWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public ResortStatsRunsWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	private void init() {
	
	}

	private void setViewContent(int view_id, String content) {
		TextView tv;
		tv = (TextView) mView.findViewById(view_id);
		tv.setText(content);
	}
	
	public void populateRuns(ResortStats stats) {
		
		LayoutInflater inflater = (LayoutInflater) this
				.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

		// The metric match ignores case, so "Runs" or "KM" pick the same layouts. Any other value,
		// including an empty string, falls through to the percentage layout.
		if (stats.getPisteMetric().equalsIgnoreCase("runs")) {
		
			//for number of runs metric
			mView = (LinearLayout) inflater.inflate(
					R.layout.resort_stats_runs_widget_number_layout, this);		
			setViewContent(R.id.intermediate_runs, String.valueOf(stats.getNumIntermediateRuns()));
			setViewContent(R.id.beginner_runs, String.valueOf(stats.getNumBeginnerRuns()));	
			setViewContent(R.id.advanced_runs, String.valueOf(stats.getNumAdvancedRuns()));
			setViewContent(R.id.expert_runs, String.valueOf(stats.getNumExpertRuns()));		
			
		} else if (stats.getPisteMetric().equalsIgnoreCase("km")) {
			
			//for length in kilometers or miles
			mView = (LinearLayout) inflater.inflate(
					R.layout.resort_stats_runs_widget_distance_layout, this);			

			// The unit is appended with no space before it, and only the intermediate, advanced
			// and expert lengths are filled in this layout.
			boolean isMetric = BeltaVik.getUseMetric(mContext);
			String measure = (isMetric) ? "km" : "mi";
			
			if (isMetric) {
				setViewContent(R.id.intermediate_runs, String.valueOf(stats.getLenIntermediateRunsKM()) + measure);
				setViewContent(R.id.advanced_runs, String.valueOf(stats.getLenAdvancedRunsKM()) + measure);	 	
				setViewContent(R.id.expert_runs, String.valueOf(stats.getLenExpertRunsKM()) + measure);
			} else {
				setViewContent(R.id.intermediate_runs, String.valueOf(stats.getLenIntermediateRunsMiles()) + measure);
				setViewContent(R.id.advanced_runs, String.valueOf(stats.getLenAdvancedRunsMiles()) + measure);	 	
				setViewContent(R.id.expert_runs, String.valueOf(stats.getLenExpertRunsMiles()) + measure);
			}
		}
		else {
			mView = (LinearLayout) inflater.inflate(
					R.layout.resort_stats_runs_widget_percentage_layout, this);	

			// Example: a value of 25 is shown as 25%.
			String measure = "%";
			
			setViewContent(R.id.intermediate_runs, String.valueOf(stats.getPerIntermediateRuns()) + measure);
			setViewContent(R.id.beginner_runs, String.valueOf(stats.getPerBeginnerRuns()) + measure);	 	
			setViewContent(R.id.advanced_runs, String.valueOf(stats.getPerAdvancedRuns()) + measure);
			setViewContent(R.id.expert_runs, String.valueOf(stats.getPerExpertRuns()) + measure);										
		}
	}

}
