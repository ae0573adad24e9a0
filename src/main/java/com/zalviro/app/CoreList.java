/*
 * Base list screen holding helpers its subclasses share: the options menu, a connectivity check, a
 * form-POST helper, region lookup, and a run counter with a rating prompt. SendRequest checks
 * connectivity first, then appends timestamp and syslang (from GetLang) to the caller's parameters
 * and posts them UTF-8 encoded. AddRunCount and ShowVoteMessage share the Settings preferences
 * file: the first counted run stamps the time that ShowVoteMessage later compares against. The
 * form and sPref fields are overwritten by each call that uses them.
 */
package com.zalviro.app;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CoreList extends ListActivity {
		
	/**
	 * Key, not a file name, under which SetDefLang stores the language inside the LangSettings
	 * file.
	 */
	static final String LANGUAGE = "language"; // название переменной для передачи
	public static final String APP_PREFERENCES = "LangSettings"; // название настроек
	public static final String APP_SETTINGS = "Settings"; // название настроек	
	/**
	 * These three are keys inside the Settings file, not file names: RunSettings holds the run
	 * count, Vote3Settings becomes 1 once the user declines rating, and VoteTimeSettings holds the
	 * last prompt stamp.
	 */
	public static final String APP_RUNS = "RunSettings"; // название настроек
	public static final String APP_VOTE = "Vote3Settings"; // название настроек
	public static final String APP_VOTE_TIME = "VoteTimeSettings"; // название настроек
	/**
	 * Holds the last form body built by SendRequest; each call replaces it.
	 */
	UrlEncodedFormEntity form;	
	SharedPreferences sPref;
    
	// Responsible for runs the menu options
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public void AddQuestion(View v) {
		Intent addquestion = new Intent(getApplicationContext(),
				AddQuestion.class);
		startActivity(addquestion);
	}

	/**
	 * A handled item starts its screen and then still returns the superclass result. Logout clears
	 * the stored auth before it opens the Auth screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_add:
			Intent addquestion = new Intent(getApplicationContext(),
					AddQuestion.class);
			startActivity(addquestion);
			break;
		case R.id.menu_search:
			// Launching new screen on Selecting Single ListItem
			Intent search = new Intent(getApplicationContext(),Search.class);
			// Starting new activity
			startActivity(search);
			break;
		case R.id.menu_settings:
			// Launching new screen on Selecting Single ListItem
			Intent settings = new Intent(getApplicationContext(),Settings.class);
			// Starting new activity
			startActivity(settings);
			break;
		case R.id.menu_logout:
			// Logout
			AuthToken auth= new AuthToken(this);
			auth.clearAuth();
			
			Intent authScreen = new Intent(getApplicationContext(),Auth.class);
			// Starting new activity
			startActivity(authScreen);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Removes the given token from AccountManager's cache for the com.google account type; the
	 * return value is null in every case.
	 */
	public String InvalidToken(String authtoken)
	{
		Log.d("myLogs", "Clean authtoken" +authtoken);
		AccountManager am = AccountManager.get(this);
		am.invalidateAuthToken("com.google", authtoken);
		return null;
	}

	/**
	 * Returns true as soon as any network from getAllNetworkInfo is CONNECTED. Returns false when
	 * the service or the array is null, or when no network is connected.
	 */
	public boolean checkInternet() 
	{
	    // get Connectivity Manager object to check connection
	    ConnectivityManager connec =(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);


	    if (connec != null) 
	    {
	            NetworkInfo[] info = connec.getAllNetworkInfo();
	            if (info != null) 
	                {
	                for (int i = 0; i < info.length; i++) 
	                        {
	                        if ((info[i].getState() == NetworkInfo.State.CONNECTED)){return true;}
	                        }
	                }
	    }

	    return false;
	}

	// Send requests
	public HttpResponse SendRequest(String URL, List<NameValuePair> nameValuePairs) throws ClientProtocolException, IOException
	{

		// This opens the Disconnect screen and stops here: the request below is not sent while
		// offline.
		if (!checkInternet()) 
		{
			Intent internet = new Intent(getApplicationContext(),Disconnect.class);
			startActivity(internet);
			throw new IOException("No connection");
		}
		
		// These two pairs are appended to the caller's list, so that list must be mutable. Reusing
		// one list for two calls would send each pair twice.
		nameValuePairs.add(new BasicNameValuePair("timestamp", "1"));
		nameValuePairs.add(new BasicNameValuePair("syslang",GetLang()));
		Log.d("myLogs", "LOAD URL: "+URL);
		HttpClient httpclient = new DefaultHttpClient();
		
		HttpPost httppost = new HttpPost(URL);
		
		// Builds an application/x-www-form-urlencoded body in UTF-8, so non-ASCII values such as
		// search text are percent-encoded correctly.
		form = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
		form.setContentEncoding("UTF-8");
		httppost.setEntity(form);
		HttpResponse response = httpclient.execute(httppost);
		// Status code			
		int responseCode = response.getStatusLine().getStatusCode();

		Log.d("myLogs", "Status: "+responseCode); 
		// A non-200 status only shows a toast. The response is still returned, so callers must
		// check the status themselves, as GetQuestions does.
		if (responseCode != 200)
		{
			Toast.makeText(this, R.string.StatusConnectionError, Toast.LENGTH_LONG).show();
		}
		return response;
	}

	// Get Language
	public String GetLang()
	{
		// Reads the regions value from the default preferences. When it is unset, defaultRegion
		// supplies ru or en from the device locale.
		SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String region = myPref.getString("regions", defaultRegion());
		return region;
	}
	/**
	 * Writes ru under LANGUAGE in the LangSettings file and returns the same value. That file is a
	 * different store from the default preferences that GetLang reads.
	 */
	public String SetDefLang()
	{
		sPref = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
		Editor ed = sPref.edit();
		ed.putString(LANGUAGE, "ru");
		ed.commit();
		return "ru";
	}
	/**
	 * Adds one to the run count on each call. On the first counted run (stored count 0) it also
	 * stamps VoteTimeSettings, which starts the wait that ShowVoteMessage measures.
	 */
	public void AddRunCount()
	{
		Integer currentTimestamp = (int)System.currentTimeMillis();
		
		sPref = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);
		Integer runs = sPref.getInt(APP_RUNS, 0);
		
		Integer NewRuns = runs+1;
		
		Log.d("myLogs", "runs "+runs);
		Editor ed = sPref.edit();
		ed.putInt(APP_RUNS, NewRuns);
		// если записей нет, то создаем
		if (runs == 0)
		{ed.putInt(APP_VOTE_TIME, currentTimestamp);} 
		// commit writes synchronously, so the new count is stored before the method returns.
		ed.commit();
	}
	/**
	 * Shows the rating dialog only while Vote3Settings is 0 and one of two things holds: no stamp
	 * exists yet (the default then equals now), or more than 172800000 ms (48 hours) have passed
	 * since the stamp. Example: with stamp 1000000 and now 174000000 the difference is 173000000,
	 * so the dialog appears.
	 */
	public void ShowVoteMessage()
	{
		final Integer currentTimestamp = (int)System.currentTimeMillis();
		final SharedPreferences sPref = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);
		Integer vote = sPref.getInt(APP_VOTE, 0);
		Integer voteTime = sPref.getInt(APP_VOTE_TIME, currentTimestamp);
		
		Log.d("myLogs2", "currentTimestamp = "+currentTimestamp);
		Log.d("myLogs2", "voteTime = "+voteTime);
		
		// показываем через двое суток или при первой проверке, если не отказались
		if (((currentTimestamp - voteTime) > 172800000 || currentTimestamp.equals(voteTime)) && vote == 0)
		{
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.vote_title)
				.setMessage(R.string.vote_text)
				.setPositiveButton(R.string.vote_vote, new DialogInterface.OnClickListener() {
					// Opens the store page for the package named by market_free, then re-stamps
					// the time so the prompt can return 48 hours later.
					public void onClick(DialogInterface dialog, int whichButton) {
						 final String appName = getString(R.string.market_free);
						    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
						    dialog.dismiss();
							Editor ed = sPref.edit();
							ed.putInt(APP_VOTE_TIME, currentTimestamp);
							ed.commit();
					}
				})
				.setNeutralButton(R.string.vote_cancel, new DialogInterface.OnClickListener() {
					// The cancel choice only re-stamps the time, so the dialog is offered again
					// after another 48 hours.
					public void onClick(DialogInterface dialog, int whichButton) {
						Editor ed = sPref.edit();
						ed.putInt(APP_VOTE_TIME, currentTimestamp);
						ed.commit();	
						Log.d("myLogs2", "save VoteTimeSettings = "+String.valueOf(currentTimestamp));
						}
				})
				.setNegativeButton(R.string.vote_remove, new DialogInterface.OnClickListener() {
					// Setting Vote3Settings to 1 stops every later prompt, however much time
					// passes.
					public void onClick(DialogInterface dialog, int whichButton) {
					Editor ed = sPref.edit();
					ed.putInt(APP_VOTE_TIME, currentTimestamp);
					ed.putInt(APP_VOTE, 1);
					ed.commit();
					}
				})
				.show();
		}
	}
	/**
	 * Click handler that behaves like pressing the back key.
	 */
	public void finishActivity(View v) {
		super.onBackPressed();
	}
	/**
	 * Finishes and restarts with the same intent, so its extras (such as search filters) carry
	 * over and onCreate runs again; the flag suppresses the transition animation.
	 */
	public void refreshActivity(View v) {
		finish();
		startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}
	/**
	 * Returns ru for a Russian device locale and en for any other.
	 */
	public String defaultRegion()
	{
		String defreg;
		String lang = Locale.getDefault().getLanguage();
		if (lang.equals("ru")) {defreg = "ru";} else {defreg = "en";} 
		return defreg;
	}
}
