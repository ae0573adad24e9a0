/*
 * Shows the signed-in user's profile. onCreate posts the token and "timestamp=1" through
 * SendRequest. On HTTP 200 it fills nine TextViews from the first "data" element of the XML reply,
 * and the two time fields are formatted by TimeAgo.tostring. An empty reply shows a user-not-found
 * toast, and a network exception shows a connection-error toast. ChangeLang opens the Lang picker.
 */
package com.zalviro.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Profile extends Core{
    static final String URL = "https://203.0.113.10/User.xml";
    // XML node keys
    static final String KEY_DATA = "data"; // parent node
    static final String KEY_USER = "user";
    static final String KEY_USER_EMAIL = "user_email";
    static final String KEY_FIRSTNAME = "user_firstname";
    static final String KEY_LASTNAME = "user_lastname";
    static final String KEY_QTIME = "user_qtime";
    static final String KEY_ATIME= "user_atime";
    static final String KEY_ANSWERS = "user_answers";
    static final String KEY_QUESTIONS = "user_questions";
    static final String KEY_RATE = "user_rate";
    static final String KEY_VOTES = "user_votes";
    static final String KEY_PHOTO = "user_photo";

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        // The token is read once and sent as the "authtoken" form field. token+"" sends the text
        // "null" if GetToken returns null.
        AuthToken authtoken = new AuthToken(this); 
        String token = authtoken.GetToken();

        // Constructed before the TimeAgo.tostring calls below, and the instance itself is not
        // kept.
        new TimeAgo(this);
        
        try {

            
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("authtoken", token+""));
            nameValuePairs.add(new BasicNameValuePair("timestamp", "1"));


    
			HttpResponse response = SendRequest(URL, nameValuePairs);

	        HttpEntity entity = response.getEntity();

	        
	        int statusCode = response.getStatusLine().getStatusCode();
	        // Any status other than 200 leaves the fields at their layout defaults and shows no
	        // message.
	        if (statusCode == 200) { 
		        XMLParser parser = new XMLParser();
		        Document doc = parser.getDomElement(EntityUtils.toString(entity));

		        NodeList nl = doc.getElementsByTagName(KEY_DATA);
		
		        // A reply with no "data" element shows the user-not-found toast instead of leaving
		        // the fields silently empty.
		        if (nl.getLength() > 0){
		        Element e = (Element) nl.item(0);
	            
	            TextView ProfileAnswers = (TextView)findViewById(R.id.ProfileAnswers);
	            TextView ProfileQuestions = (TextView)findViewById(R.id.ProfileQuestions);
	            TextView ProfileEmail = (TextView)findViewById(R.id.ProfileEmail);
	            TextView ProfileFirstname = (TextView)findViewById(R.id.ProfileFirstname);
	            TextView ProfileLastname = (TextView)findViewById(R.id.ProfileLastname);

	            TextView ProfileQtime = (TextView)findViewById(R.id.ProfileQtime);
	            TextView ProfileAtime = (TextView)findViewById(R.id.ProfileAtime);
	            TextView ProfileRate = (TextView)findViewById(R.id.ProfileRate);
	            TextView ProfileVote = (TextView)findViewById(R.id.ProfileVote);
	            
	            ProfileAnswers.setText(parser.getValue(e, KEY_ANSWERS));
	            ProfileQuestions.setText(parser.getValue(e, KEY_QUESTIONS));
	            ProfileEmail.setText(parser.getValue(e, KEY_USER_EMAIL ));
	            ProfileFirstname.setText(parser.getValue(e, KEY_FIRSTNAME));
	            ProfileLastname.setText(parser.getValue(e, KEY_LASTNAME));
	            // The question and answer times are read as ints with parser.getInt, which
	            // TimeAgo.tostring requires instead of the text form.
	            ProfileQtime.setText(TimeAgo.tostring(parser.getInt(e, KEY_QTIME)));
	            ProfileAtime.setText(TimeAgo.tostring(parser.getInt(e, KEY_ATIME)));
	            ProfileRate.setText(parser.getValue(e, KEY_RATE));
	            ProfileVote.setText(parser.getValue(e, KEY_VOTES));
		        } else {
		        	Toast.makeText(this, R.string.StatusUserNotFound, Toast.LENGTH_LONG).show();
		        }
		        
	        }


		} catch (ClientProtocolException e) {
			// Both exception types log the stack trace and show the same connection-error toast.
			e.printStackTrace();
			Toast.makeText(this, R.string.StatusConnectionError, Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.StatusConnectionError, Toast.LENGTH_LONG).show();
		}    

        
	}
	 /**
	  * Called with the tapped View, which is not used. getParent() is null unless Profile runs
	  * inside a parent activity, so this method needs that host to build the intent.
	  */
	 public void ChangeLang(View view) {
		 
		 Intent in = new Intent(getParent(), Lang.class);
			startActivity(in);

    }	
	
	
	
}
