/*
 * Lets the user pick a SIM class and a province and city on wheel selectors, shows the SMS text
 * that SmsFilter derives for that choice, and sends that text as a PDU inside an XML POST. The
 * choice and the derived text are kept in the "data" SharedPreferences under sim_class0,
 * province0, city0 and sms_content, and initView reads them back when the activity is created. The
 * two loader methods reveal the shared wheel panel and disable their own button. okHandle saves
 * the wheel positions, while cancelHandle re-renders from the id fields; both hide the panel and
 * re-enable the buttons. HTTP results from the listener reach the UI through the handler, which
 * shows a success or failure dialog.
 */
package com.rallevia.wifihotspot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.data.SmsPacket;
import com.rallevia.wifihotspot.database.SmsFilter;
import com.rallevia.wifihotspot.lowapi.http.HttpRequestListener;
import com.rallevia.wifihotspot.lowapi.http.HttpSocket;
import com.rallevia.wifihotspot.supports.pdu.PduHelper;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;
import com.rallevia.wifihotspot.view.WaitDialog;

import java.io.Serializable;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelAdapter;
import kankan.wheel.widget.WheelView;

import org.apache.http.HttpResponse;

public class FlowAdjustActivity extends BatteryCheckController implements Serializable{
	private static final long serialVersionUID = 339477299492319759L;
	
