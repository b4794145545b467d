/*
 * Loads a router status document with an HTTP GET tagged "status1" each time the screen starts. It
 * then shows the LAN MAC, WAN address, mask, gateway, DNS servers and link state, plus one list
 * row per connected client. The HTTP listener stores the response text in status1Xml and posts
 * message 273 through handler, so handleStatus1Success reads that shared field and updates the
 * views in handleMessage on the thread that created the handler. onStart must look up the views
 * before sending the request, because the success path writes to them. A failed request is resent
 * up to three times, and any finished request sets the failure counter back to 0.
 */
package com.rallevia.wifihotspot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.lowapi.http.EntityAdapter;
import com.rallevia.wifihotspot.lowapi.http.HttpRequestListener;
import com.rallevia.wifihotspot.lowapi.http.HttpSocket;
import com.rallevia.wifihotspot.supports.XmlFactory;
import com.rallevia.wifihotspot.supports.XmlObject;
import com.rallevia.wifihotspot.supports.XmlParser;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * 热点信息
 */
public class HotInfoActivity extends BatteryCheckController implements Serializable{
	private static final long serialVersionUID = 8307563114954990120L;
	
	private static final String TAG = "HotInfoActivity";
	
	private String macStr = null;	// lan-mac
	private TextView macTextView = null;
	private String maskStr = null;	// wan-mask
	private TextView maskTextView = null;
	private String gatewayStr = null;	// wan-gateway
	private TextView gatewayTextView = null;
	private String dns1Str = null;		// wan-dns1
	private TextView dns1TextView = null;
	private String dns2Str = null;		// wan-dns2
	private TextView dns2TextView = null;
	private String statusStr = null;	// wan-link-status
	private TextView statusTextView = null;
	private String ipStr = null;	// wan-ip
	private TextView ipTextView = null;
	private ListView clientInfoListView = null;
	
	private XmlParser xmlParser = XmlFactory.getDefaultParser();
	
	private String status1Xml = null;
	
	/**
	 * Counts failed requests in a row; requestFailed checks and raises it, and requestFinished
	 * resets it to 0.
	 */
	private int iFailedCounter = 0;
	
