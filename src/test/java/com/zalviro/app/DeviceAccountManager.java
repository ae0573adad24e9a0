/*
 * Robolectric's @Implements/@Implementation mechanism replaces the static AccountManager.get. The
 * context argument is ignored, and the application's ACCOUNT_SERVICE is returned. Accounts the
 * tests add through shadowOf(AccountManager.get(app)) are therefore the ones the activities find.
 */
package com.zalviro.app;

import android.accounts.AccountManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Host part of the sign-in stand-in: the device has one account store, as on a phone, so every
 * context's AccountManager is the application's (Robolectric's keeps accounts per context).
 */
@Implements(AccountManager.class)
public class DeviceAccountManager extends ShadowAccountManager {
	@Implementation
	protected static AccountManager get(Context context) {
		return (AccountManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCOUNT_SERVICE);
	}
}
