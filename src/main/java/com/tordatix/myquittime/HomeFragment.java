/*
 * Shows a live count of the time since quitting, along with cigarettes not smoked, minutes of life
 * gained and money saved, refreshed once a second. A java.util.Timer fires on its own thread and
 * posts each tick to the UI thread. Settings come from the shared preferences file that the
 * settings screen writes, and the gotSettings flag switches between loading them the first time
 * and checking them for changes on resume. setUserVisibleHint starts and stops the timer as the
 * page is shown and hidden, and onDestroy stops it for good.
 */
package com.tordatix.myquittime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

@SuppressLint("SimpleDateFormat")
public class HomeFragment extends SherlockFragment {
		
	/**
	 * Cached copies of the stored settings, filled by getSettings and compared with shared
	 * preferences by haveSettingsUpdated.
	 */
	Date mQuitDate;
	Date mQuitTime;
	Date mQuitDateTime;
	int mCigarettesPerDay;
	double mCostPerPack;
	double mCurrency;
	private AdView mAdView;
	/**
	 * Drives the once-a-second refresh. Null means no refresh is running, and every place that
	 * stops the timer sets it back to null so a later start can create a new one.
	 */
	private Timer myTimer;
	View mFragView;
	
	/**
	 * Assigned by checkForSettings or haveSettingsUpdated; getSettings reads it, so one of those
	 * must run first.
	 */
	SharedPreferences settings = null;
	
