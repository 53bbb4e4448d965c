/*
 * Drives the AppProtect service against a faked list of running tasks to check when it brings up
 * the Protect lock screen. Each test starts with PIN 1234, the first run done and the camera
 * package locked. Some tests let the service's thread poll and wait for the activity it starts.
 * Others run one Control check directly on the test thread. The voltaAppProtect preferences carry
 * the last let-through app and the on or off status between the lock screen, the service and the
 * tests.
 */
package com.garvaren.kilit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.Messenger;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GuardTest extends KilitTest {

	static final String CAMERA = "com.example.camera";

	@Before
	public void lockCamera() {
		preferences().edit().putString("prefpassword", "1234").putString("firsttime", "false").commit();
		DataHelper.getDataHelper(application()).insert("Kamera", CAMERA);
	}

	/** The host's part: the packages of the tasks in front, the first on top. */
	static void inFront(String... packages) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		for (String packageName : packages) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.baseActivity = new ComponentName(packageName, packageName + ".Start");
			tasks.add(task);
		}
		// The given list replaces what the shadow activity manager reported before, so one call
		// sets the whole front.
		shadowOf((ActivityManager) application().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	static SharedPreferences guardPreferences() {
		return application().getSharedPreferences("voltaAppProtect", Context.MODE_PRIVATE);
	}

	/** Waits for the service's own thread, which looks at the task in front every 500 ms, to start an activity. */
	static Intent nextStartedWithin(long millis) {
		long end = System.currentTimeMillis() + millis;
		Intent intent;
		// Returns at the first activity start seen, polling every 50 ms, or null once the deadline
		// passes.
		while ((intent = shadowOf(application()).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			sleep(50);
		}
		return intent;
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void lockedAppInFrontBringsTheLockScreenUntilTheRightPin() {
		// Faked before the service starts, so the camera is already on top at its first check.
		inFront(CAMERA);
		AppProtect service = startGuard();

		Notification note = shadowOf(service).getLastForegroundNotification();
		assertEquals(R.drawable.whiteicon, note.icon);
		assertEquals("Kilit", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(service.getString(R.string.sectiginizuygulamalarkilitli), note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Protect.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

		Intent lock = nextStartedWithin(3000);
		assertEquals(Protect.class.getName(), lock.getComponent().getClassName());
		assertEquals(CAMERA, lock.getStringExtra("packagename"));

		Protect protect = start(Protect.class, lock);
		type(protect, "1234");
		press(protect, R.id.b_ok);
		assertTrue(protect.isFinishing());
		// A right PIN records the camera as the last app let through, and the service then asks
		// for no more lock screens while it stays in front.
		assertEquals(CAMERA, guardPreferences().getString("voltaLastApp", null));

		// Sleeping past one 500 ms period and then draining the queue drops lock screens requested
		// before the PIN, leaving only later ones for the final check.
		sleep(600);
		while (shadowOf(application()).getNextStartedActivity() != null) {
			// lock screens asked for before the right PIN
		}
		assertNull(nextStartedWithin(1500));
	}

	@Test
	public void lastAppIsKeptWhileItIsSecondInFront() {
		AppProtect service = startGuard();
		guardPreferences().edit().putString("voltaLastApp", CAMERA).commit();

		inFront("com.example.music", CAMERA);
		// With the camera second behind music, one direct check must keep it as the last app.
		service.new Control().run();
		assertEquals(CAMERA, guardPreferences().getString("voltaLastApp", null));
	}

	@Test
	public void protectionOffLetsLockedAppsOpen() throws Exception {
		inFront("com.example.music");
		AppProtect service = startGuard();
		guardPreferences().edit().putString("serviceStatus", "off").commit();
		// The status is stored first, then message 0 goes through the service's binder, and idle
		// runs its handling on the main looper before the check.
		new Messenger(service.onBind(null)).send(Message.obtain(null, 0));
		idle();

		inFront(CAMERA);
		service.new Control().run();
		assertNull(shadowOf(application()).getNextStartedActivity());

		service.onDestroy();
		service.thread.join(2000);
		assertFalse(service.thread.isAlive());
	}

	@Test
	public void bootAndApplicationStartTheService() {
		// The application starts AppProtect on its own launch, before any test code runs.
		assertEquals(AppProtect.class.getName(), shadowOf(application()).getNextStartedService().getComponent().getClassName());

		application().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(AppProtect.class.getName(), shadowOf(application()).getNextStartedService().getComponent().getClassName());
	}
}
