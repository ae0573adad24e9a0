package com.zalviro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Test
	public void tappingTheAccountOpensTheTabsWithCategories() {
		Application app = RuntimeEnvironment.getApplication();
		Account account = new Account("ann@example.com", "com.google");
		shadowOf(AccountManager.get(app)).addAccount(account);
		AccountManager.get(app).setAuthToken(account, AuthToken.AUTH_TOKEN_TYPE, "token-ann");
		Auth auth = Robolectric.buildActivity(Auth.class).setup().get();
		auth.getListView().performItemClick(auth.getListView().getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("token-ann", app.getSharedPreferences(AuthToken.AUTH_FILE, 0).getString("accessToken", ""));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Initialize.class.getName(), next.getComponent().getClassName());
		Initialize init = Robolectric.buildActivity(Initialize.class, next).setup().get();
		assertTrue(init.getLocalActivityManager().getCurrentActivity() instanceof GetCategorys);
	}
}
