package com.rallevia.wifihotspot.lowapi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import com.rallevia.wifihotspot.DeviceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Get and post with delay, scheduled get and post, stopSchedule; failures reach requestFailed. */
@RunWith(RobolectricTestRunner.class)
public class HttpSocketRequestsTest {
	@Rule
	public final DeviceRule rule = new DeviceRule();
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final HttpRequestListener listener = new HttpRequestListener() {
		@Override
		public void requestFinished(HttpResponse response, String tag) {
			events.add("ok " + tag + " " + new EntityAdapter(response.getEntity()));
		}

		@Override
		public void requestFailed(HttpResponse response, String tag) {
			events.add("failed " + tag + " " + response.getStatusLine().getStatusCode());
		}
	};


	private void await(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (events.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	private int count(String prefix) {
		int n = 0;
		for (String event : events) {
			n += event.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void requestsAndSchedules() throws Exception {
		long start = System.currentTimeMillis();
		HttpSocket.httpGet("battery_charge", listener, 300);
		await(1);
		assertTrue(System.currentTimeMillis() - start >= 300);
		assertTrue(events.get(0), events.get(0).startsWith("ok battery_charge ") && events.get(0).contains("<capacity>80</capacity>"));

		HttpSocket.httpPost("status1", "<RGW><payment><payment_day>3</payment_day></payment></RGW>", listener, 0);
		await(2);
		assertTrue(rule.device.file("status1").contains("<payment_day>3</payment_day>"));

		HttpSocket.httpGet("no_such_file", listener, 0);
		await(3);
		assertEquals("failed no_such_file 404", events.get(2));

		// form fields, when a post has them, are its body
		HttpSocket.httpPost(new Object[] {HttpSocket.HOST + "xml_action.cgi?method=set&module=duster&file=form", "<RGW/>", "form", listener},
				Collections.singletonMap("page", "2"), 0);
		await(4);
		assertTrue(rule.device.requests().toString(), rule.device.requests().contains("POST form page=2"));

		events.clear();
		HttpSocket.scheduleHttpGet("status1", listener, 100);
		HttpSocket.scheduleHttpPost(new Object[] {HttpSocket.HOST + "xml_action.cgi?method=set&module=duster&file=message",
				"<RGW><message><page_number>1</page_number></message></RGW>", "message", listener}, "messages", 100, null);
		await(6);
		assertTrue(HttpSocket.stopSchedule("status1"));
		assertTrue(HttpSocket.stopSchedule("messages"));
		assertTrue(count("ok status1") >= 2 && count("ok message") >= 2);
		Thread.sleep(300);
		int stopped = events.size();
		Thread.sleep(400);
		assertEquals(stopped, events.size());
		assertEquals(false, HttpSocket.stopSchedule("status1"));

		events.clear();
		rule.device.stop();
		HttpSocket.httpGet("status1", listener, 0);
		await(1);
		assertEquals("failed status1 500", events.get(0));
	}
}
