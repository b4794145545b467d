/*
 * Runs MainActivity with Wi-Fi forced up through Wait.wifi and checks what the polling shows: the
 * status text, signal and battery levels, flow and phone values, and the stored used flow and
 * payday. An upgrade_info edit offers a new package, whose prompt must open AboutHotspotActivity.
 * Each button must open its screen, Wi-Fi off must show Disconnected, and destroying the activity
 * must end the poll thread. A second test checks ClockImageView's unit for a set or a stored
 * total.
 */
package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevia.wifihotspot.data.DeviceInfoData;
import com.rallevia.wifihotspot.view.ClockImageView;
import com.rallevia.wifihotspot.view.StatusImageView;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen polls the device while Wi-Fi is up and shows what it answers. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Rule
	public final DeviceRule rule = new DeviceRule();

	private static String status(MainActivity activity) throws Exception {
		// The status text is read from the private field statusString by reflection, so renaming
		// that field breaks this helper.
		Field field = StatusImageView.class.getDeclaredField("statusString");
		field.setAccessible(true);
		return (String) field.get(activity.findViewById(R.id.status_bar));
	}

	private static int level(MainActivity activity, int id) {
		// The signal and battery icons report their state as the drawable's level.
		return ((ImageView) activity.findViewById(id)).getDrawable().getLevel();
	}

	@Test
	public void showsDeviceStatusAndOpensScreens() throws Exception {
		SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
		// Stores the version, the phone number and auto-update on; the phone number is expected on
		// screen unchanged.
		data.edit().putString("versionNumberData", "XX808_06.01").putString("phoneNumberData", "13800138000")
				.putBoolean("isAutoUpdateSelected", true).commit();
		rule.device.put("upgrade_info", rule.device.file("upgrade_info").replace("<NewPackage>0", "<NewPackage>1"));
		Wait.wifi(true);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = main.get();

		Wait.until(() -> "Connected".equals(status(activity)));
		// rssi 14 in sub-mode 3 is level 3; 4 MiB of traffic out of a 2048 MB package
		Wait.until(() -> level(activity, R.id.signal) == 3);
		Wait.until(() -> "2048".equals(((TextView) activity.findViewById(R.id.flow_amount)).getText().toString()));
		assertEquals("13800138000", ((TextView) activity.findViewById(R.id.phone_number)).getText().toString());
		assertEquals(4, data.getLong("usedFlowData", -1));
		assertEquals(12, data.getInt("payDayData", -1));
		// battery 80 % is level 4, once a status poll follows the first battery answer
		Wait.until(() -> level(activity, R.id.power) == 4);

		// new firmware with auto-upgrade on: the prompt opens About
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// BUTTON_NEUTRAL is the prompt button that leads to About. The main looper is idled so the
		// click's start request is handled before it is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AboutHotspotActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// the unread badge draws above the Messages button
		assertTrue(activity.findViewById(R.id.msg_tip_view).getZ() > activity.findViewById(R.id.msg_btn).getZ());
		// Buttons and the screens they must open are paired by index.
		int[] buttons = {R.id.flow_detail, R.id.hot_info, R.id.adv_set, R.id.msg_btn};
		Class<?>[] screens = {FlowDetailsActivity.class, HotInfoActivity.class, AdvancedSetActivity.class, MessageActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}

		// With Wi-Fi down, the status turns to Disconnected and the signal level drops to 0.
		Wait.wifi(false);
		Wait.until(() -> "Disconnected".equals(status(activity)));
		Wait.until(() -> level(activity, R.id.signal) == 0);

		// closed, the screen's poll thread ends
		main.destroy();
		// Looks for any live thread whose class is nested in DeviceInfoData, and ends once none is
		// left.
		Wait.until(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getClass().getEnclosingClass() == DeviceInfoData.class));
	}

	@Test
	public void gaugeKeepsSetTotalAndReadsStoredOne() {
		Context context = RuntimeEnvironment.getApplication();
		// Stores a total of 204800, which the second gauge reads.
		context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putLong("packageFlowData", 204800).commit();
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// a total set before the first draw stays; a new gauge reads the stored one
		ClockImageView set = new ClockImageView(context);
		set.setTotalFlowAmount(2048);
		set.onDraw(canvas);
		// The 2048 set by hand gives the unit " M", while the stored 204800 gives " G"; both units
		// begin with a space.
		assertEquals(" M", set.metric);
		ClockImageView stored = new ClockImageView(context);
		stored.onDraw(canvas);
		assertEquals(" G", stored.metric);
	}
}
