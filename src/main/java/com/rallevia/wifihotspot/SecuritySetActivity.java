/*
 * Loads WLAN security settings over HTTP each time the screen starts, shows the SSID and key in
 * two edit boxes, and posts back whichever of them the user changed. The listener stores the
 * response body in wlanSecurityXml and sends a message to the Handler, whose handleMessage parses
 * that XML and fills the fields. ssidStr, pwdStr and modeStr keep the loaded values, so the save
 * button can tell what changed and which key element to write. A failed load is retried through
 * the same listener, and the show-password state is kept in the "data" preferences and restored in
 * onCreate.
 */
package com.rallevia.wifihotspot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.lowapi.http.EntityAdapter;
import com.rallevia.wifihotspot.lowapi.http.HttpRequestListener;
import com.rallevia.wifihotspot.lowapi.http.HttpSocket;
import com.rallevia.wifihotspot.supports.XmlFactory;
import com.rallevia.wifihotspot.supports.XmlObject;
import com.rallevia.wifihotspot.supports.XmlParser;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;

import java.io.Serializable;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * 安全设置
 **/
public class SecuritySetActivity extends BatteryCheckController implements Serializable {
	private static final long serialVersionUID = -4501839360410782847L;
	/***SSID输入框*/
	private EditText ssidEt;
	/***密码输入框*/
	private EditText pwdEt;
	/***Handler*/
	private Handler handler = new Handler() {
		/*
		 * (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			// Runs on the activity's UI thread, where the Handler was created, so the view updates
			// in handlerWlanSecuritySuccess happen there; other message codes are ignored.
			switch(msg.what){
				case WLAN_SECURITY_SUCCESS:
					handlerWlanSecuritySuccess();
					break;
			}
		}
	};
	/***请求操作结果监听器*/
	final HttpRequestListener listener = new HttpRequestListener() {
		// Counts retries for the listener's whole life and is never reset, so a later onStart gets
		// no fresh allowance. With iCounter++<5 the values 0 to 4 pass: the first five failures
		// each trigger a retry and the sixth stops.
		int iCounter = 0;
		@Override
		public void requestFailed(HttpResponse response, String userAgent) {
			if(userAgent.equals("uapxb_wlan_security_settings")){
				if(iCounter++<5){
					// The retry passes this same listener, so its result or failure comes back
					// here and shares the counter; it uses 1000 as the last argument where the
					// first request uses 0.
					HttpSocket.httpGet("uapxb_wlan_security_settings", this, 1000);
				}
			}
		}
		@Override
		public void requestFinished(HttpResponse response, String userAgent) {
			Message msg = handler.obtainMessage();
			// Saves also post with this user agent and this listener, so a save's response body
			// also replaces wlanSecurityXml and is parsed as if it were a fresh load.
			if(userAgent.equals("uapxb_wlan_security_settings")){
				// Only the raw body is kept here; parsing waits for handleMessage, which reads
				// this field.
				wlanSecurityXml = new EntityAdapter(response.getEntity()).toString();
				msg.what = WLAN_SECURITY_SUCCESS;
				Log.d("requestFinished", "status1 requestFinished");
			}
			msg.sendToTarget();
		}
	};
	/**
	 * These three hold the values from the last parsed response and start empty. Save compares the
	 * edit boxes against ssidStr and pwdStr, and modeStr picks the key element.
	 */
	private String modeStr = "";
	private String pwdStr = "";
	private String ssidStr = "";
	private final int WLAN_SECURITY_SUCCESS = 0;
	private String wlanSecurityXml = "";
	private XmlParser xmlParser = XmlFactory.getDefaultParser();
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.securityset);
		
		ssidEt = (EditText) findViewById(R.id.ssid_et);
		pwdEt = (EditText) findViewById(R.id.password_et);

