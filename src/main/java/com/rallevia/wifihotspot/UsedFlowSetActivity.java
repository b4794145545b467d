/*
 * Lets the user enter how much of the data plan remains, turns it into used megabytes and stores
 * it together with a byte baseline taken from the device's WAN counters. On creation it fills the
 * field from the stored used and plan totals and requests "status1"; the listener parses the tx
 * and rx byte totals and sets countersRead. The finish button checks the entry against the plan
 * size, writes usedFlowData and rangeFlowData to the "data" preferences, posts the used-byte value
 * to the device when fluxAdjustSupport is set, and goes back. Going back starts the activity named
 * in the "backActivity" extra, or FlowDetailsActivity when none was kept.
 */
package com.rallevia.wifihotspot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.data.FuncSupport;
import com.rallevia.wifihotspot.lowapi.http.EntityAdapter;
import com.rallevia.wifihotspot.lowapi.http.HttpRequestListener;
import com.rallevia.wifihotspot.lowapi.http.HttpSocket;
import com.rallevia.wifihotspot.supports.XmlFactory;
import com.rallevia.wifihotspot.supports.XmlObject;
import com.rallevia.wifihotspot.supports.XmlParser;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;

import java.io.Serializable;

import org.apache.http.HttpResponse;

public class UsedFlowSetActivity extends BatteryCheckController implements Serializable {
	private static final long serialVersionUID = 9034841263692823419L;	
	/**
	 * Being static, it keeps its value across instances, so when the caller is a charge screen the
	 * earlier caller stays the back target.
	 */
	private static String backActivityName = null;
	/**
	 * Unit picked with the radio buttons; with "GB" the entry is multiplied by 1024 on finish.
	 */
	String currentSelectMB = "MB";
	final HttpRequestListener listener = new HttpRequestListener() {
		
		@Override
		public void requestFinished(HttpResponse response, String userAgent) {
			if(userAgent.equals("status1")) {
				String xml = new EntityAdapter(response.getEntity()).toString();
				XmlParser parser = XmlFactory.getXmlParserByName("dom4j");
				XmlObject txXObject = parser.parseStringWithIndex(xml, "WanStatistics/tx_byte_all", 0);
				XmlObject rxXObject = parser.parseStringWithIndex(xml, "WanStatistics/rx_byte_all", 0);
				if(txXObject==null){
					tXValue = 0;
				}else {
					String txVString = txXObject.getValue();
					// An empty value or one longer than 19 characters, the length of
					// Long.MAX_VALUE, is read as 0 instead of being parsed.
					if(txVString.equals("") || txVString.length()>19) {
						tXValue = 0;
					}else{
						tXValue = Long.parseLong(txVString);
					}
				}
				if(rxXObject==null){
					rXValue = 0;
				}else {
					String rxVString = rxXObject.getValue();
					if(rxVString.equals("") || rxVString.length()>19) {
						rXValue = 0;
					}else{
						rXValue = Long.parseLong(rxVString);
					}
				}
				// Set only after both counters have been assigned.
				countersRead = true;
			}else if(userAgent.equals("statistics")) {
				String xml = new EntityAdapter(response.getEntity()).toString();
				// The reply to the posted adjustment is only logged.
				Log.d("SetFlow", xml);
			}
		}
		
		@Override
		public void requestFailed(HttpResponse response, String userAgent) {
			
		}
	};
	
