/*
 * Builds a one-button alert showing one message picked at random from getMessages, which is read
 * afresh each time the dialog is created, so edits from the messages screen show at once.
 */
package com.tordatix.myquittime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.ArrayList;
import java.util.Random;

/**
 * Shows one of the inspirational messages, picked at random.
 */
public class InspirationDialog extends SherlockDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ArrayList<String> messages = ListInspirationalMessagesActivity.getMessages(getActivity());
		// nextInt rejects a bound of zero, so an empty list shows a blank message instead.
		String message = messages.isEmpty() ? ""
				: messages.get(new Random().nextInt(messages.size()));
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.inspiration)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.create();
	}
}
