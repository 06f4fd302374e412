/*
 * Settings screen that loads the stored quit date, quit time, cigarettes per day and cost per pack
 * into edit fields, and writes validated values back to the same "myQuitTimeAppSettings"
 * preferences that PostToTwitterActivity reads. The date and time fields are shown in the locale's
 * long date and short time formats, while storage uses compact "yyyyMMdd", "HHmm" and
 * "yyyyMMddHHmm" strings. getSettings converts stored values to the display form, and saveData
 * converts them back. The date and time fields open picker dialog fragments. A banner ad is loaded
 * in onCreate, and the pause, resume and destroy lifecycle calls are forwarded to it.
 */
package com.tordatix.myquittime;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Settings Screen
 * 
 */
@SuppressLint("SimpleDateFormat")
public class SettingsFragment extends SherlockFragmentActivity {

	// Declare Variables
	Date mQuitDate;
	/**
	 * Filled by getSettings only to populate the fields; saveData reads the fields, not these
	 * members.
	 */
	Date mQuitTime;
	Date mQuitDateTime;
	int mCigarettesPerDay;
	double mCostPerPack;
	double mCurrency;

    private AdView mAdView;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_layout);
		// Get Data
		getSettings();

		// Capture button clicks
		Button cancelButton = (Button) findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Capture button clicks
		Button saveButton = (Button) findViewById(R.id.button_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				saveData();
				
			}
		});

		// Capture button clicks
		Button editMessagesButton = (Button) findViewById(R.id.button_editinspirationalmessages);
		editMessagesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(SettingsFragment.this,
						ListInspirationalMessagesActivity.class);
				startActivity(i);
			}
		});

		EditText etQuitDate = (EditText) findViewById(R.id.quitdatevalue);
		etQuitDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePickerDialog(v);
			}
		});
		EditText etQuitTime = (EditText) findViewById(R.id.quittimevalue);
		etQuitTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePickerDialog(v);
			}
		});

        // The request marks the emulator as a test device.
        mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .build();
        mAdView.loadAd(adRequest);
		

	}

	/**
	 * When nothing is stored, the date and time default to the current moment and the counts
	 * default to 0. These differ from the defaults that PostToTwitterActivity uses for the same
	 * keys.
	 */
	public void getSettings() {
		// Restore preferences
		SharedPreferences settings = getSharedPreferences(
				"myQuitTimeAppSettings", MODE_PRIVATE);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmm");

		Date dtNow = new Date();
		String qDateString = dateFormat.format(dtNow);
		String qTimeString = timeFormat.format(dtNow);
		String qDateTimeString = dateTimeFormat.format(dtNow);

		try {

			mQuitDate = dateFormat.parse(settings
					.getString("quitdate", qDateString));
			mQuitTime = timeFormat
					.parse(settings.getString("quittime", qTimeString));

			mQuitDateTime = dateTimeFormat.parse(settings.getString(
					"quitdatetime", qDateTimeString));

			mCigarettesPerDay = settings.getInt("cigarettesperday", 0);
			mCostPerPack = settings.getFloat("costperpack", 0);
			mCurrency = settings.getFloat("currency", 0);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		DateFormat dfd = DateFormat.getDateInstance(DateFormat.LONG);
		DateFormat dft = DateFormat.getTimeInstance(DateFormat.SHORT);

		EditText qd = (EditText) findViewById(R.id.quitdatevalue);
		// Uses the same long date style that saveData parses with, so unchanged text reads back to
		// the same day.
		qd.setText(dfd.format(mQuitDate.getTime()));

		EditText qt = (EditText) findViewById(R.id.quittimevalue);
		// The short time style keeps hours and minutes only, which matches the "HHmm" storage
		// form.
		qt.setText(dft.format(mQuitTime.getTime()));

		EditText cpd = (EditText) findViewById(R.id.cigarettesperdayvalue);
		cpd.setText(String.valueOf(mCigarettesPerDay));

		EditText cpp = (EditText) findViewById(R.id.costperpackvalue);
		// Shows the float as read, for example 8.5 rather than a currency-formatted price.
		cpp.setText(String.valueOf(mCostPerPack));
	}

	/**
	 * Checks that all four fields are filled, then parses the locale-formatted date and time and
	 * reformats them into the storage patterns. It stores all keys in one commit and closes the
	 * screen; any validation failure shows a dialog and stores nothing.
	 */
	private void saveData() {

		EditText etqd = (EditText) findViewById(R.id.quitdatevalue);
		EditText etqt = (EditText) findViewById(R.id.quittimevalue);
		EditText etcpd = (EditText) findViewById(R.id.cigarettesperdayvalue);
		EditText etcpp = (EditText) findViewById(R.id.costperpackvalue);
		String qDateString = etqd.getText().toString().trim();
		String qTimeString = etqt.getText().toString().trim();
		// This concatenation of the display texts is only a placeholder and is rebuilt from the
		// parsed values further down.
		String qDateTimeString = qDateString + qTimeString;
		String qCigarettesPerDay = etcpd.getText().toString().trim();
		String qCostPerPack = etcpp.getText().toString().trim();
		
		
		// The trim calls mean fields holding only whitespace count as empty.
		if (qDateString == null || qDateString.length() == 0
				|| qTimeString == null || qTimeString.length() == 0
				|| qCigarettesPerDay == null || qCigarettesPerDay.length() == 0
				|| qCostPerPack == null || qCostPerPack.length() == 0) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			 
            // Alert shown when not all EditTexts are filled.
			alertDialog.setTitle("Validation...");
            alertDialog.setMessage("All of the fields must be populated.");
 
            // The dialog has just an "OK" button.
            alertDialog.setPositiveButton("OK", null);
            
            alertDialog.show();
			
		} else {

			// Restore preferences
			SharedPreferences settings = getSharedPreferences(
					"myQuitTimeAppSettings", MODE_PRIVATE);

			DateFormat dfd = DateFormat.getDateInstance(DateFormat.LONG);
			DateFormat dft = DateFormat.getTimeInstance(DateFormat.SHORT);

			Date qDate = null;
			try {
				// Parses the untrimmed text with the display style; a mismatch leaves qDate null,
				// and the check below handles it.
				qDate = dfd.parse(etqd.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Date qTime = null;
			try {
				qTime = dft.parse(etqt.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Stops before any preference is written, so a partly valid form never changes the
			// stored values.
			if (qDate == null || qTime == null) {
				new AlertDialog.Builder(this).setTitle("Validation...")
						.setMessage("The quit date and time must be valid.")
						.setPositiveButton("OK", null).show();
				return;
			}

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
			// The stored strings hold no separators: a time shown as 9:30 PM becomes "2130".
			qDateString = dateFormat.format(qDate);
			qTimeString = timeFormat.format(qTime);
			qDateTimeString = qDateString + qTimeString;

			int cigarettesPerDay = Integer.parseInt(etcpd.getText().toString());
			float costPerPack = Float.parseFloat(etcpp.getText().toString());

			SharedPreferences.Editor editor = settings.edit();
			
			editor.putString("quitdate", qDateString);
			editor.putString("quittime", qTimeString);
			// Date and time joined into the key that PostToTwitterActivity uses to compute the
			// elapsed time.
			editor.putString("quitdatetime", qDateTimeString);
			editor.putInt("cigarettesperday", cigarettesPerDay);
			editor.putFloat("costperpack", costPerPack);
			// commit writes synchronously, so the values are stored before finish closes the
			// screen.
			editor.commit();

			finish();
		}
	}

	public void showDatePickerDialog(View v) {
		// The fragment receives the root content view and the date field; the tag lets the
		// fragment manager identify the dialog.
		SherlockDialogFragment newFragment = new DatePickerFragment(
				findViewById(android.R.id.content),
				findViewById(R.id.quitdatevalue));
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	public void showTimePickerDialog(View v) {
		SherlockDialogFragment newFragment = new TimePickerFragment(
				findViewById(android.R.id.content),
				findViewById(R.id.quittimevalue));
		newFragment.show(getSupportFragmentManager(), "timePicker");
	}

	/** Called when the activity is paused. */
	@Override
	public void onPause() {
	  // The ad is paused before the superclass call, resumed after it, and destroyed before it;
	  // the null checks cover calls made before the view is found.
	  if (mAdView != null) {
	    mAdView.pause();
	  }

	  super.onPause();
	}

	/** Called when the activity is resumed. */
	@Override
	public void onResume() {
	  super.onResume();

	  if (mAdView != null) {
	    mAdView.resume();
	  }
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
	  if (mAdView != null) {
	    mAdView.destroy();
	  }

	  super.onDestroy();
	}
	
	
}
