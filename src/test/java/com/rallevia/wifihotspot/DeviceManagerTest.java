/*
 * Covers DeviceManagerActivity's restore-defaults and reboot buttons against the simulated device
 * in DeviceRule. Each command needs its confirm box; a wait dialog then shows behind the result
 * dialog, and closing the result also closes the wait dialog. A toast appears only when the device
 * accepts the command.
 */
package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Restore defaults and reboot, each after its confirm; wait dialog; result toast and dialog. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
	@Rule
	public final DeviceRule rule = new DeviceRule();

	/** Confirms the command and returns the result dialog, with the wait dialog still behind it. */
	private static AlertDialog confirm(DeviceManagerActivity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Wait.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog() != question);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The second-to-last shown dialog is the one under the result dialog, which should be the
		// wait dialog.
		Dialog wait = shown.get(shown.size() - 2);
		assertTrue(wait instanceof ProgressDialog);
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reconnect to the hotspot when the device is back.", shadowOf(result).getMessage().toString());
		result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wait.isShowing());
		return result;
	}

	@Test
	public void restoreAndReboot() throws Exception {
		DeviceManagerActivity screen = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
		// The SSID is changed first, so the restore can be seen setting it back to the default.
		rule.device.put("uapxb_wlan_security_settings", "<RGW><wlan_security><ssid>changed</ssid></wlan_security></RGW>");

		// cancel sends nothing
		screen.findViewById(R.id.restore_btn).performClick();
		// In this confirm box the positive button cancels, and no request follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rule.count("GET restore_defaults"));

		confirm(screen, R.id.restore_btn);
		assertEquals(1, rule.count("GET restore_defaults"));
		assertTrue(rule.device.file("uapxb_wlan_security_settings").contains("<ssid>Hotspot-808</ssid>"));
		assertEquals("The device accepted the command.", ShadowToast.getTextOfLatestToast());

		// Reset so the next assert sees only the reboot's toast.
		ShadowToast.reset();
		confirm(screen, R.id.reset_btn);
		assertEquals(1, rule.count("GET reset"));
		assertEquals("The device accepted the command.", ShadowToast.getTextOfLatestToast());

		// a failing device: no toast, the same dialog
		ShadowToast.reset();
		rule.device.setFailing(true);
		// With a failing device, the same result message still shows and the wait dialog is still
		// closed, but no toast appears.
		confirm(screen, R.id.reset_btn);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
