/*
 * Shows the messages stored through ProvDBHelper as a list, and lets the user open one, delete one
 * or all of them after a confirmation dialog, or open the settings screen. onCreate takes the
 * helper. Each onStart reloads the list and registers a data-set listener, so later database
 * changes reload it again; onDestroy closes the cursor, unregisters the listener and resets the
 * state. A static state int is shared by every instance and can be read through
 * getProvMsgListState: 2 while a reload is pending and 0 once it has finished. The options menu is
 * rebuilt both in onPrepareOptionsMenu and after each reload, so the Delete all item follows the
 * current row count and state.
 */
package com.huawei.omacp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.android.internal.telephony.CallerInfo;

import java.util.Date;
import java.util.HashMap;

public class ProvMsgListActivity extends Activity implements View.OnCreateContextMenuListener,
		AdapterView.OnItemClickListener {
	/** Message list status */
	private static int provMsgListState = 4;
	private ListView provMsgList = null;
	private ProvMsgListAdapter provMsgListAdapter = null;
	private ProvDBHelper provDbHelper = null;
	/**
	 * Fetched on the first reload and requeried on later ones. It is shared by the adapter, the
	 * menu logic and the title counts, and is closed and nulled in onDestroy.
	 */
	private Cursor provCursor = null;
	/**
	 * Captured in onPrepareOptionsMenu so a finished reload can rebuild the menu without waiting
	 * for it to be reopened.
	 */
	private Menu mMenu = null;

	/**
	 * Message list item's entry
	 * 
	 */
	private final static class ViewHolder {
		/**
		 * Holds the views of one row. newView stores it as the row's tag, and bindView reads it
		 * back so the views are not looked up on every bind.
		 */
		public ImageView readIV = null;
		public TextView senderTV = null;
		public TextView summaryTV = null;
		public TextView dateTV = null;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; updateState depends on this feature to show and hide
		// the title-bar spinner.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.message_list);

		Receiver.clearNotify(this);
		provMsgList = (ListView) findViewById(R.id.message_list);
		provMsgList.setEmptyView(findViewById(R.id.no_messages));
		provDbHelper = ProvDBHelper.getInstance(this);
	}

	public static int getProvMsgListState() {
		return provMsgListState;
	}

	private static void setProvMsgListState(final int state) {
		provMsgListState = state;
	}

	/**
	 * Switches to the busy state at once and defers the query by 10 ms on a Handler. The deferred
	 * run reloads the cursor, wires the adapter on the first run only, switches to state 0 and
	 * then rebuilds the menu.
	 */
	private void refreshMessageList() {
		updateState(2);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (provCursor != null) {
					// Requery reloads the rows in place, so the adapter keeps the same cursor
					// object.
					provCursor.requery();
				} else {
					provCursor = provDbHelper.fetchAllProvMessages();
				}
	
				if (provMsgListAdapter == null) {
					provMsgListAdapter = new ProvMsgListAdapter(ProvMsgListActivity.this, R.layout.message_list_item,
							provCursor, new String[] {}, new int[] {});
					provMsgList.setAdapter(provMsgListAdapter);
					provMsgList.setOnCreateContextMenuListener(ProvMsgListActivity.this);
					provMsgList.setOnItemClickListener(ProvMsgListActivity.this);
				} else {
					provMsgListAdapter.changeCursor(provCursor);
				}
				// Must come after the cursor is loaded, because state 0 reads
				// provCursor.getCount() for the title.
				updateState(0);
				startManagingCursor(provCursor);
				
				// Repeats the onPrepareOptionsMenu logic: Delete all stays visible only when there
				// are rows and the state is 0. For example, with 3 rows but state 2 it is hidden.
				if (mMenu != null){
					mMenu.clear();
	                MenuInflater inflater = getMenuInflater();
	                inflater.inflate(R.menu.message_list_option, mMenu);

	                if (provCursor != null) {
	                    if (!(ProvMsgListActivity.this.provCursor.getCount() > 0 && 
	                    		ProvMsgListActivity.getProvMsgListState() == 0)) {
	                    	mMenu.findItem(R.id.delete_all).setVisible(false);
	                    }
	                } else {
	                	mMenu.findItem(R.id.delete_all).setVisible(false);
	                }
				}
			}
		}, 10);
	}

	private void updateState(final int state) {
		// Does nothing when the state is unchanged, so the unread query and title update run only
		// on a transition. The new value is stored before the switch, even for an unexpected
		// state.
		if (getProvMsgListState() != state) {
			setProvMsgListState(state);
			switch (state) {
			case 0:
				int sum = this.provCursor.getCount();
				int unreadMsg = 0;
				Cursor unreadCursor = this.provDbHelper.fetchUnreadProvMessage();
				if (unreadCursor != null) {
					unreadMsg = unreadCursor.getCount();
					unreadCursor.close();
				}
				// For example, with 2 unread messages out of 5 the title becomes the app name
				// followed by " (2/5)". The unread cursor is closed right after counting.
				setTitle(this.getText(R.string.app_name) + " (" + unreadMsg + "/" + sum + ")");
				setProgressBarIndeterminateVisibility(false);
				break;
			case 2:
				setTitle(this.getString(R.string.app_name));
				setProgressBarIndeterminateVisibility(true);
				break;
			default:
				Log.e("ProvMsgListActivity", "Unexpected processing state.");
				break;
			}
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		// Uses the adapter cursor's current row and shows no menu when there is no cursor or it
		// sits before the first row.
		Cursor cursor = this.provMsgListAdapter.getCursor();
		if (cursor == null || cursor.getPosition() < 0) {
			return;
		}

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.message_list_context, menu);

		// Index 6 is read as the sender address. A null address becomes the unknown_sender text;
		// any other address goes through the cached contact lookup that the rows also use.
		String sender = cursor.getString(6);
		if (sender == null) {
			sender = this.getText(R.string.unknown_sender).toString();
		} else {
			sender = this.provMsgListAdapter.getContactName(sender);
		}
		menu.setHeaderTitle(sender);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = null;
		try {
			// A menu info of another type is logged and the selection reported as not handled.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e("ProvMsgListActivity", e.toString());
			return false;
		}

		// getItem moves the adapter's cursor to the chosen row, so the helpers below read that
		// row's columns.
		Cursor cursor = (Cursor) this.provMsgListAdapter.getItem(info.position);
		if (cursor != null) {
			switch (item.getItemId()) {
			case R.id.open:
				openProvMessage(cursor);
				return true;
			case R.id.delete:
				deleteOneProvMessage(cursor);
				return true;
			default:
				Log.e("ProvMsgListActivity", "Unexcepted menu id.");
				break;
			}
		}
		return super.onContextItemSelected(item);
	}

	private void deleteOneProvMessage(final Cursor cursor) {
		// Nothing is deleted here; the row with this id is removed only if the user confirms with
		// Yes.
		long messageId = cursor.getLong(0);
		DeleteMessageListener mListener = new DeleteMessageListener(messageId, false);
		confirmDeleteDialog(mListener, false);
	}

	/**
	 * Index 4 equal to 1 counts as unread, and index 5 equal to 1 lets the message open in
	 * ProvMsgProcessActivity with its id in the "messageId" extra. Any other index 5 value shows a
	 * dialog that offers to delete the message.
	 */
	private void openProvMessage(final Cursor cursor) {
		long messageId = cursor.getLong(0);
		long newFlag = cursor.getLong(4);
		long status = cursor.getLong(5);

		boolean unread = newFlag == 1;
		boolean formatOK = status == 1;
		if (unread) {
			// The message is marked read before the format check, so it counts as read even when
			// the error dialog is shown.
			this.provDbHelper.updateProvMessageRead(messageId);
		}

		if (!formatOK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.incorrect_format_title);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.Yes, new DeleteMessageListener(messageId, false));
			builder.setNegativeButton(R.string.No, null);
			builder.setMessage(this.getText(R.string.incorrect_format_text) + " "
					+ this.getText(R.string.action_delete_text));
			builder.show();
		} else {
			Intent processProvMsg = new Intent(this, ProvMsgProcessActivity.class);
			processProvMsg.putExtra("messageId", messageId);
			this.startActivity(processProvMsg);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		this.mMenu = menu;
		
		// must clear menu, other wise double items will exist;
		this.mMenu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.message_list_option, this.mMenu);
        
        if (this.provCursor != null) {
            if (!(this.provCursor.getCount() > 0 && ProvMsgListActivity.getProvMsgListState() == 0)) {
            	this.mMenu.findItem(R.id.delete_all).setVisible(false);
            }
        } else {
        	this.mMenu.findItem(R.id.delete_all).setVisible(false);
        }
        
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item){
		// Returns true for every id, including unknown ones, which fall through to the default
		// case.
		switch (item.getItemId()) {
		case R.id.delete_all:
			deleteAllProvMessage();
			break;
		case R.id.settings:
			showSettings();
			break;
		default:
			break;
		}
		return true;
	}

	private void deleteAllProvMessage() {
		// The id 0 is ignored because deleteAll takes the delete-everything branch.
		DeleteMessageListener mListener = new DeleteMessageListener(0, true);
		confirmDeleteDialog(mListener, true);
	}
	
	private void showSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * The title and message are chosen by deleteAll. The No button has no listener, so it only
	 * dismisses the dialog.
	 */
	private void confirmDeleteDialog(DialogInterface.OnClickListener listener, boolean deleteAll) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(deleteAll ? R.string.action_delete_all_title : R.string.action_delete_title);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.Yes, listener);
		builder.setNegativeButton(R.string.No, null);
		builder.setMessage(deleteAll ? R.string.action_delete_all_text : R.string.action_delete_text);
		builder.show();
	}

	/**
	 * Runs when Yes is pressed: it sets the busy state, deletes one message or all of them, and
	 * then resets the notification. The which argument is not read, and onClick does not reload
	 * the list itself.
	 */
	private class DeleteMessageListener implements DialogInterface.OnClickListener {
		private final long mMessageId;
		private final boolean mDeleteAll;

		public DeleteMessageListener(long messageId, boolean deleteAll) {
			this.mMessageId = messageId;
			this.mDeleteAll = deleteAll;
		}

		public void onClick(final DialogInterface dialog, int which) {
			ProvMsgListActivity.this.updateState(2);
			if (this.mDeleteAll) {
				ProvMsgListActivity.this.provDbHelper.deleteAllProvMessage();
			} else {
				ProvMsgListActivity.this.provDbHelper.deleteOneProvMessage(this.mMessageId);
			}
			Receiver.clearNotify(ProvMsgListActivity.this);
			Receiver.notifyNewProvMessage(ProvMsgListActivity.this, ProvMsgListActivity.this.provDbHelper, false);
		}
	}

	/**
	 * getItem moves the cursor to the clicked row. If it returns null, the shared cursor is opened
	 * at whatever row it currently sits on.
	 */
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Move the cursor to the clicked row before opening it
		Cursor clicked = (Cursor) this.provMsgListAdapter.getItem(position);
		openProvMessage(clicked != null ? clicked : this.provCursor);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The list is reloaded every time the activity becomes visible, and the listener is
		// registered afterwards so that later database changes trigger reloads.
		refreshMessageList();
		registerDataSetChangeObserver();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The cursor is nulled after closing so that any later reload fetches a new one instead of
		// requerying a closed cursor.
		if (this.provCursor != null) {
			this.provCursor.close();
			this.provCursor = null;
		}

		unregisterDataSetChangeObserver();
		// Puts the shared static state back to its initial value, 4.
		setProvMsgListState(4);
	}

	private void registerDataSetChangeObserver() {
		this.provDbHelper.setOnDataSetChangedListener(this.mDataSetChangedListener);
	}

	private void unregisterDataSetChangeObserver() {
		this.provDbHelper.setOnDataSetChangedListener(null);
	}

	/**
	 * Any change reported by the helper reloads the list through the same deferred path as
	 * onStart.
	 */
	private final ProvDBHelper.OnDataSetChangedListener mDataSetChangedListener = new ProvDBHelper.OnDataSetChangedListener() {
		public void onDataSetChanged(final ProvDBHelper provDBHelper) {
			refreshMessageList();
		}
	};

	/**
	 * The display of an adapter
	 */
	private class ProvMsgListAdapter extends SimpleCursorAdapter {
		/**
		 * Overwritten on every newView and bindView call and used only within that call.
		 */
		protected ViewHolder vh = null;
		protected LayoutInflater mInflater = null;
		/**
		 * Maps each address to the name shown for it. Failed lookups are stored too, as the
		 * address itself, so each address is looked up at most once per adapter.
		 */
		private final HashMap<String, String> mContactNames = new HashMap<String, String>();

		/**
		 * @param context
		 *            Context
		 * @param layout
		 *            The ID of the list item
		 * @param c
		 *            Cursor type
		 * @param from
		 * @param to
		 */
		public ProvMsgListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			// The from and to arrays are empty, so nothing is bound automatically and bindView
			// fills every view.
			super(context, layout, c, from, to);
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			// Passing the parent with false applies the parent's layout parameters without adding
			// the row to it.
			View v = this.mInflater.inflate(R.layout.message_list_item, parent, false);

			this.vh = new ViewHolder();
			this.vh.readIV = (ImageView) v.findViewById(R.id.unread_indicator);
			this.vh.senderTV = (TextView) v.findViewById(R.id.sender);
			this.vh.summaryTV = (TextView) v.findViewById(R.id.summary);
			this.vh.dateTV = (TextView) v.findViewById(R.id.date);

			v.setTag(this.vh);
			return v;
		}

		@Override
		public void bindView(final View view, final Context context, final Cursor cursor) {
			// Reads the sender from index 6, the summary source from index 8, a millisecond
			// timestamp from index 10 and the unread flag from index 4.
			this.vh = (ViewHolder) view.getTag();
			// Set contents
			String sender = cursor.getString(6);
			if (sender == null) {
				sender = ProvMsgListActivity.this.getText(R.string.unknown_sender).toString();
			} else {
				sender = getContactName(sender);
			}
			this.vh.senderTV.setText(sender);

			String summary = Receiver.getSummary(context, cursor.getString(8));
			this.vh.summaryTV.setText(summary);

			Date date = new Date(cursor.getLong(10));
			java.text.DateFormat df;
			// A message from today shows only its time; an older one shows only its date, in the
			// user's locale formats.
			if (isDateToday(date)) {
				df = android.text.format.DateFormat.getTimeFormat(ProvMsgListActivity.this);
			} else {
				df = android.text.format.DateFormat.getDateFormat(ProvMsgListActivity.this);
			}

			this.vh.dateTV.setText(df.format(date));
			boolean unread = cursor.getLong(4) == 1;
			// INVISIBLE keeps the indicator's space, so read and unread rows stay aligned.
			this.vh.readIV.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
		}

		private boolean isDateToday(final Date date) {
			// Compares year, month and day in the default time zone. For example, 23:59 yesterday
			// and 00:01 today count as different days.
			Date today = new Date();
			return (date.getYear() == today.getYear() && date.getMonth() == today.getMonth() && date.getDate() == today
					.getDate());
		}

		/**
		 * When CallerInfo finds no name for the address, the address itself is shown and cached.
		 */
		private synchronized String getContactName(final String address) {
			String result = null;
			if (this.mContactNames.containsKey(address)) {
				result = this.mContactNames.get(address);
			} else {
				result = CallerInfo.getCallerId(ProvMsgListActivity.this, address);
				if (result == null) {
					result = address;
				}

				this.mContactNames.put(address, result);
			}
			return result;
		}
	}
}
