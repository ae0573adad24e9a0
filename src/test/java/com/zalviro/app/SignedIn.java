/*
 * Base of all the tests: they run under the Host runner, with one server per test class. Before
 * each test it resets the server, clears the static paging counters of GetQuestions and
 * MyQuestions, and signs in the test account. After each test it checks that every request
 * carrying an authtoken went over https. The helpers start activities with string extras, follow
 * the last started activity, switch tabs, and read list rows and view texts.
 */
package com.zalviro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stub.StandInServer;

/** Base of the tests: the stand-in server runs, seeded anew, and the device is signed in as Ann. */
@RunWith(SignedIn.Host.class)
public abstract class SignedIn {
	/**
	 * The host's part: on a device the platform gives the app one whole org.apache.http; here that is
	 * the httpclient jar, so Robolectric must not mix in android-all's 22 old copies (https fails on them).
	 */
	public static class Host extends RobolectricTestRunner {
		public Host(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Excluding the package makes Robolectric load org.apache.http from the test classpath
			// as it is, instead of instrumenting its own copies.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	static StandInServer server;
	Application app;

	@BeforeClass
	public static void startServer() throws IOException {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() throws IOException {
		server.stop();
	}

	@Before
	public void signInAnn() throws IOException {
		server.reset();
		// The paging counters are static and outlive any activity, so without this a test would
		// start at the page where the previous one stopped.
		GetQuestions.page = 1;
		GetQuestions.loaded = 0;
		MyQuestions.page = 1;
		MyQuestions.loaded = 0;
		app = RuntimeEnvironment.getApplication();
		signIn("ann@example.com", "token-ann");
	}

	@After
	public void tokensWentOverTls() {
		for (String request : server.requests) {
			// Recorded requests begin with their scheme, so a leading "https " marks a request
			// sent over TLS.
			if (request.contains("authtoken=")) assertTrue(request, request.startsWith("https "));
		}
	}

	/** What Auth does for a picked account: AuthToken fetches and stores its token. */
	Account signIn(String email, String token) {
		Account account = new Account(email, "com.google");
		shadowOf(AccountManager.get(app)).addAccount(account);
		// The token is set in AccountManager beforehand, so updateToken reads it without any
		// sign-in screen; idle then runs whatever it queued on the main looper.
		AccountManager.get(app).setAuthToken(account, AuthToken.AUTH_TOKEN_TYPE, token);
		new AuthToken(app).updateToken(app, account);
		idle();
		return account;
	}

	/** Runs the steps while the server can't be reached, then starts it again; their result. */
	static <T> T unreachable(Supplier<T> steps) throws IOException {
		server.stop();
		try {
			return steps.get();
		} finally {
			// The server starts again in finally, so a failing step still leaves a running server;
			// the new instance replaces the static field.
			server = StandInServer.start();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	<T extends Activity> T start(Class<T> type, String... extras) {
		Intent in = new Intent(app, type);
		// Extras come as name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < extras.length; i += 2) in.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(type, in).setup().get();
	}

	/** Starts the activity that the app started last, after checking its class. */
	<T extends Activity> T started(Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each call uses up one recorded
		// start.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The activity of a tab; Robolectric's getParent() answers null unless told the real parent. */
	static Activity tab(Initialize init, int index) {
		init.getTabHost().setCurrentTab(index);
		idle();
		Activity a = init.getLocalActivityManager().getCurrentActivity();
		shadowOf(a).setParent(init);
		return a;
	}

	static void click(ListView list, int position) {
		// The position serves as the child index and as the id, so only rows currently laid out
		// can be clicked.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of view id in each row of the list. */
	static String rows(ListView list, int id) {
		StringBuilder sb = new StringBuilder();
		// Only child views are read, so rows outside the laid-out window are left out.
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append('|');
		}
		return sb.toString();
	}
}
