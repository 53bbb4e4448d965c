package com.garvaren.kilit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** What the app's tests share: the way Android starts and leaves its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class KilitTest {

	/** DataHelper keeps its database in a static field, which outlives each test's application. */
	@After
	public void forgetDataHelper() {
		DataHelper.dataHelper = null;
	}

	static MyApplication application() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(application());
	}

	static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the activity that {@code from} asked Android for, which must be of {@code expected}. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(expected, intent);
	}

	/** Android creates AppProtect and hands its binder to whoever binds it. */
	static AppProtect startGuard() {
		AppProtect service = Robolectric.buildService(AppProtect.class).create().get();
		shadowOf(application()).setComponentNameAndServiceForBindService(
				new ComponentName(application(), AppProtect.class),
				service.onBind(new Intent(application(), AppProtect.class)));
		// as on Android, unbinding does not call onServiceDisconnected
		shadowOf(application()).setUnbindServiceCallsOnServiceDisconnected(false);
		return service;
	}

	static ResolveInfo launcherApp(CharSequence label, String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Start";
		info.activityInfo.nonLocalizedLabel = label;
		return info;
	}

	/** An app that Android lists among the launcher's. */
	static void installLauncherApp(String label, String packageName) {
		ResolveInfo info = launcherApp(label, packageName);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(application().getPackageManager()).addResolveInfoForIntent(launcher, info);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean shows(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	static void press(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Types the PIN on the create screen and again on the confirm screen that follows it. */
	static ConfirmPasswordActivity setPin(CreatePasswordActivity create, String pin) {
		type(create, pin);
		press(create, R.id.b_ok);
		ConfirmPasswordActivity confirm = follow(create, ConfirmPasswordActivity.class);
		type(confirm, pin);
		press(confirm, R.id.b_ok);
		return confirm;
	}

	/** Fills in the security question screen and presses its OK. */
	static void answer(SecurityQuestionActivity screen, String question, String answer) {
		((EditText) screen.findViewById(R.id.s_question)).setText(question);
		((EditText) screen.findViewById(R.id.s_answer)).setText(answer);
		press(screen, R.id.b_ok);
	}

	static void type(Activity activity, String digits) {
		int[] keys = {R.id.b_0, R.id.b_1, R.id.b_2, R.id.b_3, R.id.b_4, R.id.b_5, R.id.b_6, R.id.b_7, R.id.b_8, R.id.b_9};
		for (char digit : digits.toCharArray()) {
			press(activity, keys[digit - '0']);
		}
	}
}
