package com.rallevia.wifihotspot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.rallevia.wifihotspot.support.email.EmailProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HotspotDevice;

/**
 * The README's start command: starts the manifest's LAUNCHER activity the way Android does and
 * follows it to the screens that it opens, printing each one, with Wi-Fi up, the device stand-in
 * answering at hotspot.host, and the speed-test and mail servers' stand-ins at the names that
 * stubs/hosts gives. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static Intent nextStarted(Activity activity) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("screen: " + type.getSimpleName());
		return activity;
	}

	@Test
	public void start() throws Exception {
		HotspotDevice device = HotspotDevice.start(Wait.DEVICE_PORT);
		HotspotDevice speedTestServer = HotspotDevice.start(80);
		GreenMail mailServer = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mailServer.setUser(EmailProperties.FROM, EmailProperties.FROM_NAME, EmailProperties.PSWD);
		mailServer.start();
		Wait.wifi(true);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Activity screen = start(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
		screen = start(nextStarted(screen));
		if (screen instanceof GuidActivity) {
			// the guide's start button
			((GuidActivity) screen).gotoMainActivity();
			screen = start(nextStarted(screen));
		}
		SharedPreferences data = screen.getSharedPreferences("data", Context.MODE_PRIVATE);
		Wait.until(() -> data.contains("usedFlowData"));
		System.out.println("device: firmware " + data.getString("versionNumberData", "") + ", used "
				+ data.getLong("usedFlowData", 0) + " of " + data.getLong("packageFlowData", 0) + " MB");
		device.stop();
		speedTestServer.stop();
		mailServer.stop();
	}
}
