/*
 * Shows the apps the user has chosen to lock and lets the user add or remove them. It also
 * switches the AppProtect service on or off. Locked entries come from DataHelper as String[] rows,
 * with the label at index 0 and the package name at index 1. Launcher activities are queried from
 * the PackageManager into mApps, filtered against those rows and shown in a checkbox dialog;
 * ticked entries collect in selectedApps and are inserted when the dialog is cancelled. After each
 * change to the stored list, a message with code 0 goes to the bound service through a Messenger.
 */
package com.garvaren.kilit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Main extends Activity {
	
	/**
	 * Strings and drawables loaded once in onCreate from resources, used for the service button,
	 * dialogs and toasts.
	 */
	String kilitEtkin,kilitEtkinDegil,deleteSettings,optionsLockingWarning,cancStr,okStr,serviceRunningStatus,pasif,aktif;	
	PackageManager pManager;
	/**
	 * Apps ticked in the current chooser dialog; replaced with a new empty list each time
	 * chooseApp opens it.
	 */
	List<ResolveInfo> selectedApps;
	/**
	 * Launcher activities from loadApps; after ShowAllApps is built it is the same list object,
	 * sorted and filtered in place.
	 */
	List<ResolveInfo> mApps;
	Button optButton,okButton,cnButton,serviceButton;
	SharedPreferences sPreferences;
	Drawable redbutton,greenbutton,active,passive;
	DataHelper dataHelper;
	/**
	 * Locked-app rows from DataHelper; chooseApp refreshes it before ShowAllApps reads it, so apps
	 * that are already locked are left out of the chooser.
	 */
	List<String[]> list;
	Dialog dialog;
	/**
	 * Keeps chooseApp from opening a second dialog; set when the dialog opens and cleared only in
	 * its cancel listener.
	 */
	Boolean chooseAppOpen;
	
	/**
	 * Handling the connection to AppProtect service
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the messenger makes sendMessage return without sending until the service
			// connects again.
			service = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder serv) {
			service = new Messenger(serv);
		}
	};

	/**
	 * Outgoing channel to AppProtect; null until onServiceConnected runs.
	 */
	Messenger service;
	/**
	 * Passed as replyTo on each outgoing message; its handler does nothing beyond the default
	 * Handler behaviour.
	 */
	Messenger messenger = new Messenger(new IncomingHandler());
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);	
		pManager=getPackageManager();
		dataHelper = DataHelper.getDataHelper(getApplicationContext());
		// Started here so that the bind in onResume, which lacks BIND_AUTO_CREATE, has a running
		// service to connect to.
		startService(new Intent(getApplicationContext(), AppProtect.class));
		loadApps();
		sPreferences=getSharedPreferences("voltaAppProtect", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPreferences.edit();
		// Writing "on" and then reading it back means serviceRunningStatus always starts as "on",
		// whatever the last toggle stored.
		editor.putString("serviceStatus", "on");
		editor.commit();
		serviceRunningStatus=sPreferences.getString("serviceStatus", "on");
		serviceButton=(Button)findViewById(R.id.service_select);
		optButton=(Button)findViewById(R.id.options);
		kilitEtkin = getResources().getString(R.string.kilit_etkin);
		kilitEtkinDegil = getResources().getString(R.string.kilit_etkin_degil);
		deleteSettings=getResources().getString(R.string.deleteSettings);
		okStr=getResources().getString(R.string.tamam);
		cancStr=getResources().getString(R.string.iptal);
		optionsLockingWarning=getResources().getString(R.string.ayarlar_kilitleniyor);
		pasif=getResources().getString(R.string.pasif);
		aktif=getResources().getString(R.string.aktif);	
		redbutton=getResources().getDrawable(R.drawable.rbutton);
		greenbutton=getResources().getDrawable(R.drawable.gbutton);
		active=getResources().getDrawable(R.drawable.active_icon);
		passive=getResources().getDrawable(R.drawable.passive_icon); 
		chooseAppOpen=false;	
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A SecurityException from binding is printed and ignored, and the list is still
			// shown.
			doBindService();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		showList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_setting:
			Intent intent=new Intent(this,OptionsActivity.class);
			// OptionsActivity hides its forgot-password button for this extra, and on back it
			// starts Main again.
			intent.putExtra("frommain", "true");
			startActivity(intent);
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The activity is finished whenever it leaves the foreground, so each return builds it
		// again through onCreate.
		finish();
	}
	
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	
	/**
	 * This method is used to show locked apps on the main view
	 */
	public void showList(){
		ListView listView = (ListView) findViewById(R.id.l_main);
		list = dataHelper.getAppList();
		// A new adapter is built on every call, so the view always reflects the latest DataHelper
		// rows.
		listView.setAdapter(new ShowSelectedApps(list));
	}
	
	/**
	 * This method is used when the user chooses an application to lock
	 * @param v
	 */
	public void chooseApp(View v) {
		if(!chooseAppOpen) {
		chooseAppOpen=true;
		// Refreshed here because the ShowAllApps constructor removes every package already in list
		// from mApps.
		this.list = dataHelper.getAppList();
		loadApps();
		selectedApps = new ArrayList<ResolveInfo>();
		dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog, (ViewGroup)findViewById(R.id.root_layout));
		final ListView listView = (ListView) view.findViewById(R.id.l_dialog);
		listView.setAdapter(new ShowAllApps(mApps));
		dialog.setContentView(view); 
		// The buttons are looked up, but no listeners are attached here; the dialog closes only
		// through cancel.
		okButton = (Button) view.findViewById(R.id.b_ok);
		cnButton = (Button) view.findViewById(R.id.b_cancel);
		dialog.setCancelable(true);
		// Cancelling the dialog (back key or touch outside) is what saves the ticked apps and
		// redraws the locked list.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	chooseAppOpen=false;
            	saveApp();
				showList();
            }
        });
		dialog.show();
		}
	}
	
	/**
	 * This method is used to start AppProtect service or stop it
	 * @param v
	 */
	public void serviceButtonPressed(View v) {
		// Read once per press, so only one of the two branches below runs: stored "on" turns the
		// service off, stored "off" turns it on.
		serviceRunningStatus=sPreferences.getString("serviceStatus", "on");
		if(serviceRunningStatus.equalsIgnoreCase("on")) {
			SharedPreferences.Editor editor = sPreferences.edit();
			editor.putString("serviceStatus", "off");
			editor.commit();
			// Stops the service and then unbinds it. The button shows the passive icon, text and
			// red background.
			stopService(new Intent(getApplicationContext(), AppProtect.class));
			doUnBindService();
			sendMessage(0);
			serviceButton.setCompoundDrawablesWithIntrinsicBounds(passive, null, null, null);
			serviceButton.setText(pasif);
			serviceButton.setBackgroundDrawable(redbutton);
		}
		if(serviceRunningStatus.equalsIgnoreCase("off")) {
			SharedPreferences.Editor editor = sPreferences.edit();
			editor.putString("serviceStatus", "on");
			editor.commit();
			// Starts and rebinds the service. The button shows the active icon, text and green
			// background.
			startService(new Intent(getApplicationContext(), AppProtect.class));
			doBindService();
			sendMessage(0);
			serviceButton.setCompoundDrawablesWithIntrinsicBounds(active, null, null, null);
			serviceButton.setText(aktif);
			serviceButton.setBackgroundDrawable(greenbutton);		
		}
	}
	
	public void menuButtonPressed(View v) {
		openOptionsMenu();
	}
	
	/**
	 * This method is used to send locked apps to database
	 */
	public void saveApp() {
		// Prints each added package name, stores the whole selection through DataHelper, then
		// tells the service to reload.
		String ad;
		System.out.println("Eklenenler :");
		for(int i=0;i<selectedApps.size();i++){
			ad = selectedApps.get(i).activityInfo.packageName;
			System.out.println(ad);
		}
		dataHelper.insert(selectedApps);
		sendMessage(0);
	}
	
	/**
	 * This method is used to send messages to AppProtect Service
	 * @param type
	 */
	public void sendMessage(int type){
		// With no bound connection, the message is dropped without an error.
		if(service==null)
			return;
		if(type==0){
			// Codes 0 and 1 are sent the same way with only the what field differing; any other
			// type sends nothing.
			Message message = Message.obtain(null, 0);
			message.replyTo = messenger;
			try {
				service.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if(type==1){
			Message message = Message.obtain(null, 1);
			message.replyTo = messenger;
			try {
				service.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This method is used to load apps into a list
	 */
	private void loadApps() {
		// ACTION_MAIN with CATEGORY_LAUNCHER selects the activities that appear in the launcher.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// On the first call mApps is still null, so clear throws and the empty catch lets the
		// query below proceed.
		try{
			mApps.clear();
		}catch (Exception e) {
		}
		mApps = pManager.queryIntentActivities(mainIntent, 0);
	}
	
	 private String findSettingsName() {
	        ApplicationInfo ai = null;
	        try {
	            ai = pManager.getApplicationInfo("com.android.settings", 0);
	        } catch (final PackageManager.NameNotFoundException e) {
	        }
	        final String applicationName = (ai != null ? pManager.getApplicationLabel(ai) : "(unknown)").toString();
	        return applicationName;
	    }
	 
	/**
	 * This method is used to bind the service
	 */
	public void doBindService() {
		// BIND_NOT_FOREGROUND keeps the service from being raised to foreground priority by this
		// binding.
		bindService(new Intent(this, AppProtect.class), serviceConnection, Context.BIND_NOT_FOREGROUND);
	}
	
	
	/**
	 * This method is used to unbind the service
	 */
	public void doUnBindService() {
		unbindService(serviceConnection);
	}
	
	/**
	 * This method is used to delete apps from the locked apps list
	 * @param packageName is used to get the package name of the selected app
	 */
	public void delete(String packageName){
		// Removes the row, tells the service to reload, then calls onResume to rebind and redraw
		// the list.
		dataHelper.delete(packageName);
		sendMessage(0);
		onResume();
	}
	
	/**
	 * This method is used to show a dialog to ask if the user realy wants to delete 
	 * the settings name from the database
	 * @param entry is used to get the package name of the settings
	 */
	public void deleteSettingsDialog(final String[] entry){
		// The local builder shares its name with the field, so the message text is taken through
		// this.deleteSettings.
		AlertDialog.Builder deleteSettings = new AlertDialog.Builder(Main.this);
        deleteSettings.setMessage(this.deleteSettings);

        deleteSettings.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            	// entry[1] holds the package name of the settings row being removed.
            	delete(entry[1]);
            }
        });
        
        deleteSettings.setNegativeButton(cancStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        deleteSettings.show();
	}
	
	/**
	 * This is a subclass which is used to show all the apps in a dialog view
	 * and helps the user to select the apps he/she wants to lock
	 *
	 */
	public class ShowAllApps extends BaseAdapter {
		
		/**
		 * Same list object as mApps when built from chooseApp, so sorting and removals here also
		 * change mApps, which getCount and getItem read.
		 */
		List<ResolveInfo> app;
		/**
		 * Sized before filtering, so it is never shorter than the filtered list and every position
		 * indexes it.
		 */
		private final boolean[] mCheckedState;
		
			public ShowAllApps(List<ResolveInfo> app) {
				mCheckedState = new boolean[app.size()];
				System.out.println("Şu anki toplam App sayisi : "+getCount());
				this.app = app;
				// Sorted by display label before filtering, so the dialog lists apps
				// alphabetically.
				Collections.sort(this.app,new ResolveInfo.DisplayNameComparator(pManager));
				for(int i=0;i<this.app.size();i++){
					ResolveInfo info = this.app.get(i);
					if(info.activityInfo.packageName.equalsIgnoreCase("com.garvaren.kilit")){
						// Drops this app's own package; i-- re-checks the index that the next
						// element has just moved into.
						this.app.remove(i--);
					}
				}
				// For each locked row, removes every launcher entry with the same package
				// (case-insensitive), so apps with several launcher activities are all hidden.
				for(int i=0;i<list.size();i++){
					String []entry=list.get(i);
					for(int j=0;j<this.app.size();j++){
						ResolveInfo info = this.app.get(j);
						if(info.activityInfo.packageName.equalsIgnoreCase(entry[1])){
							this.app.remove(j--);
						}
					}
				} 
			}
			
			public Boolean isThisSelected(String app){
				Boolean found = false;
				String []entry;
				for(int i=0;i<list.size();i++){
					entry=list.get(i);
					if(app.equalsIgnoreCase(entry[1])){
						System.out.println("Bulundu"+entry[1]);
						found = true;
						break;
					}
				}
				return found;
			}
			
			@Override
			public final int getCount() {
				return mApps.size();
			}

			@Override
			public final Object getItem(int position) {
				return mApps.get(position);
			}

			@Override
			public final long getItemId(int position) {
				return position;
			}
			
			/**
			 * Inflates a new row on each call without reusing convertView; the checkbox state
			 * comes back from mCheckedState by position.
			 */
			@Override
			public View getView(final int position, View convertView,ViewGroup parent) {
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.listcolumn, (ViewGroup)findViewById(R.id.listcolumn_root));
				final ImageView imageView = (ImageView) view.findViewById(R.id.i_listcolumn);
				final TextView textView = (TextView) view.findViewById(R.id.t_listcolumn);
				final CheckBox checkBox = (CheckBox) view.findViewById(R.id.c_listcolumn);
				final ResolveInfo info = app.get(position);
				checkBox.setChecked(mCheckedState[position]);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ticking adds the ResolveInfo to selectedApps and unticking removes it,
						// so saveApp receives exactly the ticked entries.
						if (checkBox.isChecked()) {
							selectedApps.add(info);
							mCheckedState[position] = true;
							System.out.println("Tıklandı :"+info.activityInfo.packageName);
							// Locking the system settings app shows the warning in
							// optionsLockingWarning.
							if(info.activityInfo.packageName.equalsIgnoreCase("com.android.settings")){
								Toast.makeText(getApplicationContext(), optionsLockingWarning, Toast.LENGTH_LONG).show();
							}
						} else {
							selectedApps.remove(info);
							mCheckedState[position] = false;
						}
					}
				});
				// A failure to load the icon or label is printed, and the row is still returned
				// with whatever was set.
				try {
					Drawable icon = info.activityInfo.loadIcon(pManager).getCurrent();
					imageView.setImageDrawable(icon);
					textView.setText(info.activityInfo.loadLabel(pManager));
				}catch (Exception e) {
					e.printStackTrace();
				}
				return view;
			}
	}

	
	/**
	 * This is a subclass which is used to show the apps a user chose to lock
	 *
	 */
	public class ShowSelectedApps extends BaseAdapter {
		
		/**
		 * Rows from DataHelper: index 0 is the label shown, index 1 is the package name used for
		 * the icon and for deletion.
		 */
		List<String[]> strList;
		
		public ShowSelectedApps(List<String[]> strList) {
			this.strList = strList;
		}

		@Override
		public final int getCount() {
			return strList.size();
		}

		@Override
		public final Object getItem(int position) {
			return strList.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			View sview=getLayoutInflater().inflate(R.layout.selectedlist, null,true);
			ImageView imageView = (ImageView) sview.findViewById(R.id.i_s_listcolumn);
			TextView textView = (TextView) sview.findViewById(R.id.t_s_listcolumn);
			Button deleteButton=(Button)sview.findViewById(R.id.deleteButton);
			final String[] entry=strList.get(position);
			try {
				// Throws NameNotFoundException when the package is no longer installed; the row
				// then shows only the label.
				Drawable icon = pManager.getApplicationIcon(entry[1]);
				imageView.setImageDrawable(icon);
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			textView.setText(entry[0]);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing the settings app goes through a confirmation dialog; every other
					// package is deleted at once.
					if(entry[1].equals("com.android.settings")){
						deleteSettingsDialog(entry);
					}else{
						System.out.println("Silindi : "+entry[1]);
						delete(entry[1]);
					}
				}
			});
			return sview;
		}
	}
}
