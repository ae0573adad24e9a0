/*
 * Feeds the language list from a list of maps, one row per map, read through the keys
 * Lang.FLAG_IMG and Lang.FLAG_TEXT.
 */
package com.zalviro.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the language list: the flag named by "flagImage" and the text of "flagText".
 */
public class LangAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<HashMap<String, String>> data;

	public LangAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Positions double as ids, because the maps carry no id of their own.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is used as it is, because both of its views are set again below, so no
		// old flag or text remains.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.list_lang, parent, false);
		// The flag value is a drawable name that getIdentifier resolves at run time; for example,
		// flag_de gives the flag_de drawable, as ProfileTest checks.
		HashMap<String, String> item = data.get(position);
		((ImageView) row.findViewById(R.id.flagImage)).setImageResource(context.getResources()
				.getIdentifier(item.get(Lang.FLAG_IMG), "drawable", context.getPackageName()));
		((TextView) row.findViewById(R.id.flagText)).setText(item.get(Lang.FLAG_TEXT));
		return row;
	}
}