		// Same file and key that the psw_switch click writes, defaulting to false so the password
		// starts masked.
		SharedPreferences shrpreference = getSharedPreferences("data", android.content.Context.MODE_PRIVATE);
		boolean isCheck = shrpreference.getBoolean("isShowPswdChecked",false);
		CheckBox pswCb = (CheckBox) findViewById(R.id.psw_switch);
		if(isCheck){
			// Plain text shows the password in clear; the password variation masks it.
			pwdEt.setInputType(InputType.TYPE_CLASS_TEXT);
			pswCb.setChecked(true);
		}else{
			pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			pswCb.setChecked(false);
		}
	}
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only the first, so returning to this screen reloads the values;
		// the answer arrives later through listener.
		HttpSocket.httpGet("uapxb_wlan_security_settings", listener,0);
	}
	/**
	 * 处理安防设置成功
	 */
	private void handlerWlanSecuritySuccess(){
		// A null or empty ssid leaves whatever the box already holds; otherwise the cursor is
		// placed after the last character.
		ssidStr = xmlParser.getString(wlanSecurityXml, "wlan_security/ssid");
		if(ssidStr!=null && ssidStr.length()>0){
			ssidEt.setText(ssidStr);
			ssidEt.setSelection(ssidStr.length());
		}
		// Only the first mode element is used, and a non-null list is taken to have at least one
		// entry; a null list keeps the previous modeStr.
		List<XmlObject> modeobj = xmlParser.parseString(wlanSecurityXml, "wlan_security/mode");
		if(modeobj!=null){
			modeStr = modeobj.get(0).getValue();
		}
		if(modeStr!=null && modeStr.length()>0){
			// The key path depends on the mode: WPA-PSK reads wlan_security/WPA-PSK/key, WEP reads
			// its key1, WAPI-PSK reads key. For None or any other mode pwdStr keeps its earlier
			// value, which is still written into the box.
			if(modeStr.equals("WPA2-PSK") || modeStr.equals("WPA-PSK") || modeStr.equals("Mixed")){
				pwdStr = xmlParser.getString(wlanSecurityXml, "wlan_security/"+modeStr+"/key");
			}else if(!modeStr.equals("None")){    
				if(modeStr.equals("WEP")){
					pwdStr = xmlParser.getString(wlanSecurityXml, "wlan_security/"+modeStr+"/key1");
				}else if(modeStr.equals("WAPI-PSK")){
					pwdStr = xmlParser.getString(wlanSecurityXml, "wlan_security/"+modeStr+"/key");
				}
			}
			pwdEt.setText(pwdStr);
			Log.d("handlerStatus1Success", "ssid="+ssidStr+",modeStr="+modeStr);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts AdvancedSetActivity for the Back key and then still passes the event to super, so
		// the default Back handling also runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ActivityCutoverHelper helper = new ActivityCutoverHelper(SecuritySetActivity.this, AdvancedSetActivity.class);
			helper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			helper.startActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClicked(View tarView) {
		switch(tarView.getId()) {
			case R.id.back:
				ActivityCutoverHelper helper = new ActivityCutoverHelper(SecuritySetActivity.this, AdvancedSetActivity.class);
				helper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
				helper.startActivity();
				break;
			case R.id.save_btn:
			{
					// A save needs a non-empty SSID and a password of at least 8 characters;
					// either failure shows a warning and sends nothing.
					String ssidEtStr = ssidEt.getText().toString();
					String pwdEtStr = pwdEt.getText().toString();
					if (ssidEtStr == null || ssidEtStr.length() < 1) {
						AlertDialog builder1 = new AlertDialog.Builder(this)
								.setTitle(R.string.warning)
								.setPositiveButton(R.string.ok, null)
								.setMessage(R.string.security_dialog_content1)
								.create();
						builder1.show();
					} else if (pwdEtStr == null || pwdEtStr.length() < 8) {
						AlertDialog builder2 = new AlertDialog.Builder(this)
								.setTitle(R.string.warning)
								.setPositiveButton(R.string.ok, null)
								.setMessage(R.string.security_dialog_content2)
								.create();
						builder2.show();
					}else {
						// Nothing is posted and no dialog is shown when both boxes still equal the
						// loaded values.
						if ( !ssidEtStr.equals(ssidStr) || !pwdEtStr.equals(pwdStr)){
							// Only the SSID changed, so the request carries just the ssid element
							// under RGW/wlan_security.
							if (!ssidEtStr.equals(ssidStr) && pwdEtStr.equals(pwdStr)) {
								if(ssidEtStr!=null && ssidEtStr.length()>0){
									String sendxml = xmlParser.createXml("RGW/wlan_security/ssid",ssidEtStr);
									HttpSocket.httpPost("uapxb_wlan_security_settings", sendxml, listener,0);
								}
							} else if (ssidEtStr.equals(ssidStr) && !pwdEtStr.equals(pwdStr)) {
								// Only the password changed: the key goes under the mode's
								// element, key1 for WEP and key for the others, matching where
								// handlerWlanSecuritySuccess read it.
								String pwdxml = null;	
								if(!modeStr.equals("None") ){
									if(!modeStr.equals("WEP")){
										pwdxml = xmlParser.createXml("RGW/wlan_security/"+modeStr+"/key",pwdEtStr);	   
									}else{
										pwdxml = xmlParser.createXml("RGW/wlan_security/"+modeStr+"/key1",pwdEtStr);
									}
								}
								HttpSocket.httpPost("uapxb_wlan_security_settings", pwdxml, listener,0);
							}else if (!ssidEtStr.equals(ssidStr) && !pwdEtStr.equals(pwdStr)) {
								// For None only the ssid is sent, in an empty wlan_security.
								String modifypwdXml = xmlParser.createXml("RGW/wlan_security", "");
								
								// This element is joined by hand rather than built by createXml,
								// so htmlEncode escapes characters such as < and & in the SSID.
								String modifyssid = "<ssid>"+TextUtils.htmlEncode(ssidEtStr)+"</ssid>";
								if(!modeStr.equals("None")){
									if(!modeStr.equals("WEP")){
										modifypwdXml = xmlParser.createXml("RGW/wlan_security/"+modeStr+"/key",pwdEtStr);
									}else{
										modifypwdXml = xmlParser.createXml("RGW/wlan_security/"+modeStr+"/key1",pwdEtStr);
									}
								}
								// put the ssid element right after the opening wlan_security tag
								StringBuilder sb = new StringBuilder();
								// The 9 is the length of "security>", so the insert lands just
								// past the first place that text ends in the generated XML.
								sb.append(modifypwdXml).insert(modifypwdXml.indexOf("security>")+9, modifyssid);
								HttpSocket.httpPost("uapxb_wlan_security_settings",sb.toString(), listener,0);
							}
						// Shown straight after the post without waiting for its result. It cannot
						// be cancelled, and OK opens the system Wi-Fi settings screen through the
						// standard action string.
						AlertDialog builder3 = new AlertDialog.Builder(this).setTitle(R.string.warning).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {

								Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
								startActivity(wifiSettingsIntent);
					}
				}).setMessage(R.string.security_dialog_content).create();
						builder3.setCancelable(false);
						builder3.show();
					}
				}
				break;
			}
			case R.id.psw_switch:
			{
				// By the time the click reaches here the box has already toggled, so isChecked is
				// the new state; the input type follows it and commit stores it for the next
				// onCreate.
				CheckBox cb = (CheckBox) tarView;
				SharedPreferences shp = this.getSharedPreferences("data",android.content.Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = shp.edit();
				if(cb.isChecked()){
					pwdEt.setInputType(InputType.TYPE_CLASS_TEXT);
					editor.putBoolean("isShowPswdChecked", true);
					cb.setChecked(true);
				}else{
					pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					editor.putBoolean("isShowPswdChecked", false);
					cb.setChecked(false);
				}
				editor.commit();
			}
			break;
		}
	}
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Any two instances of this class compare equal, and hashCode returns one constant so
		// equal objects share it; a null argument throws at getClass.
		return getClass() == obj.getClass();
	}
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return 383251329;
	}
}
