/*
 * Runs the OAuth sign-in for a twitter4j client: authorize fetches a request token on a worker
 * thread, showLoginDialog loads the authorization page in a WebView, the redirect to CALLBACK_URL
 * yields the verifier, and getAccessToken trades it for an access token kept in shared
 * preferences. The sign-in's network calls run on worker threads, and the listener always hears
 * back on the UI thread through runOnUiThread. The constructor reloads a saved token, so a later
 * updateStatus needs no new sign-in.
 */
package com.tordatix.myquittime;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs in to Twitter through OAuth in a WebView dialog, keeps the access token in the app's
 * preferences, and posts status updates with it.
 */
public class TwitterApp {

	static final String CALLBACK_URL = "myquittime://twitter";
	private static final String KEY_TOKEN = "twitter_token";
	private static final String KEY_TOKEN_SECRET = "twitter_token_secret";
	private static final String KEY_USERNAME = "twitter_username";

	private final Activity mActivity;
	private final Twitter mTwitter;
	private final SharedPreferences mSettings;
	/**
	 * Written by authorize's thread and read by getAccessToken, which therefore works only after
	 * authorize has finished.
	 */
	private RequestToken mRequestToken;
	private TwDialogListener mListener;

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	public TwitterApp(Activity activity, String consumerKey, String consumerSecret) {
		mActivity = activity;
		mSettings = activity.getSharedPreferences("myQuitTimeAppSettings", Activity.MODE_PRIVATE);
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(consumerKey, consumerSecret);
		// Only the token key is checked; getAccessToken always writes the secret together with it.
		if (hasAccessToken()) {
			mTwitter.setOAuthAccessToken(new AccessToken(mSettings.getString(KEY_TOKEN, null),
					mSettings.getString(KEY_TOKEN_SECRET, null)));
		}
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public boolean hasAccessToken() {
		return mSettings.getString(KEY_TOKEN, null) != null;
	}

	public String getUsername() {
		return mSettings.getString(KEY_USERNAME, "");
	}

	/**
	 * Runs the network request on the caller's thread and passes twitter4j's exceptions on
	 * unchanged.
	 */
	public void updateStatus(String status) throws Exception {
		mTwitter.updateStatus(status);
	}

	/**
	 * Fetches a request token off the UI thread, then shows the sign-in page.
	 */
	public void authorize() {
		new Thread() {
			@Override
			public void run() {
				try {
					mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							showLoginDialog(mRequestToken.getAuthorizationURL());
						}
					});
				} catch (Exception e) {
					reportError(e);
				}
			}
		}.start();
	}

	private void showLoginDialog(String url) {
		final Dialog dialog = new Dialog(mActivity);
		WebView webView = new WebView(mActivity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				dialog.dismiss();
				getAccessToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
				// Returning true keeps the WebView from trying to load the app's own callback URL.
				return true;
			}
		});
		dialog.setContentView(webView);
		webView.loadUrl(url);
		dialog.show();
	}

	/**
	 * Trades the verifier for an access token off the UI thread and keeps it.
	 */
	private void getAccessToken(final String verifier) {
		new Thread() {
			@Override
			public void run() {
				try {
					final AccessToken token = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
					// Token, secret and screen name are committed together, so hasAccessToken and
					// getUsername agree after a restart.
					mSettings.edit().putString(KEY_TOKEN, token.getToken())
							.putString(KEY_TOKEN_SECRET, token.getTokenSecret())
							.putString(KEY_USERNAME, token.getScreenName()).commit();
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							mListener.onComplete(token.getScreenName());
						}
					});
				} catch (Exception e) {
					reportError(e);
				}
			}
		}.start();
	}

	private void reportError(final Exception e) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mListener.onError(e.getMessage());
			}
		});
	}
}
