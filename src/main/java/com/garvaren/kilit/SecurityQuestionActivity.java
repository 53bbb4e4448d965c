/*
 * Saves a security question and answer to the default preferences, then navigates according to
 * which screen opened it. The caller is identified by three string extras: fromOptions,
 * fromprotect and fromfirsttime. A missing extra is null, so its equalsIgnoreCase call throws;
 * each try block catches that, and only flags set to "true" take effect. Back saves nothing: it
 * returns to OptionsActivity with a cancel toast when opened from options or the lock, and
 * otherwise does nothing.
 */
package com.garvaren.kilit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class SecurityQuestionActivity extends Activity {

	EditText question;
	EditText answer;
	Button okay;
	String fromOptions;
	String fromProtect;
	String fromfirsttime;
	String iptalText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.securityquestion);
		question=(EditText) findViewById(R.id.s_question);
		answer=(EditText) findViewById(R.id.s_answer);
		okay=  (Button) findViewById(R.id.b_ok);
		fromOptions=getIntent().getStringExtra("fromOptions");
		fromProtect=getIntent().getStringExtra("fromprotect");
		fromfirsttime=getIntent().getStringExtra("fromfirsttime");
		iptalText = getResources().getString(R.string.guvenlik_sorusu_degistirme_iptal);
	}
	public void buttonPressed(View v){
		switch (v.getId()) {
		case R.id.b_ok:

			
			SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		    SharedPreferences.Editor editor = sPreferences.edit();
			
		    editor.putString("passwordquestion", question.getText().toString());
			editor.putString("passwordanswer", answer.getText().toString());
			// Setting the first-time flag to "false" here stops Protect from sending the user to
			// password creation on later launches.
			editor.putString("firsttime","false");
			editor.commit();
			
			// Each caller flag is tested in its own try block, so a missing extra only skips its
			// own branch; if several flags are "true", several activities are started.
			try {
				if(fromOptions.equalsIgnoreCase("true")){
					Intent intent=new Intent(SecurityQuestionActivity.this,OptionsActivity.class);
					intent.putExtra("frommain","true");
					startActivity(intent);
				}
				
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			try {
				if(fromProtect.equalsIgnoreCase("true")){
					Intent intent=new Intent(SecurityQuestionActivity.this,Main.class);
	
					startActivity(intent);
				}	
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			try {
				if(fromfirsttime.equalsIgnoreCase("true")){
					Intent intent=new Intent(SecurityQuestionActivity.this,Main.class);

					startActivity(intent);
				}	
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// Finishes in every case, even when no flag matched and no other screen was started.
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Because super is never called, Back leaves this screen open unless one of the two checked
	 * flags is "true".
	 */
	@Override
	public void onBackPressed() {
		try {
			if(fromOptions.equalsIgnoreCase("true")){
				Intent intent=new Intent(SecurityQuestionActivity.this,OptionsActivity.class);
				intent.putExtra("frommain","true");
				startActivity(intent);
				finish();
				Toast.makeText(getApplicationContext(), iptalText, Toast.LENGTH_SHORT).show();
			}
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		try {
			if(fromProtect.equalsIgnoreCase("true")){
				// Returning to options with "fromprotect" matches what Protect sends on its forgot
				// button, so the options screen sees the same caller.
				Intent intent=new Intent(SecurityQuestionActivity.this,OptionsActivity.class);
				intent.putExtra("fromprotect","true");
				startActivity(intent);
				finish();
				Toast.makeText(getApplicationContext(), iptalText, Toast.LENGTH_SHORT).show();
			}	
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
	}
}
