/*
 * First step of PIN setup. Digits typed on a button keypad build a 4–6 digit PIN, and
 * controlPassword hands it to ConfirmPasswordActivity as "firstpassword". The "fromOptions",
 * "fromprotect" and "fromfirsttime" extras record where setup began. Each one equal to "true" is
 * forwarded so the confirm screen can route back correctly. A missing extra throws a caught
 * NullPointerException and counts as false.
 */
package com.garvaren.kilit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class CreatePasswordActivity extends Activity {

	EditText text;
	Button backButton;
	String password;
	String passwordTooLong;
	String passwordTooShort;
	String fromOptions;
	String fromProtect;
	String fromfirsttime;
	String iptalText;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstpassword);
		
		text = (EditText) findViewById(R.id.e_password);
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setTransformationMethod(PasswordTransformationMethod.getInstance());
		text.setCursorVisible(false);
		// With focus off, no soft keyboard appears, so the field only changes through clickButton.
		text.setFocusable(false);
		passwordTooLong = getResources().getString(R.string.cokUzunSifre);
		passwordTooShort = getResources().getString(R.string.cokkisasifre);

		iptalText = getResources().getString(R.string.sifre_degistirme_iptal);
		
		backButton = (Button) findViewById(R.id.b_back);


		
		fromOptions = getIntent().getStringExtra("fromOptions");
		fromProtect = getIntent().getStringExtra("fromprotect");
		fromfirsttime = getIntent().getStringExtra("fromfirsttime");
				
		
		
	}
	
	
	
	@SuppressWarnings("deprecation")
	public void clickButton(View v){
		
		switch (v.getId()) {
		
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
		{
			
			String password = text.getText().toString();

			int length = password.length();

			if (length > 0) {

				// For example "4821" becomes "482". Nothing happens when the field is already
				// empty.
				String shortened = password.substring(0,(password.length() - 1));
				text.setText(shortened);

			}
			
			break;
			
		}
		
		case R.id.b_ok:
			
			controlPassword();
			
			break;

            case R.id.help:
                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
		
		}
		
	}
	
	
	
	public void typeToText(String toBeadded) {

		// Example: with "123456" entered, pressing 7 shows the too-long toast and the field stays
		// six digits.
		if (text.length() < 6) {
			text.append(toBeadded);
		} else {
			Toast.makeText(getApplicationContext(),
					passwordTooLong, Toast.LENGTH_SHORT).show();
		}

	}

	public void controlPassword(){
		// A PIN of 1–3 digits is wiped entirely and the toast explains why. Nothing is passed on.
		if(text.length() < 4 ){
			
			text.setText("");
			Toast.makeText(getApplicationContext(), passwordTooShort, Toast.LENGTH_SHORT).show();
			
		} else {
			
			Intent intent = new Intent(this, ConfirmPasswordActivity.class);
			// The unconfirmed PIN travels only in this extra; nothing is saved until
			// ConfirmPasswordActivity sees a match.
			intent.putExtra("firstpassword", text.getText().toString());
			
			try {
				if(fromOptions.equalsIgnoreCase("true")){
					intent.putExtra("fromOptions", "true");
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			
			
			try {
				if(fromProtect.equalsIgnoreCase("true")){
					intent.putExtra("fromprotect", "true");
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			
			
			try {
				if(fromfirsttime.equalsIgnoreCase("true")){
					intent.putExtra("fromfirsttime", "true");
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			
			
			startActivity(intent);
			// Finishing here means ConfirmPasswordActivity's mismatch path starts a fresh instance
			// instead of returning to this one.
			CreatePasswordActivity.this.finish();
			
		}
		
	}
	
	
	
	/**
	 * Without a call to super, Back leaves only when both extras checks find a "true" flag; in
	 * first-time setup the press does nothing.
	 */
	public void onBackPressed(){
		
		
		try {
			if(fromOptions.equalsIgnoreCase("true")){
				Intent intent = new Intent(this, OptionsActivity.class);
				intent.putExtra("frommain", "true");
				startActivity(intent);
				CreatePasswordActivity.this.finish();
				Toast.makeText(getApplicationContext(),
					iptalText, Toast.LENGTH_SHORT).show();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		
try {
	
			if(fromProtect.equalsIgnoreCase("true")){
				Intent intent = new Intent(this, OptionsActivity.class);
				intent.putExtra("fromprotect", "true");
				startActivity(intent);
				CreatePasswordActivity.this.finish();
				Toast.makeText(getApplicationContext(),
					iptalText, Toast.LENGTH_SHORT).show();
			}
			
} catch (NullPointerException e) {
	e.printStackTrace();
}
	
		
	}

	
	
}
