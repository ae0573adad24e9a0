/*
 * Tests the app's background and framework-facing paths: the notification service and its boot
 * start, the offline screen, settings and the syslang parameter on requests, the options menu, the
 * header buttons, the branches of Auth, and TimeAgo wording. Each test starts from SignedIn's
 * freshly reset server and signed-in account. It checks what the app starts, posts or shows
 * through Robolectric shadows.
 */
package com.zalviro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class HostTest extends SignedIn {
	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Searches the view tree depth first for the first Button whose label equals text exactly, and
	 * returns null when there is none. The loop condition guards the cast and stops at leaves.
	 */
	static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) return b;
		}
		return null;
	}

	static Button button(Activity a, String text) {
		return button(a.getWindow().getDecorView(), text);
	}

	@Test
	public void notificationsFollowTheSettingAndOpenTheQuestion() throws InterruptedException {
		start(Initialize.class);
		// getNextStartedService removes the intent it returns, so the boot check below sees only
		// the service started after the boot broadcast.
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent boot = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), boot.getComponent().getClassName());
		// Notifications are off when the service starts, so during the first second no request may
		// name Notifications.
		prefs().edit().putBoolean("notif", false).putString("update_interval", "1").commit();
		NotificationService service = Robolectric.buildIntentService(NotificationService.class, boot).create().get();
		// onHandleIntent returns while the service's polling goes on elsewhere, so the preference
		// changes below reach it as it runs.
		service.onHandleIntent(boot);
		Thread.sleep(1000);
		assertFalse(server.requests.toString().contains("Notifications"));
		prefs().edit().putBoolean("notif", true).commit();
		// Waits up to 150 × 100 ms = 15 s for two notifications. It then switches notifications
		// off at once so that the count checked next is still 2.
		for (int i = 0; i < 150 && shadowOf(service.nm).size() < 2; i++) Thread.sleep(100);
		prefs().edit().putBoolean("notif", false).commit();
		List<Notification> posted = shadowOf(service.nm).getAllNotifications();
		assertEquals(2, posted.size());
		// The title is a two-digit dd/dd dd:dd stamp followed by the event text.
		assertTrue(shadowOf(posted.get(0)).getContentTitle().toString().matches("\\d\\d/\\d\\d \\d\\d:\\d\\d New answer"));
		// Notifications are looked up by the question id. Notification 112 opens
		// SingleMenuItemActivity with the id extra "112".
		Intent open = shadowOf(shadowOf(service.nm).getNotification(112).contentIntent).getSavedIntent();
		assertEquals(SingleMenuItemActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("112", open.getStringExtra("id"));
		open = shadowOf(shadowOf(service.nm).getNotification(114).contentIntent).getSavedIntent();
		assertEquals("114", open.getStringExtra("id"));
	}

	@Test
	public void offlineARequestOpensDisconnectWhichStaysUntilConnected() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setDefaultNetworkActive(false);
		start(Profile.class);
		// With no active network, Profile's request starts Disconnect instead of loading.
		Disconnect offline = started(Disconnect.class);
		// While still offline, neither Try again nor the back key closes the screen.
		button(offline, "Try again").performClick();
		offline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		offline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(offline.isFinishing());
		shadowOf(cm).setDefaultNetworkActive(true);
		button(offline, "Try again").performClick();
		assertTrue(offline.isFinishing());
		// Opened with the network up, the same screen finishes on back.
		Disconnect back = start(Disconnect.class);
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());
	}

	@Test
	public void settingsShowTheValuesAndTheRegionIsEveryRequestsSyslang() {
		// The regions entry shown follows the default locale. The default is set back to US before
		// the stored values are tested.
		Locale.setDefault(new Locale("ru"));
		assertEquals("Русский", start(Settings.class).getList("regions").getEntry());
		Locale.setDefault(Locale.US);
		prefs().edit().putString("regions", "ru").putBoolean("notif", true).putString("update_interval", "30")
				.putBoolean("adult", true).commit();
		// Each list setting is read back through its displayed entry, not its stored value.
		Settings settings = start(Settings.class);
		assertEquals("Русский", settings.getList("regions").getEntry());
		assertEquals("5 minutes", settings.getList("update_interval").getEntry());
		assertTrue(settings.getCheckBox("notif").isChecked());
		assertTrue(settings.getCheckBox("adult").isChecked());
		button(settings, "Full version").performClick();
		assertEquals("market://details?id=com.zalviro.app.full", shadowOf(app).getNextStartedActivity().getDataString());
		// Loading the tabs and rating a question both send requests. Every request since the reset
		// must carry syslang=ru, taken from the regions preference while the locale is US.
		tab(start(Initialize.class), 1);
		start(SingleMenuItemActivity.class, "id", "114").findViewById(R.id.QuestionRateUp).performClick();
		for (String request : server.requests) assertTrue(request, request.contains("syslang=ru"));
	}

	@Test
	public void optionsMenuOpensAddSearchSettingsAndLogsOut() {
		// A question screen and a question list share the same options menu. The items are checked
		// in order, because started() reads the next start recorded.
		Activity[] screens = { start(SingleMenuItemActivity.class, "id", "101"), start(GetQuestions.class) };
		for (Activity screen : screens) {
			shadowOf(screen).clickMenuItem(R.id.menu_add);
			started(AddQuestion.class);
			shadowOf(screen).clickMenuItem(R.id.menu_search);
			started(Search.class);
			shadowOf(screen).clickMenuItem(R.id.menu_settings);
			started(Settings.class);
		}
		// Logout clears the used account and the stored access token, then opens Auth listing the
		// one account on the device.
		shadowOf(screens[1]).clickMenuItem(R.id.menu_logout);
		assertEquals("", new AuthToken(app).UsedAccount());
		assertFalse(app.getSharedPreferences(AuthToken.AUTH_FILE, 0).contains("accessToken"));
		assertEquals(1, started(Auth.class).getListView().getCount());
	}

	@Test
	public void headerBackAndRefreshOnQuestionListAndQuestion() {
		Activity[] screens = { start(GetQuestions.class, "search_cat", "5"), start(SingleMenuItemActivity.class, "id", "101") };
		for (Activity screen : screens) {
			// Refresh finishes the screen and starts it again with the same extras. The copy is
			// built from that intent to check that Back finishes it too.
			button(screen, "Refresh").performClick();
			assertTrue(screen.isFinishing());
			Intent again = shadowOf(app).getNextStartedActivity();
			assertEquals(screen.getIntent().getExtras().toString(), again.getExtras().toString());
			Activity copy = Robolectric.buildActivity(screen.getClass(), again).setup().get();
			button(copy, "Back").performClick();
			assertTrue(copy.isFinishing());
		}
	}

	@Test
	public void signInPaths() {
		AccountManager am = AccountManager.get(app);
		// With a token already stored, Auth goes straight on to Initialize.
		start(Auth.class);
		started(Initialize.class);
		// After the signed-in account is replaced by another, Auth finishes, forgets the used
		// account and starts again, listing the remaining account.
		shadowOf(am).removeAllAccounts();
		shadowOf(am).addAccount(new Account("bob@example.com", "com.google"));
		assertTrue(start(Auth.class).isFinishing());
		assertEquals("", new AuthToken(app).UsedAccount());
		assertEquals("bob@example.com", started(Auth.class).getListView().getItemAtPosition(0));
		shadowOf(am).removeAllAccounts();
		// With no accounts, Auth asks in a dialog. The negative button finishes it; the positive
		// one opens the add-account settings and also finishes it.
		Auth none = start(Auth.class);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(none.isFinishing());
		Auth add = start(Auth.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("android.settings.ADD_ACCOUNT_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(add.isFinishing());
	}

	@Test
	public void timeAgoGivesThreePluralFormsAndStopsAtFortyYears() {
		new TimeAgo(app);
		// Zero seconds and anything from 40 years upward give "-". In between, the largest whole
		// unit is used; for example, 11 × 30 days gives "11 months ago".
		assertEquals("-", TimeAgo.tostring(0));
		assertEquals("1 second ago", TimeAgo.tostring(1));
		assertEquals("3 minutes ago", TimeAgo.tostring(180));
		assertEquals("2 days ago", TimeAgo.tostring(2 * 86400));
		assertEquals("1 week ago", TimeAgo.tostring(7 * 86400));
		assertEquals("11 months ago", TimeAgo.tostring(11 * 30 * 86400));
		assertEquals("39 years ago", TimeAgo.tostring(39 * 365 * 86400));
		assertEquals("-", TimeAgo.tostring(40 * 365 * 86400));
		// getPhrase picks one of three plural forms: 1 and 21 take form 0, 3 takes form 1, and 5,
		// 11 and 112 take form 2. So 11 and 112 do not follow the form of their last digit.
		int[] forms = { TimeAgo.getPhrase(1), TimeAgo.getPhrase(3), TimeAgo.getPhrase(5), TimeAgo.getPhrase(11), TimeAgo.getPhrase(21), TimeAgo.getPhrase(112) };
		assertEquals("[0, 1, 2, 2, 0, 2]", java.util.Arrays.toString(forms));
	}
}
