/*
 * A reply form screen that sends the typed text to a server. onCreate inflates the form, paints
 * the window title bar with a vertical blue gradient and keeps the text field, which SubmitReply
 * later reads. SubmitReply gets a token from AuthToken and posts it with the reply text through
 * the inherited SendRequest.
 */
package com.zalviro.app;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Reply extends Core {

	private EditText ReplyText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.form_reply);
		
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {Color.rgb(30, 165, 209),Color.rgb(53, 147, 194)});
		View title = getWindow().findViewById(android.R.id.title);
		// The parent of the standard title view is used as the title bar, so this needs the
		// default window title to be present.
		View titleBar = (View) title.getParent();
		titleBar.setBackgroundDrawable(gd);
		
		ReplyText = (EditText) findViewById(R.id.ReplyText);
	}
	
	public void SubmitReply(View v){
		try{
			AuthToken authtoken = new AuthToken(this);
			String token = authtoken.GetToken();
			Log.d("myLogs", "Submit Reply");
			// The capacity of 2 matches the two pairs added, text and authtoken.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("text",ReplyText.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("authtoken",token));
			HttpResponse response = this.SendRequest("https://203.0.113.1/AddAnswer.xml",nameValuePairs);
			response.getEntity();
		}catch(IOException e){Toast.makeText(this, R.string.StatusConnectionError, Toast.LENGTH_LONG).show();}
	}

}
