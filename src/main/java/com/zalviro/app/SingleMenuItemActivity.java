/*
 * Shows one question and its answers, fetched as XML by the question id from the launching intent,
 * and lets the user vote and reply. Every onResume calls getQuestion, which fills the header
 * fields and builds one nested row of layouts per answer, wiring each up/down arrow to setRate.
 * setRate and SubmitReply post form fields plus an auth token through SendRequest, read a result
 * code from the response element, and toast the string resource of that name. The reply dialog
 * keeps its inflated form in the reply field, which replyClickListener hands to SubmitReply.
 * Answer photos load in the background through ImageLoading.
 */
package com.zalviro.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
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

public class SingleMenuItemActivity extends Core {
	
	/**
	 * Tag names looked up in the question XML; RESPONSE and RESULT name the element and field read
	 * from the rate and reply replies.
	 */
	static final String KEY_ANSWER = "answer";
	static final String KEY_ANSWERS = "answers";
	static final String KEY_ANSWER_DATE = "answer_date";
	static final String KEY_ANSWER_ID = "answer_id";
	static final String KEY_ANSWER_NAME = "answer_name";
	static final String KEY_ANSWER_PHOTO = "answer_photo";
	static final String KEY_ANSWER_RATE = "answer_rate";
	static final String KEY_ANSWER_RATEDOWN = "answer_ratedown";
	static final String KEY_ANSWER_RATEUP = "answer_rateup";
	static final String KEY_ANSWER_TEXT = "answer_text";
	static final String KEY_CATEGORY = "category";
	static final String KEY_DATE = "date";
	static final String KEY_ID = "id";
	static final String KEY_QUESTION = "question";
	static final String KEY_TEXT = "text";
	static final String KEY_TITLE = "title";
	static final String KEY_USER = "user";
	static final String RESPONSE = "response";
	static final String RESULT = "result";

	/**
	 * Reassigned from the dialog form each time SubmitReply runs.
	 */
	private EditText ReplyText;
	public ImageManager imageManager;
	View PhotoImage;
	final String LOG_TAG = "myLogs";

	
	
