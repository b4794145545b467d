/*
 * Keeps the hotspot's device status (data usage, signal, battery, status text, phone number and
 * unread messages) in static fields and mirrors it onto MainActivity's views. A background
 * SafeThread polls while Wi-Fi is connected: it schedules the status1 HTTP request and the paged
 * message POST, fetches upgrade_info once each time Wi-Fi comes up, and recounts unread messages
 * from SqlManager every 2 s. Replies come back through one HttpRequestListener, which parses the
 * XML, updates the statics and the "data" SharedPreferences, and calls the setters; most setters
 * post a numbered Message so the Handler repaints the views. When Wi-Fi drops, disconnect stops
 * the schedules and zeroes the readings. The constructor must run before isWiFiActive or the
 * service, because it sets the shared activity.
 */
package com.rallevia.wifihotspot.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevia.wifihotspot.AboutHotspotActivity;
import com.rallevia.wifihotspot.MainActivity;
import com.rallevia.wifihotspot.R;
import com.rallevia.wifihotspot.database.SqlManager;
import com.rallevia.wifihotspot.lowapi.http.EntityAdapter;
import com.rallevia.wifihotspot.lowapi.http.HttpRequestListener;
import com.rallevia.wifihotspot.lowapi.http.HttpSocket;
import com.rallevia.wifihotspot.lowapi.http.SchedulePostActionListener;
import com.rallevia.wifihotspot.support.email.Email;
import com.rallevia.wifihotspot.supports.ShotMsgParser;
import com.rallevia.wifihotspot.supports.XmlFactory;
import com.rallevia.wifihotspot.supports.XmlParser;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;
import com.rallevia.wifihotspot.util.SafeThread;
import com.rallevia.wifihotspot.view.CircleImageView;
import com.rallevia.wifihotspot.view.ClockImageView;
import com.rallevia.wifihotspot.view.FingerImageView;
import com.rallevia.wifihotspot.view.MsgTipImageView;
import com.rallevia.wifihotspot.view.StatusImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

public class DeviceInfoData {
	/**
	 * These statics outlive any one instance; the constructor reloads flow totals and phone number
	 * from preferences but repaints signal, power, status and unread count from whatever these
	 * last held.
	 */
	private static long totalFlowMB = 500;
	private static long usedFlowMB = 0;
	private static int signalStrength = 0;
	private static int powerStrength = 0;
	private static boolean isCharging = false;
	private static String phoneNumber = "";
	private static String statusString = "";
	private static int unReadMsgNumber = 0;
	private static boolean isInit = false; // 标记删除消息
	/**
	 * Set by the constructor and read by the static isWiFiActive, so it must be non-null before
	 * that is called.
	 */
	private static MainActivity activity = null;
	private TextView totalFlowTextView = null;
	private TextView phoneTextView = null;
	private ImageView signalImageView = null;
	private ImageView powerImageView = null;
	private StatusImageView statusImageView = null;
	private MsgTipImageView msgTipImageView = null;
	private SafeThread serviceThread = null;
	private ClockImageView clockImageView = null;
	private FingerImageView fingerImageView = null;
	private CircleImageView circleImageView = null;
	/**
	 * Paging state for the message POST: page_number is sent in the request body and moved on by
	 * handleMessageGetSuccess, total_number is the count the device last reported.
	 */
	private int total_number = 0;
	private int page_number = 1;

	/**
	 * Reaches ConnectivityManager through the shared activity; true only when the Wi-Fi network
	 * reports connected.
	 */
	public static boolean isWiFiActive() {
		ConnectivityManager connectivityManager;

		connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (wifiInfo.isConnected());
	}

	/**
	 * Compares only the first six characters of both versions, a shorter one whole. Null or empty
	 * input gives false. On a mismatch it emails a warning and returns false, which blocks the
	 * upgrade prompt.
	 */
	public static boolean versionRight(String oldVersion, String newVersion) {
		boolean result = false;

		if (null == oldVersion || null == newVersion || oldVersion.equals("")
				|| newVersion.equals("")) {
			return false;
		}

		String subOldString = oldVersion.substring(0, Math.min(6, oldVersion.length()));
		String subNewString = newVersion.substring(0, Math.min(6, newVersion.length()));
		if (subOldString.equals(subNewString)) {
			result = true;
		} else {
			String warning = "warning: some one has a device with version:"
					+ oldVersion + " which will update to version:"
					+ newVersion + "\r\n"
					+ "AndroidApp has stop this kind of update.";
			Email email = new Email(warning);
			email.start();
		}
		return result;
	}

