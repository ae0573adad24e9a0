/*
 * Root tab screen: it sets a custom header, starts NotificationService with the current time and a
 * label, and builds five tabs. Each tab's content activity is chosen by its icon resource. The
 * header's search field starts hidden. ShowSearchInput opens it, and a second call, from the
 * button or the Enter key, launches GetQuestions with the typed text as search_text.
 */
package com.zalviro.app;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Stack;

/**
 * Root tab screen; each of the five tabs hosts its own activity.
 */
public class Initialize extends TabActivity {
    /**
     * setupTab assigns this just before adding each tab; afterwards it keeps the intent of the
     * last tab added.
     */
    Intent intent;
    private TabHost mTabHost;
    private Stack<String> stack;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.init);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header_line);
		// Скрываем интпут сериача
		((EditText) findViewById(R.id.searchInput)).setVisibility(View.GONE);
	
		// Notify Start
		long currentTimestamp = System.currentTimeMillis();
		// Starts NotificationService with the time (epoch milliseconds) and label extras on every
		// creation of this screen.
		startService(new Intent(this, NotificationService.class).putExtra("time", currentTimestamp).putExtra("label", "Call 1"));
		// Старт
		setupTabHost();
		// Tabs appear in the order of these calls. Each tab's tag and label is its localized
		// string, and its icon id also picks the hosted activity in setupTab.
		setupTab(new TextView(this), getResources().getString(R.string.menu_categorys), R.drawable.icon_categorys);
		setupTab(new TextView(this), getResources().getString(R.string.menu_lastquestions), R.drawable.icon_lastquestions);
		setupTab(new TextView(this), getResources().getString(R.string.menu_myquestions), R.drawable.icon_myquestions);
		setupTab(new TextView(this), getResources().getString(R.string.menu_myanswers), R.drawable.icon_myanswers);
		setupTab(new TextView(this), getResources().getString(R.string.menu_profile), R.drawable.icon_profile);

	}

	private void setupTabHost() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup with the local activity manager must happen before tabs whose content is an Intent
		// can be added.
		mTabHost.setup(getLocalActivityManager());
	}

	private void setupTab(final View view, final String tag, int drawable) {
		View tabview = createTabView(mTabHost.getContext(), tag, drawable);
		// The icon resource decides which activity the tab hosts, and CLEAR_TOP is added in every
		// case.
		switch(drawable)
		{
		case R.drawable.icon_categorys:
			intent = new Intent().setClass(this, GetCategorys.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		case R.drawable.icon_lastquestions:
			intent = new Intent().setClass(this, GetQuestions.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		case R.drawable.icon_myquestions:
			intent = new Intent().setClass(this, MyQuestions.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		case R.drawable.icon_myanswers:
			intent = new Intent().setClass(this, MyAnswers.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		case R.drawable.icon_profile:
			intent = new Intent().setClass(this, Profile.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		}
		TabHost.TabSpec spec = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);
		mTabHost.addTab(spec);

	}

	private static View createTabView(final Context context, final String text, int drawable) {
		// Inflated without a parent; the tab host attaches it as the tab indicator.
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg,null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		ImageView tabsIcon = (ImageView) view.findViewById(R.id.tabsIcon);
		tabsIcon.setImageResource(drawable);

		return view;
	}
    // Поиск по тексту
	public void ShowSearchInput(View v) {

	    final EditText searchInput=(EditText)findViewById(R.id.searchInput);
	    // When the field is already shown, this call submits: it hides the field and opens
	    // GetQuestions filtered by the text, which may be empty.
	    if (searchInput.getVisibility()==View.VISIBLE) {
	    	searchInput.setVisibility(View.GONE);
	    	String SearchText = searchInput.getText().toString();
			Intent in = new Intent(getApplicationContext(),GetQuestions.class);
			in.putExtra("search_text", SearchText);
			startActivity(in);
		} else {
	    searchInput.setVisibility(View.VISIBLE);
	    // Listeners are set again each time the field opens. The keyboard request is posted, so it
	    // runs on a later pass of the UI thread after the focus change.
	    searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	    	@Override
	    	public void onFocusChange(View v, boolean hasFocus){ 
	    		searchInput.post(new Runnable() { 
	    			public void run()
	    			{
	    			    InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
	    			    imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
	    			}         
	    	    }); 
	    	} 
	    	}); 
	    	searchInput.requestFocus();
	    	searchInput.setOnKeyListener(new View.OnKeyListener() {
	    		public boolean onKey(View v, int keyCode, KeyEvent event) { 
	    			// Only the key-down of Enter submits, so one press gives one toggle; returning
	    			// true consumes the event.
	    			if (event.getAction() == KeyEvent.ACTION_DOWN) {
	    				switch (keyCode)
	    		        {
	    		            case KeyEvent.KEYCODE_ENTER:
	    		            	ShowSearchInput(v);
	    		                return true;
	    		            default:
	    		            	break;      
	    		        } 
	    		     }     
	    		   return false; 
	    		 }
	    	});
		}
	}
}
