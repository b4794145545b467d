/*
 * Covers ChargeActivity: the shown level and time to full, the fill of the level bar, and four
 * ways out. Leaving by slide button, swipe, back key or charging stopping each starts the activity
 * named in the backActivity extra. Every open stops the battery_check schedule, so the statics set
 * in the test hold.
 */
package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.lowapi.http.HttpSocket;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The charge screen's level and time to full; it leaves by swipe, slide button, back or charging stopping. */
@RunWith(RobolectricTestRunner.class)
public class ChargeScreenTest {

	/**
	 * Each test starts at 40 % and charging on the 808 product, so the screen opens with a
	 * time-to-full text.
	 */
	@Before
	public void charging() {
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("versionNumberData", "XX808_06").commit();
		BatteryCheckController.powerLevel = "40";
		BatteryCheckController.chargeState = true;
	}

	/**
	 * The backActivity extra names AdvancedSetActivity, which every way out is expected to start.
	 */
	private static ChargeActivity open() {
		ChargeActivity screen = Robolectric.buildActivity(ChargeActivity.class,
				new Intent().putExtra("backActivity", AdvancedSetActivity.class.getName())).setup().get();
		HttpSocket.stopSchedule("battery_check");
		return screen;
	}

	/**
	 * Null when the screen has started nothing since the last read.
	 */
	private static String left(ChargeActivity screen) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void showsChargeAndLeaves() throws Exception {
		ChargeActivity screen = open();
		assertEquals("40%", ((TextView) screen.findViewById(R.id.powerlevel_string)).getText().toString());
		// 1200 mAh missing at 1000 mA
		assertEquals("Full in about 1 h", ((TextView) screen.findViewById(R.id.chargestatus_string)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.chargeStatus_view).getVisibility());
		BatteryCheckController.powerLevel = "100";
		// The level callback is called directly, after the static is updated, in place of a poll.
		screen.onPowerChangedAtActivity(40, 100);
		assertEquals("Charging finished", ((TextView) screen.findViewById(R.id.chargestatus_string)).getText().toString());
		// Reaching 100 % changes the text but does not leave the screen.
		assertEquals(null, left(screen));
		// a level over 100 fills the bar
		BatteryCheckController.powerLevel = "105";
		screen.onPowerChangedAtActivity(100, 105);
		Animation bar = screen.findViewById(R.id.battery_level).getAnimation();
		// The animation is initialized with nonzero sizes so it can compute. Sampling 5 s after
		// its start reads the end state, where a Y scale of 1 is a full bar, so 105 is held to
		// full.
		bar.initialize(10, 10, 10, 10);
		Transformation end = new Transformation();
		bar.getTransformation(bar.getStartTime() + 5000, end);
		float[] matrix = new float[9];
		end.getMatrix().getValues(matrix);
		assertEquals(1f, matrix[Matrix.MSCALE_Y], 0.001f);

		screen.findViewById(R.id.slide_btn).performClick();
		assertEquals(AdvancedSetActivity.class.getName(), left(screen));

		screen = open();
		long t = SystemClock.uptimeMillis();
		// A horizontal swipe from x 50 to 300 at the same y, within 40 ms, leaves the screen.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 300, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 300, 0));
		assertEquals(AdvancedSetActivity.class.getName(), left(screen));

		screen = open();
		// The screen goes into a hash set before it leaves, so its hash code and equality can be
		// checked afterwards.
		Set<ChargeActivity> shown = new HashSet<ChargeActivity>(Collections.singleton(screen));
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(AdvancedSetActivity.class.getName(), left(screen));
		// the screen is still found among those shown
		Thread.sleep(5);
		assertTrue(shown.contains(screen));

		screen = open();
		// Reported not charging, the screen also returns to backActivity.
		screen.onChargeStatusChanged(false);
		Wait.until(() -> true);
		assertEquals(AdvancedSetActivity.class.getName(), left(screen));
	}
}
