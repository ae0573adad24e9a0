package com.zalviro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
