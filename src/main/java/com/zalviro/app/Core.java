/*
 * Base Activity for the app's screens. It inflates the main menu and routes its items to the add,
 * search, settings and logout screens. It sends form-encoded POST requests after a connectivity
 * check and resolves the language sent with them. It also keeps a run counter and rating-prompt
 * state in the Settings preferences file. Methods taking a View can serve as click handlers in
 * subclasses such as AddQuestion.
 */
package com.zalviro.app;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class Core extends Activity {
	public static final String APP_PREFERENCES = "LangSettings"; // Имя файла настроек
	public static final String APP_RUNS = "RunSettings"; // количество запусков
	public static final String APP_VOTE = "Vote3Settings"; // если проголосовал не показывать
	public static final String APP_VOTE_TIME = "VoteTimeSettings";// время запуска
	/**
	 * Preferences file that holds the run count, vote flag and vote time, under the three key
	 * constants above.
	 */
	public static final String APP_SETTINGS = "Settings";
	/**
	 * Replaced on each SendRequest call by the form just posted.
	 */
	UrlEncodedFormEntity form;
	static final String LANGUAGE = "language";
	SharedPreferences sPref;
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.mainmenu, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	public void AddQuestion (View v) {
		Intent addquestion = new Intent(getApplicationContext(), 
				AddQuestion.class);
		startActivity(addquestion);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		Intent addquestion;
	    switch (item.getItemId()) { 
	    case R.id.menu_add:
	    	addquestion = new Intent(getApplicationContext(), 
			AddQuestion.class);
	    	startActivity(addquestion);
	        break;
	    case R.id.menu_search:
	    	Intent search = new Intent(getApplicationContext(),
	    			Search.class);
	    	startActivity(search);
	        break;
	    case R.id.menu_settings:
	    	Intent settings = new Intent(getApplicationContext(),
	    			Settings.class);
	    	startActivity(settings);
	        break;
	    // Logout removes the stored email and token, then opens Auth, which with no stored email
	    // shows the account list.
	    case R.id.menu_logout:
	    	AuthToken auth = new AuthToken(this);
	    	auth.clearAuth();
	    	Intent authScreen = new Intent(getApplicationContext(), 
					Auth.class);
			startActivity(authScreen);
	        break;
	    }
	    return super.onOptionsItemSelected(item); 
	}
	// clean AuthToken
	public String InvalidToken (String token) {
		Log.d("myLogs", "Clean authtoken");	
		
		AccountManager.get(this).invalidateAuthToken("com.google", token);
		return null;
	}
	
	/**
	 * Has the same effect as pressing back, with a View parameter so it can be a click handler.
	 */
	public void finishActivity(View v){
		super.onBackPressed();
	}
	
	/**
	 * Restarts this screen with its original intent; the no-animation flag hides the restart.
	 */
	public void refreshActivity(View v){
		finish();
		startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED. Returns false when the service or its
	 * list is null, or nothing is connected.
	 */
	public boolean checkInternet() {
        ConnectivityManager connec =  (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connec != null) {
             NetworkInfo[] infos = connec.getAllNetworkInfo();
             if (infos != null) { 
                   for (int i =0 ;i<infos.length ;i++) {
                        NetworkInfo.State state = infos[i].getState();
                        if (state == NetworkInfo.State.CONNECTED) {
                              return true;
                        }
                   }
              }
       }
      return false;
   }
	
	/**
	 * When offline, it opens Disconnect and throws IOException, so callers handle it in their
	 * IOException catch. Otherwise it appends timestamp "1" and syslang to the caller's list,
	 * mutating it, and posts the list as a UTF-8 form. A non-200 status only adds a toast; the
	 * response is still returned, so callers must cope with an error body.
	 */
	public HttpResponse SendRequest (String URL, List<NameValuePair> nameValuePairs) throws ClientProtocolException, IOException {
		if (!checkInternet()) {
	    	Intent internet = new Intent(getApplicationContext(), 
					Disconnect.class);
			startActivity(internet);
			throw new IOException("No connection");
	    }
		String lang = GetLang ();
		
    	nameValuePairs.add(new BasicNameValuePair("timestamp",  "1"));
    	nameValuePairs.add(new BasicNameValuePair("syslang", lang));
    	Log.d("myLogs", "LOAD URL: " + URL);
    	HttpClient httpclient = new DefaultHttpClient();
    	HttpPost httppost = new HttpPost(URL);
    	form = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
    	form.setContentEncoding("UTF-8");
    	httppost.setEntity(form);
    	HttpResponse response = httpclient.execute(httppost);
    	int statusCode = response.getStatusLine().getStatusCode();
    	Log.d("myLogs", "Status: " + statusCode);
    	if (statusCode!=200)
        {
            Toast.makeText(this, R.string.StatusConnectionError, Toast.LENGTH_LONG).show();
        }
    	return response;
	}
	
	/**
	 * Returns the "regions" value from the default shared preferences, or defaultRegion() when it
	 * is unset.
	 */
	public String GetLang () {
		SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());  
		String currentPhoneLanguage = myPref.getString("regions", defaultRegion());
		return currentPhoneLanguage;
	}
	
	/**
	 * Writes "ru" under "language" in LangSettings. That is a different file from the default
	 * preferences GetLang reads, so GetLang's result does not change.
	 */
	public String SetDefLang() {
		sPref = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putString(LANGUAGE, "ru");
		ed.commit();
		Log.d("myLogs", "SaveLang ru");
		String defreg = "ru";
		return defreg;
	}

	/**
	 * Returns "ru" only for a Russian device language; every other language maps to "en".
	 */
	public String defaultRegion() {
		String defreg;
		if ((Locale.getDefault().getLanguage()).equals("ru"))
			defreg = "ru";
		else defreg = "en";
		return defreg;
	}

	/**
	 * Increments the run count. Only the first call, when the stored count is 0, also records the
	 * current time as the vote time: counts go 0→1 with the time saved, then 1→2 without it.
	 */
	public void AddRunCount() {
		    Integer currentTimestamp = (int) System.currentTimeMillis();
			sPref = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);
			Integer runs = sPref.getInt(APP_RUNS, 0);
			Integer NewRuns = runs+1;
			Log.d("myLogs", "runs " + runs);
			SharedPreferences.Editor ed = sPref.edit();
			ed.putInt(APP_RUNS, NewRuns);// задаем значение 
			if (runs==0) {
				ed.putInt(APP_VOTE_TIME, currentTimestamp);
			}
			ed.commit();// коммитим
	}
	
	/**
	 * The dialog appears when the vote flag is 0 and the stored time is either more than 172800000
	 * behind now or equal to now. Equality happens when no time is stored, because the default is
	 * the current value. With stored 1000 and now 172801001, the difference is 172800001, so the
	 * dialog shows.
	 */
	public void ShowVoteMessage() {
			Integer currentTimestamp = (int) System.currentTimeMillis();
			SharedPreferences sPref = getSharedPreferences(APP_SETTINGS, MODE_PRIVATE);
			Integer vote = sPref.getInt(APP_VOTE, 0);// проголосовал ли 
			Integer voteTime = sPref.getInt(APP_VOTE_TIME, currentTimestamp);// время последнего голосования
			Log.d("myLogs2", "currentTimestamp = " + currentTimestamp);
			Log.d("myLogs2", "voteTime = " + voteTime);
			if(((currentTimestamp-voteTime)>172800000||currentTimestamp.equals(voteTime)) && vote==0) {
				// 172800000 - двое суток
			new AlertDialog.Builder(this)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setTitle(R.string.vote_title)
		    .setMessage(R.string.vote_text)
		    .setPositiveButton(R.string.vote_vote, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	// Opens the store page for the id in market_free, then restarts the waiting
		        	// period by saving the current time.
		        	startActivity(new Intent("android.intent.action.VIEW",
							Uri.parse("market://details?id="+ getString(R.string.market_free))));
		        	dialog.dismiss();
		        	SharedPreferences.Editor ed = sPref.edit();
					ed.putInt(APP_VOTE_TIME, currentTimestamp);// текущее значение
					ed.commit();
		        }
		    })
		    .setNeutralButton(R.string.vote_cancel, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	// Only restarts the waiting period.
		        	SharedPreferences.Editor ed = sPref.edit();
					ed.putInt(APP_VOTE_TIME, currentTimestamp);// текущее значение
					ed.commit();
		        	Log.d("myLogs2", "save VoteTimeSettings = " + currentTimestamp);
		        }
		    })
		    .setNegativeButton(R.string.vote_remove , new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	// Sets the vote flag to 1; the show condition needs 0, so later calls stop
		        	// showing the dialog.
		        	SharedPreferences.Editor ed = sPref.edit();
					ed.putInt(APP_VOTE_TIME, currentTimestamp);// текущее значение
					ed.putInt(APP_VOTE, 1);
					ed.commit();
		        }
		    })
		   .show();
		}
	}
}
