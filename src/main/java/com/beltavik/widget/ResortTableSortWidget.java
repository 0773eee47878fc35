/*
 * A compact sort bar for a resort list: one button cycles through sort options supplied by the
 * caller, and an image button flips the sort direction. Each tap updates the widget's own state
 * and label, passes the new index or direction to the ResortListFragment delegate, and asks it to
 * reload resorts. The setters restore state without triggering a reload. setSortOptions must be
 * called before the options button can change anything.
 */
package com.beltavik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavik.R;
import com.beltavik.fragments.ResortListFragment;

public class ResortTableSortWidget extends RelativeLayout {
    private RelativeLayout mView;

    private ResortListFragment delegate;

    /**
     * The labels shown on the options button. This stays null until setSortOptions runs, and taps
     * on that button do nothing before then.
     */
    private String[] sortOptions;

    private int sortIndex = 0;

    /**
     * false shows the down arrow and true the up arrow; what each means for ordering is decided by
     * the delegate.
     */
    private boolean sortDirection = false;

    private Button sortButton;
    private ImageButton sortDirectionButton;

    private Context mContext;

    public ResortTableSortWidget(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ResortTableSortWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ResortTableSortWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = (RelativeLayout) inflater.inflate(R.layout.resort_table_sort_widget_layout, this);

        sortDirectionButton = (ImageButton) mView.findViewById(R.id.sort_direction_button);
        sortDirectionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              toggleSortDirection();
            }
        });

        sortButton = (Button) mView.findViewById(R.id.sort_options_button);
        sortButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with three options, a tap at index 2 moves to 3, which wraps back to 0.
                if (sortOptions != null) {
                    sortIndex++;
                    if (sortIndex >= sortOptions.length) {
                        sortIndex = 0;
                    }

                    sortButton.setText(sortOptions[sortIndex]);

                    // The delegate receives the index first, so the reload that follows uses the
                    // new choice.
                    if (delegate != null) {
                        delegate.setSortIndex(sortIndex);
                        delegate.doGetResorts();                        
                    }
                }
            }
        });
    }

    /**
     * Replaces the sort-by label text with the distance string.
     */
    public void setDistanceLabel() {
    	TextView sortByLabelTV = (TextView) mView.findViewById(R.id.sort_by_label);
    	sortByLabelTV.setText(mContext.getResources().getString(R.string.distance));
    }
    
    public void toggleSortDirection() {
        sortDirection = !sortDirection;
        setSortDirectionImage();
        if (delegate != null) {
            delegate.setSortDirection(sortDirection);
            delegate.doGetResorts();
        }
    }

    /**
     * Looks the button up again, which yields the same view that init stored.
     */
    private void setSortDirectionImage() {
        sortDirectionButton = (ImageButton) mView.findViewById(R.id.sort_direction_button);
        if (sortDirection == false) {
            sortDirectionButton.setImageResource(R.drawable.ic_blue_sort_arrow_down);
        } else {
            sortDirectionButton.setImageResource(R.drawable.ic_blue_sort_arrow_up);
        }
    }

    public ResortListFragment getDelegate() {
        return delegate;
    }

    public void setDelegate(ResortListFragment delegate) {
        this.delegate = delegate;
    }

    public String[] getSortOptions() {
        return sortOptions;
    }

    /**
     * Unlike toggleSortDirection, this only updates the state and the arrow; it does not notify
     * the delegate or trigger a reload.
     */
    public void setSortDirection(boolean direction) {
        sortDirection = direction;
        setSortDirectionImage();
    }
    /**
     * The current index is kept, so the array must be non-null and longer than sortIndex; the
     * label shows the option at that index.
     */
    public void setSortOptions(String[] sortOptions) {
        this.sortOptions = sortOptions;
        sortButton.setText(sortOptions[this.sortIndex]);
    }


    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        // An index past the end, or a call made before any options are set, resets the index to 0
        // and leaves the button text unchanged.
        if (sortOptions == null || sortIndex >= sortOptions.length) {
            this.sortIndex = 0;
        } else {
            this.sortIndex = sortIndex;
            sortButton.setText(sortOptions[sortIndex]);
        }
    }



}
