/*
 * Abstract activity base that receives battery callbacks from the BatteryCheck singleton, stores
 * the latest values in static fields shared by every subclass, and reposts each event through a
 * Handler so the subclass hooks ending in AtActivity run on the main thread. Subclasses must call
 * super.onCreate, which creates the sensor manager and registers this activity as a power
 * listener. While the activity is resumed an accelerometer listener is registered, and a strong
 * enough reading counts as a shake. A change to charging can start ChargeActivity on its own.
 */
package com.rallevia.wifihotspot.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.rallevia.wifihotspot.ChargeActivity;
import com.rallevia.wifihotspot.MainActivity;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;

/**
 * 定义一个抽象类
 * 这是一个电源检测的工具，利用它，子类将会自动监听电池电量的变化，
 * 电池充电状态的变化、充电接口类型的变化，
 * 以及电池电量检测的失败。 
* 类名称：BatteryCheckController     
 */
public abstract class BatteryCheckController extends Activity implements BatteryCheck.OnPowerStatusChangeListener, SensorEventListener {
	
	public String thisActivityClassName = null;		//本Activity的类名
	public String backActivityClassName = null;		//从本Activity返回的Activity的类名
	/**
	 * Static, so clearing it in one activity blocks the charge screen in all of them until
	 * onChargeStatusChanged sets it back to true.
	 */
	protected static boolean canShowChargeUi = true;//为false时不再弹出充电界面
	public static String powerLevel = "0";			//当前的电量值
	public static boolean chargeState = false;		//当前的充电状态
	public static boolean isNetConnected = false;	//当前的网络连接状态
	public static boolean languageChangeFlag = false;	//记录语言是否已更改。
	public static boolean connectStatus=false;			//记录用户是否链接上wifi热点
	public static int chargeType = 0;				//当前的充电方式

	//加速度感应器的最大值
	public static final int ACC_MAX = 15;
	