	/**
	 * Set in getSettings and never cleared; onResume and setUserVisibleHint use it to choose
	 * between loading the settings and checking them for changes.
	 */
	boolean gotSettings = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mFragView = getLayoutInflater(null).inflate(R.layout.home_layout, null);
        // Passing true lets a first run with missing settings open the settings screen.
        checkForSettings(true);
        return mFragView;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// Look up the AdView as a resource and load a request.
		mAdView = (AdView) getView().findViewById(R.id.adView);
	    // Registers the emulator as a test device so that ads served there are test ads.
	    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
	    mAdView.loadAd(adRequest);   
		
	}
	
    @Override
    public void onPause() {
		// Pause any ad stuff
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
    }

	@Override
    public void onResume() {
    
		// Before settings are loaded this retries the check without opening the settings screen.
		// Afterwards it reloads and redraws only when the stored values differ from the cached
		// ones.
		if (gotSettings == false) {
	        checkForSettings(false);
    	} else {
        	haveSettingsUpdated();
    	}
        
		super.onResume();

		// Resume any ad stuff
		if (mAdView != null) {
			mAdView.resume();
		}

    }

	@Override
	public void onDestroy() {
		// cancel stops future ticks, purge clears cancelled tasks from the timer's queue, and
		// nulling the field marks the refresh as stopped.
		if (myTimer != null) {
            myTimer.cancel();
            myTimer.purge();
            myTimer = null;
		}
		// Destroy any ad stuff
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }
    
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	 super.setUserVisibleHint(isVisibleToUser);
	    // With settings loaded and the view visible, leaving the page stops the timer, and
	    // returning redraws at once and starts a timer. The null check keeps a second timer from
	    // starting while one runs.
	    if (gotSettings == true) {
	        if (isVisible()) {
	        	if (!isVisibleToUser) {
		            if (myTimer != null) {
		                myTimer.cancel();
		                myTimer.purge();
		                myTimer = null;
		            }
	        	} else if (myTimer == null) {	        			
	    			updateDisplay();
					myTimer = new Timer();
					myTimer.schedule(new TimerTask() {
						@Override public void run() {
							TimerMethod();
						}
					}, 0, 1000);
	        	}
	        }
	    } else {
	        // Without settings, becoming visible checks them again but never opens the settings
	        // screen.
	        if (isVisible() && (isVisibleToUser == true)) {
	            checkForSettings(false);
	        }
	    }
	}
	
	// Called from the timer thread; hands the display update to the UI thread.
	private void TimerMethod() {
		// TimerTask.run executes on the timer's own thread, so the view update is posted to the UI
		// thread, where views must be changed.
		getActivity().runOnUiThread(Timer_Tick);
	}
	
	/**
	 * One Runnable instance is reused for every tick.
	 */
	private Runnable Timer_Tick = new Runnable() {
		@Override
		public void run() {
			updateDisplay();
		}
	};
	
	private void checkForSettings(boolean showSettingsActivity) {
		settings = getActivity().getSharedPreferences("myQuitTimeAppSettings", Activity.MODE_PRIVATE);
		// See if settings are in place, because if they're not there, we need to open the settings activity.
		boolean getPrefs = true;
		// All five keys must be present before the settings are loaded; currency is not part of
		// this check.
		if (settings.getString("quitdate", "-99") == "-99") {
    		getPrefs = false;
    	}
		if (settings.getString("quittime", "-99") == "-99") {
    		getPrefs = false;
    	}
		if (settings.getString("quitdatetime", "-99") == "-99") {
    		getPrefs = false;
    	}
		if (settings.getInt("cigarettesperday", -99) == -99) {
    		getPrefs = false;
    	}
		if (settings.getFloat("costperpack", -99.99f) == -99.99f) {
			getPrefs = false;
    	}
		// When all keys are present, the settings are cached and the display is drawn. Otherwise
		// the settings screen opens only when the caller asks for it, which only onCreateView
		// does.
		if (getPrefs == true) {
	        getSettings();
	        updateDisplay();
		} else {
			if (showSettingsActivity == true) {
		        Intent intentSettings = new Intent(getActivity(), SettingsFragment.class);
		        startActivity(intentSettings);
			}
		}
    }
	
    private void haveSettingsUpdated() {
        settings = getActivity().getSharedPreferences("myQuitTimeAppSettings", Activity.MODE_PRIVATE);
        boolean changed = false;
    	// The cached quit date and time are formatted back into the stored layouts, yyyyMMdd and
    	// HHmm, so they can be compared as text. This needs getSettings to have run first.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    	SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
    	String qDateString = dateFormat.format(mQuitDate);
    	String qTimeString = timeFormat.format(mQuitTime);
		if (!qDateString.equals(settings.getString("quitdate", "-99"))) {
			changed = true;
		}
		if (!qTimeString.equals(settings.getString("quittime", "-99"))) {
			changed = true;
		}
		if (settings.getString("quitdatetime", "-99") == "-99") {
			changed = true;
		}
		if (settings.getInt("cigarettesperday", -99) != mCigarettesPerDay) {
			changed = true;
		}
		// getFloat returns a float that is widened to double for the comparison. mCostPerPack was
		// widened from the same stored float, so an unchanged 8.50 compares equal.
		if (settings.getFloat("costperpack", -99.99f) != mCostPerPack) {
			changed = true;
		}
		
		// Any difference reloads all settings and redraws; getSettings starts no second timer
		// while one is running.
		if (changed == true) {
	        getSettings();
	        updateDisplay();				
		}
    }
	
    public void getSettings() {
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    	SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
    	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmm");
    	try {
    		// Defaults fill absent keys. A ParseException skips the remaining assignments, so
    		// later fields keep their previous values, and gotSettings is still set to true.
    		mQuitDate = dateFormat.parse(settings.getString("quitdate", "20130101"));
    		mQuitTime = timeFormat.parse(settings.getString("quittime", "0900"));
    		mQuitDateTime = dateTimeFormat.parse(settings.getString("quitdatetime", "201301010900"));
    		mCigarettesPerDay = settings.getInt("cigarettesperday", 40);
    		mCostPerPack = settings.getFloat("costperpack", 8.50f);
    		mCurrency = settings.getFloat("currency", 0.0f);
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}    	
    	gotSettings = true;

    	// If timer not created.
		if (myTimer == null) {	        			
			// Draws once straight away; the timer's first tick follows with zero delay and then
			// repeats every 1000 ms.
			updateDisplay();
			myTimer = new Timer();
			myTimer.schedule(new TimerTask() {
				@Override public void run() {
					TimerMethod();
				}
			}, 0, 1000);
		}
    }
        
    public void updateDisplay() {

        // Does nothing while the fragment is not visible, so ticks that arrive then leave the
        // views unchanged.
        if (isVisible()) {
			double secondsPerDay = 86400.0f;
			// Rates are per second and assume 20 cigarettes per pack. At 40 a day and 8.50 a pack,
			// one day (86400 s) gives 40 cigarettes and 40 × 0.425 = 17.00 saved.
			double fagsPerSecond = mCigarettesPerDay / secondsPerDay;
			double costPerFag = mCostPerPack / 20.0f;
			double costPerSecond = (mCigarettesPerDay * costPerFag)/ secondsPerDay; 
			
			Date now = new Date();
			long diffInMs = now.getTime() - mQuitDateTime.getTime();
			// toSeconds truncates to whole seconds; a quit time in the future makes every value
			// below negative.
			double secondsSinceQuitting = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
			
			int cigarettesNotSmoked = (int) Math.round(secondsSinceQuitting * fagsPerSecond);
			TextView tCigarettesNotSmoked = (TextView) getView().findViewById(R.id.cigarettesnotsmokedvalue);
			if (tCigarettesNotSmoked != null) {
				tCigarettesNotSmoked.setText(String.valueOf(cigarettesNotSmoked));
			}
	
			// Counts five minutes of life per cigarette not smoked, so 40 cigarettes show as 200
			// Minutes.
			int lifeSaved = (int) Math.round(secondsSinceQuitting * fagsPerSecond * 5.0f);
			TextView tlifeSaved = (TextView) getView().findViewById(R.id.lifesavedvalue);
			if (tlifeSaved != null) {
				tlifeSaved.setText(String.valueOf(lifeSaved) + " Minutes");
			}
			
			double roundedMoneySavedValue = secondsSinceQuitting * costPerSecond;
			TextView troundedMoneySavedValue = (TextView) getView().findViewById(R.id.moneysavedvalue);
			// Formats the amount in the currency of the device's default locale; mCurrency does
			// not affect it.
			NumberFormat nf = NumberFormat.getCurrencyInstance();
			if (troundedMoneySavedValue != null) {
				troundedMoneySavedValue.setText(nf.format(roundedMoneySavedValue));
			}
					
			// Breaks the seconds into fixed-length units: 30-day months and 12 of those per year,
			// so a year here is 360 days. For 100000 seconds the steps give 1666 minutes and 40
			// seconds, then 27 hours and 46 minutes, then 1 day and 3 hours, with 0 months and 0
			// years.
			int minutes = (int) (secondsSinceQuitting / 60.0f);
			int seconds = (int) (secondsSinceQuitting % 60.0f); 
			
			int hours = minutes / 60;
			minutes = minutes % 60;
			
			int days = hours / 24;
			hours = hours % 24;
			
			int months = days / 30;
			days = days % 30;
			
			int years = months / 12;
			months = months % 12;
		
			// Each view is looked up on every tick and null-checked, so a layout without one of
			// these ids simply skips that value.
			TextView tYearsValue = (TextView) getView().findViewById(R.id.yearsvalue);
			if (tYearsValue != null) {
				tYearsValue.setText(String.valueOf(years));
			}
			
			TextView tMonthsValue = (TextView) getView().findViewById(R.id.monthsvalue);
			if (tMonthsValue != null) {
				tMonthsValue.setText(String.valueOf(months));
			}
			
			TextView tDaysValue = (TextView) getView().findViewById(R.id.daysvalue);
			if (tDaysValue != null) {
				tDaysValue.setText(String.valueOf(days));
			}
			
			TextView tHoursValue = (TextView) getView().findViewById(R.id.hoursvalue);
			if (tHoursValue != null) {
				tHoursValue.setText(String.valueOf(hours));
			}
			
			TextView tMinutesValue = (TextView) getView().findViewById(R.id.minutesvalue);
			if (tMinutesValue != null) {
				tMinutesValue.setText(String.valueOf(minutes));
			}
			
			TextView tSecondsValue = (TextView) getView().findViewById(R.id.secondsvalue);
			if (tSecondsValue != null) {
				tSecondsValue.setText(String.valueOf(seconds));
			}

        }
    }

    public void displayInspiration(View v) {
    	// Shows a new InspirationDialog on each call, tagged with this fragment's tag.
    	InspirationDialog dialog = new InspirationDialog();
    	dialog.show(getFragmentManager(), getTag());
	}
	
	public void postToTwitter(View v) {
		// Both share actions start their activity from the inflated view's context, so
		// onCreateView must have run first.
		Intent intent = new Intent(mFragView.getContext(), PostToTwitterActivity.class);
		startActivity(intent);
	}
	
	public void postToFacebook(View v) {
		Intent intent = new Intent(mFragView.getContext(), PostToFacebookActivity.class);
		startActivity(intent);
	}
}
