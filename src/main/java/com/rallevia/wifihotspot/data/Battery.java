/*
 * Estimates charge and run times for the device from per-model power figures and the current
 * battery percentage. The constructor, reached through instance, reads the model string from the
 * "data" preferences, picks the integer array whose product_list entry that string contains, and
 * copies its values into the public fields; the percentage and charge type come from static fields
 * of BatteryCheckController. Each getter divides the remaining or missing capacity by a power
 * figure to get seconds and formats the result with timeFormate or timeFormate2, using zero time
 * when the divisor is 0.
 */
package com.rallevia.wifihotspot.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.rallevia.wifihotspot.R;

/**
 * 电池续航功能类. 
 * 根据目前设备的参数及电池剩余电量来计算各种工作模式下的续航时间
 *
 */
public class Battery {
	//各种状态下的工作参数（从资源文件中读取）
	public float chargeP=0;//充电功率
	public float powerP=0;//电池电量
	public float sleepP=0;//待机功率
	public float phoneP=0;//手机使用功率
	public float pcP=0;//电脑使用功率
	public float downloadP=0;//下载功率
	public String product=null;//产品型号
	/**
	 * Full capacity scaled by the current percentage, set in getBatteryInfo.
	 */
	public float remainPowerP=0;//当前剩余电量
	private Context context = null;//上下文环境
	
	/**
	 * 获得一个Battery实例
	 * @param context
	 * @return
	 */
	public static Battery instance(Context context){
		return new Battery(context);
	}
	private Battery(Context context){
		this.context = context;
		// The exception is only printed; construction goes on with every figure left at 0, because
		// getBatteryInfo skips a null context.
		if(context==null){
			try {
				throw new Exception("Battery.Context cannot be null.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		getBatteryInfo();
	}
	
	protected Battery getBatteryInfo(){
		if(context!=null){
			SharedPreferences sPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
			String productString = sPreferences.getString("versionNumberData", null);//获得产品编号
			String remainPower = BatteryCheckController.powerLevel;//当前剩余电量百分比
			int chargeType = BatteryCheckController.chargeType;//充电类型
			int remainPowerInt = Integer.parseInt(remainPower);
			if(productString!=null){
				String [] product_list = context.getResources().getStringArray(R.array.product_list);
				int [] params = null;
				// Entries are tried in list order and the first one contained in the model string
				// wins; with no match params stays null and every figure stays 0.
				if(productString.contains(product_list[0])){
					params = context.getResources().getIntArray(R.array.V808);
				}else if(productString.contains(product_list[1])){
					params = context.getResources().getIntArray(R.array.V818);
				}else if(productString.contains(product_list[2])){
					params = context.getResources().getIntArray(R.array.V316);
				}else if(productString.contains(product_list[3])){
					params = context.getResources().getIntArray(R.array.V319);
				}else if(productString.contains(product_list[4])){
					params = context.getResources().getIntArray(R.array.V681);
				}else if(productString.contains(product_list[5])){
					params = context.getResources().getIntArray(R.array.V501);
				}else if(productString.contains(product_list[6])){
					params = context.getResources().getIntArray(R.array.LM9000);
				}
				if(params!=null){
					powerP = params[0];
					chargeP = params[1];
					sleepP = params[2];
					phoneP = params[3];
					pcP = params[4];
					downloadP = params[5];
					// An optional seventh entry replaces the charge power when chargeType is 1.
					if(params.length>6 && chargeType==1){
						chargeP = params[6];
						Log.d("Battery", "chargeType=1,chargeP="+chargeP);
					}
					// Example: powerP 2000 at 45 percent gives 900.
					remainPowerP = (powerP*remainPowerInt)/100;
				}
			}
		}
		return this;
	}
	
	/**
	 * 剩余电量充电时间
	 * @return
	 */
	public String getChargeTime() {
		if(chargeP!=0) {
			// Missing capacity over charge power, in seconds: (2000 - 900) * 3600 / 1000 = 3960.
			return timeFormate2((int) ((powerP-remainPowerP)*3600/chargeP));
		}
		return timeFormate2(0);
	}

	/**
	 * 剩余电量下载时间
	 * @return
	 */
	public String getDownloadTime() {
		if (downloadP != 0) {
			// Example: remainPowerP 900 with downloadP 600 gives 5400 seconds, shown as 1 hour 30
			// minutes.
			return  timeFormate((int)(remainPowerP*3600/downloadP));
		}
		return timeFormate(0);
	}

	/**
	 * 剩余电量PC在线时间
	 * @return
	 */
	public String getPCOnlineTime(){
		if (pcP != 0) {
			return timeFormate((int)(remainPowerP*3600/pcP));
		}
		return timeFormate(0);
	}

	/**
	 * 剩余电量手机在线时间
	 * @return
	 */
	public String getPHOnlineTime(){
		if (phoneP != 0) {
			return timeFormate((int)(remainPowerP *3600/phoneP));
		}
		return timeFormate(0);
	}

	/**
	 * 剩余电量待机时间
	 * @return
	 */
	public String getSleepTime() {
		if (sleepP != 0) {
			return  timeFormate((int)(remainPowerP*3600/sleepP));
		}
		return timeFormate(0);
	}

	/**
	 * The argument is in seconds: whole hours first, then the remaining whole minutes, with
	 * leftover seconds dropped; 5400 gives hour 1 and min 30.
	 */
	public String timeFormate(int timeMills)
	{
		StringBuffer stringBuffer = new StringBuffer();
		int hour = timeMills / 3600;
		int others = timeMills % 3600;
		int min = others / 60;
		String hourString = context.getResources().getString(R.string.hour);
		String minuString = context.getResources().getString(R.string.minute);
		if(hour>=0){
			stringBuffer.append(hour).append(hourString).append(" ");
		}
		if (min >= 0) {
			stringBuffer.append(min).append(minuString);
		}
		return stringBuffer.toString();
	}

	/**
	 * 格式化充电时间（充满）
	 * @param timeMills
	 * @return
	 */
	public String timeFormate2(int timeMills){
		String tempString = null;
		String hourString1 = context.getResources().getString(R.string.battery_prefex1);
		String hourString2 = context.getResources().getString(R.string.battery_prefex2);
		int hour = timeMills /3600;
		if (hour < 1) {
			tempString = String.format(hourString1, 1);
		}else {
			tempString = String.format(hourString2, hour);
		}
		return tempString;
	}
}
