/*
 * Shows a numeric PIN pad that guards either the Main screen or, when launched with a
 * "packagename" extra, another app. onCreate first sends the user to CreatePasswordActivity unless
 * the "firsttime" preference is "false", then reads the stored PIN (default "123") and sets up the
 * keypad. clickButton routes the digit, delete, OK and forgot presses. On a match, controlPassword
 * either starts Main or records the package in the "voltaAppProtect" preferences, then finishes.
 * Back is ignored and any pause finishes the screen, so it can only be left through the PIN or the
 * forgot path.
 */
package com.garvaren.kilit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

public class Protect extends Activity {

	HashMap<String, String> activityMap;
	String password;
	EditText text;
	TextView enterStatus;
	/**
	 * Static, so every instance of this screen synchronizes on the same monitor when it writes the
	 * last unlocked package.
	 */
	static Object lastAppLock = new Object();
	String isFirstTime;
	String openning;
	String passwordWrong;
	String passwordTooLong;
	String passwordtip;
	EditText questionText;
	EditText answerText;
	/**
	 * A null value means the lock guards this app itself, and a correct PIN opens Main instead of
	 * recording a package.
	 */
	String runningPackage = null;
	Button backButton;
	PackageManager pManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before the layout is set, and an absent flag defaults to "true", so a fresh
		// install starts password creation; the pause that follows then finishes this screen.
		isFirstTimeOpenning();
		setContentView(R.layout.protect);
		password = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("prefpassword", "123");
		text = (EditText) findViewById(R.id.e_password);
		// Digits come only from the on-screen keypad: the field is masked, not focusable and shows
		// no cursor.
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setTransformationMethod(PasswordTransformationMethod.getInstance());
		text.setCursorVisible(false);
		text.setFocusable(false);
		
		try {
			// getExtras() returns null when the intent has no extras; the resulting exception is
			// caught below and treated as having no target package.
			runningPackage = getIntent().getExtras().getString("packagename");
			
		} catch (Exception e) {
			runningPackage = null;
		}
		pManager = this.getPackageManager() ;

		text.addTextChangedListener(textWatcher);
		backButton = (Button) findViewById(R.id.b_back);

		openning = getResources().getString(R.string.aciliyor);
		passwordWrong = getResources().getString(R.string.hataliSifre);
		passwordTooLong=getResources().getString(R.string.cokUzunSifre);
		enterStatus=(TextView)findViewById(R.id.textView2);
	}

	
	/**
	 * This empty override swallows Back, so the lock cannot be dismissed without the PIN.
	 */
	@Override
	public void onBackPressed() {

	}
	
	private void isFirstTimeOpenning() {
		isFirstTime = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("firsttime", "true");
		if (isFirstTime.equalsIgnoreCase("false")) {

		} else {
			Intent intent = new Intent(Protect.this,
					CreatePasswordActivity.class);
			intent.putExtra("fromfirsttime", "true");
			startActivity(intent);
		}
	}

	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.b_ok:
			controlPassword();
			break;

		case R.id.b_1:
			typeToText("1");
			break;

		case R.id.b_2:
			typeToText("2");
			break;

		case R.id.b_3:
			typeToText("3");
			break;

		case R.id.b_4:
			typeToText("4");
			break;

		case R.id.b_5:
			typeToText("5");
			break;

		case R.id.b_6:
			typeToText("6");
			break;

		case R.id.b_7:
			typeToText("7");
			break;

		case R.id.b_8:
			typeToText("8");
			break;

		case R.id.b_9:
			typeToText("9");
			break;
		case R.id.b_0:
			typeToText("0");
			break;

		case R.id.b_back:
			// Deletes the last digit, so "123" becomes "12"; an empty field is left unchanged.
			String content = text.getText().toString();
			int length = content.length();
			if (length > 0) {
				String shortened = content.substring(0,
						content.length() - 1);
				text.setText(shortened);
			}

			break;

		case R.id.b_forgot:
			// The "fromprotect" flag tells the options screen it was reached from the lock, and
			// finishing removes the lock from the back stack.
			Intent intent = new Intent(Protect.this, OptionsActivity.class);
			intent.putExtra("fromprotect", "true");
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	public void typeToText(String toBeadded) {
		// Caps input at six digits: once "123456" is entered, a seventh press leaves the text
		// unchanged and shows the too-long toast.
		if (text.length() < 6)
			text.append(toBeadded);
		else{
			Toast.makeText(getApplicationContext(), passwordTooLong, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps each launcher package to a launcher activity class name; for a package with several
	 * launcher activities, the last one returned wins because put overwrites.
	 */
	public void createActivityMap() {
		activityMap = new HashMap<String, String>();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);

		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> apps = pManager.queryIntentActivities(mainIntent, 0);


		for (int i = 0; i < apps.size(); i++) {
			ResolveInfo ri = apps.get(i);

			String packageN = ri.activityInfo.packageName;
			String activity = ri.activityInfo.name;
			activityMap.put(packageN, activity);

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on every pause means that switching away discards the screen, so each return
		// needs a fresh PIN entry.
		finish();
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	public void controlPassword() {
		String pass = text.getText().toString();
		// The preference is read again instead of reusing the value from onCreate, so a PIN
		// changed while this screen was alive is the one checked.
		password = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("prefpassword", "123");
		if (pass.equals(password)) {
			enterStatus.setText(openning);
			if(runningPackage==null){
				startActivity(new Intent(Protect.this, Main.class));

				finish();
			}
			else{
			SharedPreferences sPreferences = getSharedPreferences
					("voltaAppProtect", MODE_PRIVATE);
			// commit writes synchronously, and the shared static lock keeps writers in this class
			// from interleaving their updates to voltaLastApp.
			synchronized (lastAppLock) {
				SharedPreferences.Editor editor = sPreferences.edit();
				editor.putString("voltaLastApp", runningPackage);
				editor.commit();
		
			}
			finish();}
		} else {
			enterStatus.setText(passwordWrong);
			// The field is cleared after a wrong PIN so the next attempt starts empty.
			text.setText("");
			
		}
	}

}
