/*
 * Builds the category list of a tab. On creation it posts an empty request to a fixed URL through
 * CoreList's SendRequest and parses the XML reply with XMLParser. Each nav element becomes a row
 * holding the server's id and a title taken from the local categories array, not from the reply. A
 * tap reads the id back from the row and opens GetQuestions with it as the search_cat extra.
 */
package com.zalviro.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Categories tab: lists the server's categories; a tap opens the questions of one.
 */
public class GetCategorys extends CoreList {
	static final String URL = "http://203.0.113.10/GetCats.xml";
	// XML node keys
	static final String KEY_NAV = "nav";
	static final String KEY_ID = "id";
	static final String KEY_NAME = "name";
	static final String SEARCH_CAT = "search_cat";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categorys);
		AddRunCount();
		ShowVoteMessage();
		String[] CategoriesTitle = getResources().getStringArray(R.array.categories);
		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
		try {
			HttpResponse response = SendRequest(URL, new ArrayList<NameValuePair>());
			// A status other than 200, a null document or an IOException leaves menuItems empty,
			// so the adapter is still set, just with no rows.
			if (response.getStatusLine().getStatusCode() == 200) {
				XMLParser parser = new XMLParser();
				Document doc = parser.getDomElement(EntityUtils.toString(response.getEntity()));
				if (doc != null) {
					NodeList nl = doc.getElementsByTagName(KEY_NAV);
					for (int i = 0; i < nl.getLength(); i++) {
						Element e = (Element) nl.item(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(KEY_ID, parser.getValue(e, KEY_ID));
						// Titles are looked up by position: id 1 takes CategoriesTitle[0] and id 5
						// takes CategoriesTitle[4]. An id of 0, or one above the array's length,
						// throws ArrayIndexOutOfBoundsException.
						map.put(KEY_NAME, CategoriesTitle[parser.getInt(e, KEY_ID) - 1]);
						menuItems.add(map);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		setListAdapter(new SimpleAdapter(this, menuItems, R.layout.list_category,
				new String[] { KEY_ID, KEY_NAME }, new int[] { R.id.id, R.id.name }));
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(getApplicationContext(), GetQuestions.class);
				// SimpleAdapter filled the R.id.id view from KEY_ID, so this text is the server's
				// id string for the tapped row.
				in.putExtra(SEARCH_CAT, ((TextView) view.findViewById(R.id.id)).getText().toString());
				startActivity(in);
			}
		});
	}
}