	/**
	 * Runs response handling on the thread that created it: 273 means the status text is ready and
	 * 274 is the failure code, while any other what value, such as 0, is ignored.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 273:
				handleStatus1Success();
				break;
			case 274:
				handleStatus1Failed();
				break;
			}
		}
	};
	
	private HttpRequestListener listener = new HttpRequestListener() {	
		@Override
		public void requestFinished(HttpResponse response, String userAgent) {
			EntityAdapter adapter = new EntityAdapter(response.getEntity());
			Message msg = handler.obtainMessage();
			// Only a response tagged "status1" fills status1Xml and gets what 273; other tags
			// still send a message, with what 0, which the handler ignores.
			if (userAgent.equals("status1")) {
				status1Xml = adapter.toString();
				msg.what = 273;
			}
			msg.sendToTarget();
			Log.d(TAG, status1Xml);
			
			iFailedCounter = 0;
		}

		@Override
		public void requestFailed(HttpResponse response, String userAgent) {
			Log.d("requestFailed", "request not success!");
			// The post-increment compares the old count, so failures with counts 0, 1 and 2 resend
			// the request. At most three retries follow the first failure, and the fourth failure
			// in a row stops.
			if ((iFailedCounter++) < 3) {
				//再次请求									
				HttpSocket.httpGet("status1", listener, 0);
			}
		}
	
	};


	
	/**
	 * Parses status1Xml again for each field by path and takes the first matching element's value.
	 * A null list or an empty value leaves that text view as it was, so a value shown earlier
	 * stays on screen.
	 */
	private void handleStatus1Success() {
		if (status1Xml != null) {
			// mac（path == lan/mac）
			List<XmlObject> deviceMacXmlObj = xmlParser.parseString(status1Xml, "lan/mac");
			if (deviceMacXmlObj != null) {
				macStr = deviceMacXmlObj.get(0).getValue();
				if (macStr != null && macStr.length() > 0) {
					macTextView.setText(macStr);
				}
			}
			
			// ip（path == wan/ip）
			List<XmlObject> deviceIpXmlObj = xmlParser.parseString(status1Xml, "wan/ip");
			if (deviceIpXmlObj != null) {
				ipStr = deviceIpXmlObj.get(0).getValue();
				if (ipStr != null && ipStr.length() > 0) {
					ipTextView.setText(ipStr);
				}
			}
			
			// wan_mask（path == wan/mask）
			List<XmlObject> maskXmlObj = xmlParser.parseString(status1Xml, "wan/mask");
			if (maskXmlObj != null) {
				maskStr = maskXmlObj.get(0).getValue();
				if (maskStr != null && maskStr.length() > 0) {
					maskTextView.setText(maskStr);
				}
			}
			
			// wan_gateway（path == wan/gateway）
			List<XmlObject> gatewayXmlObj = xmlParser.parseString(status1Xml, "wan/gateway");
			if (gatewayXmlObj != null) {
				gatewayStr = gatewayXmlObj.get(0).getValue();
				if (gatewayStr != null && gatewayStr.length() > 0) {
					gatewayTextView.setText(gatewayStr);
				}
			}
			
			// dns1（path == wan/dns1）
			List<XmlObject> dns1XmlObj = xmlParser.parseString(status1Xml, "wan/dns1");
			if (dns1XmlObj != null) {
				dns1Str = dns1XmlObj.get(0).getValue();
				if (dns1Str != null && dns1Str.length() > 0) {
					dns1TextView.setText(dns1Str);
				}
			}
			
			// dns2（path == wan/dns2）
			List<XmlObject> dns2XmlObj = xmlParser.parseString(status1Xml, "wan/dns2");
			if (dns2XmlObj != null) {
				dns2Str = dns2XmlObj.get(0).getValue();
				if (dns2Str != null && dns2Str.length() > 0) {
					dns2TextView.setText(dns2Str);
				}
			}
			
		
			//wanlinkStatus（path  == wan/wan_link_status）
			List<XmlObject> statusXmlObj = xmlParser.parseString(status1Xml, "wan/wan_link_status");
			// The link state "Disconnected" and an empty value both show the not-connected string;
			// any other value shows the connecting string.
			if (statusXmlObj != null) {
				statusStr = statusXmlObj.get(0).getValue();
				if (statusStr != null && statusStr.length() > 0) {
                    if(statusStr.equals("Disconnected")){
                    	statusTextView.setText(R.string.hotspot_not_connected);
                    	}else{
                    		statusTextView.setText(R.string.hotspot_connecting);}				
				}
                else statusTextView.setText(R.string.hotspot_not_connected);
			}
			
			
			// 客户信息（path == Item）
			List<XmlObject> clientXmlObj = xmlParser.parseString(status1Xml, "Item");
			// The client adapter is only replaced when parsing Item returns a list; a null result
			// keeps the previous client list.
			List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
			if (clientXmlObj != null) {
				for (int i = 0; i < clientXmlObj.size(); i++) {
					String itemXml = clientXmlObj.get(i).getXml();
					
					// 名字
					String name = xmlParser.getString(itemXml, "name");
					// 在线时间
					String time = xmlParser.getString(itemXml, "conn_time");
					// mac
					String mac = xmlParser.getString(itemXml, "mac");
					// ip
					String ip = xmlParser.getString(itemXml, "ip_address");
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", name);
					// conn_time text such as "1 hours, 2 mins, 3 secs" is shown as "01:02:03"; a
					// missing or empty one shows nothing.
					map.put("time", time == null || time.length() == 0 ? "" : timeFormat(time));
					map.put("mac", mac);
					map.put("ip", ip);
				
					listItem.add(map);
				}
				
				// Each Item element becomes a map keyed by name, time, mac and ip, which this
				// adapter binds in order to the four text views of the clientinfo row layout.
				SimpleAdapter adapter = new SimpleAdapter(HotInfoActivity.this,listItem, R.layout.clientinfo,
			        new String[]{"name", "time", "mac", "ip"},
			        new int[]{R.id.clientNameTextView, R.id.clientTimeTextView, 
						R.id.clientMacTextView, R.id.clientIpTextView});
				clientInfoListView.setAdapter(adapter);
			}
		}
	}
	
