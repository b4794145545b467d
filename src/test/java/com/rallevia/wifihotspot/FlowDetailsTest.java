package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Used, package and payday from prefs; the payday wheel, save and cancel; the sub-screens. */
@RunWith(RobolectricTestRunner.class)
public class FlowDetailsTest {
	@Rule
	public final DeviceRule rule = new DeviceRule();

	/** Drags the wheel up by the given number of items. */
	static void drag(View wheel, int items) {
		// The step is 40 dp scaled by density plus 1 px; at density 1.0 that is 41 px, so 3 items
		// end 123 px above the start.
		float step = 40 * wheel.getResources().getDisplayMetrics().density + 1;
		long t = SystemClock.uptimeMillis();
		// All events share downTime t and x 10, and the gesture starts at y 1000 so the upward
		// moves stay on positive coordinates.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1000, 0));
		for (int i = 1; i <= items; i++) {
			// One ACTION_MOVE per item, each a step further up, with event times t+1, t+2 and so
			// on, keeping them strictly ordered.
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, 1000 - i * step, 0));
		}
		// The release lands where the last move ended, so the total travel is exactly items ×
		// step.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + items + 1, MotionEvent.ACTION_UP, 10, 1000 - items * step, 0));
	}

	@Test
	public void showsFlowAndSetsPayday() throws Exception {
		SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
		// Seeds used flow 120, package 2048 and payday 5, which the screen reads when it is
		// created.
		data.edit().putLong("usedFlowData", 120).putLong("packageFlowData", 2048).putInt("payDayData", 5).commit();
		FlowDetailsActivity activity = Robolectric.buildActivity(FlowDetailsActivity.class).setup().get();
		TextView payday = activity.findViewById(R.id.payday);
		assertEquals("120 MB", ((TextView) activity.findViewById(R.id.usedflow)).getText().toString());
		assertEquals("2048 MB", ((TextView) activity.findViewById(R.id.package_flow)).getText().toString());
		assertEquals("5  day", payday.getText().toString());

		activity.findViewById(R.id.payDayBtn).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.payday_layout).getVisibility());
		// The wheel opens at day 1, not at the stored 5: 9 items give day 10, and later 20 items
		// give day 21.
		drag(activity.findViewById(R.id.day), 9);
		assertEquals("10  day", payday.getText().toString());
		// Cancel restores the stored day and hides the picker.
		activity.findViewById(R.id.cancel_btn).performClick();
		assertEquals("5  day", payday.getText().toString());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.payday_layout).getVisibility());

		activity.findViewById(R.id.payDayBtn).performClick();
		drag(activity.findViewById(R.id.day), 20);
		activity.findViewById(R.id.save_btn).performClick();
		assertEquals(21, data.getInt("payDayData", 0));
		assertEquals("21  day", payday.getText().toString());
		// The new payday also reaches the device and shows in its status1 file.
		Wait.until(() -> rule.device.file("status1").contains("<payment_day>21</payment_day>"));

		activity.findViewById(R.id.checkFlowBtn).performClick();
		assertEquals(FlowAdjustActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.packageBtn).performClick();
		assertEquals(PackageFlowSetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
