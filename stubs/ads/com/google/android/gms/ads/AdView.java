/*
 * Stand-in for Google Mobile Ads' AdView, which is not served from a package registry: an ad
 * service is not rebuilt. It is a plain empty view in the ad's place that keeps the last request
 * it was given as its tag; it fetches and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setTag(request);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
