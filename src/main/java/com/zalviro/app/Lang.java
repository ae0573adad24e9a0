/*
 * Shows a language picker and stores the chosen language. onCreate turns each code in AllowLangs
 * into a row: a flag drawable name and a caption taken from string resources, which LangAdapter
 * draws. Tapping a row calls SaveLang, which writes the lowercased code to the "LangSettings"
 * preferences under "language" and then starts Initialize. NotificationService reads that same
 * file and key as its "syslang" parameter.
 */
package com.zalviro.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Lang extends CoreList {
	SharedPreferences sPref;
	
	/**
	 * The list rows are built in this order, and SaveLang uses the tapped row position as an index
	 * into this array. Reordering or adding codes changes which code each row saves.
	 */
	String [] AllowLangs = { "En", "De", "Ru", "Fr", "Es", "It", "Zh", "Ja"};

	
	/**
	 * Overwritten on every pass of the row-building loop, so once onCreate finishes it holds the
	 * last code in AllowLangs.
	 */
	static String langIdent="";
	static final String LANGUAGE = "language";
	public static final String APP_PREFERENCES = "LangSettings";
	static final String FLAG_IMG = "flagImage";
	static final String FLAG_TEXT = "flagText";

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lang);
        
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xff1ea5d1,0xff3593c2 });
        View title = getWindow().findViewById(android.R.id.title);
        View titleBar = (View)title.getParent();
        titleBar.setBackgroundDrawable(gd);
        
        ListView LangList = getListView();

		ArrayList<HashMap<String, String>> LangItems = new ArrayList<HashMap<String, String>>();


		

		for (int i=0; i < AllowLangs.length; i++){

			HashMap<String, String> map = new HashMap<String, String>();

			langIdent=AllowLangs[i];
			
			// For code "De" this looks up the string resource "LangDe". getIdentifier returns 0
			// when no such resource exists, and getString(0) then throws, so every code needs a
			// matching "Lang" string.
			int resID = getResources().getIdentifier("Lang"+langIdent, "string", getPackageName());
			
				// Stores only the drawable name, for example "flag_de" for "De". It is left to
				// LangAdapter to resolve that name to an image.
				map.put(FLAG_IMG,  "flag_"+langIdent.toLowerCase());
				map.put(FLAG_TEXT, getResources().getString(resID).toString());


			
			LangItems.add(map);

		}

    	
    	
		LangAdapter adapter = new LangAdapter(this, LangItems);
		LangList.setAdapter(adapter);
		setListAdapter(adapter); 
		
		
		LangList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 SaveLang(position);
				
			}
		});

	}
	/**
	 * id is the list position, so it must lie between 0 and AllowLangs.length - 1. commit() writes
	 * synchronously, so the new language is already saved when Initialize starts. The method
	 * always returns true.
	 */
	boolean SaveLang(int id) {
		
		Log.d("myLogs", "SaveLang "+AllowLangs[id].toLowerCase()+" LangSettings");
		
		sPref = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
	    SharedPreferences.Editor ed = sPref.edit();
	    ed.putString(LANGUAGE, AllowLangs[id].toLowerCase());
	    ed.commit();
	    

	    Log.d("myLogs", "SaveLang "+AllowLangs[id].toLowerCase());
		Intent in = new Intent(this, Initialize.class);

		startActivity(in);
		return true;
	}              
	
	/**
	 * Posts the device's default locale language as "syslang" and parses the reply. The parsed
	 * document is discarded, and the method returns SysLang unchanged.
	 */
	public String NewLang(String SysLang) throws ClientProtocolException, IOException{
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("syslang", Locale.getDefault().getLanguage() ));

        HttpResponse response = SendRequest("http://203.0.113.10/CheckLang.xml", nameValuePairs);
        
        HttpEntity entity = response.getEntity();
        
        XMLParser parser = new XMLParser();
        parser.getDomElement(EntityUtils.toString(entity));
		
		return(SysLang);
		
	}
	

}
