/*
 * Builds a quit-smoking progress summary from stored preferences, places it in an editable field,
 * and posts the edited text to Twitter. onCreate finds the views, fills the field through
 * getTweetData, and wires the send button. A non-empty entry goes to postOrAuthorize, which posts
 * at once when a token exists or starts authorization; the authorization listener then posts.
 * postToTwitter runs the upload on a background thread and reports through mHandler, so the Toast
 * is shown on the main thread. tweetToPost is shared between the click handler and that thread.
 */
package com.tordatix.myquittime;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Post Message to Twitter Screen
 * 
 */
public class PostToTwitterActivity extends Activity {

	private TwitterApp mTwitter;
	private String username = "";
	private boolean postToTwitter = false;
	private String tweetToPost = "";
	EditText tweetValue = null;

	private final static String twitter_consumer_key = "YOUR_TWITTER_CONSUMER_KEY";
	private final static String twitter_secret_key = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Receives the result from the worker thread in postToTwitter: what 0 means the update
	 * succeeded, any other value means it threw.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String s;
			if (msg.what == 0)
				s = "Posted to Twitter";
			else
				s = "Post to Twitter failed";

			Toast.makeText(PostToTwitterActivity.this, s, Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * Called once authorization through TwitterApp completes; it repeats the token branch of
	 * postOrAuthorize so a first login still ends in a post.
	 */
	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {

		@Override
		public void onComplete(String value) {

			username = mTwitter.getUsername();
			username = (username.equals("")) ? "No Name" : username;

			postToTwitter = true;
			postToTwitter();
		}

		@Override
		public void onError(String value) {
			Toast.makeText(PostToTwitterActivity.this,
					"Twitter connection failed", Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_to_twitter);

		Button postBtn = (Button) this.findViewById(R.id.button_send);
		tweetValue = (EditText) this.findViewById(R.id.tweet);

		// Must run after tweetValue is looked up, because getTweetData only writes into the field
		// when it is non-null.
		getTweetData();

		postBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				tweetToPost = tweetValue.getText().toString();
				
				// An empty field does nothing and shows no message.
				if (!tweetToPost.equals(""))
				{

					postOrAuthorize();
				}

			}
		});

	}

	private void getTweetData() {

		Date mQuitDate = null;
		Date mQuitTime = null;
		Date mQuitDateTime = null;
		int mCigarettesPerDay = 0;
		double mCostPerPack = 0;
		double mCurrency = 0;

		// Restore preferences
		SharedPreferences settings = getSharedPreferences(
				"myQuitTimeAppSettings", MODE_PRIVATE);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmm");

		try {

			// If any parse throws, the reads after it are skipped and the numeric values keep
			// their 0 defaults.
			mQuitDate = dateFormat.parse(settings.getString("quitdate",
					"20130101"));
			mQuitTime = timeFormat.parse(settings.getString("quittime", "0900"));

			mQuitDateTime = dateTimeFormat.parse(settings.getString(
					"quitdatetime", "201301010900"));

			mCigarettesPerDay = settings.getInt("cigarettesperday", 40);
			mCostPerPack = settings.getFloat("costperpack", 8.50f);
			mCurrency = settings.getFloat("currency", 0);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		double secondsInOneDay = 86400;
		double smokeFagsPerSecond = mCigarettesPerDay / secondsInOneDay;
		// Treats a pack as 20 cigarettes: the default 8.50 gives 0.425 each, so 40 a day saves
		// 17.00 per day.
		double pricePerFag = (mCostPerPack / 20);
		double moneySavedPerSecond = ((mCigarettesPerDay * pricePerFag) / secondsInOneDay);

		Date currentTime = new Date();
		// Negative when the stored quit moment is in the future.
		long elapsedTime = currentTime.getTime() - mQuitDateTime.getTime();
		elapsedTime = TimeUnit.MILLISECONDS.toSeconds(elapsedTime);

		// Not done in millisecs
		double cigsNotSmoked = (elapsedTime * smokeFagsPerSecond);
		// Example: 3 days (259200 s) at 40 a day gives 259200 × 40 / 86400 = 120.
		String sCigarettesNotSmoked = String.valueOf((int)(Math.round(cigsNotSmoked)));

		double life = (cigsNotSmoked * 5);

		double moneySavedValue = (elapsedTime * moneySavedPerSecond);
		// format the money saved using the user's locale currency
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		// The currency symbol and format come from the device's default locale.
		String sRoundedMoneySavedValue = nf.format(moneySavedValue);

		// Splits the seconds into units using 30-day months and 12 such months per year. Example:
		// 100000 s gives 1666 min 40 s, then 27 h 46 min, then 1 day 3 h, so the tweet reads "1
		// Days, 3 Hrs, 46 Mins, 40 Secs."
		int minutes = (int) (elapsedTime / 60);
		int seconds = (int) (elapsedTime % 60);
		int hours = minutes / 60;
		minutes = minutes % 60;
		int days = hours / 24;
		hours = hours % 24;
		int months = days / 30;
		days = days % 30;
		int years = months / 12;
		months = months % 12;

		String sMinutes = String.valueOf(minutes);
		String sSeconds = String.valueOf(seconds);
		String sHours = String.valueOf(hours);
		String sDays = String.valueOf(days);
		String sMonths = String.valueOf(months);
		String sYears = String.valueOf(years);

		String tweetText = "I have quit smoking for:\r\n";
		// Leading zero units are skipped, but once one unit is printed every smaller unit follows,
		// even "0 Secs.". With no elapsed time, only the header line appears.
		boolean gotPreviousValue = false;
		if (!sYears.equalsIgnoreCase("0") || gotPreviousValue) {
			tweetText += String.format("%s Yrs, ", sYears);
			gotPreviousValue = true;
		}
		if (!sMonths.equalsIgnoreCase("0") || gotPreviousValue) {
			tweetText += String.format("%s Months, ", sMonths);
			gotPreviousValue = true;
		}
		if (!sDays.equalsIgnoreCase("0") || gotPreviousValue) {
			tweetText += String.format("%s Days, ", sDays);
			gotPreviousValue = true;
		}
		if (!sHours.equalsIgnoreCase("0") || gotPreviousValue) {
			tweetText += String.format("%s Hrs, ", sHours);
			gotPreviousValue = true;
		}
		if (!sMinutes.equalsIgnoreCase("0") || gotPreviousValue) {
			tweetText += String.format("%s Mins, ", sMinutes);
			gotPreviousValue = true;
		}
		if (!sSeconds.equalsIgnoreCase("0") || gotPreviousValue) {
			tweetText += String.format("%s Secs.", sSeconds);
		}

		tweetText += "\r\n\r\n";

		tweetText += String.format("%s cigarettes not smoked\r\n",
				sCigarettesNotSmoked);
		tweetText += String.format("%s saved\r\n", sRoundedMoneySavedValue);

		// The click handler reads the field again before posting, so edits the user makes replace
		// this text.
		tweetToPost = tweetText;
		if (tweetValue != null) {
			tweetValue.setText(tweetToPost);
		}
	}

	/**
	 * Creates a new TwitterApp and binds the listener on every call, so both the token check and
	 * authorization use the current instance.
	 */
	protected void postOrAuthorize() {

		mTwitter = new TwitterApp(this, twitter_consumer_key,
				twitter_secret_key);
		mTwitter.setListener(mTwLoginDialogListener);

		if (mTwitter.hasAccessToken()) {

			username = mTwitter.getUsername();
			username = (username.equals("")) ? "No Name" : username;

			postToTwitter = true;
			postToTwitter();

		} else {

			mTwitter.authorize();
		}
	}

	/**
	 * Any exception from updateStatus is reduced to what = 1; the message carries no detail about
	 * the failure.
	 */
	private void postToTwitter() {

		new Thread() {
			@Override
			public void run() {
				int what = 0;

				try {
					mTwitter.updateStatus(tweetToPost);
				} catch (Exception e) {
					what = 1;
				}

				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		}.start();
	}
}
