/*
 * Runs an HTTP download speed test through HttpTestSpeed and draws its progress. HttpTestSpeed
 * reports back through the HttpSpeedListener methods here, and each turns size and time into a
 * speed and an elapsed percentage. These go out as arg1 and arg2 of a Message, and the handler
 * updates the speed label, the K-line chart, the progress bars and the dial. The finish callbacks
 * pick the report (code 3) or the too-little-data warning (3599), a test that cannot start gives
 * 3598, and the static context marks a live instance.
 */
package com.rallevia.wifihotspot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.lowapi.http.HttpTestSpeed;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;
import com.rallevia.wifihotspot.util.MathHelper;
import com.rallevia.wifihotspot.view.FingerImageView;
import com.rallevia.wifihotspot.view.KLineImageView;

import java.io.Serializable;

public class TestSpeedActivity extends BatteryCheckController implements Serializable, HttpTestSpeed.HttpSpeedListener {
	private static final long serialVersionUID = 2196336472523245194L;


	/**
	 * Full scale of the dial and divisor for the report ratio, in the same unit as the speeds in
	 * arg1; 153600 / 1024 = 150, so a reading at full scale is labelled 150 Mbps.
	 */
	public static final int MAX_SPEED = 153600;

	
	/**
	 * Set in onCreate and cleared in onDestroy. The 3, 3599 and 3598 cases build their dialog only
	 * while it is non-null.
	 */
	static TestSpeedActivity context = null;

	/**
	 * Static so it outlives this instance: when the activity is reopened from
	 * TestSpeedSettingActivity, onCreate leaves it unchanged and Back still goes to the page that
	 * first opened the test.
	 */
	private static String backActivity_static = null;
	
	private String backActivity = null;
	
	/**
	 * Suffix for the percent labels, built in onCreate as " %" plus the done string; it is null
	 * until then.
	 */
	private String completeString = null;
	

	private TextView download_progressTV = null;

	private ProgressBar downloadProgressBar = null;
	
