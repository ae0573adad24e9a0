/*
 * A preference screen built from an XML resource. It gives the "regions" list a default of "ru"
 * when the device language is Russian and "en" for any other language, and it offers a market link
 * and typed lookups of preferences by key.
 */
package com.zalviro.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;

import java.util.Locale;

public class Settings extends PreferenceActivity {
	
	static final String KEY_USER = "user";
	
	
	
	String defaultRegion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);		
		addPreferencesFromResource(R.xml.settings);
		
		String CurrentLanguage = Locale.getDefault().getLanguage();
		
		ListPreference regions = (ListPreference) this.findPreference("regions");
		// For example, a device language of "de" gives the "en" default.
		if("ru".equals(CurrentLanguage)) defaultRegion = "ru";
		else  defaultRegion = "en";
		
		regions.setDefaultValue(defaultRegion);
		// the default above comes after the preference has read its value: an unset region gets it here
		if (regions.getValue() == null) regions.setValue(defaultRegion);
		
	}
	
	public void FullVersion(View v){
		// The market URI carries the package id held in the market_full string resource.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+this.getString(R.string.market_full))));
	}
	
	/**
	 * The result is cast to CheckBoxPreference, so a key that names another kind of preference
	 * throws ClassCastException.
	 */
	public CheckBoxPreference getCheckBox (CharSequence key){
		CheckBoxPreference preference = (CheckBoxPreference) this.findPreference(key);
		return preference;
	}
	public ListPreference getList (CharSequence key){
		ListPreference preference = (ListPreference) this.findPreference(key);
		return preference;
	}	
}
