/*
 * Google account picker. When no email is stored, it lists the device's Google accounts, or offers
 * to add one when there are none. A tap refreshes that account's token through AuthToken and opens
 * Initialize. When an email is stored, it finds the matching account and goes straight to
 * Initialize. If that account is gone, it clears the stored data and restarts itself so the list
 * branch runs.
 */
package com.zalviro.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class Auth extends ListActivity{
	Account[] accounts = null;
	static final String AUTH_FILE = "AuthData";
	protected Context context;
	public static final String AUTHORITIES_FILTER_KEY = "authorities";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auth);
		final AuthToken authtoken = new AuthToken(getApplicationContext());
		// Получаем список имеющихся аккаунтов
		final Account[] accounts = AccountManager.get(
				getApplicationContext()).getAccountsByType(
				"com.google");
		String UsedAccount = authtoken.UsedAccount();
		if (UsedAccount == "") {
			// Акканута нет то выберите аккаунты
			if (accounts == null || accounts.length <= 0) {
			Log.d("myLogs", "Call addAccounts();");
			addAccount();
		}
		
		if (accounts.length == 1) 
		Log.d("myLogs", "One Account: "+accounts[0].name);
		
		ListView lv = getListView();
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		Log.d("myLogs", "List Account");
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			Log.d("myLogs", "[" + i + "] " + accounts[i].name);
			names[i] = accounts[i].name;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, names);
		setListAdapter(adapter);
		// The listener captures the final local accounts and authtoken from this onCreate call.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void  onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (accounts.length>0 && accounts.length>=position) {
				Account clickedItem = accounts[position];
				Log.d("myLogs", "Selected: " + clickedItem.name);
				// This saves the email and starts an asynchronous token request, so Initialize can
				// open before the new token is stored.
				authtoken.updateToken(getApplicationContext(), clickedItem);
				Intent in = new Intent(getApplicationContext(),
				Initialize.class);
				startActivity(in);
			}
		}});
		} else {
			Log.d("myLogs", "Используется аккаунт: '"+ UsedAccount + "'");
			Log.d("myLogs", "List Account");
			Account useforupdate = null;
			for (int i = 0; i < accounts.length; i++) {
				Log.d("myLogs", "[" + i + "] '" + accounts[i].name +"'");
				if (UsedAccount.equals(accounts[i].name)) {
					Log.d("myLogs", "Selected: '" + accounts[i].name +"'");
					useforupdate = accounts[i];
				}
			}
			if (useforupdate != null) {
				authtoken.updateToken(getApplicationContext(), useforupdate);
				Intent in = new Intent(getApplicationContext(),
						Initialize.class);
						startActivity(in);
			} else {
				// clearAuth removes both keys, so after the restart UsedAccount returns "" and the
				// account list is shown instead of coming back here.
				authtoken.clearAuth();
				finish();
				startActivity(getIntent());
			}
			
		}
	}

	/**
	 * Yes opens the system add-account settings, filtered by the contacts authority, and closes
	 * this screen; No only closes it.
	 */
	void addAccount() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.create_account_prompt);
		builder.setPositiveButton(R.string.yes_label,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
					Intent intent = new Intent(
							"android.settings.ADD_ACCOUNT_SETTINGS");
					final String[] AUTHORITIES = { "com.android.contacts" };
					intent.putExtra(AUTHORITIES_FILTER_KEY, AUTHORITIES);
					startActivity(intent);
					finish();
				}
			});
		builder.setNegativeButton(R.string.cancel_label,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
