package com.rallevia.wifihotspot.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rallevia.wifihotspot.DeviceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device's function list sets the flags; a 404 falls back to the version table; LM03 turns all on. */
@RunWith(RobolectricTestRunner.class)
public class FuncSupportTest {
	@Rule
	public final DeviceRule rule = new DeviceRule();

	private void support(String version, int requests) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("versionNumberData", version).commit();
		new FuncSupport(app);
		long end = System.currentTimeMillis() + 10000;
		while ((rule.count("GET app_fun_support_list") + rule.count("GET /defaults")) < requests && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
	}

	@Test
	public void functionListThenVersionTable() throws Exception {
		rule.device.put("app_fun_support_list", "<RGW><function_list><battery>1</battery><flux_set>0</flux_set>"
				+ "<flux_adjust>1</flux_adjust><allow_update>0</allow_update><support_update>00</support_update></function_list></RGW>");
		support("XX808_06.01", 2);
		assertTrue(FuncSupport.batterySupport);
		assertFalse(FuncSupport.fluxSetSupport);
		assertTrue(FuncSupport.fluxAdjustSupport);
		assertFalse(FuncSupport.allowUpdate);
		assertTrue(FuncSupport.supportUpdate);

		// no list on the device: 404, then the version table (316 needs a line above 18)
		rule.device.put("app_fun_support_list", null);
		support("XX316_19", 3);
		assertTrue(FuncSupport.fluxSetSupport && FuncSupport.fluxAdjustSupport && FuncSupport.allowUpdate);
		support("XX316_10", 4);
		assertFalse(FuncSupport.fluxSetSupport || FuncSupport.fluxAdjustSupport);

		support("LM03_01", 4);
		assertTrue(FuncSupport.fluxSetSupport && FuncSupport.batterySupport && FuncSupport.supportUpdate);
		assertEquals(4, (rule.count("GET app_fun_support_list") + rule.count("GET /defaults")));
	}
}
