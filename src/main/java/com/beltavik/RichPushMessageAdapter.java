/*
 * List adapter of rich push inbox messages: each row is inflated from the given layout and filled
 * by the ViewBinder.
 */
package com.beltavik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.urbanairship.richpush.RichPushMessage;

import java.util.ArrayList;
import java.util.List;

public class RichPushMessageAdapter extends BaseAdapter {

	public interface ViewBinder {
		void bindView(View view, RichPushMessage message);
	}

	private final Context context;
	private final int layout;
	/**
	 * Starts empty so getCount works before setMessages. After that it is the caller's own list,
	 * which remove changes.
	 */
	private List<RichPushMessage> messages = new ArrayList<RichPushMessage>();
	private ViewBinder binder;

	public RichPushMessageAdapter(Context context, int layout) {
		this.context = context;
		this.layout = layout;
	}

	public void setViewBinder(ViewBinder binder) {
		// Must be set before the list is shown: getView calls the binder without a null check.
		this.binder = binder;
	}

	public void setMessages(List<RichPushMessage> messages) {
		// Neither this nor remove refreshes the view; the caller must notify the adapter's
		// observers.
		this.messages = messages;
	}

	public void remove(RichPushMessage message) {
		messages.remove(message);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public RichPushMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when a message is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row goes to the binder as it is, so the binder must reset every field it
		// sets.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		binder.bindView(view, getItem(position));
		return view;
	}
}
