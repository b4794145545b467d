/*
 * Confirms and sends factory-reset and reboot requests to the hotspot device, then reports the
 * outcome. A button click opens a non-cancelable confirm dialog, and its OK button shows
 * waitDialog and calls HttpSocket.httpGet with a tag string and the shared listener. The listener
 * maps each tag, on success or failure, to a message code, and createMessage posts that code to
 * handler. On the main thread, handler shows toasts, closes waitDialog and calls closeApp.
 * waitDialog is built in onCreate, so onCreate must run before any handler case that uses it.
 */
package com.rallevia.wifihotspot;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.lowapi.http.HttpRequestListener;
import com.rallevia.wifihotspot.lowapi.http.HttpSocket;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;
import com.rallevia.wifihotspot.view.WaitDialog;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;

/**
 * 设备管理类
 * 提供对wifi热点的恢复出厂设置和重启操作
 */
public class DeviceManagerActivity extends BatteryCheckController implements
		Serializable {
	private static final long serialVersionUID = -7961028663300524557L;
	private SharedPreferences preferences;
	private WaitDialog waitDialog;
	/**
	 * Codes 1 and 2 are restore_defaults success and failure, 3 and 4 are reset success and
	 * failure, and 5 and 6 are status1 success and failure. Any other code is ignored. The Handler
	 * is created during field initialization without a Looper argument, so it dispatches on the
	 * activity's main thread whichever thread posts to it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Success codes 1 and 3 show the same device_manager_reset_success text.
				// waitDialog stays open until the OK button of closeApp's alert closes it.
				Toast.makeText(DeviceManagerActivity.this,
						R.string.device_manager_reset_success,
						Toast.LENGTH_SHORT).show();

				closeApp();
				break;
			case 2:
				// On failure waitDialog is closed at once, before closeApp shows its alert.
				waitDialog.closeDialog();
				closeApp();
				break;
			case 3:
				Toast.makeText(DeviceManagerActivity.this,
						R.string.device_manager_reset_success,
						Toast.LENGTH_SHORT).show();
				closeApp();
				break;
			case 4:
				waitDialog.closeDialog();
				closeApp();
				break;
			case 5:
				handStatus1Success();
				break;
			case 6:
				handStatus1Failed();
				break;
			}
		}
	};

    /**
     * setCancelable(false) blocks back presses and outside taps, so the user must press OK, and
     * that button is what closes waitDialog.
     */
    private void closeApp(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.device_manager_dialog_content3);
        builder.setTitle(R.string.warning);

        builder.setNegativeButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                waitDialog.closeDialog();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

	/**
	 * 处理接口反馈的设备状态接口为成功时进行的操作处理
	 */
	private void handStatus1Success() {
		Log.d("handStatus1Success", "handStatus1Success is success");

	}

	/**
	 * 处理接口反馈的设备状态接口为失败时的操作处理
	 */
	private void handStatus1Failed() {

		Log.d("handStatus1Failed", "handStatus1Failed is fail");
	}

	/**
	 * Branches on the tag given to HttpSocket.httpGet and ignores the response object. "wan" and
	 * unknown tags only log.
	 */
	HttpRequestListener listener = new HttpRequestListener() {

		@Override
		public void requestFailed(HttpResponse response, String userAgent) {
			if (userAgent.equals("restore_defaults")) {
				createMessage(2);
			} else if (userAgent.equals("reset")) {
				createMessage(4);
			} else if (userAgent.equals("status1")) {
				createMessage(6);
			} else if (userAgent.equals("wan")) {

			}

			Log.d("reset request2", "fail");
		}

		@Override
		public void requestFinished(HttpResponse response, String userAgent) {
			if (userAgent.equals("restore_defaults")) {
				createMessage(1);
			} else if (userAgent.equals("reset")) {
				createMessage(3);
			} else if (userAgent.equals("status1")) {
				createMessage(5);
			} else if (userAgent.equals("wan")) {

			}

			Log.d("reset request", "success");
		}
	};

	/**
	 * Takes a pooled Message from handler and queues it, so any thread can hand UI work to
	 * handleMessage. For example, createMessage(4) ends in waitDialog.closeDialog and closeApp.
	 */
	public void createMessage(int msgId) {
		Message msg = handler.obtainMessage();
		msg.what = msgId;
		msg.sendToTarget();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicemanager);

		// The same private "data" file that FeedBackActivity reads device versions from.
		preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
		preferences.edit();
		waitDialog = new WaitDialog(this);
	}

	/**
	 * Shows a non-cancelable progress dialog, then posts msgId to the handler after delay
	 * milliseconds. Each call creates its own Timer, cancelled once it has run.
	 */
	public void showWaitDiolg(String message, int msgId, int delay) {
		final int msgId_staic = msgId;
		Timer timer = new Timer();
		final ProgressDialog waitDlg = new ProgressDialog(this);
		waitDlg.setMessage(message);
		waitDlg.setCancelable(false);
		waitDlg.show();
		// Runs once on the Timer's own thread after delay milliseconds, so a delay of 3000 posts
		// msgId after three seconds. timer.cancel then ends that thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				createMessage(msgId_staic);
				waitDlg.cancel();
				timer.cancel();
			}
		}, delay);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {

		case R.id.restore_btn:
			AlertDialog.Builder restoreBuilder = new AlertDialog.Builder(this);
			restoreBuilder.setTitle(R.string.device_manager_reset);
			restoreBuilder
					.setMessage(R.string.device_manager_dialog_content);
			// Cancel sits on the positive button and does nothing. The confirming action is the
			// negative button.
			restoreBuilder.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			restoreBuilder.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							waitDialog.showDialog(R.string.device_manager_reset);
							// The tag restore_defaults selects codes 1 and 2 in listener.
							HttpSocket.httpGet("restore_defaults", listener, 0L);
						}

					});
			restoreBuilder.setCancelable(false);
			restoreBuilder.create().show();
			break;
		case R.id.back:
			ActivityCutoverHelper helper = new ActivityCutoverHelper(this,
					AdvancedSetActivity.class);
			helper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			helper.startActivity();
			break;
		case R.id.reset_btn:
			AlertDialog.Builder resetBuilder = new AlertDialog.Builder(this);
			resetBuilder.setTitle(R.string.device_manager_reboot);
			resetBuilder.setMessage(R.string.device_manager_dialog_content2);
			resetBuilder.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}

					});
			resetBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					waitDialog.showDialog(R.string.device_manager_reboot);
					// The tag reset selects codes 3 and 4 in listener.
					HttpSocket.httpGet("reset", listener, 0L);
				}
			});
			resetBuilder.setCancelable(false);
			resetBuilder.create().show();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens AdvancedSetActivity, and every key, back included, still goes on to
		// super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(
					this, AdvancedSetActivity.class);
			cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			cutoverHelper.startActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void sendstatus1HttpGet() {
		HttpSocket.httpGet("status1", listener, 0L);
	}

	@Override
	public boolean equals(Object o) {
		// Any two instances of this class compare equal, and the constant hashCode stays
		// consistent with that.
		return getClass() == o.getClass();
	}

	@Override
	public int hashCode() {
		return 759494131;
	}
}
