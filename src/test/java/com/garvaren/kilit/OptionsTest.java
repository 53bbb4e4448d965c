/*
 * Covers the options screen and the flows it opens: changing the PIN or the security question, the
 * about dialog, and resetting a forgotten PIN. Every test starts with PIN 1234, a stored question
 * and answer, and the first run done. The screen is opened with an extra named after its caller,
 * frommain or fromprotect, set to "true", and that extra decides which buttons show. The create,
 * confirm and question screens opened from options return to it, while the forgotten-PIN path runs
 * on through the question screen to Main.
 */
package com.garvaren.kilit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OptionsTest extends KilitTest {

	@Before
	public void storeFirstRun() {
		preferences().edit().putString("prefpassword", "1234").putString("passwordquestion", "İlk kedimin adı?")
				.putString("passwordanswer", "Tekir").putString("firsttime", "false").commit();
	}

	static OptionsActivity options(String from) {
		// The extra's key names the caller and its value is always "true".
		return start(OptionsActivity.class, new Intent().putExtra(from, "true"));
	}

	@Test
	public void optionsFromMainChangePinAndQuestion() {
		OptionsActivity options = options("frommain");
		press(options, R.id.chngpassword);
		CreatePasswordActivity create = follow(options, CreatePasswordActivity.class);
		// Setting the PIN from options stores it at once, and the confirm screen then returns to
		// options rather than going on to the question.
		ConfirmPasswordActivity confirm = setPin(create, "5678");
		assertEquals("5678", preferences().getString("prefpassword", null));

		options = follow(confirm, OptionsActivity.class);
		press(options, R.id.chngquestion);
		SecurityQuestionActivity question = follow(options, SecurityQuestionActivity.class);
		answer(question, "En sevdiğim renk?", "Mavi");
		assertEquals("En sevdiğim renk?", preferences().getString("passwordquestion", null));
		assertEquals("Mavi", preferences().getString("passwordanswer", null));

		options = follow(question, OptionsActivity.class);
		// Back from options opened by Main leads to Main.
		options.onBackPressed();
		follow(options, Main.class);
	}

	@Test
	public void helpShowsTheAboutDialog() {
		OptionsActivity options = options("frommain");
		press(options, R.id.help);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertTrue(shows(about.getWindow().getDecorView(), options.getString(R.string.about_text1)));
	}

	@Test
	public void buttonsShownDependOnWhereOptionsOpened() {
		OptionsActivity fromMain = options("frommain");
		assertEquals(View.GONE, fromMain.findViewById(R.id.forgotpass).getVisibility());
		assertEquals(View.VISIBLE, fromMain.findViewById(R.id.chngpassword).getVisibility());
		assertEquals(View.VISIBLE, fromMain.findViewById(R.id.chngquestion).getVisibility());

		// Opened from the lock screen, only the forgotten PIN and help buttons show; PIN and
		// question changes are hidden.
		OptionsActivity fromProtect = options("fromprotect");
		assertEquals(View.VISIBLE, fromProtect.findViewById(R.id.forgotpass).getVisibility());
		assertEquals(View.GONE, fromProtect.findViewById(R.id.chngpassword).getVisibility());
		assertEquals(View.GONE, fromProtect.findViewById(R.id.chngquestion).getVisibility());
		assertEquals(View.VISIBLE, fromProtect.findViewById(R.id.help).getVisibility());
	}

	@Test
	public void backFromScreensStartedByOptionsCancelsAndReturnsToOptions() {
		// One intent serves all three screens, with fromOptions marking where they came from and
		// firstpassword the PIN the confirm screen compares against.
		Intent fromOptions = new Intent().putExtra("fromOptions", "true").putExtra("firstpassword", "5678");
		Activity[] screens = {start(CreatePasswordActivity.class, fromOptions),
				start(ConfirmPasswordActivity.class, fromOptions), start(SecurityQuestionActivity.class, fromOptions)};
		String[] toasts = {screens[0].getString(R.string.sifre_degistirme_iptal),
				screens[0].getString(R.string.sifre_degistirme_iptal),
				screens[0].getString(R.string.guvenlik_sorusu_degistirme_iptal)};
		for (int i = 0; i < screens.length; i++) {
			screens[i].onBackPressed();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			// Each back shows its cancel toast and reopens options as if from Main.
			assertEquals("true", follow(screens[i], OptionsActivity.class).getIntent().getStringExtra("frommain"));
		}
		// None of the cancelled screens changed the stored PIN or answer.
		assertEquals("1234", preferences().getString("prefpassword", null));
		assertEquals("Tekir", preferences().getString("passwordanswer", null));
	}

	@Test
	public void forgottenPinIsResetAfterTheRightAnswer() {
		// With the first run done, the lock screen stays up and its forgot button leads to
		// options.
		Protect protect = start(Protect.class, null);
		press(protect, R.id.b_forgot);
		OptionsActivity options = follow(protect, OptionsActivity.class);
		press(options, R.id.forgotpass);
		Dialog forgot = ShadowDialog.getLatestDialog();
		assertEquals("İlk kedimin adı?", ((EditText) forgot.findViewById(R.id.s_question)).getText().toString());

		((EditText) forgot.findViewById(R.id.s_answer)).setText("tEKIR");
		forgot.findViewById(R.id.b_ok).performClick();
		assertFalse(forgot.isShowing());

		// A right answer closes the dialog and sends options on to PIN creation, then the question
		// screen and Main.
		CreatePasswordActivity create = follow(options, CreatePasswordActivity.class);
		ConfirmPasswordActivity confirm = setPin(create, "97531");
		SecurityQuestionActivity question = follow(confirm, SecurityQuestionActivity.class);
		answer(question, "En sevdiğim renk?", "Mavi");
		follow(question, Main.class);
		assertEquals("97531", preferences().getString("prefpassword", null));
		assertEquals("Mavi", preferences().getString("passwordanswer", null));
	}

	@Test
	public void wrongAnswerKeepsThePinAndCancelClosesTheDialog() {
		OptionsActivity options = options("fromprotect");
		press(options, R.id.forgotpass);
		Dialog forgot = ShadowDialog.getLatestDialog();
		EditText answer = forgot.findViewById(R.id.s_answer);

		answer.setText("Pamuk");
		forgot.findViewById(R.id.b_ok).performClick();
		assertEquals(options.getString(R.string.cevap_yanlis), ShadowToast.getTextOfLatestToast());
		// A wrong answer clears the field and keeps the dialog open, with no screen started and
		// the PIN unchanged.
		assertEquals("", answer.getText().toString());
		assertTrue(forgot.isShowing());
		assertNull(shadowOf(options).getNextStartedActivity());
		assertEquals("1234", preferences().getString("prefpassword", null));

		forgot.findViewById(R.id.b_cancel).performClick();
		assertFalse(forgot.isShowing());
	}
}