	/**
	 * Binds the views by id, loads the saved package size (default 1024 here), used flow and phone
	 * number, then paints the views directly; the null checks let a layout that lacks one of these
	 * views still construct.
	 */
	public DeviceInfoData(MainActivity context) {
		activity = context;
		phoneTextView = (TextView) activity.findViewById(R.id.phone_number);
		totalFlowTextView = (TextView) activity.findViewById(R.id.flow_amount);
		powerImageView = (ImageView) activity.findViewById(R.id.power);
		signalImageView = (ImageView) activity.findViewById(R.id.signal);
		clockImageView = (ClockImageView) activity.findViewById(R.id.gauge);
		fingerImageView = (FingerImageView) activity
				.findViewById(R.id.finger_view);
		statusImageView = (StatusImageView) activity
				.findViewById(R.id.status_bar);
		circleImageView = (CircleImageView) activity
				.findViewById(R.id.circle);
		msgTipImageView = (MsgTipImageView) activity
				.findViewById(R.id.msg_tip_view);

		SharedPreferences preferences = activity.getSharedPreferences(
				"data", Context.MODE_PRIVATE);
		totalFlowMB = preferences.getLong("packageFlowData",
				1024);
		usedFlowMB = preferences.getLong("usedFlowData", 0);
		phoneNumber = preferences
				.getString("phoneNumberData", "");

		// isInit is static, so the message table is emptied only on the first construction in the
		// process, not each time the activity is rebuilt.
		if (!isInit) {
			SqlManager sqlManager = SqlManager.getDefaultManager();
			sqlManager.removeAllMsgs();
			isInit = true;
		}

		phoneTextView.setText(phoneNumber);
		if (null != clockImageView) {
			clockImageView.setTotalFlowAmount(totalFlowMB);
		}
		if (null != totalFlowTextView) {
			totalFlowTextView.setText(String.valueOf(totalFlowMB));
		}
		if (null != fingerImageView) {
			fingerImageView.setDegree(usedFlowMB, totalFlowMB);
		}
		if (null != fingerImageView) {
			fingerImageView.setDegree(usedFlowMB, totalFlowMB);
		}
		if (null != circleImageView) {
			circleImageView.setUsedFlowAmount(usedFlowMB);
		}
		if (null != signalImageView) {
			signalImageView.getDrawable().setLevel(signalStrength);
		}
		if (null != powerImageView) {
			powerImageView.getDrawable().setLevel(powerStrength);
		}
		if (null != statusImageView) {
			statusImageView.setStatusString(statusString);
		}
		if (null != msgTipImageView) {
			msgTipImageView.setUnreadNumber(unReadMsgNumber);
		}
	}

	/**
	 * Charging is shown through message 2, which overrides the battery level with a fixed drawable
	 * level while charging.
	 */
	public void setCharging(boolean isCharging) {
		DeviceInfoData.isCharging = isCharging;
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.sendToTarget();
	}

