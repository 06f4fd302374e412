/*
 * Runs one full session on Robolectric and prints what each screen shows. It reuses AppTest's
 * helpers to get past first-run Settings and read views, and TwitterTest's helpers to approve the
 * sign-in and wait on other threads. TwitterStandIn is started first and stopped last, and its
 * recorded statuses are printed after the post.
 */
package com.tordatix.myquittime;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Map;

import standin.TwitterStandIn;

/**
 * Starts the app under Robolectric as a user would: the first-run Settings screen with the quit
 * time, cigarettes a day and cost a pack given (-Dquit=yyyy-MM-ddTHH:mm -DperDay -DperPack), then
 * what the Home and Health pages show, then a post through the Twitter screen to the loopback
 * stand-in. An example, not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		TwitterStandIn twitter = TwitterStandIn.start();
		// The pattern must match the -Dquit text exactly, literal T included; any other text makes
		// parse throw ParseException out of the method.
		long quit = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm")
				.parse(System.getProperty("quit", "2026-01-01T09:00")).getTime();
		ActivityController<MainActivity> app = AppTest.startWithSettings(quit,
				System.getProperty("perDay", "20"), System.getProperty("perPack", "8.50"));
		MainActivity main = app.get();

		System.out.println("Home: " + AppTest.text(main, R.id.yearsvalue) + " years, "
				+ AppTest.text(main, R.id.monthsvalue) + " months, " + AppTest.text(main, R.id.daysvalue)
				+ " days, " + AppTest.text(main, R.id.hoursvalue) + " hours, "
				+ AppTest.text(main, R.id.minutesvalue) + " minutes, "
				+ AppTest.text(main, R.id.secondsvalue) + " seconds; cigarettes not smoked "
				+ AppTest.text(main, R.id.cigarettesnotsmokedvalue) + "; life saved "
				+ AppTest.text(main, R.id.lifesavedvalue) + "; money saved "
				+ AppTest.text(main, R.id.moneysavedvalue));
		// Page 1 is Health; the adapter's items are the row maps, read here by literal key strings
		// that must match HealthFragment's keys.
		ListAdapter rows = ((ListView) AppTest.page(app, 1).getView().findViewById(R.id.list)).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) rows.getItem(i);
			System.out.println("Health: " + row.get("Title") + " - " + row.get("Description") + " "
					+ row.get("ProgressString") + " " + row.get("RedAmberGreen"));
		}

		main.findViewById(R.id.button_twitter).performClick();
		// Robolectric records started activities without launching them, so the intent from the
		// click is built into a running screen by hand.
		PostToTwitterActivity screen = Robolectric.buildActivity(PostToTwitterActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		screen.findViewById(R.id.button_send).performClick();
		TwitterTest.approveSignIn(twitter);
		// Polls until some toast appears, because the sign-in and post finish on worker threads.
		TwitterTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
		System.out.println("Twitter: " + ShadowToast.getTextOfLatestToast() + ": " + twitter.statuses);
		twitter.stop();
	}
}
