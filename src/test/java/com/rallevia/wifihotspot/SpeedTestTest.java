package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rallevia.wifihotspot.lowapi.http.HttpTestSpeed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.HotspotDevice;

/** Download test against the speed-test server, its dialogs, and the upload rounds. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
	private static final HttpTestSpeed.HttpSpeedListener QUIET = new HttpTestSpeed.HttpSpeedListener() {
		public void onDownloadSpeedChanged(long b, long t) {
		}

		public void onUploadSpeedChanged(long b, long t) {
		}

		public void onDownloadFinished(long b, long t) {
		}

		public void onUploadFinished(long b, long t) {
		}
	};

	private static String dialogAfterTest(TestSpeedActivity screen, boolean twice) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		screen.findViewById(R.id.test_btn).performClick();
		if (twice) {
			screen.findViewById(R.id.test_btn).performClick();
		}
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static AdvancedSetActivity advancedSettings(String firmware) {
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("versionNumberData", firmware).commit();
		return Robolectric.buildActivity(AdvancedSetActivity.class).setup().get();
	}

	@Test
	public void downloadTestReportsAndRefuses() throws Exception {
		// only a firmware that names product 681 offers the speed test
		assertEquals(0, advancedSettings("XX808_06.01").findViewById(R.id.speedtest_layout).getLayoutParams().height);
		AdvancedSetActivity settings = advancedSettings("XX681_02.00");
		assertNotEquals(0, settings.findViewById(R.id.speedtest_layout).getLayoutParams().height);
		settings.findViewById(R.id.speedtest_btn).performClick();
		Intent opened = shadowOf(settings).getNextStartedActivity();
		assertEquals(TestSpeedActivity.class.getName(), opened.getComponent().getClassName());
		TestSpeedActivity screen = Robolectric.buildActivity(TestSpeedActivity.class, opened).setup().get();
		// no server: nothing moves
		assertEquals("Too little data moved to measure the speed.", dialogAfterTest(screen, false));

		HotspotDevice server = HotspotDevice.start(80);
		try {
			dialogAfterTest(screen, true);
			List<String> messages = new ArrayList<String>();
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				messages.add(String.valueOf(shadowOf((AlertDialog) shown).getMessage()));
			}
			assertTrue(messages.toString(), messages.contains("A speed test is already running."));
			Wait.until(() -> "Speed test report".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
			String report = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
			// the stand-in's link runs at 8 Mbit/s
			assertTrue(report, report.matches("Top download speed: [2-8]\\.\\d Mbps\nSlow: fit for mail and chat\\."));
			int rounds = DeviceRule.count(server, "GET /android_testspeed_download.bmp");
			// until 2,048,000 bytes have come
			assertEquals(2048000 / HotspotDevice.DOWNLOAD_SIZE + 1, rounds);

			// a stopped test still on its last round leaves the next test's slot alone
			assertTrue(HttpTestSpeed.testDownloadSpeed(QUIET));
			Thread.sleep(100);
			HttpTestSpeed.testDownloadSpeed(null);
			assertTrue(HttpTestSpeed.testDownloadSpeed(QUIET));
			Thread.sleep(600);
			assertFalse(HttpTestSpeed.testDownloadSpeed(QUIET));
			HttpTestSpeed.testDownloadSpeed(null);
			Thread.sleep(600);

			// a server that answers with an error ends the test
			server.setFailing(true);
			assertEquals("Too little data moved to measure the speed.", dialogAfterTest(screen, false));
		} finally {
			server.stop();
		}

		// a finish that comes once the screen is gone shows nothing
		ActivityController<TestSpeedActivity> gone = Robolectric.buildActivity(TestSpeedActivity.class, opened).setup();
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		gone.get().onDownloadFinished(3000000, 20000);
		gone.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void uploadRoundsReachTheServer() throws Exception {
		HotspotDevice server = HotspotDevice.start(80);
		AtomicLong bytes = new AtomicLong();
		AtomicLong time = new AtomicLong();
		long[] finished = new long[2];
		AtomicBoolean done = new AtomicBoolean();
		try {
			HttpTestSpeed.testUploadSpeed(new HttpTestSpeed.HttpSpeedListener() {
				public void onDownloadSpeedChanged(long b, long t) {
				}

				public void onUploadSpeedChanged(long b, long t) {
					bytes.addAndGet(b);
					time.addAndGet(t);
				}

				public void onDownloadFinished(long b, long t) {
				}

				public void onUploadFinished(long b, long t) {
					finished[1] = t;
					finished[0] = b;
					done.set(true);
				}
			});
			Wait.until(done::get);
			assertEquals(bytes.get(), finished[0]);
			assertEquals(time.get(), finished[1]);
			int puts = DeviceRule.count(server, "PUT /android-upload-pak.jpg --");
			// the 103,424 payload bytes counted a round until past 2,048,000
			assertEquals(20 * 103424, finished[0]);
			assertEquals(20, puts);
		} finally {
			server.stop();
		}
	}
}
