/*
 * Screen for composing and sending a question. onCreate puts the launching intent's text extra
 * into the text box, parses a category XML list and fills the spinner with those titles sorted,
 * with id 26 moved to the end. SubmitQuestion maps the chosen title back to a numeric id and posts
 * title, category, text and token through Core.SendRequest. It then shows a toast for the server's
 * result code and opens the new question when one is returned. The send button stays disabled
 * while a request runs; the toast branch or connectionError turns it back on.
 */
package com.zalviro.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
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

@SuppressWarnings("deprecation")
public class AddQuestion extends Core {
	
	final static String NAV = "nav";
	final static String ID = "id";
	final static String NAME = "name";
	final static String CAT = "cat";
	
	final static String RESPONSE = "response";
	final static String RESULT = "result";
	
	final static String URL = "http://203.0.113.10/GetCats.xml";
	final static String ADDQUESTION_TEXT = "question_text";
	
	private EditText QuestionTitle;
	private EditText QuestionText;
	private Spinner QuestionCat;
	/**
	 * Position in the node list of the element whose id is 26, or -1 when there is none; only
	 * onCreate reads it.
	 */
	int last_id = -1;
	String[] CategoriesTitle;
	String[] data;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.add_question);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header_line_empty);
		QuestionTitle = (EditText) findViewById(R.id.AddQuestionTitle);
		QuestionText = (EditText) findViewById(R.id.AddQuestionText);
		QuestionCat = (Spinner) findViewById(R.id.cat);
		// Titles are indexed by category id minus one: id 3 maps to CategoriesTitle[2], both here
		// and in SubmitQuestion's reverse lookup.
		CategoriesTitle = getResources().getStringArray(R.array.categories);
		String text = getIntent().getStringExtra(ADDQUESTION_TEXT);
		QuestionText.setText(text);
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(URL); // getting XML from URL
		Document doc = parser.getDomElement(xml); // getting DOM element
		if (doc==null) {
			return;
		} else {
		NodeList nl = doc.getElementsByTagName(NAV);
		Spinner spin = (Spinner) findViewById(R.id.cat);
		List<String> list = new ArrayList<String>();
         // category "26" is kept aside and appended after the sorted list
         for (int i = 0; i < nl.getLength(); i++) {
        	 Element e = (Element) nl.item(i);
        	 if (parser.getValue(e, ID).equals("26"))
				 last_id = i;
			else list.add(CategoriesTitle[parser.getInt(e, ID)-1]);
         }
         // The list is sorted before the id-26 title is appended, so that title stays last. For
         // ids 26, 2, 1 the spinner shows the titles of 1 and 2 in sorted order, then 26.
         Collections.sort(list);
         if (last_id>=0) {
        	 Element e = (Element) nl.item(last_id);
        	 list.add(CategoriesTitle[parser.getInt(e, ID)-1]);
         }
 		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
 				android.R.layout.simple_spinner_item, list);
 		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 		spin.setAdapter(dataAdapter);
 		spin.setPrompt(getString(R.string.category_select));
         // Both callbacks are empty; the selection is only read when SubmitQuestion runs.
         spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
     	    @Override
     			public void onItemSelected(AdapterView<?> parent, View view,
     					int position, long id) {
     			}
     	    @Override
     	    public void onNothingSelected(AdapterView<?> parent) {
     	    }
         });
		}
	}
	/**
	 * Button handler. It disables the button first, so a second tap cannot send a duplicate while
	 * the request runs.
	 */
	public void SubmitQuestion (View v) {
		Button btn = (Button) findViewById(R.id.button6);
	    btn.setEnabled(false);
	    btn.setText(R.string.AddQuestionAddLoading);
	    	try {
	    		AuthToken authtoken = new AuthToken(this);
	    		String token = authtoken.GetToken();
	            // Category sent when no title matches the spinner's selection, including when
	            // nothing is selected.
	            String selected_cat = "26";
	            String SelectedValue = (String)QuestionCat.getItemAtPosition(QuestionCat.getSelectedItemPosition());
	            int cat_id = 1;
	            // cat_id counts from 1 in step with the titles array, so a match at index 4 yields
	            // "5". The test is a substring match and the loop never stops early, so if several
	            // titles contain the selected text, the last one wins.
	            for (String category : CategoriesTitle)
		            {
		                if (SelectedValue != null && category.indexOf(SelectedValue)>=0)
		                	selected_cat = String.valueOf(cat_id);
		                cat_id++;
		            }            
	            Log.d("myLogs", "id " + selected_cat);
	            // SendRequest appends timestamp and syslang to this same list, so it must stay
	            // mutable. The capacity of 2 only sizes the first allocation.
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	            nameValuePairs.add(new BasicNameValuePair("title", QuestionTitle.getText().toString()));
	            nameValuePairs.add(new BasicNameValuePair("cat", selected_cat));
	            nameValuePairs.add(new BasicNameValuePair("text", QuestionText.getText().toString()));
	            nameValuePairs.add(new BasicNameValuePair("authtoken", token));
	           
	            HttpResponse response = SendRequest("https://203.0.113.10/AddQuestion.xml", nameValuePairs);
	            HttpEntity resEntity = response.getEntity();
	            XMLParser parser = new XMLParser();
	            Document doc = parser.getDomElement(EntityUtils.toString(resEntity));
	            if (doc==null) {
	    			return;
	        	} else {
					NodeList nl = doc.getElementsByTagName(RESPONSE);
		            String result = parser.getValue(((Element) nl.item(0)), RESULT);
		            Log.d("myLogs", "result = " + result);
		            // The result text is looked up as a string resource name: "StatusQuestionAdd"
		            // resolves to R.string.StatusQuestionAdd when that resource exists. An unknown
		            // name gives 0, which falls back to the connection-error message.
		            int resID = getResources().getIdentifier(result , "string", getPackageName()); 
		            if (resID == 0) resID = R.string.StatusConnectionError;
		            if (getResources().getString(resID)!=null)
			            {
			                Toast.makeText(this, getResources().getString(resID), Toast.LENGTH_LONG).show();
								btn.setText(R.string.AddQuestion2);
				    			btn.setEnabled(true);
			            }
		            String qid = parser.getValue(((Element) nl.item(0)), "qid");
		            // Only a StatusQuestionAdd result that also carries a qid opens the detail
		            // screen, with qid passed under "id".
		            if (result.equals("StatusQuestionAdd") && qid!=null) {
		            	 Intent in = new Intent(AddQuestion.this, SingleMenuItemActivity.class);
	            		 in.putExtra("id", qid);
	            		 startActivity(in);
		            }
		       
	        	}
	    	   } catch (ClientProtocolException e) {
	    		   // Both network failures end here, including the IOException that SendRequest
	    		   // throws when offline.
	    		   connectionError(btn);
	    	   } catch (IOException e) {
	    		   connectionError(btn);
	    	   }
	}
	/**
	 * Shared recovery path: it toasts the connection error and puts the button back to its idle
	 * label and enabled state.
	 */
	void connectionError(Button btn) {
		Toast.makeText(this, R.string.StatusConnectionError, Toast.LENGTH_LONG).show();
		btn.setText(R.string.AddQuestion2);
		btn.setEnabled(true);
	}
}
