package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two boxes are kept in prefs; back returns to the speed test. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestSettingTest {

	@Test
	public void boxesAreKept() {
		SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
		TestSpeedSettingActivity activity = Robolectric.buildActivity(TestSpeedSettingActivity.class).setup().get();
		CheckBox check1 = activity.findViewById(R.id.check1);
		assertTrue(check1.isChecked());
		check1.performClick();
		assertFalse(data.getBoolean("testspeed_checked1", true));
		activity.findViewById(R.id.check2).performClick();
		assertFalse(data.getBoolean("testspeed_checked2", true));

		activity = Robolectric.buildActivity(TestSpeedSettingActivity.class).setup().get();
		assertFalse(((CheckBox) activity.findViewById(R.id.check1)).isChecked());
		activity.findViewById(R.id.check1).performClick();
		assertTrue(data.getBoolean("testspeed_checked1", false));

		activity.findViewById(R.id.back).performClick();
		assertEquals(TestSpeedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// the device's back key closes the page too
		activity = Robolectric.buildActivity(TestSpeedSettingActivity.class).setup().get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