	/**
	 * 返回上级Activity
	 */
	private void back(){
		if(backActivityName!=null){
			ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(this , backActivityName);
			cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			cutoverHelper.startActivity();
		}else {
			ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(this , FlowDetailsActivity.class);
			cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			cutoverHelper.startActivity();
		}
		
	}
	long rXValue = 0;
	long tXValue = 0;
	/** Whether status1 has answered, so that rXValue and tXValue hold the device's counters. */
	volatile boolean countersRead = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usedflowset);
		String activity = getIntent().getStringExtra("backActivity");//获得从哪个Activity进入本Activity
		if(!activity.contains("ChargeActivity")){
			backActivityName = activity;//跳过流量充值界面，直接返回流量详情界面
		}
		//本Activity仅设置了已使用流量，且最大值为当前套餐总流量
		SharedPreferences sPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
		long usedFlowF = sPreferences.getLong("usedFlowData", 0);
		long totalFlow = sPreferences.getLong("packageFlowData", 500);
		// Clamps used to the plan so the remainder shown is not negative: plan 500 with 620 used
		// shows 0.
		if(totalFlow<usedFlowF){
			usedFlowF = totalFlow;
		}
		EditText usedFlow_et = (EditText) findViewById(R.id.usedFlow_et);
		// The field holds the remaining megabytes, plan minus used, truncated to an int.
		usedFlow_et.setText(String.valueOf((int) (totalFlow-usedFlowF)));
		// The reply arrives through listener with the "status1" tag.
		HttpSocket.httpGet("status1", listener, 0);
	}
	@Override
	public void onClicked(View targView) {
		switch (targView.getId()) {
		case R.id.back:
			back();
			break;
		case R.id.finish_btn:
			EditText usedFlow_et = (EditText) findViewById(R.id.usedFlow_et);
			Editable usedFlowValue = usedFlow_et.getText();
			float userRemainFlowF;
			try {
				userRemainFlowF = Float.parseFloat(usedFlowValue.toString());
			} catch (NumberFormatException e) {
				// An empty field or text that is no number is not taken.
				break;
			}
			if (!countersRead) {
				// The baseline needs the WAN counters: ask again and take the value once they are in.
				HttpSocket.httpGet("status1", listener, 0);
				break;
			}
			SharedPreferences sPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
			long totalFlowL = sPreferences.getLong("packageFlowData", 500);//当前所选套餐的流量大小
			// Example: 1.5 GB becomes 1536 MB.
			if(currentSelectMB.equals("GB")){
				userRemainFlowF*=1024;//剩余流量
			}
			// The dialog only informs; nothing is stored and the screen stays open.
			if(userRemainFlowF>totalFlowL){
				AlertDialog.Builder msgDlg = new AlertDialog.Builder(this);   
				msgDlg.setTitle(R.string.warning);   
				msgDlg.setMessage(R.string.used_flow_over_written); 
				msgDlg.setNeutralButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				msgDlg.setCancelable(false);
				AlertDialog alertDialog = msgDlg.create();
				alertDialog.show();
			}else{
				// Used megabytes times 1048576 bytes, subtracted from tXValue. Example: plan 500,
				// remaining 200 gives 300 MB = 314572800 bytes; with tXValue 400000000 the result
				// is 85427200.
				long usedRxByte = (long) (tXValue - (totalFlowL-userRemainFlowF)*1048576);
				SharedPreferences.Editor editor = sPreferences.edit();
				float usedFlowF = totalFlowL-userRemainFlowF;
				// Stored as whole megabytes: 299.5 becomes 299.
				editor.putLong("usedFlowData", (long) usedFlowF);
				// The baseline is rXValue plus the value derived from tXValue above.
				editor.putLong("rangeFlowData",rXValue + usedRxByte );
				editor.commit();
				if(FuncSupport.fluxAdjustSupport==true) {
					String xmlString = "<?xml version=\"1.0\" encoding=\"US-ASCII\"?>" +
							"<RGW>" +
							"<statistics>" +
							"<WanStatistics>" +
							"<rx_used_byte>" +
							usedRxByte +
							"</rx_used_byte>" +
							"</WanStatistics>" +
							"</statistics>" +
							"</RGW>";
					HttpSocket.httpPost("statistics", xmlString, listener, 0);
				}
				back();
			}
			break;
		case R.id.mb_rb:
			currentSelectMB = "MB";
			break;
		case R.id.gb_rb:
			currentSelectMB = "GB";
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() starts the previous screen, and the default key handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean equals(Object obj) {
		// Any two instances of this exact class count as equal.
		if(getClass() == obj.getClass()) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A fixed value shared by all instances, matching equals.
		return -1133266053;
	}

}
