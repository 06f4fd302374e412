/*
 * Builds a list of health milestones from a bundled XML resource and shows how far the user has
 * come toward each one, using the quit date-time stored in shared preferences. setupDisplay parses
 * each HealthImprovement element and works out the minutes since quitting. It turns those minutes
 * into a capped percentage and a Red, Amber or Green status, then hands the resulting maps to
 * LazyAdapter for the ListView. The list is rebuilt when the view is created and again on each
 * resume, so progress matches the current time whenever the page returns.
 */
package com.tordatix.myquittime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressLint("SimpleDateFormat")
public class HealthFragment extends SherlockFragment {

	/**
	 * Title, Description, TimeFrame and TimeFrame2 are child tags read from the XML.
	 * RedAmberGreen, ProgressValue and ProgressString are computed keys added to each map passed
	 * to the adapter.
	 */
	static final String KEY_TITLE = "Title";
	static final String KEY_DESCRIPTION = "Description";
	static final String KEY_HEALTHIMPROVEMENT = "HealthImprovement";
	static final String KEY_TIMEFRAME1 = "TimeFrame";
	static final String KEY_TIMEFRAME2 = "TimeFrame2";
	static final String RAG = "RedAmberGreen";
	static final String PROGRESSVALUE = "ProgressValue";
	static final String PROGRESSSTRING = "ProgressString";
	/**
	 * Set in onCreateView and used by setupDisplay for its context and to find the list, so
	 * setupDisplay must not run before onCreateView.
	 */
	View fragView;
	ListView list;
    LazyAdapter adapter;
    private AdView mAdView;
    
    /**
     * Reloaded from shared preferences on every pass of setupDisplay; here only mQuitDateTime
     * feeds the progress calculation.
     */
    Date mQuitDate;
    Date mQuitTime;
    Date mQuitDateTime;
	int mCigarettesPerDay;
	double mCostPerPack;
	double mCurrency;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		fragView = getLayoutInflater(null).inflate(R.layout.health_layout, null);
        return fragView;
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }
    
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// Look up the AdView as a resource and load a request.
		mAdView = (AdView) getView().findViewById(R.id.adView);
	    // Registers the emulator as a test device so that ads served there are test ads.
	    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
	    mAdView.loadAd(adRequest);

		setupDisplay();
		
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
    	
		// Rebuilds the list before super.onResume so percentages and statuses reflect the time
		// passed since the page was last shown.
		setupDisplay();   
		
		super.onResume();
		// Resume any ad stuff
		if (mAdView != null) {
			mAdView.resume();
		}
    }
    
    @Override
    public void onDestroy() {
		// Destroy any ad stuff
		if (mAdView != null) {
			mAdView.destroy();
		}
        super.onDestroy();
    }

	private void setupDisplay() {
	    // Holds one map per milestone, in document order.
	    ArrayList<HashMap<String, String>> healthImprovementList = new ArrayList<HashMap<String, String>>();
	    
	    XMLParser parser = new XMLParser();
		InputStream in = fragView.getContext().getResources().openRawResource(R.raw.healthimprovements);
		// Builder and parse failures are only printed, and the code after them expects doc to have
		// been produced.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		Document doc = null;
		try {
			doc = builder.parse(in);
			in.close();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		NodeList nl = doc.getElementsByTagName("HealthImprovement");
	    // looping through all nodes <HealthImprovement>
	    for (int i = 0; i < nl.getLength(); i++) {

	        // creating new HashMap
	    	HashMap<String, String> map = new HashMap<String, String>();
	    	
	        Element e = (Element) nl.item(i);
	        // adding each child node to HashMap key => value
	        map.put(KEY_DESCRIPTION, parser.getValue(e, KEY_DESCRIPTION));
	        map.put(KEY_TITLE, parser.getValue(e, KEY_TITLE));
			// Both time frames are minute counts. A TimeFrame2 of -1 marks a milestone with a
			// single target; otherwise TimeFrame2 is the full target and TimeFrame is the point
			// where the status turns Amber.
			int minutes = Integer.parseInt(parser.getValue(e, KEY_TIMEFRAME1));
			int minutes2 = Integer.parseInt(parser.getValue(e, KEY_TIMEFRAME2));
			
			// Find out how many minutes it has been since person quit
			SharedPreferences settings = getActivity().getSharedPreferences("myQuitTimeAppSettings", Activity.MODE_PRIVATE);
	    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	    	SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
	    	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmm");
	    	try {
	    		mQuitDate = dateFormat.parse(settings.getString("quitdate", "20130101"));
	    		mQuitTime = timeFormat.parse(settings.getString("quittime", "0900"));
	    		mQuitDateTime = dateTimeFormat.parse(settings.getString("quitdatetime", "201301010900"));
	    		mCigarettesPerDay = settings.getInt("cigarettesperday", 40);
	    		mCostPerPack = settings.getFloat("costperpack", 8.50f);
	    		mCurrency = settings.getFloat("currency", 0.0f);
	    	} catch (ParseException ex) {
	    		ex.printStackTrace();
	    	}
			Date now = new Date();
			long diffInMs = now.getTime() - mQuitDateTime.getTime();
			// Truncates to whole minutes, so 125000 ms becomes 125 seconds and then 2 minutes. A
			// quit time in the future gives a negative count.
			int minutesSinceQuitting = (int) (TimeUnit.MILLISECONDS.toSeconds(diffInMs) / 60);
			
			int percentage;
			
			// Progress is 100 divided by the target, times the minutes passed, computed in float
			// and then truncated. A target of 20 with 12 minutes passed gives 5.0 × 12 = 60. A
			// negative elapsed time gives a negative percentage, which the cap below leaves
			// unchanged.
			if (minutes2 == -1) {
				percentage = (int) (1.0f * 100 / minutes * minutesSinceQuitting);		
			} else {
				percentage = (int) (1.0f * 100 / minutes2 * minutesSinceQuitting);
			}
			// Caps the value at 100 once the target has passed.
			if (percentage > 100)
				percentage = 100;
			map.put(PROGRESSVALUE, String.valueOf(percentage));
			map.put(PROGRESSSTRING, String.valueOf(percentage) + "%");
			// With a single target the status is Green once it is reached and Amber from the
			// halfway point (20 target, 12 minutes, 60 percent); otherwise it is Red.
			if (minutes2 == -1) {
				if (minutesSinceQuitting >= minutes) {
					map.put(RAG, "Green");
				} else if (minutesSinceQuitting < minutes && percentage >= 50) {
					map.put(RAG,"Amber");
				} else {
					map.put(RAG,"Red");
				}
			} else {
				// With two targets the status is Green past TimeFrame2, Amber between TimeFrame
				// and TimeFrame2 (for example 1440 and 4320 with 2000 minutes passed) and Red
				// before TimeFrame.
				if (minutesSinceQuitting >= minutes2) {
					map.put(RAG, "Green");
				} else if (minutesSinceQuitting < minutes2 && minutesSinceQuitting >= minutes) {
					map.put(RAG,"Amber");
				} else {
					map.put(RAG,"Red");
				}
				
			}
	        // adding HashList to ArrayList
	        healthImprovementList.add(map);		
	    }

		// Each rebuild creates a new adapter, which replaces the previous one on the same
		// ListView.
		list = (ListView) fragView.findViewById(R.id.list);

		// Getting adapter by passing xml data ArrayList
        adapter = new LazyAdapter(this, healthImprovementList);        
        list.setAdapter(adapter);	
	}	
}
