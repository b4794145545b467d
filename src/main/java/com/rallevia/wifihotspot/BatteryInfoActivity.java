/*
 * Shows battery details: a level drawable, a percentage, a charge-state line and four time texts
 * taken from the Battery singleton. onCreate binds the views and calls update with the level and
 * charge state inherited from BatteryCheckController. onBatteryInitAtActivity calls update again
 * with the values it receives. Back, by button or key, starts the activity named in the static
 * backActivityName with the TRANS_RIGHT_LEFT animation.
 */
package com.rallevia.wifihotspot;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevia.wifihotspot.data.Battery;
import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;

import java.io.Serializable;

public class BatteryInfoActivity extends BatteryCheckController implements
		Serializable {
	private static final long serialVersionUID = 6346683743713051541L;

	@Override
	public boolean equals(final Object other) {
		return getClass() == other.getClass();
	}

	@Override
	public int hashCode() {
		return 499336085;
	}

	/**
	 * Static, so the return target is shared by every instance and survives after this activity is
	 * recreated.
	 */
	private static String backActivityName = null;

	private TextView chargeStateTextView = null;
	private ImageView chargeStatusView = null;
	private ImageView currentPowerLevelView = null;
	private TextView downloadTextView = null;
	private TextView pcTimeTextView = null;
	private TextView phTimeTextView = null;
	private TextView powerLevelTextView = null;
	private TextView sleepTimeTextView = null;

	@Override
	public void onBatteryInitAtActivity(int level, boolean charge) {
		Log.d("BatteryInfoActivity", "onBatteryInitAtActivity:" + level + ":"
				+ charge);
		update(level, charge);
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityCutoverHelper helper = new ActivityCutoverHelper(this,
					backActivityName);
			helper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			helper.startActivity();
			break;

		default:
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_detial);
		Log.e("chargeActivity.class.name", ChargeActivity.class.getName());
		// When the caller is ChargeActivity the earlier target is kept, so back never returns to
		// the charge screen from here.
		if (!ChargeActivity.class.getName().equals(backActivityClassName)) {
			backActivityName = backActivityClassName;
		}
		this.chargeStatusView = (ImageView) findViewById(R.id.chargeStatus_view);
		this.currentPowerLevelView = (ImageView) findViewById(R.id.battery_level_view);
		this.sleepTimeTextView = (TextView) findViewById(R.id.sleepTime);
		this.phTimeTextView = (TextView) findViewById(R.id.phoneOnlineTime);
		this.pcTimeTextView = (TextView) findViewById(R.id.pcOnlineTime);
		this.downloadTextView = (TextView) findViewById(R.id.downloadTime);
		this.powerLevelTextView = (TextView) findViewById(R.id.powerlevel_string);
		this.chargeStateTextView = (TextView) findViewById(R.id.chargestatus_string);
		// powerLevel is a string in this class and must hold digits, or parseInt throws
		// NumberFormatException.
		update(Integer.parseInt(powerLevel), chargeState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityCutoverHelper helper = new ActivityCutoverHelper(this,
					backActivityName);
			helper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			helper.startActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * While charging, the icon is shown. The text is the finished message when powerLevel is
	 * exactly "100", and Battery's charge-time estimate otherwise. When not charging, the icon
	 * becomes INVISIBLE, keeping its space. The text then depends on the level band 0–19, 20–49 or
	 * 50–100; for example, 35 gives battery_less_50. A level outside 0–100 shows an empty string.
	 */
	public void update(int level, boolean charge) {
		final Battery battery = Battery.instance(this);
		String stateInfo = "";
		if (charge) {
			chargeStatusView.setVisibility(View.VISIBLE);
			if ("100".equals(powerLevel)) {
				stateInfo = getResources().getString(R.string.battery_charge_finish);
			} else {
				stateInfo = battery.getChargeTime();
			}
			chargeStateTextView.setText(stateInfo);
		} else {
			chargeStatusView.setVisibility(View.INVISIBLE);

			if (level >= 0 && level < 20) {
				stateInfo = getResources().getString(R.string.battery_less_20);
			} else if (level >= 20 && level < 50) {
				stateInfo = getResources().getString(R.string.battery_less_50);
			} else if (level >= 50 && level <= 100) {
				stateInfo = getResources().getString(R.string.battery_less_100);
			}

			chargeStateTextView.setText(stateInfo);
		}
		// The drawable takes the level argument, while the percentage text and the "100" check
		// read the inherited powerLevel field.
		currentPowerLevelView.getDrawable().setLevel(level);
		powerLevelTextView.setText(powerLevel + "%");
		sleepTimeTextView.setText(battery.getSleepTime());
		phTimeTextView.setText(battery.getPHOnlineTime());
		pcTimeTextView.setText(battery.getPCOnlineTime());
		downloadTextView.setText(battery.getDownloadTime());

	}
}