	/**
	 * Stores the unit label for the package size, then asks the handler to refresh the gauge views
	 * and the text fields (message 3), since this runs on the polling threads.
	 */
	public void setFlowInfo(long used, long total) {
		usedFlowMB = used;
		totalFlowMB = total;

		SharedPreferences preferences = activity.getSharedPreferences(
				"data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		String metric = unitChange(total);

		editor.putString("flowUnit", metric);
		editor.commit();

		Message msg = handler.obtainMessage();
		msg.what = 3;
		msg.sendToTarget();
	}

	public void setPhoneNumber(String phoneNumber) {
		DeviceInfoData.phoneNumber = phoneNumber;
		Message msg = handler.obtainMessage();
		msg.what = 4;
		msg.sendToTarget();
	}

	/**
	 * The power and signal setters only store the level and post messages 0 and 1; the Handler
	 * applies it as the drawable level, which lets the polling threads call them.
	 */
	public void setPowerStrength(int powerStrength) {
		DeviceInfoData.powerStrength = powerStrength;
		Message msg = handler.obtainMessage();
		msg.what = 0;
		msg.sendToTarget();
	}

	public void setSignalStrength(int signalStrength) {
		DeviceInfoData.signalStrength = signalStrength;
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.sendToTarget();
	}

	/**
	 * Unlike the posting setters, updates the status view at once on the calling thread.
	 */
	public void setStatusString(String statusString) {
		DeviceInfoData.statusString = statusString;
		if (null != statusImageView) {
			statusImageView.setStatusString(DeviceInfoData.statusString);
		}
	}

	public void setUnreadMsgNumber(int unRead) {
		DeviceInfoData.unReadMsgNumber = unRead;
		if (null != msgTipImageView) {
			msgTipImageView.setUnreadNumber(DeviceInfoData.unReadMsgNumber);
		}
	}

	/**
	 * Only one poll thread runs at a time, because any earlier one is stopped first. While Wi-Fi
	 * is up it schedules the status request every 10000 ms and starts message polling. It fetches
	 * upgrade info once, then recounts unread messages every 2 s. needStop is checked every 2 s.
	 */
	public void startDataService() {
		if (null != serviceThread) {
			serviceThread.safeStop();
			serviceThread = null;
		}

		serviceThread = new SafeThread() {
			@Override
			public void run() {
				// The inner loop ends when Wi-Fi drops, and the outer loop then takes the
				// disconnected branch; on reconnect the schedules and the upgrade check start
				// again.
				SqlManager manager = SqlManager.getDefaultManager();
				// 判断是否为wifi连接
				while (!needStop) {
					if (isWiFiActive()) {
						// The tag status1 both names the schedule for stopSchedule and is the
						// userAgent the listener matches on.
						HttpSocket.scheduleHttpGet("status1",
								listener, 10000);

						readMessageService();

						HttpSocket.httpGet("upgrade_info",
								listener, 0);

						while (isWiFiActive() && !needStop) {
							unReadMsgNumber = manager.sizeOfNotReadMessages();
							setUnreadMsgNumber(unReadMsgNumber);
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (needStop) {
							return;
						}

					} else {
						// Runs on every 2 s pass while Wi-Fi is down, so the readings are reset
						// repeatedly, not once.
						disconnect();

						unReadMsgNumber = manager.sizeOfNotReadMessages();
						setUnreadMsgNumber(unReadMsgNumber);

						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		// Daemon, so this poller does not keep the process alive on its own.
		serviceThread.setDaemon(true);
		serviceThread.start();
	}

	/**
	 * serviceThread is used without a null check, so startDataService must have run first.
	 */
	public void stopService() {
		HttpSocket.stopSchedule("battery_charge");
		HttpSocket.stopSchedule("status1");
		serviceThread.safeStop();
	}

	/**
	 * Picks the label from the package size in MB: 1024 gives "MB", 2048 gives "GB".
	 */
	public String unitChange(float total) {
		String metric = "MB";
		if (total <= 1024) {
			metric = "MB";
		} else if (total <= 1024 * 1024) {
			metric = "GB";
		}

		return metric;
	}

	/**
	 * Stops the three named schedules, shows the disconnected text and zeroes used flow, signal
	 * and power while keeping the package size; setFlowInfo also rewrites the saved unit.
	 */
	private void disconnect() {
		HttpSocket.stopSchedule("batteryThread");
		HttpSocket.stopSchedule("status1");
		HttpSocket.stopSchedule("messageThread");

		statusString = activity.getResources().getString(
				R.string.device_disconnected);
		setStatusString(statusString);

		usedFlowMB = 0;
		setFlowInfo(usedFlowMB, totalFlowMB);

		signalStrength = 0;
		powerStrength = 0;
		setSignalStrength(signalStrength);
		setPowerStrength(powerStrength);
	}

	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that constructs this
	 * object; codes are 0 power, 1 signal, 2 charging, 3 flow, 4 phone number.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 刷新电池电量显示
				if (null != powerImageView) {
					powerImageView.getDrawable().setLevel(powerStrength);
				}
				break;
			case 1: // 刷新信号强度显示
				if (null != signalImageView) {
					signalImageView.getDrawable().setLevel(signalStrength);
				}
				break;
			// Level 6 is shown while charging, otherwise the stored power level.
			case 2: // 刷新电池充电显示
				if (null != powerImageView) {
					if (isCharging) {
						powerImageView.getDrawable().setLevel(6);
					} else {
						powerImageView.getDrawable().setLevel(powerStrength);
					}
				}
				break;
			case 3: // 刷新流量信息
				if (null != clockImageView) {
					clockImageView.setTotalFlowAmount(totalFlowMB);
				}
				if (null != fingerImageView) {
					fingerImageView.setDegree(usedFlowMB, totalFlowMB);
				}
				if (null != circleImageView) {
					circleImageView.setUsedFlowAmount(usedFlowMB);
				}
				if (null != totalFlowTextView) {
					totalFlowTextView.setText(String.valueOf((int) totalFlowMB));
				}
			case 4: // 刷新电话号码
				if (null != phoneTextView) {
					phoneTextView.setText(phoneNumber);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Counts status1 failures toward the threshold of three in requestFailed; it is cleared only
	 * when that threshold is reached.
	 */
	private int failCounter = 0;
	private HttpRequestListener listener = new HttpRequestListener() {

		@Override
		public void requestFailed(HttpResponse response, String userAgent) {
			// On the third counted status1 failure the device is shown as disconnected with signal
			// and power at zero; earlier failures change nothing on screen.
			if (userAgent.equals("status1")) {
				failCounter++;
				if (failCounter >= 3) {
					failCounter = 0;
					statusString = activity.getResources().getString(
							R.string.device_disconnected);
					signalStrength = 0;
					powerStrength = 0;
					setStatusString(statusString);
					setSignalStrength(signalStrength);
					setPowerStrength(powerStrength);
				}
			} else if (userAgent.equals("battery_charge")) {
				// A failed battery_charge request re-posts the current power level unchanged.
				DeviceInfoData.this.setPowerStrength(powerStrength);
			} else if (userAgent.equals("upgrade_info")) {

			}else if(userAgent.equals("message")){
				Log.d("message","xxxxxxx");
			}
			Log.d("requestFailed", userAgent);
		}

		@Override
		public void requestFinished(HttpResponse response, String userAgent) {
			// The tag given with each request routes the body: status1 to the status parser,
			// upgrade_info to the UI thread, message to the message store; battery_charge replies
			// are ignored.
			EntityAdapter adapter = new EntityAdapter(response.getEntity());
			if (userAgent.equals("status1")) {
				String status1Xml = adapter.toString();
				handleStatusSuccess(status1Xml);
			} else if (userAgent.equals("battery_charge")) {
			} else if (userAgent.equals("upgrade_info")) {
				final String upgradeXml = adapter.toString();
				// The prompt is a dialog, so it is built on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleUpgradeInfoSuccess(upgradeXml);
					}
				});
			} else if (userAgent.equals("message")) {
				String messageXml = adapter.toString();
				handleMessageGetSuccess(messageXml);
				Log.d("message",messageXml);
			}
			Log.d("requestFinished", userAgent);

		}
	};

	/**
	 * Maps the battery percentage to levels 0 to 5 in steps of 20, e.g. 40 or 50 gives 2; values
	 * not listed, such as 15, fall to 5. Charging adds 10, so 40 while charging posts level 12.
	 */
	private void handlePowerStrength(){
		int capacity = Integer.parseInt(BatteryCheckController.powerLevel);
		boolean chargestatus = BatteryCheckController.chargeState;
		
		if(capacity == 0 || capacity == 10){
			powerStrength = 0;
		}else if(capacity == 20||capacity == 30){
			powerStrength = 1;
		}else if(capacity == 40||capacity == 50){
			powerStrength = 2;
		}else if(capacity == 60||capacity == 70){
			powerStrength = 3;
		}else if(capacity == 80||capacity == 90){
			powerStrength = 4;
		}else if(capacity == 100){
			powerStrength = 5;
		}else{
			powerStrength = 5;
		}
		
		if(chargestatus == true){
			powerStrength+=10;
		}		
			
		setPowerStrength(powerStrength);
	}
	
	/**
	 * Reads the paging fields, moves page_number on for the next POST, then splits the page's
	 * messages into updates and inserts by whether SqlManager already holds their index.
	 */
	private void handleMessageGetSuccess(String xmlString) {
		ShotMsgParser xmlParser = new ShotMsgParser();
		SqlManager sqlManager = SqlManager.getDefaultManager();

		String temp = xmlParser.getString(xmlString, "page_number");
		if (temp != null && !temp.equals("")) {
			page_number = Integer.parseInt(temp);
		} else {
			page_number = 1;
		}

		temp = xmlParser.getString(xmlString, "total_number");
		if (temp != null && !temp.equals("")) {
			total_number = Integer.parseInt(temp);
		} else {
			total_number = 0;
		}

		// With no messages reported nothing is stored, and page_number stays at the value just
		// read.
		if (total_number == 0) {
			return;
		}

		// Ten messages per page are assumed: with 25 messages, page 2 moves to 3 (20 < 25) and
		// page 3 wraps to 1 (30 >= 25).
		if ((page_number * 10) >= total_number) {
			page_number = 1;
		} else {
			page_number++;
		}

		List<ShotMsg> msgs = xmlParser.getMsgsFromXml(xmlString);

		List<ShotMsg> modifyMsgs = new ArrayList<ShotMsg>();
		List<ShotMsg> insertMsgs = new ArrayList<ShotMsg>();
		// Walks the list from its end, so each batch holds the messages in reverse order.
		for (int i = msgs.size() - 1; i >= 0; --i) {
			if (sqlManager.findMsgById(msgs.get(i).index)) {
				modifyMsgs.add(msgs.get(i));
			} else {
				insertMsgs.add(msgs.get(i));
			}
		}

		if (insertMsgs.size() > 0) {
			sqlManager.insertMessages(insertMsgs);
		}
		if (modifyMsgs.size() > 0) {
			sqlManager.modifyMsgs(modifyMsgs);
		}

		Log.d("messageNumber", "SQLManager.messageNumber="
				+ sqlManager.sizeOfAllMessages());
		Log.d("messageNumber", "totalNumber=" + total_number);
	}

	/**
	 * Parses one status reply; each braced block handles one group of fields and tolerates it
	 * being absent, then values are saved under the "data" preferences and pushed through the
	 * setters.
	 */
	private void handleStatusSuccess(String xmlString) {
		
		// The battery level comes from BatteryCheckController, not from this XML.
		handlePowerStrength();
		
		XmlParser xmlParser = XmlFactory.getDefaultParser();
		SharedPreferences preferences = activity.getSharedPreferences(
				"data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		{
			String versionNumberStr = xmlParser.getString(xmlString,
					"sysinfo/version_num");
			if (null != versionNumberStr && versionNumberStr.length() > 0) {
				editor.putString("versionNumberData",
						versionNumberStr);
				editor.commit();
			}

			String hardwareVersionStr = xmlParser.getString(xmlString,
					"sysinfo/hardware_version");
			if (null != hardwareVersionStr && hardwareVersionStr.length() > 0) {
				editor.putString("hardwareVersionData",
						hardwareVersionStr);
				editor.commit();
				// FuncSupport.speedTestSupport follows whether the hardware string contains "681";
				// it is left as it was when the field is missing.
				if (hardwareVersionStr.contains("681")) {
					FuncSupport.speedTestSupport = true;
				} else {
					FuncSupport.speedTestSupport = false;
				}
			}
		}
		{
			String rssiStr = xmlParser.getString(xmlString, "rssi");
			String netType = xmlParser.getString(xmlString, "wan/sys_submode");

			int type = 0;
			if (null != netType && netType.length() > 0) {
				type = Integer.parseInt(netType);
			}
			if (null != rssiStr && rssiStr.length() > 0) {
				int rssi = Integer.parseInt(rssiStr);
				
				// Two scales by sys_submode: types 0 to 3 map rssi 0 to 31, e.g. 14 gives 3; other
				// types map rssi up to 198, e.g. 115 gives 2. Any value outside the listed bands,
				// negatives included, gives 5, and a missing submode counts as type 0.
				if(type >= 0 && type <= 3){
					if(rssi >= 0 && rssi < 7){
						signalStrength = 0;
					}else if(rssi >= 7 && rssi < 10){
						signalStrength = 1;
					}else if(rssi >= 10 && rssi < 13){
						signalStrength = 2;
					}else if(rssi >= 13 && rssi < 16){
						signalStrength = 3;
					}else if(rssi >= 16 && rssi < 20){
						signalStrength = 4;
					}else if(rssi >= 20 && rssi < 32){
						signalStrength = 5;
					}else{
						signalStrength = 5;
					}
				}else{
					if(rssi >= 0 && rssi < 103){
						signalStrength = 0;
					}else if(rssi >= 103 && rssi < 110){
						signalStrength = 1;
					}else if(rssi >= 110 && rssi < 120){
						signalStrength = 2;
					}else if(rssi >= 120 && rssi < 130){
						signalStrength = 3;
					} else if (rssi >= 130 && rssi < 145) {
						signalStrength = 4;
					} else if (rssi >= 145 && rssi <199) {
						signalStrength = 5;
					} else {
						signalStrength = 5;
					}
				}
				setSignalStrength(signalStrength);
			}
		}

		{
			// The phone number is not in the reply; the saved one is re-posted on each status
			// reply.
			phoneNumber = preferences.getString(
					"phoneNumberData", "");
			setPhoneNumber(phoneNumber);
		}

		{
			String simStatus = xmlParser.getString(xmlString,
					"cellular/sim_status");
			String wlanLinkStatus = xmlParser.getString(xmlString,
					"wan/wan_link_status");
			// A missing sim_status throws inside the try and leaves the status text unchanged, as
			// does a missing link status when the SIM code is "0"; code "0" with any other link
			// status re-posts the previous text.
			try {
				if (simStatus.equals("0")) {
					if (wlanLinkStatus.equals("Disconnected")) {
						statusString = activity.getResources().getString(
								R.string.device_no_service);
					} else if (wlanLinkStatus.equals("Connected")) {
						statusString = activity.getResources().getString(
								R.string.device_success_connect);
					}
				} else if (simStatus.equals("1")) {
					statusString = activity.getResources().getString(
							R.string.device_no_sim);
				} else if (simStatus.equals("2")) {
					statusString = activity.getResources().getString(
							R.string.device_invalide_sim);
				} else {
					statusString = activity.getResources().getString(
							R.string.device_no_sim);
				}
				setStatusString(statusString);
			} catch (Exception e) {

			}
		}

		{
			String payDayStr = xmlParser.getString(xmlString,
					"payment/payment_day");
			if (null != payDayStr && payDayStr.length() > 0) {
				int payDay = 1;
				// A non-numeric payment day is saved as 1.
				try {
					payDay = Integer.parseInt(payDayStr);
				} catch (Exception e) {
				} finally {
					editor.putInt("payDayData", payDay);
					editor.commit();
				}
			}
		}

		{
			long tdTxByteAll = 0;
			{
				String tdTxHistFlowStr = xmlParser.getString(xmlString,
						"WanStatistics/tx_byte_all");
				if (null != tdTxHistFlowStr && tdTxHistFlowStr.length() > 0) {
					// A count longer than 19 characters, the digit length of Long.MAX_VALUE, is
					// read as 0.
					if (tdTxHistFlowStr.length() > 19) {
						tdTxHistFlowStr = "0";
					}
					tdTxByteAll = Long.parseLong(tdTxHistFlowStr);
				}
			}

			long tdRxByteAll = 0;
			{
				String tdRxHistFlowStr = xmlParser.getString(xmlString,
						"WanStatistics/rx_byte_all");
				if (null != tdRxHistFlowStr && tdRxHistFlowStr.length() > 0) {
					if (tdRxHistFlowStr.length() > 19) {
						tdRxHistFlowStr = "0";
					}
					tdRxByteAll = Long.parseLong(tdRxHistFlowStr);
				}
			}

			String packageStr = xmlParser.getString(xmlString,
					"payment/payment_package");
			// The package size is in MB; zero, negative or unparsable values become 500, and a
			// missing field reuses the saved size.
			if (null != packageStr && packageStr.length() > 0) {
				try {
					totalFlowMB = Long.parseLong(packageStr);
				} catch (Exception e) {
					totalFlowMB = 0;
				}
				if (totalFlowMB <= 0) {
					totalFlowMB = 500;
				}
			} else {
				totalFlowMB = preferences.getLong(
						"packageFlowData", 500);
			}

			editor.putLong("packageFlowData", totalFlowMB);
			editor.commit();

			if (FuncSupport.fluxSetSupport) {
				{
					// Used flow is the raw byte total in whole MiB: 3 MiB received plus 2 MiB sent
					// gives 5; a negative result leaves the previous value.
					long flowMB = (tdRxByteAll + tdTxByteAll) / (1024 * 1024);
					if (flowMB >= 0) {
						usedFlowMB = flowMB;
					}
				}
			} else {
				{
					long reset_flow = preferences.getLong(
							"rangeFlowData", 0);
					// Otherwise usage counts from the saved baseline rangeFlowData. If the
					// counters fall below it, the baseline is lowered by the shortfall: baseline
					// 10 MiB with 4 MiB counted gives -6, so the baseline becomes 4 MiB and usage
					// 0. That edit is saved by the commit after setFlowInfo.
					usedFlowMB = (tdRxByteAll + tdTxByteAll - reset_flow)
							/ (1024 * 1024);
					if (usedFlowMB < 0) {
						reset_flow = reset_flow + usedFlowMB
								* (1024 * 1024);
						usedFlowMB = 0;
						editor.putLong("rangeFlowData",
								reset_flow);
					}
				}
			}
			setFlowInfo(usedFlowMB, totalFlowMB);

			editor.putLong("usedFlowData", usedFlowMB);
			editor.commit();
		}
	}

	/**
	 * Offers the upgrade only when the stored device version and the offered version share their
	 * first six characters, NewPackage is "1" and isAutoUpdateSelected is set; until a status
	 * reply has saved versionNumberData the stored version is empty and no prompt appears.
	 */
	private void handleUpgradeInfoSuccess(String xmlString) {
		XmlParser xmlParser = XmlFactory.getDefaultParser();
		SharedPreferences preferences = activity.getSharedPreferences(
				"data", Context.MODE_PRIVATE);

		{
			String oldVersion = preferences.getString(
					"versionNumberData", "");

			String newPackage = xmlParser.getString(xmlString,
					"upgrade_info/NewPackage");
			String versionString = xmlParser.getString(xmlString,
					"upgrade_info/version");
			if (versionRight(oldVersion, versionString)) {
				if (null != newPackage && newPackage.length() > 0
						&& newPackage.equals("1")) {
					boolean isSelectedData = preferences.getBoolean(
							"isAutoUpdateSelected", false);
					if (isSelectedData) {
						try {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									activity);
							builder.setTitle(activity.getResources().getString(
									R.string.warning));
							builder.setMessage(activity.getResources()
									.getString(R.string.main_find_new_version));
							// The neutral OK button opens AboutHotspotActivity; the positive
							// button labelled cancel only closes the dialog.
							builder.setNeutralButton(
									activity.getResources().getString(
											R.string.ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(
													activity,
													AboutHotspotActivity.class);
											cutoverHelper.startActivity();
										}
									});
							builder.setPositiveButton(activity.getResources()
									.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
										}
									});
							// Not cancelable, so the user has to pick one of the two buttons.
							builder.setCancelable(false);
							builder.create().show();
						} catch (Exception e) {

						}
					}
				}
			}
		}
	}

	/**
	 * Schedules the message POST every 10000 ms under the name messageThread, which disconnect
	 * stops; params holds the URL, the body, the tag "message" matched by the listener, and the
	 * listener.
	 */
	private void readMessageService() {
		String xmlString;
		xmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
				+ "<RGW>\n"
				+ "<message><page_number>"
				+ page_number
				+ "</page_number>\n"
				+ "</message>\n"
				+ "</RGW>";
		Object[] params = new Object[4];

		params[0] = HttpSocket.HOST + "xml_action.cgi?method=set&module=duster&file=message";
		params[1] = xmlString;
		params[2] = "message";
		params[3] = listener;
		try {
			HttpSocket.scheduleHttpPost(params, "messageThread", 10000,
					new SchedulePostActionListener() {

						// Rebuilds the body from the current page_number and returns the same
						// params array, so page changes made by handleMessageGetSuccess reach the
						// next request.
						@Override
						public Object[] onStartLoop() {
							String xmlString;
							xmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
									+ "<RGW>\n"
									+ "<message><page_number>"
									+ page_number
									+ "</page_number>\n"
									+ "</message>\n" + "</RGW>";
							params[1] = xmlString;
							return params;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
