package com.tordatix.myquittime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			AppTest.idle();
		}
		assertTrue(condition.call());
	}

	static void sendAndAwaitToast(PostToTwitterActivity screen, String toast) throws Exception {
		final int shown = ShadowToast.shownToastCount();
		screen.findViewById(R.id.button_send).performClick();
		await(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** The sign-in dialog's WebView loads nothing here, so this plays the browser's part. */
	static void approveSignIn(TwitterStandIn twitter) throws Exception {
		await(() -> ShadowDialog.getLatestDialog() != null);
		WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.content)).getChildAt(0);
		ShadowWebView browser = shadowOf(page);
		assertTrue(browser.getWebViewClient().shouldOverrideUrlLoading(page,
				twitter.approve(browser.getLastLoadedUrl())));
	}

	@Test
	public void sendSignsInOnceThenPosts() throws Exception {
		TwitterStandIn twitter = TwitterStandIn.start();
		MainActivity home = AppTest.startWithSettings(System.currentTimeMillis() - AppTest.DAY, "20", "8.50").get();
		home.findViewById(R.id.button_twitter).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		PostToTwitterActivity screen = Robolectric.buildActivity(PostToTwitterActivity.class, open).setup().get();
		String message = AppTest.text(screen, R.id.tweet);
		assertTrue(message.startsWith("I have quit smoking for:\r\n1 Days, 0 Hrs, "));

		screen.findViewById(R.id.button_send).performClick();
		approveSignIn(twitter);
		await(() -> "Posted to Twitter".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(message), twitter.statuses);

		AppTest.type(screen, R.id.tweet, "Day two");
		sendAndAwaitToast(screen, "Posted to Twitter");
		assertEquals(Arrays.asList(message, "Day two"), twitter.statuses);

		// An empty field posts nothing; with the server gone a post fails.
		int shown = ShadowToast.shownToastCount();
		AppTest.type(screen, R.id.tweet, "");
		screen.findViewById(R.id.button_send).performClick();
		twitter.stop();
		AppTest.type(screen, R.id.tweet, "Day three");
		sendAndAwaitToast(screen, "Post to Twitter failed");
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(2, twitter.statuses.size());
	}
}
