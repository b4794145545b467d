/*
 * Checks BatteryInfoActivity's figures. Each case creates the activity without starting it, stops
 * the battery_check schedule and sets BatteryCheckController's statics, then calls update
 * directly. That way each case sees exactly the given level, charge state and charge type. The
 * product is chosen through the stored version string before each test.
 */
package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.lowapi.http.HttpSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Level, state text by band and the times from the product's parameter array. */
@RunWith(RobolectricTestRunner.class)
public class BatteryInfoTest {

	@Before
	public void product808() {
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("versionNumberData", "XX808_06").commit();
	}

	/**
	 * A new activity for each case, so the text checked comes from a single update.
	 */
	private BatteryInfoActivity open(String level, boolean charging, int chargeType) {
		BatteryInfoActivity activity = Robolectric.buildActivity(BatteryInfoActivity.class).create().get();
		HttpSocket.stopSchedule("battery_check");
		BatteryCheckController.powerLevel = level;
		BatteryCheckController.chargeState = charging;
		BatteryCheckController.chargeType = chargeType;
		activity.update(Integer.parseInt(level), charging);
		return activity;
	}

	private static String text(BatteryInfoActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsLevelStateAndTimes() {
		BatteryInfoActivity activity = open("40", false, 0);
		assertEquals("40%", text(activity, R.id.powerlevel_string));
		assertEquals(40, ((ImageView) activity.findViewById(R.id.battery_level_view)).getDrawable().getLevel());
		assertEquals("Battery half empty.", text(activity, R.id.chargestatus_string));
		// 2000 mAh at 40 % leaves 800 mAh: 40 h standby at 20 mA, 2 h phone online at 400 mA
		assertEquals("40h 0min", text(activity, R.id.sleepTime));
		assertEquals("2h 0min", text(activity, R.id.phoneOnlineTime));
		// The same 800 mAh gives 1.6 h, that is 1 h 36 min, on a PC, which works out to 500 mA;
		// the download time of 1 h works out to 800 mA.
		assertEquals("1h 36min", text(activity, R.id.pcOnlineTime));
		assertEquals("1h 0min", text(activity, R.id.downloadTime));

		// 10 % gives the low text and 100 % the good text, on either side of the middle text seen
		// at 40 %.
		assertEquals("Low battery, please charge.", text(open("10", false, 0), R.id.chargestatus_string));
		assertEquals("Battery good.", text(open("100", false, 0), R.id.chargestatus_string));
		// 1200 mAh missing at 1000 mA, or at 500 mA on charge type 1
		assertEquals("Full in about 1 h", text(open("40", true, 0), R.id.chargestatus_string));
		assertEquals("Full in about 2 h", text(open("40", true, 1), R.id.chargestatus_string));
		// At 100 % while charging, the finished text replaces the time to full.
		assertEquals("Charging finished", text(open("100", true, 0), R.id.chargestatus_string));
	}
}