	/**
	 * Sent as the "type" form value in string form, "2" or "1"; setRate compares type with
	 * RATE_UP+"" to decide whether to add or subtract one.
	 */
	final int RATE_UP   = 2;
	final int RATE_DOWN = 1;
	Button btnReply;
	/**
	 * Set only in onCreateDialog, so it holds the form once the reply dialog has been shown at
	 * least once.
	 */
	LinearLayout reply;
	LinearLayout view;
	final int DIALOG_REPLY = 1;
    /**
     * Server category numbers start at 1, so category n shows entry n-1 of this array.
     */
    String CategoriesTitle[];

	
	@Override
	public void onResume(){
		// Runs on every resume, so coming back to the screen refetches the question and rebuilds
		// the answer list.
		getQuestion();
		super.onResume();
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before setContentView and its layout set after it, or
		// the header_line_back title is not installed.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.single_list_item);	
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header_line_back);
	}
	/**
	 * The "id" extra read here is also captured by the question's rate listeners, so both arrows
	 * vote on the same question.
	 */
	private void getQuestion(){
		Intent in = getIntent();
		final String id = in.getStringExtra("id");
		// loads the localized phrases used by TimeAgo.tostring
		new TimeAgo(this);
	    CategoriesTitle = getResources().getStringArray(R.array.categories);
		try {		

		// No form fields are added; the id travels in the URL path instead, e.g. id "42" requests
		// GetQuestion-42.xml.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		HttpResponse response = SendRequest("http://203.0.113.1/GetQuestion-"+id+".xml", nameValuePairs);
		HttpEntity entity = response.getEntity();	
		int StatusCode = response.getStatusLine().getStatusCode();
		
		// Only status 200 fills the screen; any other status falls to the else below and hides the
		// reply button.
		if( StatusCode == 200) {
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(EntityUtils.toString(entity)); 	
			if(doc != null){
				// Only the first question element is read.
				NodeList nl = doc.getElementsByTagName("question");	
				Element e = (Element)nl.item(0);
				// получаем поля из вопроса
				TextView Ftitle = (TextView)findViewById(R.id.title);
				TextView Ftext = (TextView)findViewById(R.id.text);
				TextView Fdate = (TextView)findViewById(R.id.date);
				TextView Fuser = (TextView)findViewById(R.id.user);
				TextView Fcategory = (TextView)findViewById(R.id.category);
				ImageView RateUp = (ImageView)findViewById(R.id.QuestionRateUp);
				TextView QuestionRate = (TextView)findViewById(R.id.QuestionRate);
				ImageView RateDown = (ImageView)findViewById(R.id.QuestionRateDown);
				// заполняем полученными данными из XML вопроса				
				Ftitle.setText(parser.getValue(e, KEY_TITLE));
				Ftext.setText(parser.getValue(e, KEY_TEXT));
				Fdate.setText(TimeAgo.tostring(parser.getInt(e, KEY_DATE)));
		        Fuser.setText(parser.getValue(e, KEY_USER));
		        // Example: category 3 shows CategoriesTitle[2].
		        Fcategory.setText(CategoriesTitle[parser.getInt(e, KEY_CATEGORY)-1]);
		        QuestionRate.setText(parser.getValue(e, "rate"));
		        // rateColor parses the text just set, so the "rate" field has to be an integer
		        // string.
		        rateColor(QuestionRate);
		        // получаем ответы из xml
				NodeList nl2 = doc.getElementsByTagName(KEY_ANSWER);
				
				imageManager = new ImageManager(getApplicationContext(),0);
				// Question arrows pass the question id and "0" as the answer; setRate uses
				// whichever id is positive to find the count to update.
				RateUp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setRate(RATE_UP+"",id,"0");
					}
				});
				RateDown.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setRate(RATE_DOWN+"",id,"0");
					}
				});				
				
				// Просмотр ответов в виде списка
				if( nl2.getLength() > 0){
				
				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.answersList);			
				// Cleared first because getQuestion runs on every resume; without it rows would
				// pile up on each return.
				linearLayout.removeAllViews();
				linearLayout.setPadding(5, 5, 5, 5);
				
				for(int i=0; i<nl2.getLength(); i++){
					
					
					Element e2 = (Element) nl2.item(i);
					// Each answer becomes a horizontal row holding a vertical rate column (up
					// arrow, count, down arrow) and this layout, which stacks the user/date line
					// above the answer text.
					LinearLayout MainLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.layoutstyled, null);	
					MainLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					MainLayout.setVerticalGravity(Gravity.TOP);
					
					LinearLayout RateTextLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.layoutstyled, null);	
					LinearLayout.LayoutParams RateTextLayoutParams = new LinearLayout.LayoutParams
							  	(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					RateTextLayoutParams.setMargins(0, 3, 0, 3);
					RateTextLayout.setOrientation(LinearLayout.HORIZONTAL);
					RateTextLayout.setLayoutParams(RateTextLayoutParams);
					RateTextLayout.setVerticalGravity(Gravity.TOP);
					LinearLayout RateLayout = new LinearLayout(this);
					RateLayout.setOrientation(LinearLayout.VERTICAL);
					RateLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));					
					ImageView RateUpImage = new ImageView(this);
					RateUpImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					RateUpImage.setBackgroundResource(R.drawable.up);
					
					TextView RateText = new TextView(this);
					RateText.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					RateText.setTypeface(null, Typeface.BOLD);
					RateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,24);
					RateText.setText(parser.getValue(e2, KEY_ANSWER_RATE));
					final int aid = Integer.parseInt(parser.getValue(e2, KEY_ANSWER_ID));
					// The answer id becomes the view id of its count, so setRate can find it again
					// with findViewById after a successful vote.
					RateText.setId(aid);
					RateText.setGravity(Gravity.CENTER_HORIZONTAL);
					rateColor(RateText);
					
					ImageView RateDownImage = new ImageView(this);
					RateDownImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					RateDownImage.setBackgroundResource(R.drawable.down);
					LinearLayout UserDateLayout = new LinearLayout(this);
					UserDateLayout.setOrientation(LinearLayout.HORIZONTAL);
					UserDateLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					UserDateLayout.setPadding(5, 5, 5, 5);
								
					TextView UserValue = new TextView(this);
					UserValue.setText(parser.getValue(e2, KEY_ANSWER_NAME));
					UserValue.setTypeface(null, Typeface.BOLD);
					UserValue.setTextColor(getResources().getColor(R.color.Username));
					UserValue.setId(1);
					UserValue.setGravity(Gravity.LEFT);
					UserValue.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					
					TextView DateValue = new TextView(this);
					DateValue.setText(TimeAgo.tostring(parser.getInt(e2, KEY_ANSWER_DATE)));
					DateValue.setTextColor(getResources().getColor(R.color.Date));
					DateValue.setGravity(Gravity.RIGHT);
					DateValue.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					
					TextView TextValue = new TextView(this);
					TextValue.setText(parser.getValue(e2, KEY_ANSWER_TEXT));
					TextValue.setTextColor(getResources().getColor(R.color.Text));
					TextValue.setPadding(5, 5, 5, 5);
					TextValue.setId(2);
					TextValue.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			   
					RateLayout.addView(RateUpImage);
					RateLayout.addView(RateText);
					RateLayout.addView(RateDownImage);
					// A photo view is added only when getValue returns non-null for the photo
					// field.
					if (parser.getValue(e2, KEY_ANSWER_PHOTO) != null) {
							ImageView PhotoImage = new ImageView(this);
						    // ImageLoading shows a placeholder icon at once and swaps in the
						    // downloaded bitmap when it arrives.
						    ImageLoading downloader = new ImageLoading(PhotoImage);
						    downloader.execute(parser.getValue(e2, KEY_ANSWER_PHOTO));
						    // 20dp in pixels, e.g. 40 px at a density of 2.0.
						    int PhotoSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
						    PhotoImage.setLayoutParams(new LayoutParams(PhotoSize, PhotoSize));
						    UserDateLayout.addView(PhotoImage);
					}
							// The order of addView calls gives the left-to-right order: photo,
							// name, date.
							UserDateLayout.addView(UserValue);			
							UserDateLayout.addView(DateValue);
							MainLayout.addView(UserDateLayout);			
							MainLayout.addView(TextValue);		            					
					
					// Формируем все в СВОЙ ЛИНЕЙНЫЙ ЛЭЙАУТ
					RateTextLayout.addView(RateLayout);
					RateTextLayout.addView(MainLayout);
					// Формируем все в СПИСОК
					linearLayout.addView(RateTextLayout);
					
					RateUpImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {						
							// Answer arrows pass "0" as the question and read the answer id from
							// e2 at click time.
							setRate(RATE_UP+"","0",parser.getValue(e2,KEY_ANSWER_ID));
						}
					});
					RateDownImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {							
							setRate(RATE_DOWN+"","0",parser.getValue(e2,KEY_ANSWER_ID));
						}
					});
				}
			  }
			}
		    } else {
				// Without a loaded question the reply button is hidden, so no reply can be sent
				// for it.
				Button replyBottom = (Button) findViewById(R.id.replyBottom);
				replyBottom.setVisibility(View.GONE);
			}
		} catch (ClientProtocolException e1) {
			// Network failures show a connection error and also hide the reply button.
			e1.printStackTrace();
			Toast.makeText(this, R.string.StatusConnectionError, Toast.LENGTH_LONG).show();
			findViewById(R.id.replyBottom).setVisibility(View.GONE);
		} catch (IOException e1) {
			e1.printStackTrace();
			Toast.makeText(this, R.string.StatusConnectionError, Toast.LENGTH_LONG).show();
			findViewById(R.id.replyBottom).setVisibility(View.GONE);
		}	
	}
	///  обработчик нажатие кнопки ответить
    public void ShowDialog(View v) {
        // Managed dialogs are built once per id, so onCreateDialog and the reply inflation run
        // only on the first call in this activity instance.
        showDialog(DIALOG_REPLY);
    }
    // Окрашиваем оценки в нужный цвет
    public void rateColor(TextView rate){
    	// Example: "-3" is red, "0" uses RateZero, "5" is green.
    	Integer ratenum = Integer.parseInt(rate.getText().toString());
    	if (ratenum > 0) {
    		rate.setTextColor(getResources().getColor(R.color.RateGreen));
    	} else if (ratenum < 0) {
    		rate.setTextColor(getResources().getColor(R.color.RateRed));
    	} else {
    		rate.setTextColor(getResources().getColor(R.color.RateZero));
    	}
    }


    DialogInterface.OnClickListener replyClickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Both buttons share this listener; only the positive one submits, and the negative one
        // just lets the dialog close.
        switch (which) {
        case Dialog.BUTTON_POSITIVE:
        	SubmitReply(reply);			
        	break;
        default:
	    }
	  }
	};  
	// конструктор диалогового окна ответа
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null; 
		if (id == DIALOG_REPLY) {
			// контейнер
			 AlertDialog.Builder adb = new AlertDialog.Builder(this);
	         // Stored in the field so the positive button can pass this same form to SubmitReply.
	         reply = (LinearLayout)getLayoutInflater().inflate(R.layout.form_reply, null);
			 adb.setTitle(getString(R.string.reply));
			 // подключаем 
			 adb.setView(reply);
	         // Кнопки
	         adb.setPositiveButton(R.string.replyAdd, replyClickListener);
	         adb.setNegativeButton(R.string.replyClose, replyClickListener);
	         
	         dialog = adb.create(); 
		} else {
			dialog = super.onCreateDialog(id);	
		}
		return dialog;
	}

	/**
	 * type is "2" or "1", id is the question id or "0", answer is the answer id or "0"; exactly
	 * one of id and answer is non-zero from the listeners in getQuestion.
	 */
	public void setRate(String type, String id, String answer){
		
	    try {
	    	AuthToken authtoken = new AuthToken(this);
	    	String token = authtoken.GetToken();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("type", type));        	
            nameValuePairs.add(new BasicNameValuePair("question", id));
            nameValuePairs.add(new BasicNameValuePair("answer", answer));
            nameValuePairs.add(new BasicNameValuePair("authtoken", token));        
	        
            HttpResponse response = SendRequest("https://203.0.113.1/SetRate.xml",nameValuePairs);
	        HttpEntity entity = response.getEntity();
	        
			XMLParser parser = new XMLParser();
			
			Document doc = parser.getDomElement(EntityUtils.toString(entity));
			if ( doc != null) {
			NodeList nl = doc.getElementsByTagName(RESPONSE);
			Element e = (Element) nl.item(0);
			
			String result = parser.getValue(e, RESULT);
			Log.d(LOG_TAG, "result = "+result);
			
			// getIdentifier returns 0 when no string resource has that name, so an unknown result
			// code falls back to the connection error text.
			int resID = getResources().getIdentifier(result, "string", getPackageName());
			if (resID == 0) resID = R.string.StatusConnectionError;
			if (getResources().getString(resID) != null){
				Toast.makeText(this, getResources().getString(resID), Toast.LENGTH_LONG).show();
			}
			
			// On success the count on screen is adjusted locally by one instead of reloading the
			// whole question.
			if(result.equals("StatusRateTrue")) {
				
				TextView NowRate = null;
				
				if(Integer.parseInt(id)>0){
				  NowRate = (TextView) findViewById(R.id.QuestionRate);
				}

				// Checked after the question id, so a positive answer id decides which TextView is
				// updated.
				if(Integer.parseInt(answer)>0){
					 NowRate = (TextView) findViewById(Integer.parseInt(answer));
			    }
				// Parsed as a double and floored after adding or subtracting one, e.g. "5" with an
				// up vote becomes 6 and is coloured green.
				double nowRate = Double.parseDouble(NowRate.getText().toString());
				
				int newRate;
						
				if (type.equals(RATE_UP+"")){
					newRate = (int) Math.floor(nowRate+1);
				} else {
					newRate = (int) Math.floor(nowRate-1);
				}
				
				NowRate.setText(newRate+"");
				rateColor(NowRate);
			}			
			}
		} catch (ClientProtocolException e) {
			Toast.makeText(this, R.string.StatusConnectionError, Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(this, R.string.StatusConnectionError, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * v is the reply form layout passed from the dialog listener, not a clicked button; the text,
	 * token and the intent's question id are posted as text, authtoken and qid.
	 */
	public void SubmitReply(View v){		
	    try {
	    	ReplyText = (EditText)v.findViewById(R.id.ReplyText);
	    	AuthToken authtoken = new AuthToken(this);
	    	String token = authtoken.GetToken();
	    	Intent in = getIntent();
			final String qid = in.getStringExtra("id"); 
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("text", ReplyText.getText().toString()));        	
            nameValuePairs.add(new BasicNameValuePair("authtoken", token));
            nameValuePairs.add(new BasicNameValuePair("qid", qid));
            
            HttpResponse response = SendRequest("https://203.0.113.1/AddAnswer.xml",nameValuePairs);
	        HttpEntity entity = response.getEntity();
	        
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(EntityUtils.toString(entity));						
			if ( doc != null) {
			NodeList nl = doc.getElementsByTagName(RESPONSE);
			Element e = (Element) nl.item(0);
			String result = parser.getValue(e, RESULT);
			Log.d(LOG_TAG, "result = "+result);
			int resID = getResources().getIdentifier(result, "string", getPackageName());
			if (resID == 0) resID = R.string.StatusConnectionError;
			if (getResources().getString(resID) != null){
				Toast.makeText(this, getResources().getString(resID), Toast.LENGTH_LONG).show();
			}	
			if(result.equals("StatusAnswerAdd")) {
				// Restarting with the same intent reloads the question so the new answer shows.
				finish();
				startActivity(getIntent());
				
			}						
			}
		} catch (ClientProtocolException e) {
			Toast.makeText(this, R.string.StatusConnectionError, Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(this, R.string.StatusConnectionError, Toast.LENGTH_LONG).show();
		}
	}
	
	 
    /**
     * Holds the target view weakly so a pending download does not keep a discarded view alive;
     * onPreExecute and onPostExecute run on the UI thread, doInBackground off it.
     */
    public class ImageLoading extends AsyncTask<String, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        private String url;

        public ImageLoading(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
        	Bitmap bitmap = null;
            // Only the first argument is used as the image URL.
            url = params[0];
            try {
            	Log.d(LOG_TAG, "Load image");
            	InputStream is = (InputStream)new URL(url).openConnection().getInputStream();
            	bitmap = BitmapFactory.decodeStream(is);
            	is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed download returns null, and onPostExecute still passes that to
            // setImageBitmap, replacing the placeholder.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                	imageView.setImageBitmap(result);
                }
            }
        }        
        @Override
        protected void onPreExecute() {
            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.icon);
                }
            }
        }
    }

	
	
	private Drawable LoadImageFromWebOperations(String url) {
	    try {
	        InputStream is = (InputStream) new URL(url).getContent();
	        Drawable d = Drawable.createFromStream(is, "src name");
	        return d;
	    } catch (Exception e) {
	        System.out.println("Exc=" + e);
	        return null;
	    }
	}
	/**
	 * Copies whatever the URL returns into the file at Absolutepath and returns its absolute path,
	 * or null after any exception.
	 */
	public static String loadImageFromWebOperations(String url, String Absolutepath) {
	    try {
	        InputStream is = (InputStream) new URL(url).getContent();
	        System.out.println(Absolutepath);
			File file = new File(Absolutepath);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
	        try {
			// Copied in 100-byte chunks; read returns -1 at end of stream, which ends the loop.
			byte buf [] = new byte[100];
				while(true) {
					int len = is.read(buf);
					if(len==-1) {
					break;
					}
					fos.write(buf, 0, len); 
				}
			} finally {fos.close(); is.close();}
			return file.getAbsolutePath();
	    } catch (Exception e) {
	        System.out.println("Exc=" + e);
	        return null;
	    }
	}	
}
