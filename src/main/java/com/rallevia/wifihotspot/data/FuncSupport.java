/*
 * Holds static feature flags that tell the app which device functions it may offer. They are
 * filled from the version saved in shared preferences and from a function list fetched over HTTP.
 * The constructor stores the context, then either turns everything on for versions with the
 * special prefix or starts the request chain. On a 404, isFlowSupport derives the flux flags from
 * the version instead, using the context the constructor set. Every instance shares this state.
 */
package com.rallevia.wifihotspot.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.rallevia.wifihotspot.lowapi.http.EntityAdapter;
import com.rallevia.wifihotspot.lowapi.http.HttpRequestListener;
import com.rallevia.wifihotspot.lowapi.http.HttpSocket;
import com.rallevia.wifihotspot.supports.XmlFactory;
import com.rallevia.wifihotspot.supports.XmlParser;

import org.apache.http.HttpResponse;

public class FuncSupport {
	public static boolean allowUpdate = true;// 允许更新？
	public static boolean batterySupport = true;
	public static boolean fluxSetSupport = true;
	public static boolean fluxAdjustSupport = true;
	public static boolean supportUpdate = false;// 是否支持更新
	public static boolean speedTestSupport = false;// 是否支持网速测试
	protected static Context context = null;
	public static final String SPEEDTEST_PRODUCT = "681";
	private static final String specialVer = "LM03";
	/**
	 * Paired by index with SupportVer: SupportVer[i] is the line number a version of device
	 * Devices[i] must exceed.
	 */
	private final static int[] Devices = {0x13c, 0x13f, 0x16B, 0x332, 0x328,
			0x2a9, 0x1F5 }; // 当前设备列表：316,319,363,818,808,681,501
	private final static int[] SupportVer = {18, 5, 0, 7, 5, 0, 0 };// 当前设备流量校准最低版本列表
	protected static String version_name = "";// 设备版本号
	/**
	 * listener处理获取网站支持功能列表的回调
	 */
	private final HttpRequestListener listener = new HttpRequestListener() {
		// Finishing "fun_list_static" only starts the "app_fun_support_list" request, and only
		// that second response is parsed.
		@Override
		public void requestFinished(HttpResponse response, String userAgent) {
			String batteryS = null, flowS = null;
			String flowAdjustS = null;
			String allowUpdateS = null, supportUpdateS = null;
			XmlParser parser = XmlFactory.getDefaultParser();
			String getData = (new EntityAdapter(response.getEntity())).toString();
			if (userAgent.equals("fun_list_static")) {
				HttpSocket.httpGet("app_fun_support_list", listener, 0);
			} else if (userAgent.equals("app_fun_support_list")) {
				// 解析功能列表
				batteryS = parser.getString(getData, "function_list/battery");
				flowS = parser.getString(getData, "function_list/flux_set");
				flowAdjustS = parser
						.getString(getData, "function_list/flux_adjust");
				allowUpdateS = parser.getString(getData,
						"function_list/allow_update");
				supportUpdateS = parser.getString(getData,
						"function_list/support_update");
				// A missing tag or any value but "0" turns the feature on; e.g. "1" or no battery
				// tag gives true, only "0" gives false.
				if (null == batteryS || !batteryS.equals("0"))
					batterySupport = true;
				else
					batterySupport = false;
				if (null == flowS || !flowS.equals("0"))
					fluxSetSupport = true;
				else
					fluxSetSupport = false;
				if (null == flowAdjustS || !flowAdjustS.equals("0"))
					fluxAdjustSupport = true;
				else
					fluxAdjustSupport = false;
				if (null == allowUpdateS || !allowUpdateS.equals("0"))
					allowUpdate = true;
				else
					allowUpdate = false;
				// Unlike the flags above, supportUpdate is true only for exactly "00"; a missing
				// tag or "0" gives false.
				if (null == supportUpdateS || !supportUpdateS.equals("00"))
					supportUpdate = false;
				else
					supportUpdate = true;
			}
			
			Log.v("fun_support_finish", getData);
			Log.v("fun_support_finish", (batterySupport + "," + fluxSetSupport
					+ ',' + fluxAdjustSupport + ',' + allowUpdate + ','
					+ supportUpdate));
		}

		@Override
		public void requestFailed(HttpResponse response, String userAgent) {
			int statuscode = response.getStatusLine().getStatusCode();
			// Only a 404 triggers the version-based fallback; other failures keep the current
			// flags.
			if (statuscode == 404) {
				Log.v("fun_support_failed", "statusCode= 404");
				isFlowSupport(context);
			}
			Log.v("fun_support_failed", (batterySupport + "," + fluxSetSupport
					+ ',' + fluxAdjustSupport + ',' + allowUpdate + ','
					+ supportUpdate));
		};
	};

	/**
	 * 是否支持流量校准（按版本硬性标准）。若功能不支持写成false。
	 * 
	 * @param context
	 */
	private static boolean isFlowSupport(Context context) {
		// Example: if characters 2 to 4 of the version read "316" and 6 to 7 read "19",
		// versionSplit is 316 (0x13c) and versionLine 19, which exceeds 18, so both flux flags
		// turn on.
		int versionSplit = 0, versionLine = 0;
		SharedPreferences sp = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		version_name = sp.getString("versionNumberData", null);
		if (null == version_name)
			;
		else {
			try {
				versionSplit = Integer
						.parseInt(version_name.substring(2, 5));
				versionLine = Integer
						.parseInt(version_name.substring(6, 8));
			} catch (Exception e) {
				speedTestSupport = false;
				fluxAdjustSupport = fluxSetSupport = batterySupport = true;
				return true;
			}
			// Any version that parses turns both update flags on, even with no device match.
			allowUpdate = supportUpdate = true;
			for (int i = 0; i < Devices.length; i++)
				if (versionSplit == Devices[i] && versionLine > SupportVer[i])// 按版本来判断
				{
					fluxAdjustSupport = fluxSetSupport = true;
					return true;
				}
		}
		// Reached for a missing version or no matching device.
		fluxAdjustSupport = fluxSetSupport = false;
		return false;
	}

	@SuppressWarnings("static-access")
	public FuncSupport(Context context) {
		this.context = context;
		SharedPreferences sp = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// A missing key gives "" here, which still sends the request with speed test off.
		version_name = sp.getString("versionNumberData", "");
		if (null != version_name && version_name.startsWith(specialVer)) {// 新版与旧版版本分离
			allowUpdate = supportUpdate = fluxAdjustSupport = fluxSetSupport = batterySupport = true;// 全部支持
			speedTestSupport = false;
			return;
		}
		if (null != version_name) {
			if (!version_name.equals("") && version_name.contains(SPEEDTEST_PRODUCT))
				speedTestSupport = true;
			else
				speedTestSupport = false;
			// 请求网站的支持功能列表
			HttpSocket.httpGet(new Object[] { HttpSocket.HOST + "defaults/app_fun_support_list.xml",
					"fun_list_static", listener }, 0);
		}
	}

}
