/*
 * Runs as a foreground service that keeps polling which task is in front and opens the Protect
 * screen when that task's package is in the protected list. onCreate loads the package list from
 * DataHelper into appList, posts a notification that clear-all does not remove, and starts
 * AppControl. AppControl launches a fresh Control pass every 500 ms until onDestroy interrupts it.
 * A bound client sends message 0 to reload the list, or to empty it when the "serviceStatus"
 * preference is "off". Control skips the lock screen for the package stored in the "voltaLastApp"
 * preference, which it writes while holding Protect.lastAppLock.
 */
package com.garvaren.kilit;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

public class AppProtect extends Service {
	
	ActivityManager aManager;
	
	/**
	 * The handler is created during service construction on the main thread, so messages arriving
	 * through onBind's binder are handled there.
	 */
	Messenger messenger = new Messenger (new IncomingHandler());
    DataHelper dataHelper;

    Thread thread;
    String sectiginizuygulamalarkilitli;

    /**
     * Package names only: column 1 of each DataHelper row. Control's membership test reads this
     * list.
     */
    ArrayList<String> appList;

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
        dataHelper = DataHelper.getDataHelper(getApplicationContext());
        appList = new ArrayList<String>();

        aManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        sectiginizuygulamalarkilitli = getResources().getString(R.string.sectiginizuygulamalarkilitli);

        Notification note=new Notification(R.drawable.whiteicon,
                sectiginizuygulamalarkilitli,
                System.currentTimeMillis());
        // Tapping the notification opens Protect; CLEAR_TOP with SINGLE_TOP reuses an instance
        // already on top instead of stacking another one.
        Intent i=new Intent(this, Protect.class);

        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.setAction(Intent.ACTION_MAIN);


        PendingIntent pi=PendingIntent.getActivity(this, 0,
                i, 0);


        note.setLatestEventInfo(this, "Kilit",
                sectiginizuygulamalarkilitli,
                pi);
        note.flags|=Notification.FLAG_NO_CLEAR;

        // The notification id passed to startForeground must not be zero.
        startForeground(1337, note);


        // Loaded before the polling thread starts, so the first Control pass already sees the
        // saved packages.
        updateApps();

        thread = new Thread(new AppControl());
        thread.start();
	}






	@Override
	public void onDestroy() {
		super.onDestroy();

        stopForeground(true);
        // Interrupting makes the sleep in AppControl throw and return, which ends polling; a
        // Control pass that has already started still finishes.
        thread.interrupt();

	}

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

            SharedPreferences shPreferences = getSharedPreferences("voltaAppProtect", Context.MODE_PRIVATE);
            // The default is "on" when nothing is stored, so on first use message 0 loads the
            // list.
            String serviceRunningStatus = shPreferences.getString("serviceStatus","on");


			switch (msg.what) {

            case 0:

                if (serviceRunningStatus.equalsIgnoreCase("off"))
                    loadEmpty();
                else
                    updateApps();
                break;



			default:
				super.handleMessage(msg);
				break;
			}
		}
	}







    public class AppControl implements Runnable{


        @Override
        public void run() {

            // Each tick starts a new thread without waiting for the previous one, so a slow pass
            // can overlap the next.
            while(true){
                new Thread(new Control()).start();

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }

            }

        }
    }


    public class Control implements Runnable{

        // Shows the lock screen when a protected app is in front and remembers the last allowed app
        @Override
        public void run() {


            // Asks for at most two tasks, and index 0 is the front one. If only one comes back,
            // get(1) throws and previousPackage becomes "".
            List<ActivityManager.RunningTaskInfo> runningTask = aManager.getRunningTasks(2);
            String frontPackage = runningTask.get(0).baseActivity.getPackageName();
            String previousPackage=null;
            try {
                    previousPackage = runningTask.get(1).baseActivity.getPackageName();


            }catch (
                IndexOutOfBoundsException e){
                previousPackage="";
                e.printStackTrace();
            }






            SharedPreferences shPreferences=getSharedPreferences("voltaAppProtect", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=shPreferences.edit();
            String lastApp = shPreferences.getString("voltaLastApp", null);









            if(appList.contains(frontPackage)){

                // Example: the front package is X, which is protected, and lastApp is "Y". Protect
                // starts with packagename X. If lastApp were X, nothing would open.
                if(!frontPackage.equals(lastApp)) {
                    Intent i = new Intent();
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setComponent(new ComponentName("com.garvaren.kilit", "com.garvaren.kilit.Protect"));
                    i.putExtra("packagename",frontPackage);

                    startActivity(i);

                }

            } else {

                // Example: the launcher L is in front, X is second and lastApp is X, so X is kept.
                // If lastApp were anything else, L is stored, and returning to X opens the lock
                // screen again.
                if(previousPackage.equals(lastApp)) {
                    // commit writes synchronously; holding Protect's static lock serializes this
                    // write with any other code that takes the same lock.
                    synchronized (Protect.lastAppLock) {
                        editor.putString("voltaLastApp", previousPackage);
                        editor.commit();
                    }
                } else {

                    synchronized (Protect.lastAppLock) {
                        editor.putString("voltaLastApp", frontPackage);
                        editor.commit();
                    }
                }





            }

        }

    }


    /**
     * Replaces the whole list, so apps deleted from the database stop being locked on the next
     * pass.
     */
    public void updateApps(){
        appList.clear();
        List<String[]> list = dataHelper.getAppList();

        for(int i=0;i<list.size();i++)
        	appList.add(list.get(i)[1]);

    }
    
    
    /**
     * Only the in-memory list is cleared, and the rows stay in the database, so a later reload
     * restores them.
     */
    public void loadEmpty(){
    	appList.clear();
    }
    


	
	

}
