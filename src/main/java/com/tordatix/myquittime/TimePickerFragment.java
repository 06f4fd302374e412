/*
 * Mirrors the date picker for the quit time: the field's text is parsed with a SHORT time format
 * to open the dialog, and onTimeSet writes the chosen hour and minute back in that same format, so
 * Save can parse it.
 */
package com.tordatix.myquittime;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;

/**
 * Opens a time picker on the time the field shows and writes the choice back in the SHORT form
 * that the Settings screen parses.
 */
public class TimePickerFragment extends SherlockDialogFragment implements
		TimePickerDialog.OnTimeSetListener {

	private final DateFormat mFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	private final View mContentRoot;
	private final EditText mField;

	public TimePickerFragment(View contentRoot, View field) {
		mContentRoot = contentRoot;
		mField = (EditText) field;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(mFormat.parse(mField.getText().toString()));
		} catch (ParseException e) {
			// An unreadable field opens on the time now.
		}
		// The 12- or 24-hour clock follows the device setting, independent of how the SHORT format
		// prints the time.
		return new TimePickerDialog(mContentRoot.getContext(), this, c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE),
				android.text.format.DateFormat.is24HourFormat(getActivity()));
	}

	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Calendar c = Calendar.getInstance();
		// hourOfDay runs 0 to 23 whichever clock the dialog showed; the date parts keep today's
		// values, which the SHORT time form does not print.
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		mField.setText(mFormat.format(c.getTime()));
	}
}
