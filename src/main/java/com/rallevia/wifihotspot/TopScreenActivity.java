/*
 * Shows a start layout, then after a one-second pause on a background daemon thread opens a guide
 * screen the first time the app runs at a given version code, and the main screen otherwise.
 * isFirstStart reads the last stored version code from the "data" preferences, compares it with
 * the installed package's version code from getAppVersion, and stores the new code when the two
 * differ.
 */
package com.rallevia.wifihotspot;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;

import com.rallevia.wifihotspot.util.ActivityCutoverHelper;

import java.io.Serializable;

public class TopScreenActivity extends Activity implements Serializable{
	private static final long serialVersionUID = 7763299213357222852L;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.top_screen);
		Thread thread=new Thread()  {
			@Override
			public void run() {
				try  {
					sleep(1000);
				} catch (InterruptedException e)  {
					e.printStackTrace();
				}
				// isFirstStart() stores the current version code as it checks, so the guide screen
				// appears only once after each version change.
				if(isFirstStart()){
					ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(TopScreenActivity.this , GuidActivity.class);
					cutoverHelper.startActivity();
				}else {
					ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(TopScreenActivity.this , MainActivity.class);
					cutoverHelper.startActivity();
				}
			}
		};
		// As a daemon, the waiting thread does not keep the process alive on its own.
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	private int getAppVersion() {
		// Stays 0 if the package lookup fails.
		int ver = 0;
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			ver = pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.i("app" , "ver="+ver);
		return ver;
	}
	/**
	 * 是否第一次启动 true yes
	 * @return
	 */
	public boolean isFirstStart() {
		SharedPreferences sPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
		int preVerCode = sPreferences.getInt("versionCode", 0);
		SharedPreferences.Editor editor = sPreferences.edit();
		boolean bRet = false;
		int curVerCode = getAppVersion();
		// Trace: on a fresh install nothing is stored, so preVerCode is 0; with versionCode 5 the
		// codes differ, 5 is stored and true is returned, and the next launch compares 5 with 5
		// and returns false.
		if(preVerCode != curVerCode) {
			bRet = true;
			editor.putInt("versionCode", curVerCode);
		}
		editor.commit();
		return bRet;
	}
	@Override
	public boolean equals(Object obj) {
		// Any two instances of this exact class count as equal, whatever their state.
		if(getClass() == obj.getClass()) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A fixed value, so all instances, which equals treats as one, share a hash code.
		return -1187378236;
	}
	
}
