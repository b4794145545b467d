package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The remainder; over the package a warning, else used and range flow from the WAN counters. */
@RunWith(RobolectricTestRunner.class)
public class UsedFlowTest {
	@Rule
	public final DeviceRule rule = new DeviceRule();

	private UsedFlowSetActivity open() throws Exception {
		int before = rule.count("GET status1");
		UsedFlowSetActivity screen = Robolectric.buildActivity(UsedFlowSetActivity.class,
				new Intent().putExtra("backActivity", MessageActivity.class.getName())).setup().get();
		Wait.until(() -> rule.count("GET status1") > before);
		Thread.sleep(300);
		return screen;
	}

	@Test
	public void storesUsedFlowFromRemainder() throws Exception {
		SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
		data.edit().putLong("packageFlowData", 500).putLong("usedFlowData", 100).commit();
		// an empty field, or a value before the counters are in, stores nothing
		rule.device.setFailing(true);
		UsedFlowSetActivity early = open();
		((EditText) early.findViewById(R.id.usedFlow_et)).setText("");
		early.findViewById(R.id.finish_btn).performClick();
		((EditText) early.findViewById(R.id.usedFlow_et)).setText("300");
		early.findViewById(R.id.finish_btn).performClick();
		assertEquals(100, data.getLong("usedFlowData", 0));
		assertNull(shadowOf(early).getNextStartedActivity());
		rule.device.setFailing(false);

		UsedFlowSetActivity screen = open();
		EditText remain = screen.findViewById(R.id.usedFlow_et);
		assertEquals("400", remain.getText().toString());

		remain.setText("600");
		screen.findViewById(R.id.finish_btn).performClick();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The remaining data is larger than the package.", shadowOf(warning).getMessage().toString());
		assertEquals(100, data.getLong("usedFlowData", 0));

		remain.setText("300");
		screen.findViewById(R.id.finish_btn).performClick();
		assertEquals(200, data.getLong("usedFlowData", 0));
		// counters: tx 1 MiB, rx 3 MiB; 200 MB used
		long usedRx = 1048576L - 200L * 1048576;
		assertEquals(3145728L + usedRx, data.getLong("rangeFlowData", 0));
		Wait.until(() -> rule.device.file("statistics") != null);
		assertTrue(rule.device.file("statistics").contains("<rx_used_byte>" + usedRx + "</rx_used_byte>"));
		assertEquals(MessageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// half a GB left of the 500 MB package is over it
		screen = open();
		screen.findViewById(R.id.gb_rb).performClick();
		((EditText) screen.findViewById(R.id.usedFlow_et)).setText("0.5");
		screen.findViewById(R.id.finish_btn).performClick();
		assertEquals(200, data.getLong("usedFlowData", 0));
	}
}
