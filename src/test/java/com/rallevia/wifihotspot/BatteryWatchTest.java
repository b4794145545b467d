/*
 * Drives the battery_charge poll against the simulated device in DeviceRule. The test rewrites the
 * device's battery file, restarts the poll to force one read, and waits for
 * BatteryCheckController's statics to follow. It covers a level change, the switch to
 * ChargeActivity when charging starts, and failed reads, which first mark the device disconnected
 * and later zero the level.
 */
package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rallevia.wifihotspot.data.BatteryCheck;
import com.rallevia.wifihotspot.data.BatteryCheckController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The battery_charge poll: init, level change, charging opens the charge screen, failures. */
@RunWith(RobolectricTestRunner.class)
public class BatteryWatchTest {
	@Rule
	public final DeviceRule rule = new DeviceRule();

	/**
	 * Writes the XML the poll reads: capacity in percent, charge status 0 or 1, and charge type
	 * fixed at 0.
	 */
	private void battery(int capacity, int charging) throws Exception {
		rule.device.put("battery_charge", "<RGW><battery_charge><battery><capacity>" + capacity + "</capacity></battery>"
				+ "<charge><status>" + charging + "</status><type>0</type></charge></battery_charge></RGW>");
	}

	/** The app's own restart of the schedule: one poll now. */
	private void pollNow() throws Exception {
		// The count is taken before the restart, so the wait ends only on a poll made after this
		// call.
		int before = rule.count("GET battery_charge");
		BatteryCheck.instance().startBatteryCheck();
		Wait.until(() -> rule.count("GET battery_charge") > before);
	}

	@Test
	public void followsTheDeviceBattery() throws Exception {
		HotInfoActivity screen = Robolectric.buildActivity(HotInfoActivity.class,
				new Intent().putExtra("backActivity", MainActivity.class.getName())).setup().get();
		// The device starts at 80 % and connected.
		Wait.until(() -> "80".equals(BatteryCheckController.powerLevel) && BatteryCheckController.connectStatus);

		battery(70, 0);
		pollNow();
		Wait.until(() -> "70".equals(BatteryCheckController.powerLevel));

		battery(70, 1);
		pollNow();
		// peek leaves the intent in place for the assert that reads it next.
		Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(ChargeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		rule.device.setFailing(true);
		// Four failing polls turn connectStatus false while the level stays at 70; the test
		// expects a fifth failure to zero the level and clear chargeState.
		for (int i = 0; i < 4; i++) {
			pollNow();
		}
		Wait.until(() -> !BatteryCheckController.connectStatus);
		assertEquals("70", BatteryCheckController.powerLevel);
		pollNow();
		Wait.until(() -> "0".equals(BatteryCheckController.powerLevel));
		assertFalse(BatteryCheckController.chargeState);
	}
}
