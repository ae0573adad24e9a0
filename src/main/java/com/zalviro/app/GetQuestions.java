/*
 * Question list screen that loads questions from the server page by page and opens one when it is
 * tapped. GetQuestions(page) builds the form parameters, posts them through SendRequest, parses
 * the XML into one map per question, and binds the maps to the list. A scroll listener then
 * fetches further pages into the same list. Search text and category come from the launching
 * intent's extras and are sent with every page. The static loaded and page fields track paging,
 * are shared by all instances, and are reset in onResume and onDestroy.
 */
package com.zalviro.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class GetQuestions extends CoreList {
	// All static variables
	static final String URL = "http://203.0.113.10/GetQuestions.xml";
	public static final String APP_PREFERENCES = "LangSettings"; // название настроек
	static final String LANGUAGE = "language";
	static final String SEARCH_TEXT = "search_text";
	static final String SEARCH_CAT = "search_cat";

	// XML node keys
	static final String KEY_QUESTION = "question"; // parent node
	static final String KEY_ID = "id";
	static final String KEY_TITLE = "title";
	static final String KEY_DATE = "date";
	static final String KEY_USER = "user";
	static final String KEY_CATEGORY = "category";
	static final String KEY_ANSWERS = "answers";
	static final String QUESTION_TEXT = "question_text";
	/**
	 * Category titles from resources; each question's 1-based category number picks its title.
	 */
	String[] CategoriesTitle;
	
	SharedPreferences sPref;
	/**
	 * loaded is the last-visible position the list must pass before another page is fetched, and
	 * page is the last page number requested. Both are static, so they outlive the activity and
	 * are shared by every instance.
	 */
	static float loaded=0;
	static int page=1;
   
    private EditText QuestionText;
    private LinearLayout view;

    
    @Override
	public void onResume()
	{
		loaded=0;page=1; // the pages after it load again as the list scrolls
		GetQuestions(1);
		super.onResume();
	}
    
	/**
	 * With search extras present, the back-header custom title is requested before setContentView
	 * and set after it, the order Android requires for FEATURE_CUSTOM_TITLE.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Intent getIntent = getIntent();
		final String SearchText = getIntent.getStringExtra(SEARCH_TEXT);
		final String SearchCat = getIntent.getStringExtra(SEARCH_CAT);
		CategoriesTitle = getResources().getStringArray(R.array.categories);

		Log.d("myLogs", "SearchText: "+SearchText+" | SearchText: "+SearchText);
		if (SearchText != null || SearchCat != null)
		{requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);}
				
		setContentView(R.layout.main);
		// Кастом заголовка
        if (SearchText != null || SearchCat != null)
		{getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header_line_back);}
        
        // Если язык не установлен
        if ("".equals(GetLang())) {
    		Intent in = new Intent(this, Lang.class);
			startActivity(in);
			finish();
        }
        GetQuestions(1);
	}
	/**
	 * Loads page page1, replaces the list adapter with the results, then attaches the click and
	 * scroll listeners. Nothing changes when the request throws, returns a non-200 status, or
	 * holds no question elements.
	 */
	public void GetQuestions(int page1)
	{
	    // Hashmap for ListView
	    ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
	    final Intent in = getIntent();
	    final String searchText = in.getStringExtra(SEARCH_TEXT);
		final String SearchCat = in.getStringExtra(SEARCH_CAT);
		// Настройки и краткий вид даты
		SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		TimeAgo timeAgo = new TimeAgo(this);
		// Проверяем Пагинация																	  														  		
		try {
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// With the adult preference on, adultQuestions=1 is sent; with it off, the parameter
			// is left out.
			if ( myPref.getBoolean("adult", false) ) { nameValuePairs.add(new BasicNameValuePair("adultQuestions", "1")); }
			nameValuePairs.add(new BasicNameValuePair("p", page1+""));
			// Поиск и остальное
			if (searchText != null){loaded=0;page=1;Log.d("myLogs", "search_text "+searchText);nameValuePairs.add(new BasicNameValuePair("search_text", searchText));}
			if (SearchCat != null){Log.d("myLogs", "search_cat "+SearchCat);nameValuePairs.add(new BasicNameValuePair("search_cat", SearchCat));}
			// SendRequest also appends timestamp and syslang. When offline it throws IOException,
			// which the outer catch only prints.
			HttpResponse response = SendRequest(URL, nameValuePairs);
			// Получаем XML
			HttpEntity entity = response.getEntity();
			// Status code			
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == 200)
			{
				XMLParser parser = new XMLParser();
				String xml = EntityUtils.toString(entity);

				Document doc = parser.getDomElement(xml); // getting DOM element
				NodeList nl = doc.getElementsByTagName(KEY_QUESTION);
				// looping through all item nodes <question>
				if (nl.getLength() > 0)
				{
					for (int i = 0; i < nl.getLength(); i++) {
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nl.item(i);
						// adding each child node to HashMap key =>
						// value
						map.put(KEY_ID, parser.getValue(e, KEY_ID));
						map.put(KEY_TITLE, parser.getValue(e, KEY_TITLE));
						// The date child is parsed as an integer and turned into a relative label
						// by TimeAgo.
						map.put(KEY_DATE, timeAgo.tostring(parser.getInt(e, KEY_DATE)));
						map.put(KEY_USER, parser.getValue(e, KEY_USER));
						// Category numbers are 1-based: category 3 gives CategoriesTitle[2].
						map.put(KEY_CATEGORY, CategoriesTitle[parser.getInt(e, KEY_CATEGORY) - 1]);
						map.put(KEY_ANSWERS, parser.getValue(e, KEY_ANSWERS));
		
						// adding HashList to ArrayList
						menuItems.add(map);
					}

				// list adapter
				final SimpleAdapter adapter = new SimpleAdapter(this, menuItems,
						R.layout.list_item, new String[] { KEY_TITLE, KEY_DATE,
								KEY_USER, KEY_ANSWERS, KEY_ID, KEY_CATEGORY }, new int[] {
								R.id.title, R.id.date, R.id.user, R.id.answers, R.id.qId, R.id.category});

				// The adapter keeps a reference to menuItems. The scroll listener can therefore
				// append rows to that list and call notifyDataSetChanged instead of building a new
				// adapter.
				setListAdapter(adapter);
				ListView lv = getListView();

				
				// listening to single listitem click
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Reads the tapped row's text views, including the qId view, rather than the
					// backing map. It passes title, date, user and id to SingleMenuItemActivity.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// getting values from selected ListItem
						String title = ((TextView) view.findViewById(R.id.title)).getText().toString();
						String date = ((TextView) view.findViewById(R.id.date)).getText().toString();
						String user = ((TextView) view.findViewById(R.id.user)).getText().toString();
						String answers = ((TextView) view.findViewById(R.id.answers)).getText().toString();
						String qId = ((TextView) view.findViewById(R.id.qId)).getText().toString();
						// Starting new intent
						Intent in = new Intent(getApplicationContext(),
								SingleMenuItemActivity.class);
						// sending data to new activity
						in.putExtra(KEY_TITLE, title);
						in.putExtra(KEY_DATE, date);
						in.putExtra(KEY_USER, user);
						in.putExtra(KEY_ID, qId);
						startActivity(in);
					}
				});
				// Пагинация middle
				lv.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override public void onScrollStateChanged(AbsListView view,int scrollState) {}
					@Override public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
						float lastVisibleItem=firstVisibleItem+visibleItemCount;
						// lastVisibleItem is a float, so the division is not truncated; with ints,
						// 19/20 would give 0.
						float percent=lastVisibleItem/totalItemCount*100;
						// Example: first visible 12, with 7 of 20 rows visible, gives last 19 and
						// 95 percent. With loaded at 0 the next page is fetched, loaded becomes 29
						// and page goes up by one. No further fetch happens until the last visible
						// position passes 29 after new rows are appended.
						if (percent>90 && lastVisibleItem>loaded) {Log.d("myLogs", percent+">100 && "+lastVisibleItem+">"+loaded+"!!!!");loaded= lastVisibleItem + 10;page=page+1;
						try{
							final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
							if ( myPref.getBoolean("adult", false) ) { nameValuePairs.add(new BasicNameValuePair("adultQuestions", "1")); }
							nameValuePairs.add(new BasicNameValuePair("p", page+""));
							if (searchText != null){nameValuePairs.add(new BasicNameValuePair("search_text", searchText));}
							if (SearchCat != null){nameValuePairs.add(new BasicNameValuePair("search_cat", SearchCat));}
							// Проверяем ошибки, если все ок - получаем HttpEntity - полученные данные в ответ
							HttpResponse response = SendRequest(URL, nameValuePairs);
							HttpEntity entity = response.getEntity();				
							int responseCode2 = response.getStatusLine().getStatusCode();
							if (responseCode2 == 200) 
							{
							XMLParser parser1 = new XMLParser();
							String xml = EntityUtils.toString(entity);
							Document doc = parser1.getDomElement(xml); // getting DOM element
							NodeList nl = doc.getElementsByTagName(KEY_QUESTION);
							// looping through all item nodes <question>
							for (int i = 0; i < nl.getLength(); i++) {
								// creating new HashMap
								HashMap<String, String> map = new HashMap<String, String>();
								Element e = (Element) nl.item(i);
								// adding each child node to HashMap key =>
								// value
								map.put(KEY_ID, parser1.getValue(e, KEY_ID));
								map.put(KEY_TITLE, parser1.getValue(e, KEY_TITLE));
								map.put(KEY_DATE, timeAgo.tostring(parser1.getInt(e, KEY_DATE)));
								map.put(KEY_USER, parser1.getValue(e, KEY_USER));
								map.put(KEY_CATEGORY, CategoriesTitle[parser1.getInt(e, KEY_CATEGORY) - 1]);
								map.put(KEY_ANSWERS, parser1.getValue(e, KEY_ANSWERS));
				
								// adding HashList to ArrayList
								menuItems.add(map);
							}
							// Redraws from the now longer menuItems list the adapter holds; pages
							// without question elements add nothing.
							adapter.notifyDataSetChanged();
							}
						} 
						catch (NullPointerException e){Log.i("[Dynamic Items]", "Tried to add null value");}
						catch (ClientProtocolException e) {e.printStackTrace();} 
						catch (IOException e) {e.printStackTrace();}
						}
						}
				});
				
				}
			}
		}
		catch (ClientProtocolException e) {e.printStackTrace();} 
		catch (IOException e) {e.printStackTrace();}
	}

	/**
	 * Resets the shared paging state so the next instance starts at page 1, since the static
	 * fields outlive this activity.
	 */
	@Override
	protected void onDestroy() {
		loaded=0;
		page=1;
		super.onDestroy();
	}	
}
