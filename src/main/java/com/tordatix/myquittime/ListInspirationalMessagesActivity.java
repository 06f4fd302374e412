/*
 * Keeps the inspirational messages as one newline-joined string in the app's shared preferences;
 * getMessages reads it for both this screen and the dialog that shows a message. The activity
 * loads the list once and hands that same ArrayList to its ArrayAdapter. Every add or remove
 * changes the list and then calls saveMessages, which writes it back and refreshes the view.
 */
package com.tordatix.myquittime;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the inspirational messages: Add appends the typed one, a long press removes one.
 */
public class ListInspirationalMessagesActivity extends ListActivity {

	private static final String KEY_MESSAGES = "inspirationalmessages";

	private ArrayList<String> mMessages;
	private ArrayAdapter<String> mAdapter;

	/**
	 * The stored messages, one a line, or the default list until the user changes it.
	 */
	static ArrayList<String> getMessages(Context context) {
		SharedPreferences settings = context.getSharedPreferences("myQuitTimeAppSettings", Context.MODE_PRIVATE);
		String stored = settings.getString(KEY_MESSAGES, null);
		// A missing key means the list has never been saved; once anything is saved, even an empty
		// list, the join yields a non-null string and the defaults do not come back.
		if (stored == null) {
			return new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(
					R.array.default_inspirational_messages)));
		}
		// TextUtils.split returns an empty array for an empty string, so a list the user has
		// emptied reads back as empty rather than as one blank message.
		return new ArrayList<String>(Arrays.asList(TextUtils.split(stored, "\n")));
	}

	private void saveMessages() {
		getSharedPreferences("myQuitTimeAppSettings", MODE_PRIVATE).edit()
				.putString(KEY_MESSAGES, TextUtils.join("\n", mMessages)).commit();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_inspirational_messages);

		mMessages = getMessages(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mMessages);
		setListAdapter(mAdapter);

		final EditText newMessage = (EditText) findViewById(R.id.new_message);
		findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String message = newMessage.getText().toString().trim();
				if (message.length() > 0) {
					mMessages.add(message);
					saveMessages();
					newMessage.setText("");
				}
			}
		});

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mMessages directly, because the adapter shows that list in
				// order.
				mMessages.remove(position);
				saveMessages();
				return true;
			}
		});
	}
}
