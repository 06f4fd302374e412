/*
 * Holds a two-page ViewPager, page 0 HomeFragment and page 1 HealthFragment, which
 * FragmentPagerAdapter creates on demand. The Home layout's buttons call methods here by name;
 * each one finds the live Home page by its pager tag and passes the click on to it.
 */
package com.tordatix.myquittime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Start screen: Home and Health in a pager, and Settings from the action bar.
 */
public class MainActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Any position other than 0 gives Health; getCount keeps positions to 0 and 1.
				return (position == 0) ? new HomeFragment() : new HealthFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item starts Settings, since the menu holds only that one entry.
		startActivity(new Intent(this, SettingsFragment.class));
		return true;
	}

	/**
	 * Depends on page 0 having been added; findFragmentByTag gives null otherwise.
	 */
	private HomeFragment getHomeFragment() {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
		return (HomeFragment) getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":0");
	}

	// The home layout's buttons name these in android:onClick, which dispatches to the activity.
	public void displayInspiration(View v) {
		getHomeFragment().displayInspiration(v);
	}

	public void postToTwitter(View v) {
		getHomeFragment().postToTwitter(v);
	}

	public void postToFacebook(View v) {
		getHomeFragment().postToFacebook(v);
	}
}
