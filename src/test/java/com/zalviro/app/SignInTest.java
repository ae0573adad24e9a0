/*
 * Tests Auth's account list. With the stored token cleared, tapping the only account stores its
 * token and opens the tabs on Categories. An account that needs approval has its approval screen
 * started with FLAG_ACTIVITY_NEW_TASK.
 */
package com.zalviro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import org.junit.Test;

public class SignInTest extends SignedIn {
	@Test
	public void tappingTheAccountOpensTheTabsWithCategories() {
		new AuthToken(app).clearAuth();
		Auth auth = start(Auth.class);
		assertEquals(1, auth.getListView().getCount());
		click(auth.getListView(), 0);
		idle();
		assertEquals("token-ann", app.getSharedPreferences(AuthToken.AUTH_FILE, 0).getString("accessToken", ""));
		Initialize init = started(Initialize.class);
		assertTrue(init.getLocalActivityManager().getCurrentActivity() instanceof GetCategorys);
	}

	@Test
	public void anAccountThatNeedsApprovalOpensTheApprovalInATaskOfItsOwn() {
		new AuthToken(app).clearAuth();
		// Registering the authenticator and adding a second account puts it at row 1; unlike the
		// signed-in account, it has no token set.
		shadowOf(AccountManager.get(app)).addAuthenticator("com.google");
		shadowOf(AccountManager.get(app)).addAccount(new Account("carl@example.com", "com.google"));
		click(start(Auth.class).getListView(), 1);
		idle();
		Intent approval = shadowOf(app).getNextStartedActivity();
		assertTrue((approval.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
