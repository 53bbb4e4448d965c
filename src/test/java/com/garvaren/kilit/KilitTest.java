package com.garvaren.kilit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** Starts the activity that {@code from} asked Android for, which must be of {@code expected}. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(expected, intent);
	}

	static void press(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void type(Activity activity, String digits) {
		int[] keys = {R.id.b_0, R.id.b_1, R.id.b_2, R.id.b_3, R.id.b_4, R.id.b_5, R.id.b_6, R.id.b_7, R.id.b_8, R.id.b_9};
		for (char digit : digits.toCharArray()) {
			press(activity, keys[digit - '0']);
		}
	}
}
