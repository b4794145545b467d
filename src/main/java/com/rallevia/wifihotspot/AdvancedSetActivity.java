/*
 * Shows a settings screen that links to other screens and keeps one phone number in the private
 * preferences file "data" under the key "phoneNumberData". onCreate puts that number into a label.
 * If it is absent or empty, the label shows the adv_no_number text instead. onCreate also hides
 * the speed-test row when FuncSupport.speedTestSupport is false. onClicked dispatches on the
 * clicked view's id: most buttons open another activity through ActivityCutoverHelper, the phone
 * button opens an input dialog that updates the preference and the label together, and the share
 * button opens a plain-text send chooser. Back, by button or key, starts MainActivity with the
 * TRANS_RIGHT_LEFT animation.
 */
package com.rallevia.wifihotspot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.data.FuncSupport;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;

import java.io.Serializable;

public class AdvancedSetActivity extends BatteryCheckController implements
		Serializable {
	private static final long serialVersionUID = 6363298065927920213L;
	private SharedPreferences preferences;
	private TextView phoneNumberTv;
	private SharedPreferences.Editor editor;
	private EditText phoneText;
	/**
	 * Holds the stored number as last read, in onCreate or when the phone dialog opens; null when
	 * the key was never written.
	 */
	private String phoneString = null;

	/**
	 * Any two instances of this class compare equal, which is consistent with the constant
	 * hashCode below.
	 */
	@Override
	public boolean equals(final Object o) {
		return getClass() == o.getClass();
	}

	@Override
	public int hashCode() {
		return 1938840149;
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityCutoverHelper helper = new ActivityCutoverHelper(this,
					MainActivity.class);
			helper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			helper.startActivity();
			break;

		// The dialog is rebuilt on every click, so phoneText always points at the EditText of the
		// dialog now showing.
		case R.id.phone_btn: // 号码设置
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.adv_set_number));
			LinearLayout phoneLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.phoneinput, null);
			phoneText = (EditText) phoneLayout.findViewById(R.id.phone_et);
			// Reads the saved value again rather than the label text, so a stored "" leaves the
			// field empty; a non-empty number is filled in with the cursor placed after its last
			// digit.
			phoneString = preferences.getString("phoneNumberData", null);
			if (phoneString != null && phoneString.length() > 0) {
                if (phoneString.equals(R.string.adv_no_number)) {
                    phoneText.setText("");
                } else {
                    phoneText.setText(phoneString);
                    phoneText.setSelection(phoneString.length());
                }
			}

			builder.setView(phoneLayout);
			// The OK-labelled handler, attached as the negative button, does the saving. Non-empty
			// input is stored and shown in the label. Empty input stores "" and the label falls
			// back to the no-number text, which onCreate repeats on the next launch because it
			// treats "" like a missing key.
			builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String phoneStr = phoneText.getText().toString();
					// Fetches the same "data" file again and a fresh editor; commit writes
					// synchronously before the label is updated.
					preferences = getSharedPreferences("data",
							Context.MODE_PRIVATE);
					editor = preferences.edit();
					if (phoneStr != null && phoneStr.length() > 0) {
						editor.putString("phoneNumberData", phoneStr);
						editor.commit();
						phoneNumberTv.setText(phoneStr);
					} else {
						editor.putString("phoneNumberData", "");
						editor.commit();
						phoneNumberTv.setText(R.string.adv_no_number);
					}
					Log.d("onClick", phoneStr);
				}
			});
			// Cancel closes the dialog and leaves both the preference and the label unchanged.
			builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			// Not cancelable, so the back key and outside taps do not dismiss the dialog; only its
			// two buttons close it.
			builder.setCancelable(false);
			builder.create().show();
			break;

		case R.id.battery_info_btn:
			ActivityCutoverHelper helper2 = new ActivityCutoverHelper(this,
					BatteryInfoActivity.class);
			helper2.startActivity();
			break;

		case R.id.speedtest_btn:
			ActivityCutoverHelper helper3 = new ActivityCutoverHelper(this,
					TestSpeedActivity.class);
			helper3.startActivity();
			break;
		case R.id.device_manger_btn:
			ActivityCutoverHelper helper4 = new ActivityCutoverHelper(this,
					DeviceManagerActivity.class);
			helper4.startActivity();
			break;
		case R.id.security_set_btn:
			ActivityCutoverHelper helper5 = new ActivityCutoverHelper(this,
					SecuritySetActivity.class);
			helper5.startActivity();
			break;

		case R.id.about_hotspot_btn:
			ActivityCutoverHelper helper6 = new ActivityCutoverHelper(this,
					AboutHotspotActivity.class);
			helper6.startActivity();
			break;

		case R.id.share_btn:
			// The share text comes from the adv_share_content string resource and is offered
			// through a chooser titled with this activity's title.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
			String share_content = getResources().getString(
					R.string.adv_share_content);
			intent.putExtra(Intent.EXTRA_TEXT, share_content);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					R.drawable.ic_launcher);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getTitle()));
			break;

		case R.id.feedback_btn:
			ActivityCutoverHelper helper7 = new ActivityCutoverHelper(this,
					FeedBackActivity.class);
			helper7.startActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advancedset);
		phoneNumberTv = (TextView) findViewById(R.id.phone_number_tv);
		preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
		preferences.edit();
		this.phoneString = preferences.getString("phoneNumberData", null);
		if (phoneString != null && phoneString.length() > 0) {
			phoneNumberTv.setText(phoneString);
		} else {
			phoneNumberTv.setText(R.string.adv_no_number);
		}
		// Setting the height to zero collapses the speed-test row without removing the view from
		// the layout.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.speedtest_layout);
		if (!FuncSupport.speedTestSupport) {
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) layout
					.getLayoutParams();
			params.height = 0;
			layout.setLayoutParams(params);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts MainActivity on the back key, then still hands the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityCutoverHelper helper = new ActivityCutoverHelper(this,
					MainActivity.class);
			helper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			helper.startActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
}