	private void handleStatus1Failed() {
		
	}
	
	/**
	 * Looks up the text views and the client list in the hotinfo layout set in onCreate; this must
	 * happen before handleStatus1Success writes to them.
	 */
	private void initHotInfoActivity() {
		macTextView = (TextView)findViewById(R.id.mac_tv);
		maskTextView = (TextView)findViewById(R.id.mask_tv);
		gatewayTextView = (TextView)findViewById(R.id.gateway_tv);
		dns1TextView = (TextView)findViewById(R.id.dns1_tv);
		dns2TextView = (TextView)findViewById(R.id.dns2_tv);
		statusTextView = (TextView)findViewById(R.id.status_tv);
		ipTextView = (TextView)findViewById(R.id.ip_tv);
		clientInfoListView = (ListView)findViewById(R.id.clientInfoListView);
	}

	/**
	 * The back control returns to MainActivity with a right-to-left transition, as the back key
	 * does in onKeyDown.
	 */
	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(HotInfoActivity.this, MainActivity.class);
			cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			cutoverHelper.startActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotinfo);
	}
	
	/**
	 * Views are bound before the GET so a response finds them set. The request is sent on every
	 * start, so coming back to the screen refreshes the data.
	 */
	@Override
	public void onStart() {
		super.onStart();
		initHotInfoActivity();		
		HttpSocket.httpGet("status1", listener, 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Opens MainActivity on the back key and still returns the superclass result for the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityCutoverHelper cutoverHelper = new ActivityCutoverHelper(HotInfoActivity.this, MainActivity.class);
			cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			cutoverHelper.startActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Any two instances of this exact class are equal, and hashCode returns a constant, so equal
     * objects share a hash.
     */
    @Override
    public boolean equals(Object o) {
    	return this.getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
    	return 1074242088;
    }
    
	// 格式化字符串(运行时间解析为时间显示格式,实例:90 hours, 47 mins, 47 secs,运行时间:90:47:47)
	private String timeFormat(String time) {
		String timeFormat = "";
		String hours;
		int endIndexHours;
		String mins;
		int endIndexMins;
		String secs;
		int endIndexSecs;
		int timeHour;
		int timeMin;
		int timeSec;
		
		endIndexHours = time.indexOf("hours,");
		hours = time.substring(0, endIndexHours);
		timeHour =Integer.parseInt(hours.trim());
		
		endIndexMins = time.indexOf("mins,");
		mins = time.substring(endIndexHours + 6, endIndexMins);
		timeMin =Integer.parseInt(mins.trim());

		endIndexSecs = time.indexOf("secs");
		secs = time.substring(endIndexMins + 5, endIndexSecs);
		timeSec =Integer.parseInt(secs.trim());

		// Values under 10 get a leading zero; larger ones are written as they are, so 120 hours
		// stays "120".
		if(timeHour<10){
			timeFormat = timeFormat+"0"+timeHour+":";
		}else{
			timeFormat = timeFormat+timeHour +":";
		}
		if(timeMin<10){
			timeFormat = timeFormat+"0"+timeMin+":";
		}else{
			timeFormat = timeFormat + timeMin +":";
		}
		if(timeSec<10){
			timeFormat = timeFormat+"0"+timeSec;
		}else{
			timeFormat = timeFormat + timeSec;
		}
		return timeFormat;
	}

}
