/*
 * Checks the list screens against the seeded server: the categories tab, the latest-questions tab
 * with paging, the adult and region settings, the header and Search screen searches, the user's
 * questions and answers tabs, and the empty view. Rows are compared as the '|'-joined texts that
 * SignedIn.rows builds from the laid-out child views.
 */
package com.zalviro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ListsTest extends SignedIn {
	@Test
	public void categoriesTabListsCategoriesAndATapOpensThatCategory() {
		Initialize init = start(Initialize.class);
		// Categories is the current tab right after Initialize starts, so its activity is read
		// without switching tabs.
		GetCategorys cats = (GetCategorys) init.getLocalActivityManager().getCurrentActivity();
		assertEquals(26, cats.getListView().getCount());
		assertTrue(rows(cats.getListView(), R.id.name).startsWith("Animals|Arts|"));
		// Tapping row 4 starts GetQuestions for that row's category.
		click(cats.getListView(), 4);
		ListView list = started(GetQuestions.class).getListView();
		assertEquals("How do I free disk space?|Which laptop is good for travel?|", rows(list, R.id.title));
	}

	@Test
	public void lastQuestionsAreNewestFirstAndLoadPageTwoAtTheEnd() {
		ActivityController<Initialize> screen = Robolectric.buildActivity(Initialize.class).setup();
		ListView list = ((GetQuestions) tab(screen.get(), 1)).getListView();
		assertEquals(10, list.getCount());
		assertTrue(rows(list, R.id.title).startsWith("Chess or go for a beginner?|How do I fix a dripping tap?|"));
		// Selecting the last of the 10 rows counts as reaching the end. The next page is appended,
		// giving 12 rows, the last two from page two.
		list.setSelection(9);
		idle();
		assertEquals(12, list.getCount());
		assertEquals("Which laptop is good for travel?", ((java.util.Map<?, ?>) list.getItemAtPosition(11)).get("title"));
		// The 10 rows after resuming show the first page loaded again, and paging from there
		// brings 12 rows once more.
		screen.pause().resume(); // as when a question opened from the list is closed again
		assertEquals(10, list.getCount());
		list.setSelection(9);
		idle();
		assertEquals(12, list.getCount());
	}

	@Test
	public void adultAndRegionSettingsChangeTheList() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("adult", true).commit();
		// The adult setting puts this question first. The first 27 characters are its 26-character
		// title plus the separator.
		assertEquals("Which wine goes with fish?|", rows(start(GetQuestions.class).getListView(), R.id.title).substring(0, 27));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("regions", "ru").commit();
		// The region setting narrows the list to that region's 3 questions.
		assertEquals(3, start(GetQuestions.class).getListView().getCount());
	}

	@Test
	public void headerSearchOpensTheMatchingQuestions() {
		Initialize init = start(Initialize.class);
		EditText input = (EditText) init.findViewById(R.id.searchInput);
		// The search button is the input's sibling at index 1. A first click reveals the input;
		// Enter runs the search and hides the input again.
		View button = ((ViewGroup) input.getParent()).getChildAt(1);
		button.performClick();
		assertEquals(View.VISIBLE, input.getVisibility());
		input.setText("boil an egg");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(View.GONE, input.getVisibility());
		assertEquals("How long do I boil an egg?|", rows(started(GetQuestions.class).getListView(), R.id.title));
	}

	@Test
	public void searchScreenOpensTheQuestionsOfTextAndCategory() {
		Search search = start(Search.class);
		Spinner cat = (Spinner) search.findViewById(R.id.cat);
		// Search's spinner holds 27 entries, against the 26 in AddQuestion's spinner.
		assertEquals(27, cat.getCount());
		assertEquals("Sports", cat.getItemAtPosition(22));
		// The third child of the spinner's parent is the search button. Text and category together
		// narrow the list to one question.
		cat.setSelection(22);
		((EditText) search.findViewById(R.id.search)).setText("cup");
		((ViewGroup) cat.getParent()).getChildAt(2).performClick();
		assertEquals("Who won the cup last year?|", rows(started(GetQuestions.class).getListView(), R.id.title));
	}

	@Test
	public void myQuestionsListTheUsersQuestionsLoadPageTwoAtTheEndAndATapOpensOne() {
		// Four questions are asked first, so the newest of them leads the user's list. The starts
		// they cause are cleared so that started() below sees only the tap's.
		for (int i = 1; i <= 4; i++) {
			AddQuestion ask = start(AddQuestion.class);
			((EditText) ask.findViewById(R.id.AddQuestionTitle)).setText("Asked " + i);
			ask.findViewById(R.id.button6).performClick();
		}
		shadowOf(app).clearNextStartedActivities();
		ListView list = ((MyQuestions) tab(start(Initialize.class), 2)).getListView();
		assertEquals(10, list.getCount());
		click(list, 0);
		assertEquals("Asked 4", text(started(SingleMenuItemActivity.class), R.id.title));
		list.setSelection(9);
		idle();
		// As with the latest list, reaching row 9 appends page two for 12 rows.
		assertEquals(12, list.getCount());
		assertEquals("Which laptop is good for travel?", ((java.util.Map<?, ?>) list.getItemAtPosition(11)).get("title"));
	}

	@Test
	public void myAnswersListTheUsersAnswersAndATapOpensTheQuestion() {
		MyAnswers mine = (MyAnswers) tab(start(Initialize.class), 3);
		// Answers are listed by the titles of the questions answered. A tap opens the question,
		// whose view with id 2 holds the answer text.
		assertEquals("Why do cats purr?|How long do I boil an egg?|", rows(mine.getListView(), R.id.title));
		click(mine.getListView(), 0);
		assertEquals("They purr when they are calm.", text(started(SingleMenuItemActivity.class), 2));
	}

	@Test
	public void withoutQuestionsTheEmptyViewOpensAddQuestion() {
		// A user with no questions gets the list's empty view, whose second child opens
		// AddQuestion.
		signIn("dora@example.com", "token-dora");
		MyQuestions mine = (MyQuestions) tab(start(Initialize.class), 2);
		View empty = mine.getListView().getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		((ViewGroup) empty).getChildAt(1).performClick();
		started(AddQuestion.class);
	}
}
