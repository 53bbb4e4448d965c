/*
 * Fetches the DataHelper and starts the AppProtect service when the application process is
 * created, and exposes the helper through a getter.
 */
package com.garvaren.kilit;

import android.app.Application;
import android.content.Intent;

public class MyApplication extends Application {

	DataHelper dataHelper;
	@Override
	public void onCreate() {
		super.onCreate();
		dataHelper=DataHelper.getDataHelper(getApplicationContext());
		startService(new Intent(getApplicationContext(), AppProtect.class));
	}

	public DataHelper getDataHelper() {
		return dataHelper;
	}
	
}
