/*
 * Starts the AppProtect service, with no extras, whenever a broadcast this receiver is registered
 * for arrives.
 */
package com.garvaren.kilit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppProtectBroadcastReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent startServiceIntent = new Intent(context, AppProtect.class);
		context.startService(startServiceIntent);
	}

}
