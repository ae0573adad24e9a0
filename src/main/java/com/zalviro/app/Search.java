/*
 * A search screen that fills a category spinner from a server XML list and opens GetQuestions with
 * the search text and the chosen spinner position. onCreate fetches and parses the list, turns
 * each numeric id into a title from the local categories array, sorts the titles, and moves the
 * entry with id 26 to the end. SubmitSearch reads the field and the spinner and passes both as
 * Intent extras under SEARCH_TEXT and SEARCH_CAT.
 */
package com.zalviro.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Search extends Core {

	// XML node keys
	static final String NAV = "nav";
	static final String ID = "id";
	static final String NAME = "name";
	static final String URL = "http://203.0.113.1/GetCats.xml";
	
	static final String SEARCH_TEXT = "search_text";
    static final String SEARCH_CAT = "search_cat";
	
	private EditText SearchText;
	private Spinner Category;
	
	/**
	 * The index of the id 26 node in the NodeList, set during the loop and read once sorting is
	 * done.
	 */
	int last_id = -1;
	
	String[] CategoriesTitle;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.search);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header_line_empty);
		
		SearchText = (EditText) findViewById(R.id.search);
		Category   = (Spinner)  findViewById(R.id.cat);
		
		// Titles are looked up by numeric id minus one, so id 3 maps to CategoriesTitle[2].
		CategoriesTitle = getResources().getStringArray(R.array.categories);
		XMLParser parser = new XMLParser();
		
		// The download runs in onCreate. When no document comes back, the spinner keeps no
		// adapter.
		String xml = parser.getXmlFromUrl(URL); // getting XML
		Document doc = parser.getDomElement(xml); // getting DOM element
		
		if (doc != null){		
			NodeList nl = doc.getElementsByTagName(NAV);
			
			Spinner spin = (Spinner) findViewById(R.id.cat);
			List<String> list = new ArrayList<String>();
			list.add(getString(R.string.SearchCatAll));
				
			// category 26 is kept aside and appended after sorting
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				// The node with id "26" is skipped here, and only its index is kept so it can be
				// added after sorting. A last_id of -1 counts as not found.
				if(parser.getValue(e, ID).equals("26")) last_id = i;
				else list.add(CategoriesTitle[parser.getInt(e, ID)-1]);
			}
			
	        // The sort covers the categories; the "all categories" entry stays first.
	        Collections.sort(list.subList(1, list.size()));
			// Adding this entry after the sort always places it last, below the sorted titles.
			if(last_id >= 0){
				Element e = (Element) nl.item(last_id);
				list.add(CategoriesTitle[parser.getInt(e, ID)-1]);
			}			
			
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
			
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spin.setAdapter(dataAdapter);
			spin.setPrompt(getString(R.string.category_select));
			
			spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){			
				
				@Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                }
                
                @Override
                public void onNothingSelected(AdapterView<?> arg0){
                }
			});
		}
	}
	
	public void SubmitSearch(View v){
        // The spinner position is sent as a string, not the category id. Position 0 is the
        // all-categories entry and is sent as "0".
        String Cat = Category.getSelectedItemPosition()+""; 
        Intent in = new Intent(getApplicationContext(),GetQuestions.class);
        in.putExtra(SEARCH_TEXT, SearchText.getText().toString());
        in.putExtra(SEARCH_CAT, Cat);
        startActivity(in);		
	}
}