	WheelView city = null;
	int cityId = 0;
	String cityString= "";
	private View countrySelectView=null;
	/**
	 * Receives what 0 from the HTTP listener and passes arg1 (1 for success, 0 for failure) to
	 * msgSentHandle, so the dialog is built on the thread that created this Handler rather than on
	 * the listener's thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				msgSentHandle(msg.arg1);
				break;
			}
		}
	};

	/**
	 * Reacts only to the request tagged "message", the tag sendMsgHandle posts with; both
	 * callbacks close the wait dialog and post a result code to handler.
	 */
	HttpRequestListener listener = new HttpRequestListener() {

		@Override
		public void requestFailed(HttpResponse response, String userAgent) {
			if (userAgent.equals("message")) {
				waitDialog.closeDialog();
				Message msg = handler.obtainMessage();
				msg.arg1 = 0;
				msg.what = 0;
				msg.sendToTarget();
			}
		}

		@Override
		public void requestFinished(HttpResponse response, String userAgent) {
			if (userAgent.equals("message")) {
				try {
					// On success the wait dialog stays up one more second before it closes.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				waitDialog.closeDialog();
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				msg.what = 0;
				msg.sendToTarget();
			}
		}
	};
	
	Button locationBtn=null;
	WheelView province = null;
	int provinceId = 0;
	String provinceString = "";
	Button simBtn=null;
	String[] simClassArray = null;
	int simClassId = 0;
	WheelView simClassSelector = null;
	String simClassString = "";
	private View simSelectView = null; 
	String smsContent = "";
	private SmsPacket[] smsPacketList=null;
	WaitDialog waitDialog = null;
	private View wheelView=null;

	/**
	 * Discards unsaved wheel movement by rebuilding the province, city, SIM class and SMS text
	 * from the id fields. Only initView and okHandle change those fields, so the screen returns to
	 * the last loaded or saved choice.
	 */
	private void cancelHandle(){
		SmsFilter filter = new SmsFilter(this);
		provinceString = filter.getSmsPacket(provinceId).province_name;
		cityString = filter.getSmsPacket(provinceId).citys[cityId].city_name;

		simClassString = simClassArray[simClassId];
		smsContent = filter.getSmsContent(filter.getSmsPacket(provinceId),
				cityId, simClassId);
		((TextView) findViewById(R.id.location_txt))
				.setText(provinceString);
		((TextView) findViewById(R.id.msg_content)).setText(smsContent);
		((TextView) findViewById(R.id.simClass_txt))
				.setText(simClassString);
		// Hides the shared panel and both sub-panels, and re-enables the buttons that the loaders
		// disabled.
		wheelView.setVisibility(View.INVISIBLE);
		simSelectView.setVisibility(View.INVISIBLE);
		countrySelectView.setVisibility(View.INVISIBLE);
		simBtn.setClickable(true);
		locationBtn.setClickable(true);
	} 
	@Override
	public boolean equals(Object obj) {
	 if ( getClass() == obj.getClass())
	 return true;
	 else
	 return false;
	}
	@Override
	public int hashCode() {
	 return 629961231;
	}
	/**
	 * Must run after setContentView, because every lookup reads the flow_adjust layout. Restores
	 * the saved choice, recomputes the SMS text and writes it back as sms_content, then shows the
	 * remaining flow.
	 */
	private void initView() {

		wheelView = findViewById(R.id.select_layout);

		simSelectView = findViewById(R.id.sim_select_layout);
		countrySelectView = findViewById(R.id.location_select_layout);
		simBtn=(Button)findViewById(R.id.selectSimClass);
		locationBtn=(Button)findViewById(R.id.selectLocation);
		simClassArray = getResources().getStringArray(R.array.simcard_class);

		smsPacketList = new SmsFilter(this).getSmsArray();
		SharedPreferences preferences = getSharedPreferences("data",
				MODE_PRIVATE);

		// Saved ids index straight into simClassArray and the SmsFilter data; the default of 0
		// picks the first entry.
		simClassId = preferences.getInt("sim_class0", 0);
		((TextView) findViewById(R.id.simClass_txt))
				.setText(simClassArray[simClassId]);
		provinceId = preferences.getInt("province0", 0);
		cityId = preferences.getInt("city0", 0);
		SmsFilter filter = new SmsFilter(this);
		smsContent = filter.getSmsContent(filter.getSmsPacket(provinceId),
				cityId, simClassId);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("sms_content", smsContent);
		editor.commit();
		((TextView) findViewById(R.id.msg_content)).setText(smsContent);
		((TextView) findViewById(R.id.location_txt))
				.setText(filter.getSmsPacket(provinceId).province_name);
		// Remaining flow is packageFlowData minus usedFlowData, clamped at zero. With 1024 total
		// and 1500 used, used becomes 1024 and 0 is shown; with the defaults (1024 total, 0 used)
		// it shows 1024.
		long usedFloatData = preferences.getLong("usedFlowData", 0);
		long totalFlowData = preferences.getLong("packageFlowData",
				1024);
		if(totalFlowData<usedFloatData){
			usedFloatData=totalFlowData;
		}


		((TextView) findViewById(R.id.usedAmount_txt)).setText(String.valueOf(
				(int) (totalFlowData - usedFloatData)));
	
	}

	/**
	 * Opens the location panel with the province wheel on the saved provinceId and the city wheel
	 * on the saved cityId. Scrolling updates only the labels and the preview text; nothing is
	 * stored until okHandle reads the wheel positions.
	 */
	private void loadLocatioinView() {
		this.wheelView.setVisibility(View.VISIBLE);

		this.simSelectView.setVisibility(View.INVISIBLE);
		this.countrySelectView.setVisibility(View.VISIBLE);

		locationBtn = (Button) findViewById(R.id.selectLocation);
		locationBtn.setClickable(false);
		SmsFilter filter = new SmsFilter(this);
		smsPacketList = filter.getSmsArray();
		province = (WheelView) findViewById(R.id.province);

		ArrayWheelAdapter<SmsPacket> provinceadapter = new ArrayWheelAdapter<SmsPacket>(
				smsPacketList);
		province.setAdapter(provinceadapter);
		province.setCurrentItem(provinceId);
		// After a province scroll, the city wheel is refilled with that province's cities and
		// reset to index 0, so the preview always uses the first city of the new province.
		province.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				city = (WheelView) findViewById(R.id.city);
				int provinceId1 = 0;
				int simClassId = 0;
				int cityId = 0;
				if (province == null)
					provinceId1 = FlowAdjustActivity.this.provinceId;
				else
					provinceId1 = province.getCurrentItem();
				// simClassSelector stays null until the SIM class panel has been opened; until
				// then the stored simClassId is used.
				if (simClassSelector == null)
					simClassId = FlowAdjustActivity.this.simClassId;
				else
					simClassId = simClassSelector.getCurrentItem();
				WheelAdapter cityAdapter = new ArrayWheelAdapter<>(
						smsPacketList[provinceId1].citys);
				city.setAdapter(cityAdapter);
				city.setCurrentItem(0);
				cityId = city.getCurrentItem();

				((TextView) findViewById(R.id.location_txt))
						.setText(smsPacketList[provinceId1].toString());
				String smsContent = filter.getSmsContent(
						filter.getSmsPacket(provinceId1), cityId, simClassId);

				((TextView) findViewById(R.id.msg_content)).setText(smsContent);

				provinceString = smsPacketList[provinceId1].province_name;
				cityString = smsPacketList[provinceId1].citys[cityId].city_name;
			}
		});
		city = (WheelView) findViewById(R.id.city);
		WheelAdapter cityAdapter = new ArrayWheelAdapter<>(
				filter.getSmsPacket(provinceId).citys);
		city.setAdapter(cityAdapter);
		city.setCurrentItem(cityId);
		// A city scroll recomputes the preview from the current province and city wheels and from
		// the current or stored SIM class.
		city.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int simClassId = simClassSelector == null ? FlowAdjustActivity.this.simClassId
						: simClassSelector.getCurrentItem();
				String smsContent = filter.getSmsContent(
						filter.getSmsPacket(province.getCurrentItem()), city.getCurrentItem(), simClassId);

				((TextView) findViewById(R.id.msg_content)).setText(smsContent);
			}
		});
	}

	/**
	 * Opens the SIM class panel with the wheel on simClassId. Each scroll updates the class label
	 * and the preview using the stored provinceId and cityId, not any unsaved location wheel
	 * positions.
	 */
	private void loadSimClassView() {
		this.wheelView.setVisibility(View.VISIBLE);
		this.simSelectView.setVisibility(View.VISIBLE);
		this.countrySelectView.setVisibility(View.INVISIBLE);
		simBtn.setClickable(false);
		simClassSelector = (WheelView) findViewById(R.id.simClass);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				simClassArray);
		simClassSelector.setAdapter(adapter);
		simClassSelector.setCurrentItem(simClassId);
		simClassSelector.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				int simClassId = simClassSelector.getCurrentItem();
				((TextView) findViewById(R.id.simClass_txt))
						.setText(simClassArray[simClassId]);
				SmsFilter filter = new SmsFilter(FlowAdjustActivity.this);
				String smsContent = filter.getSmsContent(
						filter.getSmsPacket(provinceId), cityId, simClassId);

				((TextView) findViewById(R.id.msg_content)).setText(smsContent);
			}

		});
	}

	/**
	 * Maps the code from handler to a message: 1 gives the success string and any other value the
	 * failure string. The dialog's OK button only dismisses it.
	 */
	private void msgSentHandle(int m) {
		int msg;
		if (m == 1) {
			msg = R.string.flow_adjust_send_success;
		} else {
			msg = R.string.flow_adjust_send_fail;
		}
		AlertDialog dialog = new AlertDialog.Builder(FlowAdjustActivity.this)
				.setTitle(R.string.flow_adjust_dialog_title)
				.setMessage(msg)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		dialog.show();
	}

	/**
	 * Commits the choice. Each wheel's position is taken if that wheel has been created; otherwise
	 * the current field is kept.
	 */
	private void okHandle() {
		this.wheelView.setVisibility(View.INVISIBLE);

		this.simSelectView.setVisibility(View.INVISIBLE);
		this.countrySelectView.setVisibility(View.INVISIBLE);

		this.simBtn.setClickable(true);
		locationBtn.setClickable(true);
		
		SharedPreferences preferences = getSharedPreferences("data",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		provinceId = province == null ? provinceId : province.getCurrentItem();

		simClassId = simClassSelector == null ? simClassId : simClassSelector
				.getCurrentItem();
		cityId = city == null ? cityId : city.getCurrentItem();

		// msg_content is read as an EditText here, so text the user typed, not the derived text,
		// becomes smsContent and is what sendMsgHandle later sends.
		smsContent = ((EditText) findViewById(R.id.msg_content)).getText()
				.toString();
		editor.putInt("sim_class0", simClassId);
		editor.putInt("province0", provinceId);
		editor.putInt("city0", cityId);
		editor.putString("sms_content", smsContent);
		editor.commit();
	}

	/**
	 * Dispatches clicks by view id. Back leaves for FlowDetailsActivity with the same
	 * right-to-left animation that onKeyDown uses for the hardware back key.
	 */
	@Override
	public void onClicked(View targView) {
		switch (targView.getId()) {
		case R.id.back:
			ActivityCutoverHelper helper = new ActivityCutoverHelper(
					FlowAdjustActivity.this, FlowDetailsActivity.class);
			helper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			helper.startActivity();
			break;
		case R.id.selectSimClass:
			loadSimClassView();
			break;
		case R.id.selectLocation:
			loadLocatioinView();
			break;
		case R.id.btn_sendMsg:
			sendMsgHandle();
			break;
		case R.id.flow_set_button:
			ActivityCutoverHelper helper1 = new ActivityCutoverHelper(
					FlowAdjustActivity.this, UsedFlowSetActivity.class);
			
			helper1.setAnimation(ActivityCutoverHelper.TRANS_LEFT_RIGHT);
			helper1.startActivity();
			break;
		case R.id.cancel_btn:
			cancelHandle();
			break;
		case R.id.save_btn:
			okHandle();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_adjust);
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Starts FlowDetailsActivity on the back key but still returns the superclass result, so
	 * default back handling also runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(
					FlowAdjustActivity.this, FlowDetailsActivity.class);
			cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			cutoverHelper.startActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	// Sends the query SMS through the router as a PDU
	private void sendMsgHandle() {

		// The PDU is built from smsContent, this fixed destination number and an empty
		// centerNumber, then wrapped in an RGW send_message XML with send_flag 1.
		String phoneNumber = "10086";
		String centerNumber = "";
		String pduString = PduHelper.getPduCode(centerNumber, phoneNumber,
				smsContent);
		String xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
				+ "<RGW>" + "<message>" + "<send_message>"
				+ "<send_flag>1</send_flag>" + "<pdu>" + pduString + "</pdu>"

				+ "</send_message>" + "</message>" + "</RGW>";
		// Kept in a field because the listener closes it when the "message" request finishes or
		// fails.
		waitDialog = new WaitDialog(this);
		waitDialog.showDialog(getResources().getString(
				R.string.flow_adjust_sending_sms));
		// The "message" tag is what the listener matches to close the dialog and report the
		// result.
		HttpSocket.httpPost("message", xmlString, listener, 0);

	}
}
