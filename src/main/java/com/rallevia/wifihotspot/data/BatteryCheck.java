/*
 * Fetches the device's battery_charge data through HttpSocket.scheduleHttpGet, set up when the
 * singleton is built, and reports the results to one registered OnPowerStatusChangeListener. The
 * listener parses capacity, charge status and charge type from each "battery" reply and keeps the
 * last level and charge flag so it can raise change callbacks. startFlag holds back those change
 * callbacks for the first reply after registration or after a failure and calls onBatteryInit
 * instead. After repeated failures it writes zero level and not charging into
 * BatteryCheckController's static fields.
 */
package com.rallevia.wifihotspot.data;

import android.util.Log;

import com.rallevia.wifihotspot.lowapi.http.EntityAdapter;
import com.rallevia.wifihotspot.lowapi.http.HttpRequestListener;
import com.rallevia.wifihotspot.lowapi.http.HttpSocket;
import com.rallevia.wifihotspot.supports.XmlFactory;
import com.rallevia.wifihotspot.supports.XmlParser;

import org.apache.http.HttpResponse;

/**
 * 电池检查进程
 *
 */
public class BatteryCheck {

	/**
	 * Counts consecutive failures; any successful reply resets it to 0.
	 */
	private static int requestFailedCounter = 0;//请求失败次数
	/**
	 * Built during class initialization, so the check is set up on first use of the class.
	 */
	private static final BatteryCheck instance = new BatteryCheck();
	
	private HttpRequestListener listener = new HttpRequestListener() {

		private boolean chargeFlag = false;//充电状态标志
		// Updated only while a listener is registered.
		private int powerLevel = 0;//电池电量等级

		@Override
		public void requestFailed(HttpResponse response, String userAgent) {
			Log.e("BatteryCheckProcess", "failed.");
			// The next successful reply is then treated as an initial one.
			startFlag = true;
			// Trace: failures one to four raise the counter to 4; from the fifth consecutive
			// failure on, the defaults are written.
			if (requestFailedCounter > 3) {
				BatteryCheckController.powerLevel = "0";// 默认为0代表直接无法与路由器通信，不会为0的情况。
				BatteryCheckController.chargeState = false;
				BatteryCheckController.chargeType = 0;// 当无法与路由器通信，默认为非充电状态
			}else{
				requestFailedCounter++;
			}
			if(powerStatusChangeListener!=null) {
				powerStatusChangeListener.onCheckFailed();
			}
		}

		@Override
		public void requestFinished(HttpResponse response, String userAgent) {
			Log.d("BatteryCHeckProcess", "finished.");
			requestFailedCounter = 0;
			XmlParser xmlParser = XmlFactory.getDefaultParser();	
			String xmlString = new EntityAdapter(response.getEntity()).toString();
			if(userAgent.equals("battery")) {
				String capacityStr = xmlParser.getString(xmlString, "battery_charge/battery/capacity");
				// Newlines are removed before the check and the parse, so "85\n" reads as 85.
				if(capacityStr!=null && !capacityStr.replace("\n", "").equals("")) {
					int newPowerLevel = Integer.parseInt(capacityStr.replace("\n", ""));
					if(powerStatusChangeListener!=null) {
						if(startFlag==false && newPowerLevel!=powerLevel) {
							powerStatusChangeListener.onPowerChanged(powerLevel, newPowerLevel);
						}
						powerLevel = newPowerLevel;
					}
				}
				String chargestatusStr = xmlParser.getString(xmlString, "battery_charge/charge/status");
				if(chargestatusStr!=null && !chargestatusStr.equals("")) {
					int chargestatus = Integer.parseInt(chargestatusStr);
					if(powerStatusChangeListener!=null && startFlag==false) {
						// A callback fires only when 0 or 1 disagrees with the flag; any other
						// non-zero status still sets the flag to charging below, without a
						// callback.
						if((chargestatus==0 && chargeFlag)||(chargestatus==1 && !chargeFlag)) {
							chargeFlag=!chargeFlag;
							powerStatusChangeListener.onChargeStatusChanged(chargeFlag);
						}
					}
					chargeFlag = chargestatus==0?false:true;
				}
				String chargeTypeString = xmlParser.getString(xmlString, "battery_charge/charge/type");
				if(chargeTypeString!=null && !chargeTypeString.equals("")) {
					int chargeType = Integer.parseInt(chargeTypeString);
					if(powerStatusChangeListener!=null && startFlag==false) {
						// Reported on every reply, not only when the type changes.
						powerStatusChangeListener.onChargeTypeChanged(chargeType);
					}
				}
				// Called after the level and flag above have been updated.
				if(startFlag && powerStatusChangeListener!=null) {
					powerStatusChangeListener.onBatteryInit(powerLevel, chargeFlag);
				}
				startFlag = false;
			}
		}
	};
	
	private OnPowerStatusChangeListener powerStatusChangeListener = null;
	
	public static BatteryCheck instance(){
		return instance;
	}
	
	private BatteryCheck(){
		startBatteryCheck();
	}
	
	private boolean startFlag = true;

	/**
	 * Only one listener is held, so a new one replaces the old; startFlag is re-armed so the next
	 * reply calls onBatteryInit.
	 */
	public void addPowerStatusChangeListener(OnPowerStatusChangeListener pListener) {
		powerStatusChangeListener = pListener;
		startFlag = true;
	}
	
	public void removePowerStatusChangeListener() {
		powerStatusChangeListener = null;
	}
	
	public void startBatteryCheck() {
		try {
			HttpSocket.scheduleHttpGet(new Object[]{HttpSocket.HOST + "xml_action.cgi?method=get&module=duster&file=battery_charge", "battery", listener}, "battery_check", 10000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopBatteryCheck() {
		Log.i("BatteryCHeckProcess", "stop.");
	}
	
	public interface OnPowerStatusChangeListener {
		public void onCheckFailed();
		/**
		 * oldLevel is the capacity from the previous reply; 0 if no earlier reply was recorded.
		 */
		public void onPowerChanged(int oldLevel, int newLevel);
		public void onChargeStatusChanged(boolean chargeFlag);
		public void onBatteryInit(int powerLevel, boolean chargeFlag);
		public void onChargeTypeChanged(int chargeType);
	}
	
}
