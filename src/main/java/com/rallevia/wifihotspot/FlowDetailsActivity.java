/*
 * Shows used flow, package flow and pay day read from the "data" SharedPreferences, and lets the
 * user change the pay day on a 1 to 31 wheel. Saving stores payDayData locally and posts it as
 * RGW/payment/payment_day XML; cancelling restores the stored value. Other buttons and the back
 * key move to the main, flow adjust and package setup screens.
 */
package com.rallevia.wifihotspot;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.lowapi.http.HttpSocket;
import com.rallevia.wifihotspot.supports.XmlFactory;
import com.rallevia.wifihotspot.supports.XmlParser;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;

import java.io.Serializable;

import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class FlowDetailsActivity extends BatteryCheckController implements
		        Serializable {
	private static final long serialVersionUID = -5368334703906319067L;
	Context context;

	@Override
	public boolean equals(Object obj) {
		if (getClass() == obj.getClass())
			return true;
		else
			return false;
	}

	@Override
	public int hashCode() {
		return -1975315163;
	}

	private LinearLayout paydayLayout;
	private TextView packageFlow = null;
	/**
	 * Pay day shown and saved, in the range 1 to 31.
	 */
	private int payday = 1;
	private TextView payDayTextView = null;
	private TextView usedFlowTextView = null;

	@Override
	public void onClicked(View targView) {
		switch (targView.getId()) {
		case R.id.back:
			ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(
					FlowDetailsActivity.this, MainActivity.class);
			cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			cutoverHelper.startActivity();

			break;
		case R.id.checkFlowBtn:
			ActivityCutoverHelper helper = new ActivityCutoverHelper(
					FlowDetailsActivity.this, FlowAdjustActivity.class);
			helper.startActivity();
			break;
		case R.id.payDayBtn:
			WheelView day = (WheelView) findViewById(R.id.day);
			day.setAdapter(new NumericWheelAdapter(1, 31));
			day.addScrollingListener(new OnWheelScrollListener() {

				@Override
				public void onScrollingStarted(WheelView wheel) {
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					int newValue = day.getCurrentItem();

					payday = newValue + 1;
					payDayTextView.setText(payday + "  "
							+ getResources().getString(R.string.flow_day));
					
				}
			});
			paydayLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.packageBtn:
			ActivityCutoverHelper cutoverHelper2 = new ActivityCutoverHelper(
					FlowDetailsActivity.this, PackageFlowSetActivity.class);
			cutoverHelper2.startActivity();
			break;

		// Persists payday, then posts the same value under the "status1" tag with no listener, so
		// success or failure is not reported here.
		case R.id.save_btn:
			SharedPreferences preferences = getSharedPreferences(
					"data", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("payDayData", payday);
			editor.commit();
			payDayTextView.setText(payday + "  "
					+ getResources().getString(R.string.flow_day));
			paydayLayout.setVisibility(View.INVISIBLE);
			XmlParser xmlParser = XmlFactory.getDefaultParser(); // use default
																	// parser.
			String paydayXml = xmlParser.createXml("RGW/payment/payment_day",
					String.valueOf(payday));
			HttpSocket.httpPost("status1", paydayXml, null, 0);
			break;
		// Drops the wheel choice by reloading payDayData, which defaults to 1.
		case R.id.cancel_btn:
			SharedPreferences preferences1 = getSharedPreferences(
					"data", MODE_PRIVATE);
			payday = preferences1.getInt("payDayData", 1);
			payDayTextView.setText(payday + "  "
					+ getResources().getString(R.string.flow_day));
			paydayLayout.setVisibility(View.INVISIBLE);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flowdetails);
		SharedPreferences preferences = getSharedPreferences(
				"data", MODE_PRIVATE);
		usedFlowTextView = (TextView) findViewById(R.id.usedflow);
		packageFlow = (TextView) findViewById(R.id.package_flow);
		payDayTextView = (TextView) findViewById(R.id.payday);
		paydayLayout = (LinearLayout) findViewById(R.id.payday_layout);

		// The defaults match those in FlowAdjustActivity: 0 MB used, a 1024 MB package and pay day
		// 1.
		long usedFloatData = preferences.getLong("usedFlowData", 0);
		usedFlowTextView.setText(usedFloatData + " MB");
		int payDayData = preferences.getInt("payDayData", 1);
		payDayTextView.setText(payDayData + "  "
				+ getResources().getString(R.string.flow_day));
		long packageFlowData = preferences.getLong("packageFlowData", 1024);
		
		packageFlow.setText(packageFlowData + " MB");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Starts MainActivity but still returns the superclass result, so default back handling
		// also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(
					FlowDetailsActivity.this, MainActivity.class);
			cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			cutoverHelper.startActivity();

		}
		return super.onKeyDown(keyCode, event);
	}

}
