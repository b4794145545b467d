/*
 * Opens TopScreenActivity twice in one test and returns the screen each splash starts. The first
 * run must reach the guide and the second the main screen.
 */
package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash opens the guide on the first start after a version change, else the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private String nextScreen() throws InterruptedException {
		TopScreenActivity splash = Robolectric.buildActivity(TopScreenActivity.class).setup().get();
		Intent next = null;
		// The next screen is not started at once, so this checks every 100 ms for up to 50 tries,
		// about 5 seconds. If none appears, next stays null and the return line throws.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		return next.getComponent().getClassName();
	}

	@Test
	public void firstStartShowsGuideThenMain() throws Exception {
		assertEquals(GuidActivity.class.getName(), nextScreen());
		assertEquals(MainActivity.class.getName(), nextScreen());
	}
}
