/*
 * Base for screens that list resorts: subclasses fetch the data in doGetResorts and keep the sort
 * settings. This class inflates the shared layout, shows an offers banner, wires search into the
 * action bar and binds results to the list. onResume triggers a fetch when none is in progress or
 * the last one failed, and the fetch is expected to hand its list to setLoadedResult. That method
 * stores the list, rebuilds the adapter and shows the empty message only for an empty list.
 */
package com.beltavik.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.beltavik.R;
import com.beltavik.ResortListAdapter;
import com.beltavik.activities.ResortDetailsActivity;
import com.beltavik.activities.BeltaVik;
import com.beltavik.data.Resort;
import com.beltavik.exceptions.BeltaVikWebServiceException;
import com.beltavik.requests.JSONAreasRequest;
import com.urbanairship.UAirship;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public abstract class ResortListFragment extends SherlockFragment {

    private static final String TAG = "RESORT_LIST_FRAGMENT";

    // Tracks whether a list of resorts is currently being loaded.
    public boolean isLoading       = false;
    /**
     * Lets onResume retry even while isLoading is still true, so a failed load is fetched again on
     * the next resume.
     */
    public boolean errorLoadingResult = false;
    
	/**
	 * Menu IDs; this class adds and handles only MENU_SEARCH_AREAS.
	 */
	public static final int     MENU_EDIT_AREAS   = 0;
    public static final int     MENU_REFRESH      = 1;
    public static final int     MENU_SEARCH_AREAS = 4;
    protected ProgressDialog    mLoadingDialog;
    protected View    myFragmentView;
	public static final int MENU_OFFERS = 6;
	public static final int MENU_SORT = 8;
    
	protected ArrayList<Resort> resorts;

	public abstract int getSortIndex();
	public abstract boolean getSortDirection();
	public abstract void setSortIndex(int sortIndex);
	public abstract void setSortDirection(boolean sortDirection);
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {

        Log.v(TAG, "onCreateView");        

        // Inflate the layout
        myFragmentView = inflater.inflate(R.layout.areas, container, false);           
        
        // Wire up the offer popover.
        RelativeLayout offersView = (RelativeLayout)myFragmentView.findViewById(R.id.offersPopOver);
        // The banner appears only when there is at least one unread inbox message. With exactly
        // one, the layout's default text is kept; from two up, the count is prefixed, so 3 unread
        // gives "3 " followed by the offers_in_inbox string.
        if(UAirship.shared().getRichPushManager().getRichPushInbox().getUnreadCount() > 0) {
        	// Are there many unread? If so, set the number in the promo text.
        	if(UAirship.shared().getRichPushManager().getRichPushInbox().getUnreadCount() > 1) {
	        	TextView offersInInboxText = (TextView) myFragmentView.findViewById(R.id.offersInInboxText);	        	
	        	offersInInboxText.setText(""+UAirship.shared().getRichPushManager().getRichPushInbox().getUnreadCount()+" "+getResources().getString(R.string.offers_in_inbox));
        	}
            // Set up a listener to show the offers screen when clicked.
        	offersView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BeltaVik)getActivity()).selectItem(BeltaVik.INBOX_MNU_POS);
				}
	    	});
        } else {
        	// Hide offers view.
        	offersView.setVisibility(View.GONE);
        }
        
        // Wire up options menu.
        setHasOptionsMenu(true);            
        return myFragmentView;               
    }
    
    @Override
    public void onAttach(Activity activity) {
    	Log.v(TAG, "onAttach");
    	super.onAttach(activity);
    }
    
    @Override
    public void onResume() {
        Log.v(TAG, "onResume");          
        
        // Load Ad.
        ((BeltaVik)getActivity()).reloadAd();
        
        // A fetch starts when nothing is loading, or when a load is flagged but the last result
        // errored; a resume during a healthy load does nothing.
        if(!isLoading) {
        	Log.v(TAG, "calling doGetResorts, not loading");
        	doGetResorts();
        } else if(errorLoadingResult) {
        	Log.v(TAG, "calling doGetResorts, error loading result");
        	doGetResorts();
        }
        
        super.onResume();
    } 
    
    @Override
    public void onPause() {
        Log.v(TAG, "onPause");          
        
        // Dismiss loading overlay if pausing while still loading.
        if(mLoadingDialog != null && mLoadingDialog.isShowing())
        	mLoadingDialog.dismiss();
        
        super.onPause();
    }
    public abstract void doGetResorts(); 
    
    /**
     * Runs the request off the UI thread and hands its list to setLoadedResult.
     */
    protected void loadResorts(final JSONAreasRequest request) {
    	isLoading = true;
    	mLoadingDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_wait));
    	new AsyncTask<Void, Void, ArrayList<Resort>>() {
    		@Override
    		protected ArrayList<Resort> doInBackground(Void... params) {
    			try {
    				return request.load();
    			} catch (BeltaVikWebServiceException e) {
    				return null;
    			}
    		}

    		@Override
    		protected void onPostExecute(ArrayList<Resort> result) {
    			errorLoadingResult = result == null;
    			if (mLoadingDialog.isShowing())
    				mLoadingDialog.dismiss();
    			if (!isAdded())
    				return;
    			if (result == null) {
    				Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
    			} else {
    				isLoading = false;
    				setLoadedResult(getActivity(), result);
    			}
    		}
    	}.execute();
    }
    
    public long getTime() {    
    	Date date = new Date();    
    	return date.getTime();    
	}
    
    /**
     * Expects a non-null list: updateResultsInUi tolerates null, but the size check right after it
     * would throw.
     */
    public void setLoadedResult(final Context context, ArrayList<Resort> resorts) {
    	this.resorts = resorts;
    	updateResultsInUi(context);   
    	// With an empty list the no-resorts message is shown, also after a list that hid it;
    	// otherwise it is hidden and collapsed to zero height so the list takes its space.
    	TextView message = (TextView)myFragmentView.findViewById(R.id.noResortsMessage);
    	if(this.resorts.size() > 0) {
	    	message.setVisibility(View.INVISIBLE);
	    	message.setHeight(0);
    	} else {
	    	message.setVisibility(View.VISIBLE);
	    	message.setMaxLines(Integer.MAX_VALUE);
    	}
    }
    
    protected void updateResultsInUi(final Context context) {
        // Update the UI.                
    	ListView resortsView = (ListView) myFragmentView.findViewById(R.id.resorts);                            
    	// The listener is reattached on every update and asks the current adapter for the resort,
    	// so taps map to the latest list.
    	resortsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {                
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {                    
        		ResortListAdapter resortAdapter = (ResortListAdapter) parent.getAdapter();                    
                //Get the currentResort selected
        		Resort resort = resortAdapter.getResortFromPosition(position);                    
                //Trigger the Resort Details Activity                    
                Intent intent = new Intent(getActivity(), ResortDetailsActivity.class);
                // CLEAR_TOP closes any activities above an existing ResortDetailsActivity in the
                // task, so the back stack never holds two copies.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("resortId", resort.getId());                    
                // Resort ID used as unique identifier                    
                startActivity(intent);                   	    
        	}
        });            

    	
        if(resorts != null) {
        	ResortListAdapter adapter = new ResortListAdapter(context, R.layout.resort_row, resorts);                            
    		resortsView.setAdapter(adapter);              	
        }                    	
  		                      
    }
    
    public void updateUpdatedTitle() {    
    	// The title shows the current time formatted with the date_format resource pattern, which
    	// is why the SimpleDateFormat lint warning is suppressed on the class.
    	String date = new SimpleDateFormat(getString(R.string.date_format)).format(new Date(getTime()));                
    	getActivity().setTitle(date);                
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {    
    	// Pop up search box when magnifying glass pressed.    
    	menu.add(0, MENU_SEARCH_AREAS, 0, getString(R.string.search)).setIcon(R.drawable.ic_action_search_ico)                
    	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);                   
    	super.onCreateOptionsMenu(menu, inflater);            
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {    
    	switch (item.getItemId()) {
    	case MENU_SEARCH_AREAS:
            ((BeltaVik)getActivity()).onSearchRequested();            
            break;    
    	default:                
    		break;    
    	}            
    	// Returns true for every item, so items not handled here are also reported as consumed and
    	// are not passed on.
    	return true;    
    }
    
    

}
