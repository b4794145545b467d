/*
 * Starts a HotspotDevice on Wait.DEVICE_PORT before each test and stops it afterwards, exposing it
 * through the public device field. count tallies logged requests by prefix so tests can assert how
 * often a request went out.
 */
package com.rallevia.wifihotspot;

import org.junit.rules.ExternalResource;

import standin.HotspotDevice;

/** Runs the device stand-in at the build's hotspot.host for the length of a test. */
public class DeviceRule extends ExternalResource {
	public HotspotDevice device;

	@Override
	protected void before() throws Throwable {
		device = HotspotDevice.start(Wait.DEVICE_PORT);
	}

	@Override
	protected void after() {
		device.stop();
	}

	/** How many requests so far start with the given "METHOD file" prefix. */
	public int count(String prefix) {
		return count(device, prefix);
	}

	/** The same, for a stand-in that a test runs itself. */
	public static int count(HotspotDevice server, String prefix) {
		int count = 0;
		for (String request : server.requests()) {
			// Every matching entry adds one, so repeated requests are all counted.
			count += request.startsWith(prefix) ? 1 : 0;
		}
		return count;
	}
}
