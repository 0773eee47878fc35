/*
 * Inflates drawer_list_item rows and fills each one from the NavDrawerItem at the same position.
 * The list is held by reference, so the rows show changes to it after the adapter is refreshed.
 */
package com.beltavik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavik.data.NavDrawerItem;

import java.util.ArrayList;

/**
 * Drawer rows: icon, title and, where the item shows one, its counter.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it comes; every field is set again below, so no value from
		// an earlier item stays.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
		}
		NavDrawerItem item = navDrawerItems.get(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
		TextView counter = (TextView) convertView.findViewById(R.id.counter);
		counter.setText(item.getCount());
		// GONE rather than INVISIBLE, so a hidden counter takes no room in the row.
		counter.setVisibility(item.isCounterVisible() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
