/*
 * Drives GuidActivity with synthetic horizontal swipes on its frame view and reads which activity
 * each swipe starts. Every page turn starts a new GuidActivity, so the test opens a fresh instance
 * after each fling, and the current page must carry over between instances. start_btn exists only
 * on the last page.
 */
package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Flings turn the guide pages; the last page's fling or start_btn opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	/**
	 * Down, a midpoint move and up, 20 ms apart at a fixed y of 300; a fromX above toX is a
	 * right-to-left swipe. The method throws if the swipe starts nothing.
	 */
	private static String fling(GuidActivity page, float fromX, float toX) {
		View frame = page.findViewById(R.id.frame);
		long t = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
		return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
	}

	private static GuidActivity open() {
		return Robolectric.buildActivity(GuidActivity.class).setup().get();
	}

	@Test
	public void flingsTurnPagesAndLastPageOpensMain() {
		GuidActivity page = open();
		assertNull(page.findViewById(R.id.start_btn));
		// Page 1 has no start button, and a right-to-left swipe moves on to page 2.
		assertEquals(GuidActivity.class.getName(), fling(page, 400, 100));
		// page 2: a left-to-right fling goes back to page 1
		assertEquals(GuidActivity.class.getName(), fling(open(), 100, 400));
		page = open();
		assertNull(shadowOf(page).getNextStartedActivity());
		// From page 1, four forward swipes reach page 5, the last, where start_btn appears.
		for (int i = 0; i < 4; i++) {
			fling(page, 400, 100);
			page = open();
		}
		page.findViewById(R.id.start_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// A forward swipe on the last page opens the main screen as well.
		assertEquals(MainActivity.class.getName(), fling(open(), 400, 100));
	}
}
