/*
 * Exercises the app through its screens under Robolectric. Static helpers start MainActivity, fill
 * and save the Settings screen with the text the pickers would write, look up pager pages by tag
 * and drain the main looper; AppStart reuses them. The tests share the preferences file the app
 * reads, so what one step saves is what the next screen shows. Robolectric only records started
 * activities, so tests take each recorded intent and build the target themselves.
 */
package com.tordatix.myquittime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	static final long MINUTE = 60 * 1000L;
	static final long DAY = 24 * 60 * MINUTE;

	/**
	 * Runs every task queued on the main looper, such as posted updates and dialog transactions,
	 * before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("myQuitTimeAppSettings", 0);
	}

	/**
	 * Returns null when the pager has not added that page yet.
	 */
	static Fragment page(ActivityController<MainActivity> main, int position) {
		return main.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/** Fills in the Settings screen the way its pickers and a user would, and presses Save. */
	static SettingsFragment save(Intent intent, long quitTime, String perDay, String perPack) {
		// intent may be null, as several tests pass, to open Settings directly rather than from
		// the first-run launch.
		SettingsFragment settings = Robolectric.buildActivity(SettingsFragment.class, intent).setup().get();
		Date quit = new Date(quitTime);
		// The LONG date and SHORT time forms are what DatePickerFragment and TimePickerFragment
		// write, so this text matches picker output.
		type(settings, R.id.quitdatevalue, DateFormat.getDateInstance(DateFormat.LONG).format(quit));
		type(settings, R.id.quittimevalue, DateFormat.getTimeInstance(DateFormat.SHORT).format(quit));
		type(settings, R.id.cigarettesperdayvalue, perDay);
		type(settings, R.id.costperpackvalue, perPack);
		settings.findViewById(R.id.button_save).performClick();
		return settings;
	}

	/** Starts the app, saves settings on the first-run Settings screen and returns to Home. */
	static ActivityController<MainActivity> startWithSettings(long quitTime, String perDay, String perPack) {
		// setup runs create, start and resume; with no saved settings, MainActivity records a
		// start of Settings, which the next line takes.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		save(shadowOf(main.get()).getNextStartedActivity(), quitTime, perDay, perPack);
		// Pausing and resuming is how Home picks up the saved settings, as when a user comes back
		// from Settings.
		main.pause().resume();
		idle();
		return main;
	}

	@Test
	public void firstRunOpensSettingsAndTheActionBarReopensIt() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The first recorded intent is the first-run Settings screen, and both pager pages already
		// exist after setup.
		Intent first = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(SettingsFragment.class.getName(), first.getComponent().getClassName());
		assertTrue(page(main, 0) instanceof HomeFragment);
		assertTrue(page(main, 1) instanceof HealthFragment);

		SettingsFragment settings = save(first, System.currentTimeMillis() - DAY, "20", "8.50");
		assertTrue(settings.isFinishing());
		assertTrue(settings.findViewById(R.id.adView).getTag() instanceof AdRequest);
		main.pause().resume();
		idle();
		assertTrue(page(main, 0).getView().findViewById(R.id.adView).getTag() instanceof AdRequest);
		assertTrue(page(main, 1).getView().findViewById(R.id.adView).getTag() instanceof AdRequest);

		RoboMenu menu = new RoboMenu(main.get());
		// MainActivity's menu methods take ActionBarSherlock's Menu and MenuItem, not the platform
		// types RoboMenu implements, so the test goes in through the activity's panel callbacks,
		// as the framework would.
		main.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals("Settings", menu.getItem(0).getTitle());
		main.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		assertEquals(SettingsFragment.class.getName(),
				shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsSaveValidatesStoresAndShowsAgain() {
		SettingsFragment settings = Robolectric.buildActivity(SettingsFragment.class).setup().get();
		// A field of only spaces counts as empty, and Save stops before writing anything.
		type(settings, R.id.costperpackvalue, " ");
		settings.findViewById(R.id.button_save).performClick();
		assertEquals("All of the fields must be populated.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(settings.isFinishing());
		assertFalse(settings().contains("quitdate"));
		// The numbers are now valid, but the date text is not in the LONG form, so the date and
		// time check fails.
		type(settings, R.id.cigarettesperdayvalue, "20");
		type(settings, R.id.costperpackvalue, "8.5");
		type(settings, R.id.quitdatevalue, "3/3/24");
		settings.findViewById(R.id.button_save).performClick();
		assertEquals("The quit date and time must be valid.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(settings, R.id.quitdatevalue, DateFormat.getDateInstance(DateFormat.LONG).format(new Date()));
		// A time not in the SHORT form is rejected too; the test checks only that nothing was
		// stored and that the screen stayed open.
		type(settings, R.id.quittimevalue, "7.45");
		settings.findViewById(R.id.button_save).performClick();
		assertFalse(settings.isFinishing());
		assertFalse(settings().contains("quitdate"));

		// This Date constructor counts years from 1900 and months from zero and uses the default
		// time zone; the expected quitdatetime is in yyyyMMddHHmm form.
		long quit = new Date(124, 2, 3, 7, 45).getTime();
		assertTrue(save(null, quit, "20", "8.5").isFinishing());
		assertEquals("202403030745", settings().getString("quitdatetime", null));
		// Cigarettes a day come back as an int and the cost as a float, so Save converts the typed
		// text.
		assertEquals(20, settings().getInt("cigarettesperday", 0));
		assertEquals(8.5f, settings().getFloat("costperpack", 0), 0);

		// A fresh Settings screen fills its fields from what was saved, formatted the way the
		// pickers write them; the cost reads 8.5 from the stored float.
		settings = Robolectric.buildActivity(SettingsFragment.class).setup().get();
		assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(quit), text(settings, R.id.quitdatevalue));
		assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(quit), text(settings, R.id.quittimevalue));
		assertEquals("20", text(settings, R.id.cigarettesperdayvalue));
		assertEquals("8.5", text(settings, R.id.costperpackvalue));
		settings.findViewById(R.id.button_cancel).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void pickersFillTheFieldsThatSaveReads() {
		SettingsFragment settings = Robolectric.buildActivity(SettingsFragment.class).setup().get();
		type(settings, R.id.cigarettesperdayvalue, "20");
		type(settings, R.id.costperpackvalue, "8.50");

		// Clicking the date field opens DatePickerFragment's dialog; idle lets the fragment
		// transaction run so that the dialog exists.
		settings.findViewById(R.id.quitdatevalue).performClick();
		idle();
		android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		// Month index 2 is the third month, which Save stores as 03.
		date.updateDate(2024, 2, 3);
		// The positive button runs onDateSet, which writes the LONG text into the field.
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		settings.findViewById(R.id.quittimevalue).performClick();
		idle();
		android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowAlertDialog.getLatestDialog();
		// Hour 7 and minute 45 become SHORT text that Save parses into 0745.
		time.updateTime(7, 45);
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		settings.findViewById(R.id.button_save).performClick();
		assertEquals("20240303", settings().getString("quitdate", null));
		assertEquals("0745", settings().getString("quittime", null));
		assertEquals("202403030745", settings().getString("quitdatetime", null));
	}

	@Test
	public void homeShowsFiguresEachSecondAndAfterSettingsChange() throws Exception {
		ActivityController<MainActivity> main = startWithSettings(System.currentTimeMillis() - DAY, "20", "8.50");
		Activity home = main.get();
		// One day at 20 a day gives 20 not smoked, and 100 minutes of life saved is five minutes
		// per cigarette.
		assertEquals("20", text(home, R.id.cigarettesnotsmokedvalue));
		assertEquals("100 Minutes", text(home, R.id.lifesavedvalue));
		// The saved quit time drops its seconds, which can add up to a cent.
		assertTrue(text(home, R.id.moneysavedvalue).matches(".*8\\.5[01]$"));
		assertEquals("0", text(home, R.id.yearsvalue));
		assertEquals("0", text(home, R.id.monthsvalue));
		assertEquals("1", text(home, R.id.daysvalue));
		assertEquals("0", text(home, R.id.hoursvalue));

		String seconds = text(home, R.id.secondsvalue);
		// Sleeping past a second and then draining the looper lets Home's per-second refresh
		// change the figure.
		Thread.sleep(1500);
		idle();
		assertNotEquals(seconds, text(home, R.id.secondsvalue));

		// Settings saved from a separate screen reach Home only after the pause and resume that
		// follow.
		save(null, System.currentTimeMillis() - DAY, "40", "8.50");
		main.pause().resume();
		idle();
		assertEquals("40", text(home, R.id.cigarettesnotsmokedvalue));
	}

	/**
	 * Finds a Health row by title; an unknown title fails the test with that title as the message.
	 */
	static Map<?, ?> row(ListAdapter rows, String title) {
		for (int i = 0; i < rows.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) rows.getItem(i);
			if (row.get("Title").equals(title)) {
				return row;
			}
		}
		throw new AssertionError(title);
	}

	@Test
	public void healthPageListsMilestonesWithProgressAndStatus() {
		ActivityController<MainActivity> main = startWithSettings(System.currentTimeMillis() - 3 * DAY, "20", "8.50");
		ListView list = (ListView) page(main, 1).getView().findViewById(R.id.list);
		ListAdapter rows = list.getAdapter();
		assertEquals(11, rows.getCount());

		// A null convertView makes getView inflate a fresh row, which runs LazyAdapter's colour
		// choice.
		View first = rows.getView(0, null, list);
		assertEquals("20 minutes", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals("100%", ((TextView) first.findViewById(R.id.progress_string)).getText().toString());
		TextView rag = (TextView) first.findViewById(R.id.rag);
		assertEquals("Green", rag.getText().toString());
		// The background is checked by colour value, through the ColorDrawable that
		// setBackgroundResource made from the colour resource.
		assertEquals(main.get().getResources().getColor(R.color.green),
				((ColorDrawable) rag.getBackground()).getColor());

		// Three days in, the one-year row is Red with 0 progress, while the two-days-to-two-weeks
		// row is past its first threshold and so Amber.
		assertEquals("Red", row(rows, "1 year").get("RedAmberGreen"));
		assertEquals("0", row(rows, "1 year").get("ProgressValue"));
		assertEquals("Amber", row(rows, "2 days to 2 weeks").get("RedAmberGreen"));
	}

	/**
	 * Writes settings straight to preferences with a quit time the given span ago, bypassing the
	 * Settings screen, then starts MainActivity and returns the Health list's adapter.
	 */
	static ListAdapter healthAfter(long sinceQuitting) {
		// quitdatetime carries the elapsed span; quitdate and quittime are filled so that all
		// three keys Save writes are present.
		settings().edit().putString("quitdate", "20130101").putString("quittime", "0900")
				.putString("quitdatetime", new java.text.SimpleDateFormat("yyyyMMddHHmm")
						.format(new Date(System.currentTimeMillis() - sinceQuitting)))
				.putInt("cigarettesperday", 20).putFloat("costperpack", 8.5f).commit();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		return ((ListView) page(main, 1).getView().findViewById(R.id.list)).getAdapter();
	}

	@Test
	public void healthStatusRules() {
		// Single threshold: Amber from 50%, Green once reached; two thresholds: Red before the first.
		ListAdapter rows = healthAfter(16 * 60 * MINUTE);
		// 16 hours of the 24-hour goal is 66.6%, truncated to 66.
		assertEquals("Amber", row(rows, "1 day").get("RedAmberGreen"));
		assertEquals("66", row(rows, "1 day").get("ProgressValue"));
		assertEquals("Green", row(rows, "12 hours").get("RedAmberGreen"));
		assertEquals("Red", row(rows, "3 days").get("RedAmberGreen"));
		assertEquals("Red", row(rows, "2 days to 2 weeks").get("RedAmberGreen"));
		// 16 hours against the two-week end is 16 / 336 = 4.76%, shown as 4%; the row is Red
		// because its two-day start is not reached.
		assertEquals("4%", row(rows, "2 days to 2 weeks").get("ProgressString"));

		// Two thresholds: Green from TimeFrame2, with the percentage capped at 100.
		rows = healthAfter(15 * DAY);
		assertEquals("Green", row(rows, "2 days to 2 weeks").get("RedAmberGreen"));
		// 15 days is over 100% of 14, so the figure is capped.
		assertEquals("100%", row(rows, "2 days to 2 weeks").get("ProgressString"));
		// 15 days is past this row's two-week start but short of its end, so Amber.
		assertEquals("Amber", row(rows, "2 weeks to 3 months").get("RedAmberGreen"));
	}

	@Test
	public void inspirationMessagesAreEditedAndShown() {
		ActivityController<MainActivity> main = startWithSettings(System.currentTimeMillis() - DAY, "20", "8.50");
		// With no messages stored, the dialog can only show one of the defaults.
		main.get().findViewById(R.id.button_inspiration).performClick();
		idle();
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		String[] defaults = main.get().getResources().getStringArray(R.array.default_inspirational_messages);
		assertTrue(java.util.Arrays.asList(defaults).contains(shown));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		SettingsFragment settings = Robolectric.buildActivity(SettingsFragment.class).setup().get();
		settings.findViewById(R.id.button_editinspirationalmessages).performClick();
		Intent edit = shadowOf(settings).getNextStartedActivity();
		ListInspirationalMessagesActivity list = Robolectric.buildActivity(
				ListInspirationalMessagesActivity.class, edit).setup().get();
		assertEquals(defaults.length, list.getListAdapter().getCount());
		// Add with an empty field changes nothing; only the second Add counts.
		list.findViewById(R.id.button_add).performClick();
		type(list, R.id.new_message, "One day at a time");
		list.findViewById(R.id.button_add).performClick();
		assertEquals(defaults.length + 1, list.getListAdapter().getCount());
		// The new message was appended last, so removing position 0 once per default leaves only
		// it.
		for (int i = 0; i < defaults.length; i++) {
			list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 0, 0);
		}

		list = Robolectric.buildActivity(ListInspirationalMessagesActivity.class).setup().get();
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals("One day at a time", list.getListAdapter().getItem(0));
		main.get().findViewById(R.id.button_inspiration).performClick();
		idle();
		assertEquals("One day at a time",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void facebookScreenHandsTheMessageToTheFacebookApp() {
		ActivityController<MainActivity> main = startWithSettings(System.currentTimeMillis() - DAY, "20", "8.50");
		main.get().findViewById(R.id.button_facebook).performClick();
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(PostToFacebookActivity.class.getName(), open.getComponent().getClassName());
		PostToFacebookActivity facebook = Robolectric.buildActivity(PostToFacebookActivity.class, open).setup().get();
		String message = text(facebook, R.id.tweet);
		assertTrue(message.startsWith("I have quit smoking for:\r\n1 Days, 0 Hrs, "));

		facebook.findViewById(R.id.button_send).performClick();
		// postOrAuthorize is reached and sends the text straight to the Facebook app package.
		Intent share = shadowOf(facebook).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.facebook.katana", share.getPackage());
		assertEquals(message, share.getStringExtra(Intent.EXTRA_TEXT));

		type(facebook, R.id.tweet, "");
		// postOrAuthorize always calls startActivity, so expecting nothing started means an empty
		// message is stopped before it is reached.
		facebook.findViewById(R.id.button_send).performClick();
		assertNull(shadowOf(facebook).getNextStartedActivity());
	}
}
