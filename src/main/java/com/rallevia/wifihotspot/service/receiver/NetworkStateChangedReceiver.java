/*
 * On each broadcast, records in the shared static BatteryCheckController.isNetConnected whether an
 * active network exists and is connected, and when it is, constructs a FuncSupport with the
 * context.
 */
package com.rallevia.wifihotspot.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.data.FuncSupport;

/**
 * 网络状态变化时的广播接收
 */
public class NetworkStateChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// RuntimeExceptions are swallowed; one thrown before an assignment leaves isNetConnected
		// at its previous value.
		try {
		    ConnectivityManager conn = (ConnectivityManager)context. 
		     getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo info = conn.getActiveNetworkInfo(); 
			// 无可用网络时info为null
			boolean connected = info != null && info.isConnected();
			Log.i("NetInfo", connected+"" ); 
			if(connected){
				BatteryCheckController.isNetConnected = true;
				// The instance is discarded; only the constructor's effects count.
				new FuncSupport(context);
			}else{
				BatteryCheckController.isNetConnected = false;
			}
		} catch (RuntimeException e) {
		}
	}
}
