/*
 * Main screen activity: onCreate publishes the application context in a static, lays out the
 * screen and starts a DeviceInfoData data service, and onDestroy stops that service before the
 * base class tears down. onClicked maps four view ids to the screen each opens through
 * ActivityCutoverHelper.
 */
package com.rallevia.wifihotspot;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.data.DeviceInfoData;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;

/**
 * 主界面: device status, data-use gauge and the entries to the other screens.
 */
public class MainActivity extends BatteryCheckController {
	/**
	 * SqlManager reads this when its class loads, so it is set before anything touches the
	 * database.
	 */
	public static Context context = null;
	private DeviceInfoData deviceInfoData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the static already holds the application context
		// while the base class's onCreate runs.
		context = getApplicationContext();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		deviceInfoData = new DeviceInfoData(this);
		deviceInfoData.startDataService();
	}

	@Override
	protected void onDestroy() {
		// Stops the service started in onCreate, before super.onDestroy.
		deviceInfoData.stopService();
		super.onDestroy();
	}

	@Override
	public void onClicked(View v) {
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.flow_detail:
			target = FlowDetailsActivity.class;
			break;
		case R.id.hot_info:
			target = HotInfoActivity.class;
			break;
		case R.id.adv_set:
			target = AdvancedSetActivity.class;
			break;
		case R.id.msg_btn:
			target = MessageActivity.class;
			break;
		// Any other id opens nothing; returning here keeps a null target away from the helper.
		default:
			return;
		}
		new ActivityCutoverHelper(this, target).startActivity();
	}
}
