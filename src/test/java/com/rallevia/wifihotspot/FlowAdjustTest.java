package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Location and SIM-class wheels fill the SMS text; save, cancel; send posts the PDU for 10086. */
@RunWith(RobolectricTestRunner.class)
public class FlowAdjustTest {
	@Rule
	public final DeviceRule rule = new DeviceRule();

	private static String text(FlowAdjustActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String sendResult(FlowAdjustActivity screen) throws Exception {
		// Remembers the current dialog so the wait can tell a newly shown one apart from it.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		screen.findViewById(R.id.btn_sendMsg).performClick();
		// A ProgressDialog is also an AlertDialog, so it is skipped; only the dialog after it
		// carries the send result.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void wheelsFillTheSmsAndSendIt() throws Exception {
		SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
		FlowAdjustActivity screen = Robolectric.buildActivity(FlowAdjustActivity.class).setup().get();
		assertEquals("Beijing", text(screen, R.id.location_txt));
		assertEquals("GoTone", text(screen, R.id.simClass_txt));
		assertEquals("CXTC", text(screen, R.id.msg_content));

		screen.findViewById(R.id.selectSimClass).performClick();
		// Two items down the SIM-class wheel from GoTone is Easyown, and the SMS text follows the
		// wheel before saving.
		FlowDetailsTest.drag(screen.findViewById(R.id.simClass), 2);
		assertEquals("Easyown", text(screen, R.id.simClass_txt));
		// Beijing's Easyown query
		assertEquals("CXLL", text(screen, R.id.msg_content));
		// Cancel restores the saved SIM class, here the initial GoTone.
		screen.findViewById(R.id.cancel_btn).performClick();
		assertEquals("GoTone", text(screen, R.id.simClass_txt));
		screen.findViewById(R.id.selectSimClass).performClick();
		FlowDetailsTest.drag(screen.findViewById(R.id.simClass), 2);
		screen.findViewById(R.id.save_btn).performClick();
		// The SIM class is saved as its wheel index, 2.
		assertEquals(2, data.getInt("sim_class0", -1));

		screen.findViewById(R.id.selectLocation).performClick();
		FlowDetailsTest.drag(screen.findViewById(R.id.province), 1);
		assertEquals("Guangdong", text(screen, R.id.location_txt));
		// Guangdong with its first city still yields CXLL.
		assertEquals("CXLL", text(screen, R.id.msg_content));
		FlowDetailsTest.drag(screen.findViewById(R.id.city), 1);
		// Shenzhen's Easyown query
		assertEquals("LLCX", text(screen, R.id.msg_content));
		screen.findViewById(R.id.save_btn).performClick();
		// Province and city are saved as wheel indexes under keys ending in 0, together with the
		// resulting SMS text.
		assertEquals(1, data.getInt("province0", -1));
		assertEquals(1, data.getInt("city0", -1));
		assertEquals("LLCX", data.getString("sms_content", null));

		assertEquals("The SMS was sent.", sendResult(screen));
		// to 10086, UCS2, 4 characters in 8 octets
		assertTrue(rule.device.file("message").contains(
				"<pdu>00110005810180F6000800" + "08" + "004C004C00430058</pdu>"));
		rule.device.setFailing(true);
		assertEquals("The SMS could not be sent.", sendResult(screen));

		// from Guangdong's second city to Shanghai, which has one
		screen.findViewById(R.id.selectLocation).performClick();
		FlowDetailsTest.drag(screen.findViewById(R.id.province), 1);
		assertEquals("Shanghai", text(screen, R.id.location_txt));
		screen.findViewById(R.id.save_btn).performClick();
		// The province index is 2 and the city index drops from 1 to 0, since Shanghai's only city
		// is at index 0.
		assertEquals(2, data.getInt("province0", -1));
		assertEquals(0, data.getInt("city0", -1));
		assertEquals("CXLL", data.getString("sms_content", null));
	}
}