	private FingerImageView fingerView = null;
	

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 0 and 1 show download and upload progress, 2 also shows the chart's peak as
			// the result, 3 opens the report, and 3599 and 3598 open warnings; arg1 carries the
			// speed and arg2 the percent.
			switch (msg.what) {

			case 0:
			{
				showSpeedNumberTextView.setText(autoChangeUnit(msg.arg1));
				showDownloadImageView.pushData(msg.arg1);
				downloadProgressBar.setProgress(msg.arg2);
				download_progressTV.setText(msg.arg2+completeString);
				fingerView.setDegree(msg.arg1, MAX_SPEED);
				break;
			}

			case 1:
			{
				showSpeedNumberTextView.setText(autoChangeUnit(msg.arg1));
				uploadProgressBar.setProgress(msg.arg2);//display testspeed progress
				upload_progressTV.setText(msg.arg2+completeString);
				fingerView.setDegree(msg.arg1, MAX_SPEED);
				break;
			}

			case 2:
			{
				showSpeedNumberTextView.setText(autoChangeUnit(msg.arg1));
				showDownloadImageView.pushData(msg.arg1);
				downloadProgressBar.setProgress(msg.arg2);
				download_progressTV.setText(msg.arg2+completeString);
				fingerView.setDegree(msg.arg1, MAX_SPEED);
				resultSpeedTextView.setText(autoChangeUnit(showDownloadImageView.getMaxPoint()));
				break;
			}
			//测试完成
			case 3:
			{
				// Once onDestroy has cleared context the report is skipped, since a destroyed
				// activity has no window for the dialog.
				if (context != null)
					testFinish();
				break;
			}
			//test finished with too little data transferred
			case 3599:
			{
				if (context != null) {
					AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.testspeed_exception_title)
							.setMessage(R.string.testspeed_exception_msg)
							.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// OK resets every widget, including the dial, so the next test starts
							// from zero.
							showDownloadImageView.clear();
							resultSpeedTextView.setText("");
							showSpeedNumberTextView.setText("");
							downloadProgressBar.setProgress(0);//display testspeed progress
							uploadProgressBar.setProgress(0);//display testspeed progress

							download_progressTV.setText("0"+completeString);
							upload_progressTV.setText("0"+completeString);
							fingerView.setDegree(0,MAX_SPEED);
							dialog.cancel();
						}
					}).create();
					dialog.show();
				}
				break;
			}
			case 3598:
			{
				//the download test could not be started, we show this notice
				if (context != null) {
					AlertDialog dialog = new AlertDialog.Builder(TestSpeedActivity.this)
													.setTitle(R.string.testspeed_exception_title)
													.setMessage(R.string.testspeed_exception_msg2)
													.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															dialog.cancel();
														}
													}).create();
					dialog.show();
				}
				break;

			}
		}
		
	}

	};

	private KLineImageView showDownloadImageView = null;

	private TextView showSpeedNumberTextView = null;

	private TextView resultSpeedTextView = null;

	private TextView upload_progressTV = null;

	private ProgressBar uploadProgressBar = null;


	/**
	 * Example: 1536 / 1024 = 1.5, which is passed to MathHelper.round with 1 and then suffixed
	 * with " Mbps".
	 */
	public static String autoChangeUnit(float KBPS) {
		return MathHelper.round(KBPS / 1024, 1) + " Mbps";
		
	}


	@Override
	public boolean equals(Object obj) {
		// Same rule as the other screens: any two instances compare equal, and hashCode is a
		// constant.
		return getClass() == obj.getClass();
	}


	@Override
	public int hashCode() {
		return -1812232566;
	}


	@Override
	public void onClicked(View targ) {
		switch(targ.getId()) {
			case R.id.back:
				// Back goes to the class named in backActivity_static, the page that opened the
				// test rather than the settings page.
				ActivityCutoverHelper helper = new ActivityCutoverHelper(TestSpeedActivity.this, backActivity_static);
				helper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
				helper.startActivity();
				break;
			case R.id.set:
				//打开测速设置页面
				ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(TestSpeedActivity.this, TestSpeedSettingActivity.class);
				cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_LEFT_RIGHT);
				cutoverHelper.startActivity();
				break;
			case R.id.test_btn:
				downloadTest();
				break;
		}
	}


	private void downloadTest() {
		// A false return means the test did not start; that case goes through the handler as 3598,
		// so the warning is built like the other dialogs.
		boolean ret = HttpTestSpeed.testDownloadSpeed(this);
		if(ret){
			showSpeedNumberTextView.setText("0Mbps");
		}else{	
			//DownLoad is not avaiable
			Message msg = handler.obtainMessage();
			msg.what=3598;
			msg.sendToTarget();
		}
	}


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.speed_test);

	
		backActivity = this.getIntent().getStringExtra("backActivity");
		//从设置页返回时保留原来的返回页面
		if(!backActivity.equals(TestSpeedSettingActivity.class.getName())){
			backActivity_static = backActivity;
		}

		showDownloadImageView = ((KLineImageView) findViewById(R.id.show_download));
		resultSpeedTextView = ((TextView) findViewById(R.id.show_result_speed));
		showSpeedNumberTextView = ((TextView) findViewById(R.id.show_speed_number));
		downloadProgressBar = ((ProgressBar) findViewById(R.id.download_process));
		uploadProgressBar = ((ProgressBar) findViewById(R.id.upload_process));

		download_progressTV = ((TextView) findViewById(R.id.download_progress));
		upload_progressTV = ((TextView) findViewById(R.id.upload_progress));
		
		fingerView =(FingerImageView)findViewById(R.id.finger_view);
		
		completeString = " %";
		completeString+=this.getResources().getString(R.string.done);
		

		download_progressTV.setText("0"+completeString);
		upload_progressTV.setText("0"+completeString);
		
		// Set last, after every view is bound, so handler cases guarded by context only run once
		// the views are ready.
		context = this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityCutoverHelper helper = new ActivityCutoverHelper(TestSpeedActivity.this, backActivity_static);
			helper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			helper.startActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onDestroy() {
		// Cleared before the cancel, so messages still queued after this skip their dialogs.
		context = null;
		//cancel the http thread
		HttpTestSpeed.testDownloadSpeed(null);
		
		super.onDestroy();
	}

	
	@Override
	protected void onStart() {
		super.onStart();
	}


	public void onDownloadFinished(long total_byte, long total_time) {
		
		Message msg = handler.obtainMessage();
		// A run is reported as too small (3599) only when it moved under TEST_SIZE bytes and also
		// ended before TEST_PERIOD. A run reaching TEST_PERIOD gets the normal report even with
		// little data.
		if(total_byte<HttpTestSpeed.TEST_SIZE && total_time<HttpTestSpeed.TEST_PERIOD){
			msg.what=3599;
			msg.sendToTarget();
			
		}else{
			msg.what=3;
			msg.arg1 = 0;
			msg.arg2 = 100;
			msg.sendToTarget();
		}
		
		
		// Example: 1024000 bytes over 1000 time units logs 1024000 * 0.9765 / 1000 = 999.936. A
		// total_time of 0 gives Infinity, or NaN when total_byte is also 0.
		Log.i("DownloadSpeedTest.average speed:" , total_byte*0.9765F/total_time+"KB/s");

		
	}

	
	@Override
	public void onDownloadSpeedChanged(long size, long time) {
		// Example: a size of 131072 over a time of 1000 gives 131072 * 7.8125 / 1000 = 1024, which
		// autoChangeUnit shows as 1 Mbps. The int cast truncates; a time of 0 gives Infinity,
		// which the cast turns into Integer.MAX_VALUE, or 0 when size is also 0.
		float ks = size * 7.8125F / time;
		Message msg = handler.obtainMessage();
		msg.what = 0;
		msg.arg1 = (int)ks;
		// Progress as a percentage of TEST_PERIOD (10000) elapsed units, truncated by integer
		// division. Example: 2500 gives 25.
		msg.arg2 = (int)(HttpTestSpeed.trans_all_time0 * 100 / HttpTestSpeed.TEST_PERIOD);
		
		msg.sendToTarget();

	}


	public void onUploadFinished(long total_byte, long total_time) {

		
		Message msg = handler.obtainMessage();
		// Same rule as onDownloadFinished: 3599 only when both the byte count and the time stay
		// under their thresholds.
		if(total_byte<HttpTestSpeed.TEST_SIZE && total_time<HttpTestSpeed.TEST_PERIOD){
			msg.what=3599;
			msg.sendToTarget();
			
		}else{
			msg.what=3;
			msg.arg1 = 0;
			msg.arg2 = 100;
			msg.sendToTarget();
		}
		
		
		Log.i("UploadSpeedTest.average speed:" , total_byte*0.9765F/total_time+"KB/s");
		

	}

	@Override
	public void onUploadSpeedChanged(long size, long time) {
		
		// Same conversion as onDownloadSpeedChanged, but sent as code 1, which moves the upload
		// bar and the dial but not the chart.
		float ks = size * 7.8125F / time;
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.arg1 = (int)ks;
		// Uses trans_all_time1 instead of trans_all_time0, over the same TEST_PERIOD.
		msg.arg2 = (int)(HttpTestSpeed.trans_all_time1 * 100 / HttpTestSpeed.TEST_PERIOD);
		
		msg.sendToTarget();



	}
	
	
	/**
	 * Builds the report from the chart's highest point: first its speed, then one of four verdicts
	 * chosen by that point over MAX_SPEED. Example: a peak of 61440 gives 61440 / 153600 = 0.4,
	 * which is below 0.5 but not below 0.2, so testSpeed_report2 is used.
	 */
	private void testFinish(){
		
		StringBuffer result = new StringBuffer();
		result.append(this.getResources().getString(R.string.testspeed_max_download));
		result.append(autoChangeUnit(showDownloadImageView.getMaxPoint()));
		result.append("\n");
		float ratio = showDownloadImageView.getMaxPoint()*1.0f/MAX_SPEED;
		if(ratio<0.2f){
			result.append(this.getResources().getString(R.string.testSpeed_report1));
		}else if(ratio<0.5f){
			result.append(this.getResources().getString(R.string.testSpeed_report2));
		}else if(ratio<0.8f){
			result.append(this.getResources().getString(R.string.testSpeed_report3));
		}else{
			result.append(this.getResources().getString(R.string.testSpeed_report4));
		}
		

		
		// Built on the static context, which case 3 has checked is non-null. The dialog cannot be
		// cancelled, so only OK, which clears the chart, labels and bars, closes it.
		AlertDialog dialog = new AlertDialog.Builder(context)
									.setCancelable(false)
									.setMessage(result.toString())
									.setTitle(R.string.testspeed_normal_title)
									.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											showDownloadImageView.clear();
											resultSpeedTextView.setText("");
											showSpeedNumberTextView.setText("");
											downloadProgressBar.setProgress(0);//display testspeed progress
											uploadProgressBar.setProgress(0);//display testspeed progress

											download_progressTV.setText("0"+completeString);
											upload_progressTV.setText("0"+completeString);
											dialog.cancel();
										}
									}).create();
		dialog.show();
	}

}
