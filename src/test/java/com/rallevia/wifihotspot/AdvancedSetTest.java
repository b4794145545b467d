/*
 * Covers AdvancedSetActivity with no simulated device. It sets and clears the stored phone number
 * through its dialog, checks the share chooser, and checks which activity each button starts.
 * Started intents are read back from the shadow activity one at a time, so every click is checked
 * before the next one.
 */
package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The phone number dialog, the share chooser and the buttons that open the sub-screens. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSetTest {

	/**
	 * Opens the phone dialog, types the number and confirms with the negative button. It then
	 * idles the main looper so the label and the preference are updated before the caller asserts.
	 */
	private static void enterPhone(AdvancedSetActivity activity, String number) {
		activity.findViewById(R.id.phone_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.phone_et)).setText(number);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * getNextStartedActivity consumes the intent, so each call sees only the activity its own
	 * click started.
	 */
	private static String opened(AdvancedSetActivity activity, int button) {
		activity.findViewById(button).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void phoneNumberShareAndScreens() {
		AdvancedSetActivity activity = Robolectric.buildActivity(AdvancedSetActivity.class).setup().get();
		TextView phone = activity.findViewById(R.id.phone_number_tv);
		assertEquals("No number", phone.getText().toString());
		// speed test unsupported: its row is collapsed
		assertEquals(0, activity.findViewById(R.id.speedtest_layout).getLayoutParams().height);

		enterPhone(activity, "13800138000");
		assertEquals("13800138000", phone.getText().toString());
		// The number is kept in the "data" preferences under phoneNumberData, the same file the
		// other tests preset.
		assertEquals("13800138000", RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
				.getString("phoneNumberData", null));
		// Clearing the entry brings back the "No number" label.
		enterPhone(activity, "");
		assertEquals("No number", phone.getText().toString());

		activity.findViewById(R.id.share_btn).performClick();
		// Share goes through a chooser whose EXTRA_INTENT is a plain-text SEND.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());

		assertEquals(BatteryInfoActivity.class.getName(), opened(activity, R.id.battery_info_btn));
		// performClick calls the listener whatever the view's size, so the zero-height speed test
		// row still starts its activity.
		assertEquals(TestSpeedActivity.class.getName(), opened(activity, R.id.speedtest_btn));
		assertEquals(DeviceManagerActivity.class.getName(), opened(activity, R.id.device_manger_btn));
		assertEquals(SecuritySetActivity.class.getName(), opened(activity, R.id.security_set_btn));
		assertEquals(AboutHotspotActivity.class.getName(), opened(activity, R.id.about_hotspot_btn));
		assertEquals(FeedBackActivity.class.getName(), opened(activity, R.id.feedback_btn));
	}
}
