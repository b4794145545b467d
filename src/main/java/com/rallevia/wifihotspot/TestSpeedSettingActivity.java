/*
 * Shows two speed-test checkboxes whose states live in the "data" preferences under
 * testspeed_checked1 and testspeed_checked2. Each click commits the new state at once, and Back
 * returns to TestSpeedActivity.
 */
package com.rallevia.wifihotspot;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;

/**
 * 测速设置页面
 *
 */
public class TestSpeedSettingActivity extends BatteryCheckController {
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testspeed_setting);
		
		SharedPreferences preferences = this.getSharedPreferences("data", android.content.Context.MODE_PRIVATE);
		// Both default to true, so the boxes start checked until a click stores false.
		boolean check1 = preferences.getBoolean("testspeed_checked1", true);
		boolean check2 = preferences.getBoolean("testspeed_checked2", true);
		CheckBox checkBox1  = (CheckBox) findViewById(R.id.check1);
		CheckBox checkBox2  = (CheckBox) findViewById(R.id.check2);
		
		checkBox1.setChecked(check1);
		checkBox2.setChecked(check2);

	}
	@Override
	protected void onShaked() {}
	@Override
	public void onClicked(View tarView) {
		switch(tarView.getId()){
			case R.id.back:
				// If this launch carries this class's name as backActivity, TestSpeedActivity
				// keeps its earlier Back target.
				ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(TestSpeedSettingActivity.this, TestSpeedActivity.class);
				cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
				cutoverHelper.startActivity();
				break;
			case R.id.check1:
			{
				SharedPreferences shrpreference = this.getSharedPreferences("data", android.content.Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor = shrpreference.edit();
				// isChecked already reflects the toggle made by this click, and commit writes
				// synchronously, so onCreate reads the new value next time.
				editor.putBoolean("testspeed_checked1", ((CheckBox)tarView).isChecked());
				editor.commit();
			}
				break;
			case R.id.check2:
			{
				SharedPreferences shrpreference = this.getSharedPreferences("data", android.content.Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor = shrpreference.edit();
				editor.putBoolean("testspeed_checked2", ((CheckBox)tarView).isChecked());
				editor.commit();
			}
				break;
		}
		
	}
	
}
