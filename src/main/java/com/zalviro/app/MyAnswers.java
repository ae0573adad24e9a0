/*
 * Lists the signed-in user's answers. onCreate takes the token from AuthToken and posts it through
 * SendRequest. It parses every "answers" element of the XML reply into a map of seven fields, and
 * a SimpleAdapter binds four of those fields to list_myquestions rows. A row tap reads the date
 * and question id back from that row's views and opens SingleMenuItemActivity. A network failure
 * shows only a connection-error toast and sets no adapter.
 */
package com.zalviro.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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

public class MyAnswers extends CoreList {
    /**
     * Any change to the element names below must match the element names this endpoint sends.
     */
    static final String URL = "https://203.0.113.10/MyAnswers.xml";
    // XML node keys
    static final String KEY_QUESTION_ID = "question_id";
    static final String KEY_QUESTION_ANSWERS = "question_answers";
    static final String KEY_TEXT = "answer_text";
    static final String KEY_QUESTION_USER = "question_user";
    static final String KEY_USER = "answer_name";
    static final String KEY_DATE = "answer_date";
    static final String KEY_QUESTION_TITLE = "question_title";
    static final String KEY_ANSWERS = "answers";


	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myanswers);


        try {
        	
            AuthToken authtoken = new AuthToken(this); 

            // The token is sent as the only form field, "authtoken". It identifies whose answers
            // the server returns.
            String token = authtoken.GetToken();

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("authtoken", token ));
            
                

        	// The request runs on the calling thread, here the UI thread during onCreate, so the
        	// screen waits for the reply.
        	HttpResponse response = SendRequest(URL, nameValuePairs);

            HttpEntity entity = response.getEntity();

	        
			ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
	        
	        XMLParser parser = new XMLParser();
	        // The whole response body is parsed without checking the HTTP status first.
	        Document doc = parser.getDomElement(EntityUtils.toString(entity));
	        // When parsing yields no document, no adapter or click listener is installed and the
	        // list stays empty.
	        if (doc != null){
                NodeList nl = doc.getElementsByTagName(KEY_ANSWERS);
	            // looping through all <answers> nodes
                for (int i = 0; i < nl.getLength(); i++) {
	                // creating new HashMap
	                HashMap<String, String> map = new HashMap<String, String>();
	                Element e = (Element) nl.item(i);
	                // adding each child node to HashMap key => value
	                map.put(KEY_QUESTION_ID, parser.getValue(e, KEY_QUESTION_ID));
	                // Each field is read by its tag name inside the current "answers" element. All
	                // seven are stored, but only the four listed in the adapter below are shown.
	                map.put(KEY_QUESTION_TITLE, parser.getValue(e, KEY_QUESTION_TITLE));
	                map.put(KEY_QUESTION_USER, parser.getValue(e, KEY_QUESTION_USER));
	                map.put(KEY_QUESTION_ANSWERS, parser.getValue(e, KEY_QUESTION_ANSWERS));
	                map.put(KEY_USER, parser.getValue(e, KEY_USER));
	                map.put(KEY_DATE, parser.getValue(e, KEY_DATE));
	                map.put(KEY_TEXT, parser.getValue(e, KEY_TEXT));
	 
	                // adding HashList to ArrayList
	                menuItems.add(map);
	            }
	 
	            // The keys and view ids pair up by position: title→R.id.title, date→R.id.date,
	            // answer count→R.id.answers, question id→R.id.qId. The click handler reads the id
	            // from R.id.qId, so that pairing has to stay.
	            setListAdapter(new SimpleAdapter(this, menuItems, R.layout.list_myquestions,
	                    new String[] { KEY_QUESTION_TITLE, KEY_DATE, KEY_QUESTION_ANSWERS, KEY_QUESTION_ID },
	                    new int[] { R.id.title, R.id.date, R.id.answers, R.id.qId }));
	            ListView lv = getListView();
	 
	            // Click event for single list row
	            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	                @Override
	                public void onItemClick(AdapterView<?> parent, View view,
	                        int position, long id) {

	                	 TextView qtitle = (TextView) view.findViewById(R.id.title);
	                	 String title = qtitle.getText().toString();
	                	 
	                	 TextView qdate = (TextView) view.findViewById(R.id.date);
	                	 String date = qdate.getText().toString();

	                	 TextView qanswer = (TextView) view.findViewById(R.id.answers);
	                	 String answer = qanswer.getText().toString();
	                	 
	                	 TextView qId = (TextView) view.findViewById(R.id.qId);
	                	 String questionId = qId.getText().toString();
	                	 
	                    // Starting a new intent
	                    Intent in = new Intent(getApplicationContext(), SingleMenuItemActivity.class);
	                    // Only the date and the question id are passed on. The title and answer
	                    // text read above do not go into the intent.
	                    in.putExtra("answer_date", date);
	                    in.putExtra("id", questionId);

	                    startActivity(in);
	 
	                }
	            });
	        }

		} catch (ClientProtocolException e1) {
			// Both exception types end the same way: a long toast and an empty screen.
			Toast.makeText(this, R.string.StatusConnectionError, Toast.LENGTH_LONG).show();

		} catch (IOException e1) {
			Toast.makeText(this, R.string.StatusConnectionError, Toast.LENGTH_LONG).show();

		}
	}
}
