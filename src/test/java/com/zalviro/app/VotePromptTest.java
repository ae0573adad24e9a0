package com.zalviro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class VotePromptTest extends SignedIn {
	/** Moves the stored vote time back, as if the hours had passed; opens Categories; its prompt or null. */
	AlertDialog promptAfterHours(int hours) {
		SharedPreferences prefs = app.getSharedPreferences(CoreList.APP_SETTINGS, 0);
		int voteTime = prefs.getInt(CoreList.APP_VOTE_TIME, (int) System.currentTimeMillis());
		prefs.edit().putInt(CoreList.APP_RUNS, 1).putInt(CoreList.APP_VOTE_TIME, voteTime - hours * 3600000).commit();
		ShadowAlertDialog.reset();
		start(GetCategorys.class);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void click(AlertDialog prompt, int button) {
		prompt.getButton(button).performClick();
		idle();
	}

	@Test
	public void promptComesTwoDaysAfterTheVoteTimeUntilNever() {
		assertNull(promptAfterHours(47));
		click(promptAfterHours(2), DialogInterface.BUTTON_NEUTRAL);
		assertNull(promptAfterHours(47));
		click(promptAfterHours(2), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.zalviro.app", shadowOf(app).getNextStartedActivity().getDataString());
		assertNull(promptAfterHours(47));
		click(promptAfterHours(2), DialogInterface.BUTTON_NEGATIVE);
		assertNull(promptAfterHours(100));
	}
}
