package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** SSID and key load; the show-password box is kept; save checks and posts only what changed. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
	@Rule
	public final DeviceRule rule = new DeviceRule();

	private String save(SecuritySetActivity screen, String ssid, String key) throws Exception {
		((EditText) screen.findViewById(R.id.ssid_et)).setText(ssid);
		((EditText) screen.findViewById(R.id.password_et)).setText(key);
		// Counts POSTs before the click so the wait can detect the one this save adds.
		int posts = rule.count("POST uapxb_wlan_security_settings");
		screen.findViewById(R.id.save_btn).performClick();
		// The dialog message is read at once after the click.
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Only a save that passed validation posts, so only then is there a request and a reload
		// to wait for.
		if (message.startsWith("Saved")) {
			Wait.until(() -> rule.count("POST uapxb_wlan_security_settings") > posts);
			// the answer reloads the fields
			Wait.until(() -> ssid.equals(((EditText) screen.findViewById(R.id.ssid_et)).getText().toString()));
		}
		return message;
	}

	private String lastPost() {
		String last = null;
		for (String request : rule.device.requests()) {
			// Keeps overwriting, so the last matching request wins; the result is null if there is
			// none.
			last = request.startsWith("POST uapxb_wlan_security_settings") ? request : last;
		}
		return last;
	}

	@Test
	public void loadsChecksAndPostsChanges() throws Exception {
		SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
		SecuritySetActivity screen = Robolectric.buildActivity(SecuritySetActivity.class).setup().get();
		EditText ssid = screen.findViewById(R.id.ssid_et);
		EditText key = screen.findViewById(R.id.password_et);
		Wait.until(() -> "Hotspot-808".equals(ssid.getText().toString()));
		assertEquals("12345678", key.getText().toString());
		// The key starts masked as a text password.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, key.getInputType());

		screen.findViewById(R.id.psw_switch).performClick();
		assertTrue(data.getBoolean("isShowPswdChecked", false));
		// Checking the box stores isShowPswdChecked and shows the key as plain text.
		assertEquals(InputType.TYPE_CLASS_TEXT, key.getInputType());

		// An empty SSID and a 7-character key are refused before any request goes out, so no POST
		// is counted.
		assertEquals("The SSID must not be empty.", save(screen, "", "12345678"));
		assertEquals("The password needs at least 8 characters.", save(screen, "Hotspot-808", "1234567"));
		assertEquals(0, rule.count("POST uapxb_wlan_security_settings"));

		// non-ASCII goes out and comes back as UTF-8
		save(screen, "Café Zoë 咖啡", "12345678");
		// Only the SSID changed, so the body holds the ssid alone.
		assertTrue(lastPost(), lastPost().endsWith("<RGW><wlan_security><ssid>Café Zoë 咖啡</ssid></wlan_security></RGW>"));
		assertTrue(rule.device.file("uapxb_wlan_security_settings").contains("<ssid>Café Zoë 咖啡</ssid>"));
		save(screen, "Café Zoë 咖啡", "abcdefgh");
		// Only the key changed, so only WPA2-PSK/key is posted.
		assertTrue(lastPost(), lastPost().endsWith("<RGW><wlan_security><WPA2-PSK><key>abcdefgh</key></WPA2-PSK></wlan_security></RGW>"));
		assertEquals("Saved. Reconnect to the hotspot with the new settings.", save(screen, "Home", "87654321"));
		// Both values changed, so both go out in one body.
		assertTrue(lastPost(), lastPost().endsWith(
				"<RGW><wlan_security><ssid>Home</ssid><WPA2-PSK><key>87654321</key></WPA2-PSK></wlan_security></RGW>"));
		assertTrue(rule.device.file("uapxb_wlan_security_settings").contains("<ssid>Home</ssid>"));

		// the box is kept for the next visit
		screen = Robolectric.buildActivity(SecuritySetActivity.class).setup().get();
		// isShowPswdChecked carries over to a new screen, which opens with the key unmasked.
		assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) screen.findViewById(R.id.password_et)).getInputType());

		// with no security a new SSID and password send the SSID alone
		rule.device.put("uapxb_wlan_security_settings", "<RGW><wlan_security><ssid>Open</ssid><mode>None</mode></wlan_security></RGW>");
		SecuritySetActivity open = Robolectric.buildActivity(SecuritySetActivity.class).setup().get();
		Wait.until(() -> "Open".equals(((EditText) open.findViewById(R.id.ssid_et)).getText().toString()));
		assertEquals("Saved. Reconnect to the hotspot with the new settings.", save(open, "Open 2", "12345678"));
		// The body has no WPA2-PSK element, although the password field held 12345678.
		assertTrue(lastPost(), lastPost().endsWith("<RGW><wlan_security><ssid>Open 2</ssid></wlan_security></RGW>"));
	}
}
