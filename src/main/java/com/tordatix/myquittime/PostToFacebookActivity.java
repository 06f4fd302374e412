/*
 * Reuses the Twitter screen's layout and message field but relabels the send button and replaces
 * postOrAuthorize, so pressing send hands the text to the Facebook app through ACTION_SEND instead
 * of signing in.
 */
package com.tordatix.myquittime;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

/**
 * Post Message to Facebook Screen: the Twitter screen's message, handed to the Facebook app.
 */
public class PostToFacebookActivity extends PostToTwitterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((Button) findViewById(R.id.button_send)).setText(R.string.post);
	}

	@Override
	protected void postOrAuthorize() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Limiting the intent to this package skips the chooser; if no activity matches,
		// startActivity throws and the catch shows a toast.
		intent.setPackage("com.facebook.katana");
		intent.putExtra(Intent.EXTRA_TEXT, tweetValue.getText().toString());
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Post to Facebook failed", Toast.LENGTH_SHORT).show();
		}
	}
}
