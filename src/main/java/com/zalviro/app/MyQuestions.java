/*
 * Shows the signed-in user's own questions as a paged, growing list. GetMyQuestions(1) posts the
 * page number, token and "show=my", then turns each "question" element into a map in menuItems,
 * which backs a SimpleAdapter. A scroll listener asks for the next page when the user nears the
 * end, appends those rows to the same menuItems and notifies the adapter. The static loaded and
 * page counters are shared by every instance and reset only in onDestroy. All requests run on the
 * UI thread.
 */
package com.zalviro.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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

public class MyQuestions extends CoreList {

    static final String URL = "https://203.0.113.10/MyQuestions.xml";
 
    // XML node keys
    static final String KEY_QUESTION = "question"; 
    static final String KEY_ID = "id";
    static final String KEY_TITLE = "title";
    static final String KEY_DATE = "date";
    static final String KEY_CATEGORY = "category";
    static final String QUESTION_TEXT = "question_text";
    static final String KEY_ANSWERS = "answers";
    /**
     * Scroll threshold. A new page is fetched only after the last visible position passes this
     * value, and each fetch raises it to that position plus 10.
     */
    static float loaded=0;
    /**
     * Number of the most recently requested page. It starts at 1 because onCreate loads page 1,
     * and the scroll listener increments it before each further request.
     */
    static int page=1;
    
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myquestions);
        
        GetMyQuestions(1);
        
	}

	/**
	 * p is sent as the "p" form field. Only the first call's list is kept: later pages are
	 * appended by the scroll listener, not by calling this again.
	 */
	public void GetMyQuestions (int p)
	{
		// Shared with the scroll listener below, which appends to this same list. That is why
		// notifyDataSetChanged on the adapter is enough to show new rows.
		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
		
		
		
		
	    Intent in = getIntent();
 
        AuthToken authtoken = new AuthToken(this);
        String token = authtoken.GetToken();
    
    
    
		try {
			
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        // p+"" turns the page number into the form's string value, for example "1".
	        nameValuePairs.add(new BasicNameValuePair("p", p+""));
            nameValuePairs.add(new BasicNameValuePair("authtoken", token ));
            nameValuePairs.add(new BasicNameValuePair("show", "my" ));
           
	    	HttpResponse response = SendRequest(URL, nameValuePairs);
	    
	        HttpEntity entity = response.getEntity();

	        
	        int statusCode = response.getStatusLine().getStatusCode();
	        

	        // Any status other than 200 leaves the screen with no adapter, so nothing is shown and
	        // no error is displayed.
	        if (statusCode == 200) { 
		        XMLParser parser = new XMLParser();
		        Document doc = parser.getDomElement(EntityUtils.toString(entity));

		        NodeList nl = doc.getElementsByTagName(KEY_QUESTION);

		        for (int i = 0; i < nl.getLength(); i++) {
		        
		            HashMap<String, String> map = new HashMap<String, String>();
		            
		            Element e = (Element) nl.item(i);
		            
		            map.put(KEY_ID, parser.getValue(e, KEY_ID));
		            map.put(KEY_TITLE, parser.getValue(e, KEY_TITLE));
		            map.put(KEY_DATE, parser.getValue(e, KEY_DATE));
		            map.put(KEY_CATEGORY, parser.getValue(e, KEY_CATEGORY));
		            map.put(KEY_ANSWERS, parser.getValue(e, KEY_ANSWERS));

		            menuItems.add(map);
		        }
		
		        // The keys and view ids pair up by position. The click handler later reads the
		        // title, date and id back from R.id.title, R.id.date and R.id.qId.
		        ListAdapter adapter = new SimpleAdapter(this, menuItems,
		                R.layout.list_myquestions,
		                new String[] { KEY_TITLE, KEY_DATE, KEY_ANSWERS, KEY_ID, KEY_CATEGORY },
		                new int[] { R.id.title, R.id.date, R.id.answers, R.id.qId, R.id.category  });
		        setListAdapter(adapter); 
		        
		        ListView lv = getListView();
		        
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
		         
		                // The extras reuse the XML key names "title", "date" and "id" as their
		                // names.
		                in.putExtra(KEY_TITLE, title);
		                in.putExtra(KEY_DATE, date);
		                in.putExtra(KEY_ID, questionId);
		                
		                startActivity(in);
		 
		            }
		        });
		        
		        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView arg0, int arg1) {
						
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Float arithmetic keeps the ratio from being cut to an integer. Example:
						// first 12, visible 7, total 20 gives 19/20*100 = 95.
						float lastVisibleItem = firstVisibleItem + visibleItemCount;
						// For an empty list all three counts are 0, so 0/0 gives NaN. Every
						// comparison with NaN is false, so no page is fetched.
						float percent = lastVisibleItem / totalItemCount*100;
						
			            // Both conditions must hold. After page 2 loads at position 19, loaded
			            // becomes 29, so page 3 waits until the last visible position exceeds 29
			            // and is also past 90% of the new total.
			            if (percent>90 && lastVisibleItem>loaded)
			            {
			            	Log.d("myLogs", percent+">90 && "+lastVisibleItem+">"+loaded+"!!!!");
			            	// loaded and page are updated before the request is made. A failed
			            	// request still moves on to the next page number, and that page is not
			            	// asked for again.
			            	loaded=lastVisibleItem+10;
			            	page++;
			                // load the next page and append it to the list
			                try {
			  	            	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			  	    	        nameValuePairs.add(new BasicNameValuePair("p", page+""));
			  	    	        nameValuePairs.add(new BasicNameValuePair("authtoken", token ));
			  	    	        nameValuePairs.add(new BasicNameValuePair("show", "my" ));

			  	          
			            		 HttpResponse response = SendRequest(URL, nameValuePairs);
			        	    
			        	         HttpEntity entity = response.getEntity();
			  	        
			        	         int statusCode = response.getStatusLine().getStatusCode();
			        	        

			        	         if (statusCode == 200) { 
										 

			        		         XMLParser parser = new XMLParser();
			        		        // getDomElement is called directly on the result. A null
			        		        // document raises the NullPointerException caught below, which
			        		        // only logs it.
			        		        NodeList nl = parser.getDomElement(EntityUtils.toString(entity)).getElementsByTagName(KEY_QUESTION);
       
			        		        for (int i = 0; i < nl.getLength(); i++) {
			        		        
			        		            HashMap<String, String> map = new HashMap<String, String>();
			        		            
			        		            Element e = (Element) nl.item(i);
			        		            
			        		            map.put(KEY_ID, parser.getValue(e, KEY_ID));
			        		            map.put(KEY_TITLE, parser.getValue(e, KEY_TITLE));
			        		            map.put(KEY_DATE, parser.getValue(e, KEY_DATE));
			        		            map.put(KEY_CATEGORY, parser.getValue(e, KEY_CATEGORY));
			        		            map.put(KEY_ANSWERS, parser.getValue(e, KEY_ANSWERS));

			        		            // Rows are appended after the existing ones, so earlier
			        		            // pages stay in the list in order.
			        		            menuItems.add(map);

			        		        }

			        		        ((SimpleAdapter)adapter).notifyDataSetChanged();



			        		 }
			        		}catch(NullPointerException e){
			        		 Log.i("[Dynamic Items]", "Tried to add null value");

			        		}catch (ClientProtocolException e) {
			        			e.printStackTrace();
			        		}catch (IOException e) {
			        			e.printStackTrace();
			        		}	


						 }
						
					}
		        	
		        });
		        
		 }

		}
		       
		
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * loaded and page are static and would otherwise carry over into the next MyQuestions screen,
	 * making it start at a later page.
	 */
	@Override
	protected void onDestroy() {
		loaded=0;
		page=1;
		super.onDestroy();
	}
	
	

}
