/*
 * Checks the PIN keypad screens: the first-run path from the lock screen through PIN creation,
 * confirmation and security question to Main, the lock screen's answer to wrong and right PINs,
 * the help buttons, the four-to-six digit length rule, and a confirm that does not match.
 */
package com.garvaren.kilit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PinScreensTest extends KilitTest {

	@Test
	public void firstRunSetsPinAndQuestionThenReachesMain() {
		Protect protect = start(Protect.class, null);
		// With no stored preferences the lock screen forwards at once to PIN creation, marked as
		// the first run.
		CreatePasswordActivity create = follow(protect, CreatePasswordActivity.class);
		assertEquals("true", create.getIntent().getStringExtra("fromfirsttime"));
		ConfirmPasswordActivity confirm = setPin(create, "1234");
		SecurityQuestionActivity question = follow(confirm, SecurityQuestionActivity.class);
		answer(question, "İlk kedimin adı?", "Tekir");

		follow(question, Main.class);
		assertEquals("1234", preferences().getString("prefpassword", null));
		assertEquals("İlk kedimin adı?", preferences().getString("passwordquestion", null));
		assertEquals("Tekir", preferences().getString("passwordanswer", null));
		// The first-run flag is stored as "false" once the question is answered.
		assertEquals("false", preferences().getString("firsttime", null));
	}

	@Test
	public void lockScreenRefusesWrongPinAndOpensMainWithRightOne() {
		preferences().edit().putString("prefpassword", "2468").putString("firsttime", "false").commit();
		Protect protect = start(Protect.class, null);
		EditText field = protect.findViewById(R.id.e_password);
		TextView status = protect.findViewById(R.id.textView2);

		type(protect, "2461");
		press(protect, R.id.b_ok);
		// A wrong PIN shows an error in the status text, clears the field and starts nothing.
		assertEquals(protect.getString(R.string.hataliSifre), status.getText().toString());
		assertEquals("", field.getText().toString());
		assertNull(shadowOf(protect).getNextStartedActivity());

		type(protect, "24689");
		// Back deletes the last digit, so 24689 becomes the stored 2468, and OK opens Main and
		// finishes the lock screen.
		press(protect, R.id.b_back);
		press(protect, R.id.b_ok);
		assertEquals(Main.class.getName(), shadowOf(protect).getNextStartedActivity().getComponent().getClassName());
		assertTrue(protect.isFinishing());
	}

	@Test
	public void helpButtonsOpenTheHelpScreen() {
		CreatePasswordActivity create = start(CreatePasswordActivity.class, null);
		press(create, R.id.help);
		HelpActivity help = follow(create, HelpActivity.class);
		assertTrue(shows(help.getWindow().getDecorView(), help.getString(R.string.sifreuzunlugu)));

		ConfirmPasswordActivity confirm = start(ConfirmPasswordActivity.class, null);
		press(confirm, R.id.help);
		follow(confirm, HelpActivity.class);
	}

	@Test
	public void keypadRefusesPinsUnderFourAndOverSixDigits() {
		CreatePasswordActivity create = start(CreatePasswordActivity.class, null);
		EditText field = create.findViewById(R.id.e_password);

		type(create, "123");
		// Three digits are refused on OK with a toast, and the field is cleared.
		press(create, R.id.b_ok);
		assertEquals(create.getString(R.string.cokkisasifre), ShadowToast.getTextOfLatestToast());
		assertEquals("", field.getText().toString());
		assertNull(shadowOf(create).getNextStartedActivity());

		// The seventh digit is not taken: the field stops at six and a toast is shown.
		type(create, "1234567");
		assertEquals("123456", field.getText().toString());
		assertEquals(create.getString(R.string.cokUzunSifre), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mismatchInConfirmGoesBackToCreateAndStoresNothing() {
		// The confirm screen compares its input with firstpassword from the intent, so 4321
		// against 1234 fails.
		Intent intent = new Intent().putExtra("firstpassword", "1234").putExtra("fromfirsttime", "true");
		ConfirmPasswordActivity confirm = start(ConfirmPasswordActivity.class, intent);
		type(confirm, "4321");
		press(confirm, R.id.b_ok);

		assertEquals(confirm.getString(R.string.sifreler_ayni_degil), ShadowToast.getTextOfLatestToast());
		// A mismatch toasts, returns to creation and stores no PIN.
		follow(confirm, CreatePasswordActivity.class);
		assertFalse(preferences().contains("prefpassword"));
	}
}
