/*
 * Shows one message's number, time and text, read from the intent extras "number", "time" and
 * "msg". The back view and the hardware back key both go through back(), which opens
 * MessageActivity with a right-to-left transition.
 */
package com.rallevia.wifihotspot;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;

/**
 * 短信详情: the number, time and text handed on by MessageActivity.
 */
public class MessageDetailActivity extends BatteryCheckController {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		((TextView) findViewById(R.id.number)).setText(getIntent().getStringExtra("number"));
		((TextView) findViewById(R.id.time)).setText(getIntent().getStringExtra("time"));
		((TextView) findViewById(R.id.msg)).setText(getIntent().getStringExtra("msg"));
	}

	/**
	 * Opens MessageActivity explicitly, so both ways out share the same transition.
	 */
	private void back() {
		ActivityCutoverHelper helper = new ActivityCutoverHelper(this, MessageActivity.class);
		helper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
		helper.startActivity();
	}

	@Override
	public void onClicked(View v) {
		if (v.getId() == R.id.back) {
			back();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		// The key event still goes on to the superclass, so its default handling also runs after
		// back().
		return super.onKeyDown(keyCode, event);
	}
}
