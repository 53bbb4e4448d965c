/*
 * Shows help and password options; which buttons are visible depends on whether it was opened from
 * Main ("frommain") or from protection ("fromprotect"). The forgot-password path opens a
 * non-cancelable dialog with the stored security question. When the entered answer matches,
 * ignoring case, CreatePasswordActivity starts with "fromprotect". The change-password and
 * change-question buttons hand off to their activities and finish this one. Back returns to Main
 * only when opened from Main.
 */
package com.garvaren.kilit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class OptionsActivity extends Activity {
	
	/**
	 * Stops a second forgot-password dialog from opening; cleared by both dialog buttons.
	 */
	boolean forgotPasswordOpen;
	Button passChangeBut,forgotPassBut,secQuestionChngBut,okButton,cnButton;
	Dialog forgotPassword;
	String answer,question,passwordAnswerWrong,fromMain,fromProtect;
	EditText answerText,questionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);
		passChangeBut=(Button)findViewById(R.id.chngpassword);
		forgotPassBut=(Button)findViewById(R.id.forgotpass);
		secQuestionChngBut=(Button)findViewById(R.id.chngquestion);
		passwordAnswerWrong=getResources().getString(R.string.cevap_yanlis);
		fromMain=getIntent().getStringExtra("frommain");
		fromProtect=getIntent().getStringExtra("fromprotect");
		forgotPasswordOpen=false;
		// getStringExtra returns null when the extra is absent, so the NullPointerException caught
		// here stands for that case, and all buttons stay visible.
		try {
			// Coming from protection, only the help and forgot-password options remain.
			if(fromProtect.equalsIgnoreCase("true")){
				passChangeBut.setVisibility(View.GONE);
				secQuestionChngBut.setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		try {
			if(fromMain.equalsIgnoreCase("true")){
				forgotPassBut.setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public void clickButton(View v){
		switch (v.getId()) {
		case R.id.help:
			Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.aboutdialog);
			dialog.setCancelable(true);
			dialog.show();
			break;
		case R.id.forgotpass:
			if(!forgotPasswordOpen){
				forgotpassword();
			}
			break;
		case R.id.chngpassword:
			Intent intent=new Intent(this,CreatePasswordActivity.class);
			intent.putExtra("fromOptions", "true");
			startActivity(intent);
			// Finishing here means back from the password screen does not return to this screen.
			finish();
			break;
		case R.id.chngquestion:
			Intent questionIntent=new Intent(this,SecurityQuestionActivity.class);
			questionIntent.putExtra("fromOptions", "true");
			startActivity(questionIntent);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * This method is used to show the forgot password dialog
	 */
	private void forgotpassword(){
		forgotPasswordOpen=true;
		forgotPassword= new Dialog(this);
		forgotPassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so only the OK and cancel buttons in buttonPressed close it and reset
		// forgotPasswordOpen.
		forgotPassword.setCancelable(false);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.forgotpassword, (ViewGroup)findViewById(R.id.root_layout));
		forgotPassword.setContentView(view); 
		okButton = (Button) view.findViewById(R.id.b_ok);
		cnButton = (Button) view.findViewById(R.id.b_cancel);
		questionText = (EditText) view.findViewById(R.id.s_question);
		answerText = (EditText) view.findViewById(R.id.s_answer);
		// The question and answer come from default shared preferences under "passwordquestion"
		// and "passwordanswer"; either one is null if it was never saved.
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
		question=pref.getString("passwordquestion", null);
		answer=pref.getString("passwordanswer", null);
		questionText.setText(question);
		questionText.setCursorVisible(false);
		// The question field is display-only: it takes no focus and shows no cursor.
		questionText.setFocusable(false);
		forgotPassword.show();
	}
	
	public void buttonPressed(View v){
		switch (v.getId()) {
		case R.id.b_ok:
			forgotPasswordOpen=false;
			// The comparison ignores case, and it is false when the stored answer is null; a wrong
			// answer clears the field and shows a toast.
			if(answerText.getText().toString().equalsIgnoreCase(answer)){
				forgotPassword.cancel();
				Intent intent=new Intent(this,CreatePasswordActivity.class);
				// The "fromprotect" extra tells CreatePasswordActivity that it was reached through
				// the security-question check.
				intent.putExtra("fromprotect", "true");
				startActivity(intent);
			}
			else{
				answerText.setText("");
				Toast.makeText(getApplicationContext(), passwordAnswerWrong, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.b_cancel:
			forgotPasswordOpen=false;
			forgotPassword.cancel();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// The super call already finishes the activity by default; the code below then starts Main
		// again when the extra says it came from there.
		super.onBackPressed();
		onPause();
		try {
			if(fromMain.equalsIgnoreCase("true")){
				Intent intent=new Intent(this,Main.class);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
