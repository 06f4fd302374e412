/*
 * Adapts a list of string maps to list_row views: each map carries a row's title, description,
 * numeric progress, progress text and status, and getView copies them into a row, reusing
 * convertView when the list recycles one. The list is held by reference, so later changes to it
 * show after notifyDataSetChanged.
 */
package com.tordatix.myquittime;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the Health page: title, description, progress and the Red/Amber/Green status.
 */
public class LazyAdapter extends BaseAdapter {

	private final ArrayList<HashMap<String, String>> data;
	private final LayoutInflater inflater;

	public LazyAdapter(HealthFragment fragment, ArrayList<HashMap<String, String>> data) {
		this.data = data;
		inflater = fragment.getActivity().getLayoutInflater();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Inflating without attaching lets the ListView add the row itself; a recycled row skips
		// inflation and only gets new values.
		if (vi == null)
			vi = inflater.inflate(R.layout.list_row, parent, false);

		// PROGRESSVALUE must hold a whole number as text; for 16 hours of a one-day goal it is
		// "66".
		HashMap<String, String> item = data.get(position);
		((TextView) vi.findViewById(R.id.title)).setText(item.get(HealthFragment.KEY_TITLE));
		((TextView) vi.findViewById(R.id.description)).setText(item.get(HealthFragment.KEY_DESCRIPTION));
		((ProgressBar) vi.findViewById(R.id.progress)).setProgress(
				Integer.parseInt(item.get(HealthFragment.PROGRESSVALUE)));
		((TextView) vi.findViewById(R.id.progress_string)).setText(item.get(HealthFragment.PROGRESSSTRING));

		String rag = item.get(HealthFragment.RAG);
		TextView tRag = (TextView) vi.findViewById(R.id.rag);
		tRag.setText(rag);
		// Red is the default, so any status other than Green or Amber gets the red background.
		int colour = R.color.red;
		if (rag.equals("Green")) {
			colour = R.color.green;
		} else if (rag.equals("Amber")) {
			colour = R.color.amber;
		}
		tRag.setBackgroundResource(colour);
		return vi;
	}
}
