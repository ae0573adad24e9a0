/*
 * Keeps the chosen Google account's email and its last access token in the private AuthData
 * preferences. Although it extends Activity, callers construct it with their own Context, and
 * every method works through that context. GetToken resolves the stored email to a device account
 * and calls updateToken. updateToken invalidates the cached token, requests a fresh one in the
 * background and returns the value that was cached before the call.
 */
package com.zalviro.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class AuthToken extends Activity {
	static final String AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";
	static final String AUTH_FILE = "AuthData";
	protected Context context;
	private AccountManager am = null;
	private static String authToken = "null";

	public AuthToken(Context context) {
		this.context = context;
	}

	public String UsedAccount() {
		SharedPreferences settings = context.getSharedPreferences(AUTH_FILE,
				Context.MODE_PRIVATE);
		String useremail = settings.getString("email", "");
		return useremail;
	}

	public String GetToken() {
		final Account[] accounts = AccountManager.get(context)
				.getAccountsByType("com.google");
		String UsedAccount = UsedAccount();
		Account useforupdate = null;
		for (int i = 0; i < accounts.length; i++) {
			if (UsedAccount.equals(accounts[i].name)) {
				useforupdate = accounts[i];
			}
		}
		if (useforupdate == null) {
			// FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a non-Activity
			// context. The "" return tells the caller that no token is available.
			Intent in = new Intent(context, Auth.class);
			if (!(context instanceof Activity)) in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
			return "";
		}
		return updateToken(context, useforupdate);
	}

	public void clearAuth() {
		SharedPreferences settings = context.getSharedPreferences(AUTH_FILE,
				Context.MODE_PRIVATE);
		String authToken = settings.getString("accessToken", "");
		String useremail = settings.getString("email", "");
		SharedPreferences.Editor editor = settings.edit();
		// Putting null removes the key, so later reads fall back to their defaults ("" in
		// UsedAccount).
		editor.putString("accessToken", null);
		editor.putString("email", null);
		editor.commit();
	}

	public String updateToken(final Context context, final Account account) {
		final SharedPreferences settings = context.getSharedPreferences(
				AUTH_FILE, Context.MODE_PRIVATE);
		String authToken = settings.getString("accessToken", "");
		String useremail = settings.getString("email", "");
		final SharedPreferences.Editor editor = settings.edit();
		// Runs when the request completes, after updateToken has returned. If the account needs
		// user consent, the returned intent is launched and no token is stored.
		final AccountManagerCallback<Bundle> cb = new AccountManagerCallback<Bundle>() {
			@Override
			public void run(AccountManagerFuture<Bundle> future) {
				try {
					Bundle bundle = future.getResult();
					String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
					Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
					if (intent != null) {
						Log.d("myLogs", "Intent "+ intent);
						if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else if (token != null) {
						Log.d("myLogs", "token received");
						editor.putString("accessToken", token);
						editor.commit();
					}
				} catch (OperationCanceledException e) {
					e.printStackTrace();
				} catch (AuthenticatorException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		// Invalidating first keeps AccountManager from handing back the same cached token.
		AccountManager.get(context).invalidateAuthToken("com.google", authToken);
		AccountManager.get(context).getAuthToken(account, AUTH_TOKEN_TYPE, null, null, cb, null);
		editor.putString("email", account.name);
		editor.commit();
		// Returns the value read at the start, not the new token. On the first sign-in this is "",
		// and each later call returns the token saved by the previous request.
		return authToken;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	Log.d("myLogs", "requestCode = " + requestCode + ", resultCode = " + resultCode);
	}
}
