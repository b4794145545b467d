/*
 * Shows the stored version strings and runs an upgrade check, download and apply sequence through
 * HttpSocket requests tagged "status1" and "upgrade_info". Every HTTP callback only stores the
 * response body and posts a message code to handler, so all parsing and dialogs run on the main
 * thread. A check starts from the check button or, when auto upgrade is ticked, from the polling
 * thread's 4113 message. It reads status1 first, then reads upgrade_info repeatedly, and the flags
 * isFirst, isSendCmd and isDownLoading decide which step each response belongs to. User choices
 * are posted back as XML that sets RGW/upgrade_info/Action.
 */
package com.rallevia.wifihotspot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.data.DeviceInfoData;
import com.rallevia.wifihotspot.data.FuncSupport;
import com.rallevia.wifihotspot.lowapi.http.EntityAdapter;
import com.rallevia.wifihotspot.lowapi.http.HttpRequestListener;
import com.rallevia.wifihotspot.lowapi.http.HttpSocket;
import com.rallevia.wifihotspot.supports.XmlFactory;
import com.rallevia.wifihotspot.supports.XmlParser;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;
import com.rallevia.wifihotspot.view.WaitDialog;

import java.io.Serializable;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;

public class AboutHotspotActivity extends BatteryCheckController implements
		Serializable {
	private static final long serialVersionUID = 815009328939574760L;
	private String forceUpdate;
	private String versionNum;
	private String connStatus;
	private TextView versionNumTv;
	private TextView hardwareVerTv;
	private TextView softwareVerTv;
	private String versionNumberStr;
	private String hardwareVersionStr;
	private String softwareVersionStr;
	private String status1Xml;
	private String upgradeinfoXml;
	private SharedPreferences preferences;
	private XmlParser xmlParser;
	private String newPackage;
	private String descEn;
	private String descCn;
	private String updFromNet;
	private String upgradeState;
	private String action;
	private AlertDialog progressDialog;
	private float downloadProgress;
	private float size;
	private float percent;
	private String percentStr;
	private WaitDialog waitDialog;
	ProgressBar progressBar;
	TextView progressTv;
	LinearLayout progressBarLayout;
	private CheckBox autoUpgradeCb;
	/**
	 * Message 4112 sets this back to true, so an automatic check runs at most once each time
	 * supportUpdate turns from false to true.
	 */
	private boolean autoUpdateFlag = true;
	private final int BATTERY_FAIL = 4;
	private final int BATTERY_SUCCESS = 5;
	private boolean checked=false;
	/**
	 * Runs on the main thread. Codes 0 to 5 come from the HTTP listener, and 4112 and 4113 come
	 * from the polling thread started in onCreate.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATUS_FAIL:
				handleStatus1Fail();
				break;
			case STATUS_SUCCESS:
				handleStatus1Success();

				break;
			case UPGRADEINFO_FAIL:
				handleUpgradeInfoFail();
				break;
			case UPGRADEINFO_SUCCESS:
				handleUpgradeInfoSuccess();
				break;
			case BATTERY_FAIL:
				handleBatteryFail();
				break;
			case BATTERY_SUCCESS:
				handleBatterySuccess();
				break;
			// Update support is off: hide the controls, re-arm automatic checking and close any
			// wait dialog.
			case 4112:
				showUpdateUI(FuncSupport.supportUpdate);
				autoUpdateFlag = true;
				waitDialog.closeDialog();			
				break;
			// Runs the same reset and request sequence as the check button, but only when the auto
			// upgrade box is ticked and only once until 4112 re-arms autoUpdateFlag.
			case 4113:
				showUpdateUI(FuncSupport.supportUpdate);
				if (isSelected&&FuncSupport.supportUpdate&&autoUpdateFlag) {	
					autoUpdateFlag = false;				
					isFirst = true;
					isSendCmd = false;
					isDownLoading = false;
					sendBatteryHttpGet();
					sendstatus1HttpGet();
					waitDialog.showDialog(R.string.about_dialog_content4);					
				}	
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Set only while the progress dialog is tracking a download; during that time every
	 * upgrade_info response schedules the next poll.
	 */
	private boolean isDownLoading = false;

	/**
	 * Toggles the label, checkbox and check button together; INVISIBLE keeps the space they take
	 * in the layout.
	 */
	private void showUpdateUI(boolean ifShow){
		TextView checkboxLabelTextView = (TextView) findViewById(R.id.checkbox_tv);
		CheckBox checkBox = (CheckBox) findViewById(R.id.auto_upgrade_checkbox);
		Button button = (Button) findViewById(R.id.check_btn);		
		if (ifShow) {
			checkboxLabelTextView.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);	
		} 
		else{
			checkboxLabelTextView.setVisibility(View.INVISIBLE);
			checkBox.setVisibility(View.INVISIBLE);
			button.setVisibility(View.INVISIBLE);
		}
	}
	
	private void handleBatteryFail() {

	}

	private void handleBatterySuccess() {

	}

	@Override	
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.abouthotspot);
			// downLoadProgressDialog inflates a fresh progress layout each time it runs and
			// replaces these references.
			progressBarLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.progressbar, null);
			progressBar = (ProgressBar) progressBarLayout
					.findViewById(R.id.progress_bar);
			progressTv = (TextView) progressBarLayout
					.findViewById(R.id.progress_tv);
			waitDialog = new WaitDialog(this);
			autoUpgradeCb=(CheckBox)findViewById(R.id.auto_upgrade_checkbox);			
			versionNumTv = (TextView) findViewById(R.id.version_tv);
			hardwareVerTv = (TextView) findViewById(R.id.hardware_tv);
			softwareVerTv = (TextView) findViewById(R.id.software_tv);
			preferences = getSharedPreferences("data", MODE_PRIVATE);
			// Defaults to true, so automatic upgrade checks are on until the user unticks the box.
			isSelected = preferences.getBoolean("isAutoUpdateSelected",true);
			if(isSelected){
				autoUpgradeCb.setChecked(true);				
			}
			// Commits the new state at once so the choice survives leaving the screen, and updates
			// isSelected for the 4113 check.
			autoUpgradeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isSelected = isChecked;
					if(isChecked){							
						AboutHotspotActivity.this.checked = true;
					}
					else{							
						AboutHotspotActivity.this.checked = false;
					}
					SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();			
					editor.putBoolean("isAutoUpdateSelected", AboutHotspotActivity.this.checked);		
					editor.commit();
				}
			});			
			// The values saved under versionNumberData and hardwareVersionData are shown only if
			// present and non-empty; otherwise the layout's own text stays.
			versionNumberStr = preferences.getString("versionNumberData", null);
			if ((versionNumberStr != null) && (versionNumberStr.length() > 0)) {
				versionNumTv.setText(versionNumberStr);
			}
			hardwareVersionStr = preferences.getString("hardwareVersionData",
					null);
			if ((hardwareVersionStr != null) && (hardwareVersionStr.length() > 0)) {
				hardwareVerTv.setText(hardwareVersionStr);
			}
			softwareVersionStr = getResources().getString(
					R.string.software_version_name);
			softwareVerTv.setText(softwareVersionStr);	
			// Polls the update-support flag and notifies the handler whenever it changes, until the
			// screen is destroyed
			Thread thread = new Thread(){				
				@Override
				public void run() {
					while(!isDestroyed()){
						if(FuncSupport.supportUpdate){
							Message msg = handler.obtainMessage(4113);
							msg.sendToTarget();
						}
						else{
							Message msg = handler.obtainMessage(4112);
							msg.sendToTarget();						
						}
						while(FuncSupport.supportUpdate && !isDestroyed()){
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}					
						}
						// Reached once supportUpdate turns false or the screen is destroyed. If
						// the flag started false, 4112 is sent a second time; the next loop then
						// waits until it turns true, and the outer loop posts 4113.
						handler.obtainMessage(4112).sendToTarget();
						while(!FuncSupport.supportUpdate && !isDestroyed()){
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}	
					}
				}
			};
			// As a daemon thread it does not keep the process alive; the loops end when
			// isDestroyed returns true after onDestroy.
			thread.setDaemon(true);
			thread.start();
	}

	/**
	 * isFirst marks the first upgrade_info response of a check, and isSendCmd marks a pending
	 * check after Action 1 was posted; every new check resets both.
	 */
	private boolean isFirst = true;
	private boolean isSelected=false;
	/**
	 * The check continues only when wan_link_status is exactly "Connected"; upgrade_info is then
	 * requested after a 3000 ms delay.
	 */
	private void handleStatus1Success() {
		connStatus = xmlParser.getString(status1Xml, "wan_link_status");
		if (!connStatus.equals("Connected")) {
			waitDialog.closeDialog();
			showMessageDialog(R.string.net_disconnected);
		} else {			
				sendUpgradeHttpGet(3000);
				Log.d("handleStatus1Success", "sendUpgradeHttpGet");
		}
	}

	private boolean isSendCmd = false;

	/**
	 * progressDialog is null until a download starts, so dismiss can throw. The return inside
	 * catch still runs the finally block, so the wait dialog closes and the disconnected message
	 * shows in both cases.
	 */
	private void handleUpgradeInfoFail() {
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			Log.d("handleUpgradeInfoFail", "progressDialog not created");
			return;
		} finally {
			waitDialog.closeDialog();
			showMessageDialog(R.string.net_disconnected);

		}
	}

	/**
	 * Any exception while building or showing the dialog is logged and swallowed.
	 */
	private void showMessageDialog(int resid) {
		try {
			AlertDialog.Builder msgDlg = new AlertDialog.Builder(this);
			msgDlg.setTitle(R.string.warning);
			msgDlg.setMessage(resid);
			msgDlg.setNeutralButton(R.string.ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			msgDlg.setCancelable(false);
			msgDlg.create().show();
		} catch (Exception e1) {
			Log.d("showMessageDialog", "showMessageDialog is exception");
		}
	}

	/**
	 * Requests are told apart by the tag passed to HttpSocket, which comes back as userAgent.
	 */
	HttpRequestListener listener = new HttpRequestListener() {
		public void requestFailed(HttpResponse response, String userAgent) {
			// If no tag matches, obtainMessage leaves what at 0, the same value as STATUS_FAIL.
			Message msg = handler.obtainMessage();
			if (userAgent.equals("status1")) {
				msg.what = STATUS_FAIL;
				Log.d("requestFinished", "status1 requestFailed");
			}

			if (userAgent.equals("upgrade_info")) {
				msg.what = UPGRADEINFO_FAIL;
				Log.d("requestFinished", "upgrade_info requestFailed");
			}
			
			if (userAgent.equals("battery_charge")) {
				msg.what = BATTERY_FAIL;
				Log.d("requestFinished", "battery_charge requestFailed");
			}
			msg.sendToTarget();
		}

		public void requestFinished(HttpResponse response, String userAgent) {
			// Keeps only the status1 and upgrade_info bodies; the handler reads these fields when
			// it receives the message.
			EntityAdapter adapter = new EntityAdapter(response.getEntity());
			Message msg = handler.obtainMessage();
			if (userAgent.equals("status1")) {
				status1Xml = adapter.toString();
				msg.what = STATUS_SUCCESS;
				Log.d("requestFinished", "status1 requestFinished");
			}
			if (userAgent.equals("upgrade_info")) {
				upgradeinfoXml = adapter.toString();
				msg.what = UPGRADEINFO_SUCCESS;
				Log.d("requestFinished", "upgrade_info requestFinished");
			}
			msg.sendToTarget();
		}
	};

	/**
	 * Message codes for the handler; BATTERY_FAIL and BATTERY_SUCCESS continue this numbering with
	 * 4 and 5.
	 */
	private final int STATUS_FAIL = 0;
	private final int STATUS_SUCCESS = 1;
	private int status1Times = 0;

	private final int UPGRADEINFO_FAIL = 2;
	private final int UPGRADEINFO_SUCCESS = 3;

	/**
	 * delay goes to HttpSocket.httpGet. Callers pass 3000 and 2000 to space out repeated polls,
	 * and 1 to start progress polling.
	 */
	private void sendUpgradeHttpGet(long delay) {
		HttpSocket.httpGet("upgrade_info", listener, delay);
	}

	private void sendUpgradeHttpPost(String entityStr) {
		HttpSocket.httpPost("upgrade_info", entityStr, listener, 0);
	}

	private void sendstatus1HttpGet() {
		HttpSocket.httpGet("status1", listener, 0);
	}
	private void sendBatteryHttpGet() {
	}
	/**
	 * The positive button, labelled cancel, only closes the dialog; the negative button, labelled
	 * about_download, starts the download.
	 */
	private void downLoadMessageDialog(String Msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.warning);
		builder.setMessage(Msg);
		builder.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setNegativeButton(R.string.about_download,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						isSendCmd = false;
						// Blocks the download when chargeState is false and powerLevel parses to
						// 40 or less; powerLevel must hold an integer string, or parseInt throws.
						if (!chargeState && Integer.parseInt(powerLevel) <= 40) {
							showMessageDialog(R.string.about_no_power);
						} else {
							// isDownLoading is set before Action 10 is posted so that the
							// following upgrade_info responses go to the progress branch of
							// handleUpgradeInfoSuccess.
							isDownLoading = true;
							String xml = xmlParser.createXml(
									"RGW/upgrade_info/Action", "10");
							sendUpgradeHttpPost(xml);
							downLoadProgressDialog();
						}
					}
				});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Starts polling with a 1 ms delay and shows percent and percentStr from the last parsed
	 * response, so the bar opens at the current download position.
	 */
	private void downLoadProgressDialog() {
		sendUpgradeHttpGet(1);
		progressDialog = new AlertDialog.Builder(this).create();
		progressBarLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.progressbar, null);
		progressBar = (ProgressBar) progressBarLayout
				.findViewById(R.id.progress_bar);
		progressTv = (TextView) progressBarLayout
				.findViewById(R.id.progress_tv);
		progressDialog.setTitle(R.string.about_dialog_content7);
		progressTv.setText(this.getResources().getString(
				R.string.about_dialog_content8)
				+ percentStr + "%");
		progressDialog.setView(progressBarLayout);
		progressBar.setProgress((int) percent);
		progressDialog.setButton(this.getResources().getString(
				R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After 1000 ms this clears isDownLoading, so responses stop scheduling polls, and
				// posts Action 11. The task then cancels its own Timer so the timer thread ends.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						isDownLoading = false;
						String xml = xmlParser.createXml(
								"RGW/upgrade_info/Action", "11");
						sendUpgradeHttpPost(xml);
						Log.d("downLoadProgressDialog", "cancel");
						timer.cancel();
					}
				}, 1000);

			}
		});
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * The update button posts Action 20 and shows a wait dialog that a Timer closes after 10000
	 * ms; the cancel button posts Action 11 through onUpgradeCancel.
	 */
	private void showApplayDialog(int msgId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.warning);
		builder.setMessage(msgId);
		builder.setNeutralButton(R.string.about_update,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onUpgradeApply();
						waitDialog.showDialog(R.string.about_dialog_content6);
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								waitDialog.closeDialog();
								timer.cancel();
							}
						}, 10000);
					}
				});
		builder.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onUpgradeCancel();
					}
				});
		builder.setCancelable(false);
		builder.create().show();
	}
	private void handleStatus1Fail() {
		waitDialog.closeDialog();
		showMessageDialog(R.string.net_disconnected);
	}

	/**
	 * Reads every field before branching, so all later steps use values from the same response.
	 */
	private void handleUpgradeInfoSuccess() {
		newPackage = xmlParser.getString(upgradeinfoXml,
				"upgrade_info/NewPackage");
		descEn = xmlParser.getString(upgradeinfoXml, "upgrade_info/Desc_en");
		descCn = xmlParser.getString(upgradeinfoXml, "upgrade_info/Desc_cn");
		updFromNet = xmlParser.getString(upgradeinfoXml,
				"upgrade_info/IsUpdFromNet");
		upgradeState = xmlParser.getString(upgradeinfoXml,
				"upgrade_info/UpgradeState");
		action = xmlParser.getString(upgradeinfoXml, "upgrade_info/Action");
		versionNum = xmlParser.getString(upgradeinfoXml,
				"upgrade_info/Upgradeinfo/Version");
		String downloadProgressStr = xmlParser.getString(upgradeinfoXml,
				"upgrade_info/DownloadProgress");
		forceUpdate = xmlParser.getString(upgradeinfoXml,
				"upgrade_info/ForceUpgrade");
		String oldVersion = preferences.getString("versionNumberData", "");
		// If DeviceInfoData.versionRight returns false for the stored version and the reported
		// one, the check ends with the about_dialog_content3 message.
		if (!DeviceInfoData.versionRight(oldVersion, versionNum)) {
			waitDialog.closeDialog();
			showMessageDialog(R.string.about_dialog_content3);
		} else {
			String sizeStr = xmlParser.getString(upgradeinfoXml,
					"upgrade_info/Size");
			if ((sizeStr != null) && (sizeStr.length() > 0)) {
				size = Float.parseFloat(sizeStr);
			}
			// Example: DownloadProgress 150 and Size 400 give percent 37.5 and percentStr "37.5".
			// A value such as 33.333 is cut to its first four characters, "33.3". size keeps its
			// previous value when Size is absent.
			if ((downloadProgressStr != null)
					&& (downloadProgressStr.length() > 0)) {
				downloadProgress = Float.parseFloat(downloadProgressStr);
				percent = downloadProgress / size * 100;
				percentStr = percent + "";
				if (percentStr.length() > 4) {
					percentStr = percentStr.substring(0, 4);
				}
			}
			Log.d("size and downloadProgress", "downloadProgress="
					+ downloadProgress + "size=" + size + "percentStr="
					+ percentStr + "%" + "percent" + percent);
			// The sequence below runs only when Desc_en is not "1" and ForceUpgrade is not "1";
			// otherwise the check ends with about_dialog_content3.
			if (!descEn.equals("1")&&!((forceUpdate != null)&&forceUpdate.equals("1"))) {
				// On the first response, if NewPackage is "1", the user is offered the download
				// below 100 percent or the apply dialog at 100. If it is not, Action 1 is posted,
				// another poll is scheduled after 3000 ms and isSendCmd is set; the return skips
				// the remaining branches for this response.
				if (isFirst) {
					Log.d("isFirst...", "updfromNet=" + updFromNet
							+ ",action=" + action + ",upgradeState="
							+ upgradeState);
					isFirst = false;
					if (newPackage.equals("1")) {
						waitDialog.closeDialog();
						if (percent < 100) {
							updateInfoMsg();
						} else {
							showApplayDialog(R.string.about_dialog_content5);
						}
						isSendCmd = false;
					} else {
						String xml = xmlParser.createXml(
								"RGW/upgrade_info/Action", "1");
						sendUpgradeHttpPost(xml);
						sendUpgradeHttpGet(3000);
						isSendCmd = true;
						return;
					}
				}
				// IsUpdFromNet "1" keeps polling every 3000 ms. "2" with NewPackage "1" ends in
				// the download or apply dialog, and any other value ends the check with
				// about_dialog_content3.
				if (isSendCmd) {
					Log.d("isSendCmd...", "updfromNet=" + updFromNet
							+ ",action=" + action + ",status1Times"
							+ status1Times);
					if (updFromNet.equals("1")) {
						sendUpgradeHttpGet(3000);
						return;
					}
					waitDialog.closeDialog();
					if (updFromNet.equals("2")) {
						if (newPackage.equals("1")) {
							if (percent < 100) {
								updateInfoMsg();
							} else {
								showApplayDialog(R.string.about_dialog_content5);
							}
						} else {
							showMessageDialog(R.string.about_dialog_content3);
						}
					} else {
						showMessageDialog(R.string.about_dialog_content3);
					}
					isSendCmd = false;
				}

				// Each response during a download schedules the next poll in 2000 ms. UpgradeState
				// "1" updates the bar and text while below 100 percent; "2" shows 100 percent,
				// dismisses the progress dialog and asks whether to apply.
				if (isDownLoading) {
					Log.d("isDownLoading...", "upgradeState=" + upgradeState
							+ ",action=" + action);
					sendUpgradeHttpGet(2000);
					if (upgradeState.equals("1")) {
						if (percent < 100) {
							progressBar.setProgress((int) percent);
							progressTv.setText(this.getResources().getString(
									R.string.about_dialog_content8)
									+ percentStr + "%");
						}

					} else if (upgradeState.equals("2")) {		
					 	progressTv.setText( this.getResources().getString(
								R.string.about_dialog_content8) + 100 +"%");				
						isDownLoading = false;
						progressDialog.dismiss();
						showApplayDialog(R.string.about_dialog_content5);
					}
				}
			} else {
				waitDialog.closeDialog();
				showMessageDialog(R.string.about_dialog_content3);
			}
		}
	}

	/**
	 * The message is content9, the version and content10, then a CRLF, then the Chinese
	 * description. The English description is used instead unless the locale language is "zh" or
	 * Desc_en has at most one character.
	 */
	private void updateInfoMsg() {
		String language = Locale.getDefault().getLanguage();
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getResources().getString(
				R.string.about_dialog_content9));
		buffer.append(versionNum);
		buffer.append(this.getResources().getString(
				R.string.about_dialog_content10));
		buffer.append("\r\n");
		if (language.equals("zh") || descEn.length() <= 1) {
			buffer.append(descCn);
		} else {
			buffer.append(descEn);
		}
		downLoadMessageDialog(buffer.toString());
	}

	private void onUpgradeCancel() {// cancel apply upgrade
		String xml = xmlParser.createXml("RGW/upgrade_info/Action", "11");
		sendUpgradeHttpPost(xml);
		Log.d("onUpgradeCancel", "do onUpgradeCancel");
	}

	private void onUpgradeApply() {
		String xml = xmlParser.createXml("RGW/upgrade_info/Action", "20");
		sendUpgradeHttpPost(xml);
		Log.d("onUpgradeApply", "do onUpgradeApply");
	}

	/**
	 * The parser is fetched at construction, so it exists before any handler message parses a
	 * response.
	 */
	public AboutHotspotActivity() {
		super();
		xmlParser = XmlFactory.getDefaultParser();
	}

	/**
	 * Back opens AdvancedSetActivity. The check button resets isFirst, isSendCmd and isDownLoading
	 * so the next responses start from the first step, then requests status1 and shows the wait
	 * dialog.
	 */
	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityCutoverHelper backHelper = new ActivityCutoverHelper(this,AdvancedSetActivity.class);
			backHelper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			backHelper.startActivity();
			break;
		case R.id.check_btn:
			isFirst = true;
			isSendCmd = false;
			isDownLoading = false;
			sendBatteryHttpGet();
			sendstatus1HttpGet();
			waitDialog.showDialog(R.string.about_dialog_content4);
			break;
		default:
			break;
		}

	}

	/**
	 * Clearing isDownLoading stops later responses from scheduling more progress polls;
	 * isDestroyed, now true, ends the polling thread.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDownLoading = false;
		Log.d("onDestroy", "onDestroy");
	}

	
	/**
	 * Any two instances of this exact class are equal, and hashCode returns one constant, so the
	 * two methods stay consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		return this.getClass() == obj.getClass();
	}
	
	@Override
	public int hashCode() {
		return -1542281752;
	}
	
	/**
	 * Back opens AdvancedSetActivity with the right-to-left transition; the key event still goes
	 * to super.onKeyDown afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityCutoverHelper helper = new ActivityCutoverHelper(this,AdvancedSetActivity.class);
			helper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			helper.startActivity();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
