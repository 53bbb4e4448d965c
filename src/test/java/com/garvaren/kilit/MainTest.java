/*
 * Exercises the Main screen's list of locked apps together with the DataHelper store and the bound
 * AppProtect service. Apps are picked through a chooser dialog of launcher apps or unlocked with a
 * row's delete button. Each test checks that the database, the visible list and the service's
 * appList agree afterwards. The settings package needs an extra confirm before it is unlocked, and
 * a service button switches protection off and on through the voltaAppProtect preferences. The
 * last test opens the options screen from the menu.
 */
package com.garvaren.kilit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainTest extends KilitTest {

	/**
	 * Keeps only the package from each label and package pair, in the order DataHelper returns
	 * them.
	 */
	static List<String> packages(DataHelper dataHelper) {
		List<String> packages = new ArrayList<String>();
		for (String[] entry : dataHelper.getAppList()) {
			packages.add(entry[1]);
		}
		return packages;
	}

	static ListAdapter lockedList(Main main) {
		return ((ListView) main.findViewById(R.id.l_main)).getAdapter();
	}

	/** Presses the delete button of the locked list's row for {@code packageName}. */
	static void unlock(Main main, String packageName) {
		ListView listView = main.findViewById(R.id.l_main);
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// Rows hold the same label and package pairs as the database, so the second element
			// identifies the app; a package that is not listed leaves the method without clicking
			// anything.
			if (((String[]) listView.getAdapter().getItem(i))[1].equals(packageName)) {
				listView.getAdapter().getView(i, null, listView).findViewById(R.id.deleteButton).performClick();
				idle();
				return;
			}
		}
	}

	@Test
	public void chooserLocksCheckedLauncherAppsAndTellsTheService() {
		// Kilit itself is among the launcher's apps through its manifest
		installLauncherApp("Saat", "com.example.clock");
		installLauncherApp("Ayarlar", "com.android.settings");
		installLauncherApp("Not", "com.example.notes");
		// A second label for the already locked notes package; the chooser must drop both entries
		// for it.
		installLauncherApp("Notlar", "com.example.notes");
		installLauncherApp("Harita", "com.example.maps");
		DataHelper.getDataHelper(application()).insert("Not", "com.example.notes");
		AppProtect service = startGuard();
		Main main = start(Main.class, null);

		press(main, R.id.b_addApp);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView choices = dialog.findViewById(R.id.l_dialog);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			names.add(((TextView) choices.getAdapter().getView(i, null, choices).findViewById(R.id.t_listcolumn)).getText().toString());
		}
		// Only unlocked packages appear, sorted by label rather than install order, and Kilit's
		// own entry is left out.
		assertEquals(Arrays.asList("Ayarlar", "Harita", "Saat"), names);

		// Row 0 is Ayarlar, so checking it locks the settings package and shows its own toast.
		choices.getAdapter().getView(0, null, choices).findViewById(R.id.c_listcolumn).performClick();
		assertEquals(main.getString(R.string.ayarlar_kilitleniyor), ShadowToast.getTextOfLatestToast());
		choices.getAdapter().getView(2, null, choices).findViewById(R.id.c_listcolumn).performClick();
		// The locks are checked only after the dialog is closed with back and the main looper has
		// run.
		dialog.onBackPressed();
		idle();

		// The already locked notes stay first, then the checked apps in the order they were
		// clicked: settings at row 0, then clock at row 2.
		List<String> locked = Arrays.asList("com.example.notes", "com.android.settings", "com.example.clock");
		assertEquals(locked, packages(DataHelper.getDataHelper(application())));
		assertEquals(3, lockedList(main).getCount());
		assertEquals(locked, service.appList);
	}

	@Test
	public void deleteButtonUnlocksAnApp() {
		DataHelper.getDataHelper(application()).insert("Saat", "com.example.clock");
		DataHelper.getDataHelper(application()).insert("Not", "com.example.notes");
		AppProtect service = startGuard();
		Main main = start(Main.class, null);

		unlock(main, "com.example.clock");

		assertEquals(Arrays.asList("com.example.notes"), packages(DataHelper.getDataHelper(application())));
		assertEquals(1, lockedList(main).getCount());
		assertEquals(Arrays.asList("com.example.notes"), service.appList);
	}

	@Test
	public void deleteButtonWorksWithoutTheServiceConnection() {
		DataHelper.getDataHelper(application()).insert("Saat", "com.example.clock");
		// The bind to AppProtect fails here, yet unlocking must still update the database and the
		// list.
		shadowOf(application()).declareComponentUnbindable(new ComponentName(application(), AppProtect.class));
		Main main = start(Main.class, null);

		unlock(main, "com.example.clock");

		assertTrue(packages(DataHelper.getDataHelper(application())).isEmpty());
		assertEquals(0, lockedList(main).getCount());
	}

	@Test
	public void settingsAppIsUnlockedOnlyAfterTheConfirm() {
		DataHelper.getDataHelper(application()).insert("Ayarlar", "com.android.settings");
		startGuard();
		Main main = start(Main.class, null);

		unlock(main, "com.android.settings");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.deleteSettings), shadowOf(confirm).getMessage().toString());
		// The negative button keeps the settings app locked; only the positive one on a second try
		// removes it.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, lockedList(main).getCount());

		unlock(main, "com.android.settings");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, lockedList(main).getCount());
		assertTrue(packages(DataHelper.getDataHelper(application())).isEmpty());
	}

	@Test
	public void serviceButtonTurnsProtectionOffAndOn() {
		DataHelper.getDataHelper(application()).insert("Saat", "com.example.clock");
		AppProtect service = startGuard();
		Main main = start(Main.class, null);
		Button button = main.findViewById(R.id.service_select);
		assertEquals(main.getString(R.string.aktif), button.getText().toString());

		press(main, R.id.service_select);
		idle();
		assertEquals("off", main.getSharedPreferences("voltaAppProtect", 0).getString("serviceStatus", null));
		// Turning protection off stores "off", stops and unbinds the service and empties its
		// appList; turning it on reloads the stored packages into it.
		assertEquals(AppProtect.class.getName(), shadowOf(application()).getNextStoppedService().getComponent().getClassName());
		assertEquals(1, shadowOf(application()).getUnboundServiceConnections().size());
		assertTrue(service.appList.isEmpty());
		assertEquals(main.getString(R.string.pasif), button.getText().toString());

		press(main, R.id.service_select);
		idle();
		assertEquals("on", main.getSharedPreferences("voltaAppProtect", 0).getString("serviceStatus", null));
		assertEquals(Arrays.asList("com.example.clock"), service.appList);
		assertEquals(main.getString(R.string.aktif), button.getText().toString());
	}

	@Test
	public void menuSettingOpensOptionsFromMain() {
		startGuard();
		Main main = start(Main.class, null);

		press(main, R.id.options);
		// The options menu is opened from the button first, then the setting entry is chosen
		// through the window's panel.
		assertTrue(main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_setting, 0));

		// Options opened from Main carry frommain set to "true".
		assertEquals("true", follow(main, OptionsActivity.class).getIntent().getStringExtra("frommain"));
	}
}
