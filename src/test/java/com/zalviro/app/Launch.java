/*
 * Clears the token stored by SignedIn's setup, so Auth shows its account list instead of moving
 * on, and prints the text on its screen. print walks the view tree depth first. It prints only
 * TextViews (including their subclasses) that are currently shown.
 */
package com.zalviro.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start (mvn -q test -Dtest=Launch): the stand-in server runs, the device holds Ann's Google
 * account, and the launcher activity Auth opens as the host opens it; the text on its screen is printed.
 */
public class Launch extends SignedIn {
	@Test
	public void launch() {
		new AuthToken(app).clearAuth();
		Auth auth = start(Auth.class);
		print(auth.getWindow().getDecorView());
	}

	static void print(View v) {
		if (v instanceof TextView && v.isShown()) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
