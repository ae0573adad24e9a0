/*
 * On any broadcast it receives, it starts NotificationService with extras time = 1 and label "Call
 * 1"; the intent's action is only logged.
 */
package com.zalviro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BroadReceiv  extends BroadcastReceiver {
	final String LOG_TAG = "myLogs";
	
	  @Override
	  public void onReceive(Context context, Intent intent) {
	    Log.d(LOG_TAG, "onReceive "  + intent.getAction());

	    Intent in = new Intent(context, NotificationService.class).putExtra(
	        "time", 1).putExtra(
	        "label", "Call 1");
	    context.startService(in);
	  }
}
