/*
 * Drives AboutHotspotActivity against the simulated device in DeviceRule. It checks the version
 * labels and the auto-upgrade preference, then takes the firmware upgrade through three rounds: a
 * download refused at low battery, a download cancelled once it is ready, and an applied upgrade.
 * Battery state is frozen by stopping the battery_check schedule and setting
 * BatteryCheckController's statics directly. At the end it checks that the screen's own threads
 * are gone after destroy.
 */
package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.lowapi.http.HttpSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Versions, the auto-upgrade box, and the upgrade steps: query, download, cancel, apply. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Rule
	public final DeviceRule rule = new DeviceRule();

	/**
	 * Null-safe message text, so the startsWith checks never receive null.
	 */
	private static String message(AlertDialog dialog) {
		CharSequence message = shadowOf(dialog).getMessage();
		return message == null ? "" : message.toString();
	}

	/** Waits for a dialog (not the wait dialog) whose message starts so, then returns it. */
	private static AlertDialog dialog(String start) throws Exception {
		Wait.until(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && !(latest instanceof ProgressDialog) && latest.isShowing() && message(latest).startsWith(start);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks, then drains the main looper, so work the listener posts, such as the next dialog,
	 * has run before the test goes on.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checksDownloadsAndAppliesUpgrade() throws Exception {
		SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
		// These preset preferences supply the labels checked below; auto-upgrade starts off, so
		// one click should turn it on.
		data.edit().putString("versionNumberData", "XX808_06.01").putString("hardwareVersionData", "HW808_V2")
				.putBoolean("isAutoUpdateSelected", false).commit();
		ActivityController<AboutHotspotActivity> about = Robolectric.buildActivity(AboutHotspotActivity.class).setup();
		AboutHotspotActivity screen = about.get();
		assertEquals("XX808_06.01", ((TextView) screen.findViewById(R.id.version_tv)).getText().toString());
		assertEquals("HW808_V2", ((TextView) screen.findViewById(R.id.hardware_tv)).getText().toString());
		assertEquals("1.0", ((TextView) screen.findViewById(R.id.software_tv)).getText().toString());
		screen.findViewById(R.id.auto_upgrade_checkbox).performClick();
		assertTrue(data.getBoolean("isAutoUpdateSelected", false));

		// Waits for the device's first battery reading of 80, then stops the schedule so later
		// polls cannot overwrite the values set next.
		Wait.until(() -> "80".equals(BatteryCheckController.powerLevel));
		HttpSocket.stopSchedule("battery_check");
		// 30 % and not charging: the low-battery case for the first download attempt.
		BatteryCheckController.powerLevel = "30";
		BatteryCheckController.chargeState = false;

		// The check sends an upgrade query with Action 1; the device offers XX808_07.00 with notes
		// ending in "Bug fixes".
		screen.findViewById(R.id.check_btn).performClick();
		AlertDialog offer = dialog("Version XX808_07.00 is available.");
		assertTrue(message(offer).endsWith("Bug fixes"));
		assertTrue(rule.device.requests().toString().contains("<Action>1</Action>"));
		// the query's follow-up GET comes 3 s after it and puts up no second offer
		Wait.until(() -> rule.count("GET upgrade_info") == 2);
		// The short sleep and idle give any dialog raised by the second GET time to show before
		// counting.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		int offers = 0;
		// Counts every dialog shown so far, not just the latest, so a duplicate offer hidden under
		// another dialog is still found.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			offers += shown instanceof AlertDialog && message((AlertDialog) shown).startsWith("Version XX808_07.00") ? 1 : 0;
		}
		assertEquals(1, offers);
		// The negative button accepts the offer; at 30 % the app shows the low-battery box instead
		// and sends no Action 10.
		press(offer, DialogInterface.BUTTON_NEGATIVE);
		press(dialog("The battery is too low to download."), DialogInterface.BUTTON_NEUTRAL);
		assertFalse(rule.device.requests().toString().contains("<Action>10</Action>"));

		// At 60 % the same steps pass the battery check and the download runs.
		BatteryCheckController.powerLevel = "60";
		screen.findViewById(R.id.check_btn).performClick();
		press(dialog("Version XX808_07.00"), DialogInterface.BUTTON_NEGATIVE);
		AlertDialog ready = dialog("The new firmware is ready.");
		// downloaded in steps of a quarter, polled behind the progress dialog
		assertTrue(rule.device.file("upgrade_info").contains("<UpgradeState>2</UpgradeState>"));
		// Six GETs cover the two that follow the query plus at least four progress polls, one per
		// quarter.
		assertTrue(rule.count("GET upgrade_info") >= 6);
		// cancelled when ready: Action 11
		press(ready, DialogInterface.BUTTON_POSITIVE);
		Wait.until(() -> rule.device.file("upgrade_info").contains("<Action>11</Action>"));
		// Cancelling returns UpgradeState to 0, so the next check offers the same version again.
		assertTrue(rule.device.file("upgrade_info").contains("<UpgradeState>0</UpgradeState>"));

		screen.findViewById(R.id.check_btn).performClick();
		press(dialog("Version XX808_07.00"), DialogInterface.BUTTON_NEGATIVE);
		// Neutral on the ready box applies the firmware; the device then reports the new version
		// in status1.
		press(dialog("The new firmware is ready."), DialogInterface.BUTTON_NEUTRAL);
		Wait.until(() -> rule.device.file("status1").contains("<version_num>XX808_07.00</version_num>"));

		// closed, the screen's polling thread ends
		about.destroy();
		// Threads are matched by their class being nested in AboutHotspotActivity, so any such
		// thread still alive after destroy keeps this wait from ending.
		Wait.until(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getClass().getEnclosingClass() == AboutHotspotActivity.class));
	}
}
