/*
 * Keeps one text field and a DatePickerDialog in step: onCreateDialog parses the field with the
 * same LONG DateFormat that onDateSet uses to write it, so a date chosen here reads back when the
 * picker opens again.
 */
package com.tordatix.myquittime;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;

/**
 * Opens a date picker on the date the field shows and writes the choice back in the LONG form
 * that the Settings screen parses.
 */
public class DatePickerFragment extends SherlockDialogFragment implements
		DatePickerDialog.OnDateSetListener {

	private final DateFormat mFormat = DateFormat.getDateInstance(DateFormat.LONG);
	private final View mContentRoot;
	private final EditText mField;

	public DatePickerFragment(View contentRoot, View field) {
		mContentRoot = contentRoot;
		mField = (EditText) field;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(mFormat.parse(mField.getText().toString()));
		} catch (ParseException e) {
			// An unreadable field opens on today.
		}
		return new DatePickerDialog(mContentRoot.getContext(), this, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// Only year, month and day are set, so the time of day from now stays in the Calendar, but
		// the LONG form prints none of it; the month arrives zero-based, as Calendar expects.
		c.set(year, month, day);
		mField.setText(mFormat.format(c.getTime()));
	}
}
