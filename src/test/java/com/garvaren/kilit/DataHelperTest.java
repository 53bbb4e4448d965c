/*
 * Checks that DataHelper stores locked apps from a single label and package pair or from a list of
 * launcher entries, returns them as label and package pairs in insertion order, and removes them
 * by one package or by a list of packages.
 */
package com.garvaren.kilit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.text.Html;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class DataHelperTest extends KilitTest {

	@Test
	public void storesListsAndDeletesLockedApps() {
		DataHelper dataHelper = application().getDataHelper();

		dataHelper.insert("Ayarlar", "com.android.settings");
		// The notes label is bold HTML, yet it comes back below as plain "Not", so the stored list
		// keeps only the label's text.
		dataHelper.insert(Arrays.asList(launcherApp("Saat", "com.example.clock"),
				launcherApp(Html.fromHtml("<b>Not</b>"), "com.example.notes"), launcherApp("Harita", "com.example.maps")));

		List<String[]> list = dataHelper.getAppList();
		assertEquals(4, list.size());
		assertArrayEquals(new String[]{"Ayarlar", "com.android.settings"}, list.get(0));
		assertArrayEquals(new String[]{"Not", "com.example.notes"}, list.get(2));

		dataHelper.delete("com.example.clock");
		dataHelper.delete(Arrays.asList("com.android.settings", "com.example.maps"));

		list = dataHelper.getAppList();
		assertEquals(1, list.size());
		assertArrayEquals(new String[]{"Not", "com.example.notes"}, list.get(0));
	}
}
