package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The status1 LAN/WAN values and client list; a failed request is retried up to 3 times. */
@RunWith(RobolectricTestRunner.class)
public class HotInfoTest {
	@Rule
	public final DeviceRule rule = new DeviceRule();

	private static HotInfoActivity open() {
		return Robolectric.buildActivity(HotInfoActivity.class,
				new Intent().putExtra("backActivity", MainActivity.class.getName())).setup().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void showsStatusAndClients() throws Exception {
		HotInfoActivity screen = open();
		ListView clients = screen.findViewById(R.id.clientInfoListView);
		// The adapter is set only once the device answer has arrived, so the fields below are
		// filled by then.
		Wait.until(() -> clients.getAdapter() != null);
		View root = screen.getWindow().getDecorView();
		assertEquals("00:1E:10:1F:00:01", text(root, R.id.mac_tv));
		assertEquals("10.64.12.7", text(root, R.id.ip_tv));
		assertEquals("255.255.255.0", text(root, R.id.mask_tv));
		assertEquals("10.64.12.1", text(root, R.id.gateway_tv));
		assertEquals("10.64.0.2", text(root, R.id.dns1_tv));
		assertEquals("10.64.0.3", text(root, R.id.dns2_tv));
		assertEquals("Connected", text(root, R.id.status_tv));
		// Builds the first row through the adapter, so the check does not depend on the ListView
		// having been laid out.
		View client = clients.getAdapter().getView(0, null, clients);
		assertEquals("phone", text(client, R.id.clientNameTextView));
		assertEquals("01:02:03", text(client, R.id.clientTimeTextView));
		assertEquals("A0:B1:C2:D3:E4:F5", text(client, R.id.clientMacTextView));
		assertEquals("10.10.0.100", text(client, R.id.clientIpTextView));

		// a client entry without a name still lists the client
		rule.device.put("status1", rule.device.file("status1").replace("<name>phone</name>", ""));
		ListView nameless = open().findViewById(R.id.clientInfoListView);
		Wait.until(() -> nameless.getAdapter() != null);
		client = nameless.getAdapter().getView(0, null, nameless);
		assertEquals("", text(client, R.id.clientNameTextView));
		assertEquals("A0:B1:C2:D3:E4:F5", text(client, R.id.clientMacTextView));

		rule.device.setFailing(true);
		// Counts the earlier status1 requests so that only the failing screen's own requests are
		// measured.
		int before = rule.count("GET status1");
		HotInfoActivity failing = open();
		// One first request plus 3 retries makes 4. The sleep then leaves time for a fifth
		// request, and the assert shows none came.
		Wait.until(() -> rule.count("GET status1") >= before + 4);
		Thread.sleep(500);
		assertEquals(before + 4, rule.count("GET status1"));
		// After every attempt fails, the MAC field stays empty.
		assertEquals("", text(failing.getWindow().getDecorView(), R.id.mac_tv));
	}
}
