/*
 * Tests the profile tab's figures for the signed-in user, the toast shown for a token the server
 * does not know, and the language list with its stored choice.
 */
package com.zalviro.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends SignedIn {
	@Test
	public void profileTabShowsTheUsersFiguresAndOpensLang() {
		Profile profile = (Profile) tab(start(Initialize.class), 4);
		assertEquals("ann@example.com", text(profile, R.id.ProfileEmail));
		assertEquals("8", text(profile, R.id.ProfileQuestions));
		assertEquals("2", text(profile, R.id.ProfileAnswers));
		// The Lang button is reached as the tenth child of ProfileVote's parent, not by id.
		assertEquals("13 hours ago", text(profile, R.id.ProfileQtime));
		((ViewGroup) profile.findViewById(R.id.ProfileVote).getParent()).getChildAt(9).performClick();
		started(Lang.class);
	}

	@Test
	public void aTokenTheServerDoesNotKnowToastsUserNotFound() {
		signIn("zed@example.com", "token-zed");
		start(Profile.class);
		assertEquals("User not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void langListsEightLanguagesAndAPickIsStored() {
		Lang lang = start(Lang.class);
		assertEquals(8, lang.getListView().getCount());
		// Row 1's flag is checked by the drawable resource it was created from, which LangAdapter
		// resolves by name.
		assertEquals(app.getResources().getIdentifier("flag_de", "drawable", app.getPackageName()),
				shadowOf(((ImageView) lang.getListView().getChildAt(1).findViewById(R.id.flagImage)).getDrawable()).getCreatedFromResId());
		click(lang.getListView(), 2);
		// A tap stores the language code in the Lang preferences file and starts Initialize.
		assertEquals("ru", app.getSharedPreferences(Lang.APP_PREFERENCES, 0).getString("language", ""));
		started(Initialize.class);
	}
}