	//把电源状态回调转到主线程处理的Handler
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// Before any non-failure event while connectStatus is still false, a FuncSupport is
			// built with the application context. Codes 0 to 2 then set connectStatus, so this
			// happens once until a failure clears it.
			if(connectStatus == false&&msg.what!=3)
			{
				new FuncSupport(getApplicationContext());
			}
			switch(msg.what)
			{
			case 0:
				connectStatus=true;
				onBatteryInitAtActivity(msg.arg1, msg.arg2 == 0 ? false : true);
				break;
			case 1:
				connectStatus=true;
				onPowerChangedAtActivity(msg.arg1, msg.arg2);
				break;
			case 2:
				connectStatus=true;
				onChargeStatusChangedAtActivity(msg.arg1 == 0 ? false : true);
				break;
			case 3:
				connectStatus=false;
				onCheckFailedAtActivity();
				
				break;
			}
		}
	};
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	/**
	 * 重启本应用
	 * onRestart
	 */
	public static void onRestart(Context cxt) {
		Intent intent = new Intent(cxt, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cxt.startActivity(intent);
		((Activity) cxt).finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * 判断目前是否需要显示充电动画
	 * canShowChargeUi
	 */
	public boolean canShowChargeUi() {
		// Example: once charging starts, onChargeStatusChanged sets both values true, so this
		// returns true. When charging stops, chargeState is false and this returns false.
		return canShowChargeUi && chargeState;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/**
	 * 当电池出入化信息完毕后	 调用此方法
	 * onBatteryInit
	 */
	@Override
	public void onBatteryInit(int power, boolean state) {
		// The static fields are written on the caller's thread right away, while the subclass hook
		// runs later when the handler processes the message.
		powerLevel = power+"";
		chargeState = state;
		Message msg = handler.obtainMessage();
		msg.what = 0;
		msg.arg1 = power;
		msg.arg2 = state == false ? 0 : 1;
		msg.sendToTarget();
	}

	/**
	 * 填入一个电池初始化完毕时的应当进行的操作
	 * onBatteryInitAtActivity
	 */
	public void onBatteryInitAtActivity(int power, boolean state) {
		Log.d(getClass().getName(), "onBatteryInitAtActivity:"+power+","+state);
	}

	/**
	 * 当电池充电状态改变后	  调用此方法
	 * onChargeStatusChanged
	 */
	@Override
	public void onChargeStatusChanged(boolean state) {
		chargeState = state;
		// Setting this before the message is sent means every switch to charging can show the
		// charge screen again.
		canShowChargeUi = true;
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.arg1 = state == false ? 0 : 1;
		msg.sendToTarget();
	}
	
	/**
	 * 当电池充电状态改变后，填入相对应的UI控制方法；
	 * 此方法的调用涉及到充电动画的控制；
	 * onChargeStatusChangedAtActivity
	 */
	public void onChargeStatusChangedAtActivity(boolean state) {
		Log.d(getClass().getName(), "onChargeStatusChangedAtActivity:"+state);
		// A subclass that overrides this without calling super never gets the automatic switch to
		// ChargeActivity.
		if(canShowChargeUi()) {
			ActivityCutoverHelper helper = new ActivityCutoverHelper(BatteryCheckController.this , ChargeActivity.class);
			helper.setAnimation(ActivityCutoverHelper.TRANS_NO_RIGHT);
			helper.startActivity();
		}
	}

	/**
	 * 当充电方式改变后	 调用此方法	
	 * onChargeTypeChanged
	 */
	@Override
	public void onChargeTypeChanged(int type) {
		chargeType = type;
	}

	/**
	 * 当电池电量检测失败时，调用此方法
	 * onCheckFailed
	 */
	@Override
	public void onCheckFailed() {
		Message msg = handler.obtainMessage();
		msg.what = 3;
		msg.sendToTarget();
	}

	/**
	 * 当电池电量检测失败时，需要执行的操作
	 * onCheckFailedAtActivity
	 */
	public void onCheckFailedAtActivity() {
		Log.d(getClass().getName(), "onCheckFailedAtActivity!!!");
	}

	/**
	 * 重写此方法来完成一个Activity的创建过程，
	 * 记得调用此方法来添加电源监听器；
	 * 此方法中完成了很基础的配置，比如sensor的添加 。
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisActivityClassName = getClass().getName();
		
		// This has to be assigned here because onResume, onPause, onStop and onShaked all use
		// sensorManager without a null check.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		
		new FuncSupport(getApplicationContext());
		
		// When the language flag is set, the activity restarts the whole app instead of going on
		// with setup.
		if(languageChangeFlag){
			onRestart(BatteryCheckController.this);
		}
		
		BatteryCheck.instance().addPowerStatusChangeListener(this);
		// This is the class name the caller passed as the "backActivity" extra; it is null if the
		// extra is absent.
		backActivityClassName = getIntent().getStringExtra("backActivity");
	}

	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			this.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		// The sensor listener is removed in both onPause and onStop, which pairs with the
		// registration in onResume.
		sensorManager.unregisterListener(this);
		super.onPause();
	}


	/**
	 * 当电池电量改变 时	，调用此方法
	 * onPowerChanged
	 */
	@Override
	public void onPowerChanged(int pre, int now) {
		powerLevel = now+"";
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.arg1 = pre;
		msg.arg2 = now;
		msg.sendToTarget();
	}

	/**
	 * 在电池电量改变后，需要进行一些操作
	 * onPowerChangedAtActivity
	 */
	public void onPowerChangedAtActivity(int pre, int now) {
		Log.d(getClass().getName(), "onPowerChangedAtActivity:"+now);
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * onSensorChanged
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;

		// Any single axis whose absolute value exceeds ACC_MAX triggers a shake. Example: values
		// of (-16.2, 3.0, 9.8) pass because |-16.2| > 15.
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			if ((Math.abs(values[0]) > ACC_MAX
					|| Math.abs(values[1]) > ACC_MAX || Math.abs(values[2]) > ACC_MAX)) {
				onShaked();
			}
		}
	}

	/**
	 * 当手机摇动后，调用此方法
	 * onShaked
	 */
	protected void onShaked()
	{
		// Unregistering at once means one shake is handled per resume; the listener comes back
		// only in the next onResume.
		sensorManager.unregisterListener(this);
		SharedPreferences perferences = getSharedPreferences("data", Activity.MODE_PRIVATE);
		//看看这个当前的主Activity下是否可以摇动
		boolean start =perferences.getBoolean("testspeed_checked2", true);
		if (start) 
		{
			Log.i("TestSpeed", "手机摇动了.");
		}
	}
	
	/**
	 * 点击事件
	 * onClicked
	 */
	public void onClicked(View v) {
	}


	@Override
	protected void onStart() {
		super.onStart();
		Log.i("BatteryCheckController",languageChangeFlag+"");

	}


	@Override
	protected void onStop() {

		sensorManager.unregisterListener(this);
		super.onStop();

	}

	/**
	 * The field is declared last but is assigned in onCreate before any lifecycle method uses it.
	 */
	private SensorManager sensorManager = null;	
}
