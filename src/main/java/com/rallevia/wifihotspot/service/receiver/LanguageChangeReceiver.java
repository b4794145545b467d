/*
 * Receives a broadcast, logs the default locale's language code and sets the shared static
 * BatteryCheckController.languageChangeFlag for other code to notice.
 */
package com.rallevia.wifihotspot.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rallevia.wifihotspot.data.BatteryCheckController;

import java.util.Locale;

public class LanguageChangeReceiver extends BroadcastReceiver{  
    
	@Override  
	public void onReceive(Context context, Intent intent) {  
		Locale locale = null;
		String v_locale = "";
		try {
			locale = Locale.getDefault();
			v_locale = locale.getLanguage();
			Log.i("my", "changed    " + v_locale);
			// This receiver only ever sets the flag to true; it never clears it.
			BatteryCheckController.languageChangeFlag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}  
}
