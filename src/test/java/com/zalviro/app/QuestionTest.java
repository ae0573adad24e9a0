/*
 * Tests the single-question screen and the ask and reply flows. It covers text, answers and photo,
 * an unknown id, one vote per question or answer with a colour for each sign, and the reply
 * dialog. It also checks what asking and replying do while SignedIn.unreachable has the server
 * stopped.
 */
package com.zalviro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class QuestionTest extends SignedIn {
	int color(SingleMenuItemActivity a, int viewId) {
		return ((TextView) a.findViewById(viewId)).getCurrentTextColor();
	}

	int rateColor(int colorId) {
		return app.getResources().getColor(colorId);
	}

	@Test
	public void aTappedQuestionShowsItsTextAnswersRateAndPhoto() throws InterruptedException {
		click(start(GetQuestions.class, "search_text", "egg").getListView(), 0);
		SingleMenuItemActivity q = started(SingleMenuItemActivity.class);
		assertEquals("I like the yolk soft.", text(q, R.id.text));
		assertEquals("0", text(q, R.id.QuestionRate));
		assertEquals(rateColor(R.color.RateZero), color(q, R.id.QuestionRate));
		assertEquals("Six minutes in boiling water.", text(q, 2));
		// Answers are built with numeric view ids: 1 holds the author's name and 2 the answer
		// text. The photo is the first child of the name's parent.
		assertEquals("Ann Lee", text(q, 1));
		ImageView photo = (ImageView) ((ViewGroup) q.findViewById(1).getParent()).getChildAt(0);
		// The photo arrives asynchronously. The loop polls up to 100 × 50 ms = 5 s, idling the
		// main looper so the loaded bitmap gets set, until the bitmap is 16 pixels wide.
		for (int i = 0; i < 100 && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() != 16; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(16, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void anUnknownQuestionToastsTheErrorAndHidesReply() {
		SingleMenuItemActivity q = start(SingleMenuItemActivity.class, "id", "999");
		// An id the server does not know shows the connection error toast and hides the reply
		// button.
		assertEquals("Connection error", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, q.findViewById(R.id.replyBottom).getVisibility());
	}

	@Test
	public void ratingChangesTheNumberOnceAndThenSaysAlready() {
		SingleMenuItemActivity q = start(SingleMenuItemActivity.class, "id", "101");
		// The first vote turns 0 into 1 and the colour green. A later vote on the same question is
		// refused and leaves 1.
		q.findViewById(R.id.QuestionRateUp).performClick();
		assertEquals("Your vote is counted", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(q, R.id.QuestionRate));
		// An answer's rate sits in a view whose id is the answer id, here 501. Its down button is
		// the third child of the rate's parent, and -1 shows in red.
		assertEquals(rateColor(R.color.RateGreen), color(q, R.id.QuestionRate));
		((ViewGroup) q.findViewById(501).getParent()).getChildAt(2).performClick();
		assertEquals("-1", text(q, 501));
		assertEquals(rateColor(R.color.RateRed), color(q, 501));
		q.findViewById(R.id.QuestionRateDown).performClick();
		assertEquals("You have voted already", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(q, R.id.QuestionRate));
	}

	@Test
	public void theReplyDialogAddsAnAnswerAndRefusesAnEmptyOne() {
		SingleMenuItemActivity q = start(SingleMenuItemActivity.class, "id", "103");
		q.findViewById(R.id.replyBottom).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// An empty answer is refused with a toast. The next tap on reply shows the same dialog
		// instance, so the reference kept here is used to type and send.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("The answer could not be added", ShadowToast.getTextOfLatestToast());
		q.findViewById(R.id.replyBottom).performClick();
		((EditText) dialog.findViewById(R.id.ReplyText)).setText("Spain, in the final.");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Your answer is added", ShadowToast.getTextOfLatestToast());
		// A successful answer finishes the screen and starts the question again, with the new
		// answer first.
		assertTrue(q.isFinishing());
		assertEquals("Spain, in the final.", text(started(SingleMenuItemActivity.class), 2));
	}

	@Test
	public void aReplyThatCannotBeSentSaysSo() throws IOException {
		Reply reply = start(Reply.class);
		((EditText) reply.findViewById(R.id.ReplyText)).setText("Spain, in the final.");
		// SubmitReply is called directly, with no view, while the server is stopped.
		unreachable(() -> {
			reply.SubmitReply(null);
			return null;
		});
		assertEquals("Connection error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void askingWithoutTheServerSaysSoAndWithoutCategoriesAsksUnderOther() throws IOException {
		// The first ask fails while the server is stopped. The button must then be enabled with
		// its label again, and a retry succeeds, filed under Other.
		AddQuestion ask = unreachable(() -> {
			AddQuestion a = start(AddQuestion.class);
			((EditText) a.findViewById(R.id.AddQuestionTitle)).setText("Is the server back?");
			a.findViewById(R.id.button6).performClick();
			return a;
		});
		assertEquals("Connection error", ShadowToast.getTextOfLatestToast());
		Button button = (Button) ask.findViewById(R.id.button6);
		assertTrue(button.isEnabled());
		assertEquals("Ask", button.getText().toString());
		button.performClick();
		assertEquals("Your question is added", ShadowToast.getTextOfLatestToast());
		assertEquals("Other", text(started(SingleMenuItemActivity.class), R.id.category));
	}

	@Test
	public void askingOpensTheNewQuestionAndRefusesAnEmptyTitle() {
		AddQuestion ask = start(AddQuestion.class);
		Spinner cat = (Spinner) ask.findViewById(R.id.cat);
		// AddQuestion's spinner lists the 26 categories with Other last, and an empty title is
		// refused with a toast.
		assertEquals(26, cat.getCount());
		assertEquals("Other", cat.getItemAtPosition(25));
		View button = ask.findViewById(R.id.button6);
		button.performClick();
		assertEquals("The question could not be added", ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.AddQuestionTitle)).setText("Which scale for a beginner?");
		// Position 16 is Music, which the new question then shows as its category.
		cat.setSelection(16);
		button.performClick();
		assertEquals("Your question is added", ShadowToast.getTextOfLatestToast());
		SingleMenuItemActivity q = started(SingleMenuItemActivity.class);
		assertEquals("Which scale for a beginner?", text(q, R.id.title));
		assertEquals("Music", text(q, R.id.category));
	}
}
