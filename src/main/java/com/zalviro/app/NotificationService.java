/*
 * Polls for new notifications in the background and posts a system notification for each one. The
 * first intent starts one thread, guarded by the static isThreadRunning flag. That thread loops
 * forever: when the "notif" preference is on, it posts the token and the saved language from
 * "LangSettings" to the notifications endpoint. It turns every "notification" element into a
 * notification through sendNotif, then sleeps for a period derived from "update_interval". Later
 * intents find the flag set and return without starting another thread.
 */
package com.zalviro.app;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NotificationService extends IntentService {
	private static Timer timer = new Timer();
	final String LOG_TAG = "myLogs";
	/**
	 * Static, so it outlives each IntentService instance. The shown code sets it to true and never
	 * back to false, so one polling thread runs per process.
	 */
	private static volatile boolean isThreadRunning;
	private static String isThreadTime;
	private static boolean finishAll;

	UrlEncodedFormEntity form;
    static final String URL = "https://203.0.113.10/Notifications.xml";
	SharedPreferences sPref;
	static final String LANGUAGE = "language";
	public static final String APP_PREFERENCES = "LangSettings";
	
    NotificationManager nm;
	private static String time;
    public NotificationService()
    {
        super("myname");
    }

    public void onCreate()
    {
        super.onCreate();
        nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

    }
    protected void onHandleIntent(Intent intent) {
    	// Checked on the intent-handling worker thread and then set at the start step below,
    	// before that thread returns.
    	if (!isThreadRunning){

       		 Thread t = new Thread(new Runnable(){
    		public void run() {
    			 Looper.prepare();
   			    while (true) 
   			    {
   			     SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(NotificationService.this.getBaseContext());
   			     
   			  isThreadRunning = true;
   			  Log.d(LOG_TAG, "notif "+ myPref.getBoolean("notif", true));
   			     // Polling happens only when the "notif" setting is true. A missing setting counts
   			     // as false here, even though the log line above prints it with a default of true.
   			     if (myPref.getBoolean("notif", false))
   			     {
   			    	 Log.d(LOG_TAG, "RUN");
   			    	AuthToken authtoken = new AuthToken(NotificationService.this.getBaseContext());
					String token = authtoken.GetToken();
			           List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			           nameValuePairs.add(new BasicNameValuePair("authtoken", token+""));


			          

						try {
		   			    	 sPref = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
		   			    	  // Same file and key that Lang.SaveLang writes. If no language has
		   			    	  // been chosen, an empty string is sent.
		   			    	  String savedLang = sPref.getString(LANGUAGE, "" );    
		   			    	 nameValuePairs.add(new BasicNameValuePair("syslang", savedLang ));
							 HttpClient httpclient = new DefaultHttpClient();
							 HttpPost httppost = new HttpPost(URL);

							 // Builds its own HttpClient and form rather than using SendRequest.
							 // The form is URL-encoded as UTF-8.
							 form = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
							 form.setContentEncoding("UTF-8");
							 httppost.setEntity(form);

							 HttpResponse resp = httpclient.execute(httppost);

				                 HttpEntity entity = resp.getEntity();
							

						        int statusCode = resp.getStatusLine().getStatusCode();
 

				                if (statusCode == 200) { 
									 

					        		         XMLParser parser = new XMLParser();
					        		        Document doc = parser.getDomElement(EntityUtils.toString(entity));
					        		        NodeList nl =  doc.getElementsByTagName("notification");
					        		        for (int i = 0; i < nl.getLength(); i++) {
						        		           HashMap<String, String> map = new HashMap<String, String>();
						        		            
						        		            Element e = (Element) nl.item(i);
						        		            
						        		            // "time" is read as seconds since the epoch and
						        		            // multiplied by 1000 to get milliseconds, for
						        		            // example 3600 → 3600000. A value that is not
						        		            // numeric throws NumberFormatException, which the
						        		            // catch blocks below do not handle.
						        		            long millis = Long.valueOf(parser.getValue(e, "time"))*1000;

						        		            Date date = new java.util.Date(millis);
						        		            // Formatted with the device's default time zone, for
						        		            // example "05/03 14:07". The result is used as a
						        		            // prefix in the notification title.
						        		            String when = new SimpleDateFormat("dd/MM HH:mm").format(date);
							        		        sendNotif(parser.getValue(e, "question_id"), when);

					        		        }

									}
								 // Runs only when no exception was thrown before it.
								 httpclient.getConnectionManager().shutdown();
							 
					        }catch (ClientProtocolException e) {
								e.printStackTrace();
							}catch (IOException e) {
								e.printStackTrace();
							}
			    	 
   			     }
   			    
		            try { 
		            	// Sleep time is update_interval × 10 seconds. The default "10" gives
		            	// 100000 ms (100 s), and "6" gives 60 s. A value that is not an integer
		            	// throws NumberFormatException, which is not caught here.
		            	int update_interval =   Integer.parseInt(myPref.getString("update_interval", "10"));
		            	int sleeptime = update_interval*10*1000;
		                Thread.sleep(sleeptime);
		           } 
		           catch (InterruptedException e) 
		           { 
		               e.printStackTrace();
		           }     			     
   		       }
   		    	
   		   }    		 });
   			isThreadRunning = true;
   			t.start();
    	}
    }

    /**
     * id must parse as an int, because it serves both as the PendingIntent request code and as the
     * notification id. A later notification for the same question therefore replaces the earlier
     * one instead of stacking.
     */
    void sendNotif(String id, String Time) {
        Notification notif = new Notification(R.drawable.icon, getString(R.string.notificationTitle), System.currentTimeMillis());
        
        Intent intent = new Intent(this, SingleMenuItemActivity.class);
        intent.putExtra("id",id );
        
        
        // Using the question id as request code keeps the PendingIntents for different questions
        // apart. With the same code and flag 0, Android would hand back an existing PendingIntent
        // that still carries the older "id" extra.
        PendingIntent pIntent = PendingIntent.getActivity(this, Integer.parseInt(id),
                intent, 0);
        
        
        notif.setLatestEventInfo(this, Time + " "+ getString(R.string.notificationTitle), getString(R.string.notificationText), pIntent);
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(Integer.parseInt(id), notif);
    }
    @Override
    public void onDestroy() {
      super.onDestroy();
      Log.d(LOG_TAG, "onDestroy");
    }



}
