/*
 * Lists rich push inbox messages from Urban Airship, opens a message in a dialog, and deletes the
 * checked ones. Each resume asks the push manager to refresh and reloads the inbox into the
 * adapter. The adapter's row binder draws the read state, title and sent time, and links each
 * checkbox to the selection list. Opening a message marks it read and adds its id to
 * selectedMessageIds, the same list the delete menu action works through. The host activity must
 * be a BeltaVik, since onResume casts to it.
 */
package com.beltavik.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.beltavik.OmniTracker;
import com.beltavik.R;
import com.beltavik.RichPushMessageAdapter;
import com.beltavik.activities.BeltaVik;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushInbox;
import com.urbanairship.richpush.RichPushMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class InBoxFragment extends SherlockListFragment implements RichPushInbox.Listener {

	private static final String TAG = "InBoxFragment";
	private List<RichPushMessage> messages;
	private RichPushMessageAdapter adapter;
	/**
	 * Formats sent times as year-month-day followed by 24-hour hours and minutes.
	 */
	private static final SimpleDateFormat UA_DATE_FORMATTER = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	protected View myFragmentView;

	/**
	 * The only menu id that onOptionsItemSelected acts on.
	 */
	private static final int DELETE_MENU_ITEM = Menu.FIRST + 1;
	
	private static final String GA_PAGE_NAME="inbox";

	/**
	 * Ids of the selected messages
	 */
	private ArrayList<String> selectedMessageIds = new ArrayList<String>();

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		Log.v(TAG, "onCreateView");
		myFragmentView = inflater.inflate(R.layout.inbox, container, false);
		adapter = new RichPushMessageAdapter(getActivity(),
				R.layout.inbox_message);
		// The binder fills every row, so it is set before the adapter is attached to the list.
		adapter.setViewBinder(createMessageBinder());
		setListAdapter(adapter);
		setHasOptionsMenu(true);
		return myFragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		OmniTracker.getInstance(this.getActivity()).trackPage(GA_PAGE_NAME, true);
		Log.v(TAG, "onResume");
		UAirship.shared().getRichPushManager().getRichPushInbox().addListener(this);
		updateRichPushMessages();
		((BeltaVik)getActivity()).reloadAd();
	}

	@Override
	public void onPause() {
		super.onPause();
		UAirship.shared().getRichPushManager().getRichPushInbox().removeListener(this);
	}

	private void updateRichPushMessages() {
		// Hit up the server for new message (if any)
		UAirship.shared().getRichPushManager().refreshMessages();
		// Get the list of messages
		messages = UAirship.shared().getRichPushManager().getRichPushInbox()
				.getMessages();
		Log.v(TAG, "Rich user: "
				+ UAirship.shared().getRichPushManager().getRichPushUser()
						.getId());
		Log.v(TAG, "Got this many messages: " + messages.size());
		// Update the list
		setMessages(messages);
		updateIndicator(UAirship.shared().getRichPushManager()
				.getRichPushInbox().getUnreadCount());
	}

	public void setMessages(List<RichPushMessage> messages) {
		this.messages = messages;

		// Hand the new messages to the adapter and refresh the list
		adapter.setMessages(messages);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onUpdateInbox() {
		Log.v(TAG, "onUpdateInbox");
		updateRichPushMessages();
	}

	@Override
	public void onListItemClick(ListView l, View v, final int position, long id) {
		// A tap both checks the row and selects it, so opening a message also queues it for
		// deletion.
		final RichPushMessage message = adapter.getItem(position);
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.message_checkbox);
		checkBox.setChecked(true);
		this.selectMessage(message.getMessageId(), true);
		this.showMessage(message);
	}

	private void showMessage(RichPushMessage message) {
		// Try to add the fragment
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager()
				.findFragmentByTag("message_dialog");
		// Any earlier message dialog is removed in the same transaction, so only one is shown at a
		// time.
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// The unread count is read before markRead, so one is subtracted for this message.
		if (!message.isRead()) {
			updateIndicator(UAirship.shared().getRichPushManager()
					.getRichPushInbox().getUnreadCount() - 1);
			message.markRead();
		}
		adapter.notifyDataSetChanged();
		// Create and show the dialog.
		MessageDialogFragment newFragment = MessageDialogFragment.newInstance(message
				.getMessageId());
		newFragment.show(ft, "message_dialog");
	}

	/**
	 * 
	 * @param messageId
	 * @param checked
	 *            - if the checkbox is checked
	 */
	private void selectMessage(String messageId, boolean checked) {
		// Checking appends without looking for duplicates, so an id can appear more than once;
		// unchecking removes every copy, matching case-insensitively.
		if (checked) {
			this.selectedMessageIds.add(messageId);
		} else {
			for (int i = 0; i < this.selectedMessageIds.size(); i++) {
				if (this.selectedMessageIds.get(i)
						.equalsIgnoreCase(messageId)) {
					this.selectedMessageIds.remove(i);
					// Steps back so that the entry shifted into this index is also checked.
					i--;
				}
			}
		}
	}

	private void deleteMessages() {
		int numUnreadDeleted = 0;
		// Each selected id is compared with every adapter row; a matching message is counted if
		// unread, deleted from the inbox and removed from the adapter.
		for (String messageId : selectedMessageIds) {
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i).getMessageId().equalsIgnoreCase(messageId)) {
					if (!adapter.getItem(i).isRead()) {
						 numUnreadDeleted +=1;
					}
					adapter.getItem(i).delete();
					adapter.remove(adapter.getItem(i));
				}
			}
		}
		adapter.notifyDataSetChanged();
		// The unread count is reduced by the unread messages just deleted.
		updateIndicator(UAirship.shared().getRichPushManager().getRichPushInbox().getUnreadCount() - numUnreadDeleted);
	}

	private void updateIndicator(int count) {
		((BeltaVik) getActivity()).updateInboxCount(count);
	}

	protected RichPushMessageAdapter.ViewBinder createMessageBinder() {
		return new RichPushMessageAdapter.ViewBinder() {
			@Override
			public void bindView(View view, final RichPushMessage message) {
				View unreadIndicator = view.findViewById(R.id.unread_indicator);
				TextView title = (TextView) view.findViewById(R.id.title);
				TextView timeStamp = (TextView) view
						.findViewById(R.id.date_sent);
				final CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.message_checkbox);

				// Read rows get a black marker and unread rows a yellow one, each with a matching
				// accessibility description.
				if (message.isRead()) {
					unreadIndicator.setBackgroundColor(Color.BLACK);
					unreadIndicator.setContentDescription("Message is read");
				} else {
					unreadIndicator.setBackgroundColor(Color.YELLOW);
					unreadIndicator.setContentDescription("Message is unread");
				}

				title.setText(message.getTitle());
				timeStamp.setText(UA_DATE_FORMATTER.format(message.getSentDate()));
				// Ticked only when selected, since a recycled row keeps its earlier tick.
				checkBox.setChecked(selectedMessageIds.contains(message.getMessageId()));
				// The click has already toggled the checkbox, so isChecked gives its new state.
				checkBox.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						selectMessage(message.getMessageId(), checkBox
								.isChecked());

					}
				});

				view.setFocusable(false);
				view.setFocusableInTouchMode(false);
			}

		};
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, DELETE_MENU_ITEM, 0,
				this.getString(R.string.remove))
				.setIcon(R.drawable.ic_action_trash)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case DELETE_MENU_ITEM:
			deleteMessages();
			break;
		default:
			break;
		}
		// Every item is reported as handled, including items this fragment did not add.
		return true;
	}

	
}
