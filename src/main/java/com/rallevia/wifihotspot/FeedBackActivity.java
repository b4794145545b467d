/*
 * Collects user feedback and sends it either through a mail app or through the in-app Email
 * sender. onCreate binds the two text fields and keeps inputNumTv showing the content length. The
 * email button packs getFeedBackContent(1) into an ACTION_SEND intent. The submit button starts an
 * Email thread with getFeedBackContent(0) and shows a WaitDialog. A daemon thread then posts code
 * 1 or 2 to handler, depending on getSendState, and closes the dialog. On the main thread, handler
 * clears the fields after success or shows a network toast after failure.
 */
package com.rallevia.wifihotspot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.support.email.Email;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;
import com.rallevia.wifihotspot.view.WaitDialog;

import java.io.Serializable;

public class FeedBackActivity extends BatteryCheckController implements
		Serializable {
	private static final long serialVersionUID = -8456587229100549391L;
	private EditText contentEt;
	private EditText userInfoEt;
	private TextView inputNumTv;
	/**
	 * Code 1 is a successful send and code 2 a failed one. Both toasts are long and centered.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Clearing contentEt fires the text watcher, so inputNumTv drops back to 0.
				contentEt.setText("");
				userInfoEt.setText("");
				Toast successToast = Toast.makeText(FeedBackActivity.this,
						R.string.feedback_send_success, Toast.LENGTH_LONG);
				successToast.setGravity(Gravity.CENTER, 0, 0);
				successToast.show();
				break;

			case 2:
				Toast failToast = Toast.makeText(FeedBackActivity.this,
						R.string.net_disconnected, Toast.LENGTH_LONG);
				failToast.setGravity(Gravity.CENTER, 0, 0);
				failToast.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		contentEt = (EditText) findViewById(R.id.content_et);
		userInfoEt = (EditText) findViewById(R.id.user_info_et);
		inputNumTv = (TextView) findViewById(R.id.input_num_tv);
		contentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field rather than the changed range, so the count is the String
				// length in UTF-16 units. Two typed Chinese characters show 2.
				String contextStr = contentEt.getText().toString();
				inputNumTv.setText(contextStr.length() + "");
			}
		});
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityCutoverHelper helper = new ActivityCutoverHelper(this,
					AdvancedSetActivity.class);
			helper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			helper.startActivity();
			break;

		case R.id.email_feedback_btn:
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			try {
				emailIntent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "feedback@mail.example" });
				// The message/rfc822 type limits the chooser to mail-handling apps. If no app can
				// take the intent, startActivity throws and the catch shows feedback_no_sys_email.
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_TEXT, getFeedBackContent(1));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						"意见反馈-WiFi热点馆");
				startActivity(emailIntent);
			} catch (Exception e) {
				Toast.makeText(this, R.string.feedback_no_sys_email,
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.submit_btn:
			// getFeedBackContent reads views and display metrics, so it runs here on the main
			// thread before email.start().
			final Email email = new Email(getFeedBackContent(0));
			email.start();
			final WaitDialog waitDialog = new WaitDialog(this);
			waitDialog.showDialog(R.string.feedback_sending_mail);
			Thread waitThread = new Thread() {
				@Override
				public void run() {
					// Runs off the main thread, so it hands the result to handler instead of
					// touching views. getSendState is read once, and that value alone picks code 1
					// or 2.
					Message msg = handler.obtainMessage();
					if (email.getSendState()) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
					msg.sendToTarget();
					waitDialog.closeDialog();
				}
			};
			// A daemon thread does not keep the JVM alive at exit.
			waitThread.setDaemon(true);
			waitThread.start();
			break;
		}
	}

	/**
	 * 获取反馈信息的方法
	 * 
	 * @param fromWhere
	 *            反馈的方式 0代表使用邮件反馈，1代表使用系统提供的方式进行反馈
	 * @return 反馈信息文本
	 */
	public String getFeedBackContent(int fromWhere) {
		// Each missing preference key falls back to the placeholder default. The report's lines
		// are joined with CRLF.
		String contextStr = contentEt.getText().toString();
		String userInfoStr = userInfoEt.getText().toString();
		SharedPreferences preferences = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		String phoneString = preferences.getString("phoneNumberData", "空");
		String versionNumberStr = preferences.getString("versionNumberData",
				"空");
		String hardwareVersionStr = preferences.getString("hardwareVersionData",
				"空");
		String softwareVersionStr = getResources().getString(
				R.string.software_version_name);
		String modelString = android.os.Build.MODEL;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixel size of the default display, so 1080 by 1920 prints as "1080x1920".
		int sW = dm.widthPixels;
		int sH = dm.heightPixels;
		// API level 30 with release "11" gives "30,11".
		String version = Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
		String all;
		// Mode 0 adds the local phone number and the contact field. Any other value, such as the 1
		// used by the mail intent, omits both and puts six line breaks after the content.
		if (fromWhere == 0) {
			all = "反馈内容:" + contextStr + "\r\n设备状态:"
					+ connectStatus + "\r\n" + "终端类型:安卓手机 "
					+ modelString + "\r\n终端系统:"
					+ version + "\r\n屏幕分辨率:" + sW + "x" + sH
					+ "\r\n硬件版本:" + hardwareVersionStr + "\r\n嵌入式版本:"
					+ versionNumberStr + "\r\nAPP版本:" + softwareVersionStr
					+ "\r\n本机号码:" + phoneString + "\r\n联系方式:"
					+ userInfoStr;
		} else {
			all = "反馈内容:" + contextStr + "\r\n\r\n\r\n\r\n\r\n\r\n设备状态:"
					+ connectStatus + "\r\n" + "终端类型:安卓手机 "
					+ modelString + "\r\n终端系统:"
					+ version + "\r\n屏幕分辨率:" + sW + "x" + sH
					+ "\r\n硬件版本:" + hardwareVersionStr + "\r\n嵌入式版本:"
					+ versionNumberStr + "\r\nAPP版本:" + softwareVersionStr;
		}
		return all;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityCutoverHelper helper = new ActivityCutoverHelper(this,
					AdvancedSetActivity.class);
			helper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			helper.startActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean equals(Object o) {
		// Any two instances of this class compare equal, and the constant hashCode stays
		// consistent with that.
		return getClass() == o.getClass();
	}

	@Override
	public int hashCode() {
		return 1432050417;
	}
}
