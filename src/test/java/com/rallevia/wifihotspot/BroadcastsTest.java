/*
 * Sends broadcasts to the receivers declared in the manifest and checks their effects on the
 * BatteryCheckController and FuncSupport statics. Each broadcast is followed by idling the main
 * looper, so the receivers have run before the asserts.
 */
package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.data.FuncSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's receivers: a locale change restarts the app, a connectivity change is recorded. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastsTest {

	private static void broadcast(String action) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectivityChangeRecordsStateAndRefreshesSupport() {
		Application app = RuntimeEnvironment.getApplication();
		// The test expects version "LM03_1" to support the flux setting, so the flag going from
		// false to true shows that support was re-read.
		app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("versionNumberData", "LM03_1").commit();
		FuncSupport.fluxSetSupport = false;
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		assertTrue(BatteryCheckController.isNetConnected);
		assertTrue(FuncSupport.fluxSetSupport);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the same broadcast records not connected.
		shadowOf(cm).setActiveNetworkInfo(null);
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		assertFalse(BatteryCheckController.isNetConnected);
	}

	@Test
	public void localeChangeRestartsAtNextScreen() {
		// A locale change only sets languageChangeFlag; the restart comes when the next screen is
		// created.
		broadcast(Intent.ACTION_LOCALE_CHANGED);
		assertTrue(BatteryCheckController.languageChangeFlag);
		AdvancedSetActivity screen = Robolectric.buildActivity(AdvancedSetActivity.class).create().get();
		Intent restart = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// Masking checks that NEW_TASK is set and lets other flags be present as well.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
