/*
 * Static helpers that build XML request bodies and post them through HttpSocket with the type
 * "message", all sharing one listener that only logs when such a request finishes. Marking a
 * message as read also updates the SqlManager database and the in-memory ShotMsg.msgs rows.
 */
package com.rallevia.wifihotspot.data;

import android.util.Log;

import com.rallevia.wifihotspot.database.SqlManager;
import com.rallevia.wifihotspot.lowapi.http.HttpRequestListener;
import com.rallevia.wifihotspot.lowapi.http.HttpSocket;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * 定义数据管理类
 */
public class DataManager {
	/**
	 * 请求的返回值
	 */
	static final HttpRequestListener listener = new HttpRequestListener(){
		@Override
		public void requestFailed(HttpResponse response, String type) {
		}

		@Override
		public void requestFinished(HttpResponse response, String type) {
			if(type.equals("message"))
				Log.d("DataManager","option msg success.");
		}
	};
	
	/**
	 * 将数据库中索引相对应的短信记录删除
	 * @param indexs
	 */
	public static void deleteMsgFromDevice(int[] indexs) {
		// An empty array sends nothing. Otherwise the indexes are joined with commas, with no
		// comma after the last one. Example: {3, 7, 9} gives "3,7,9".
		if(indexs.length > 0) {
			String modify_xml_str = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
				+"<RGW>\n"
				+"<message><delete_message_table>";
			
			for(int i=0;i < indexs.length - 1;i++) {
				modify_xml_str +=  indexs[i];
				modify_xml_str +=  ",";
			}
			
			modify_xml_str += indexs[indexs.length - 1];
			modify_xml_str += "</delete_message_table></message>\n</RGW>";
			HttpSocket.httpPost("message", modify_xml_str, listener,0);
		}
	}
	
	/**
	 * 将短信标志位置为已读状态
	 * @param m_index
	 */
	public static void setMsgReadFlag(String m_index) {
		
			String modify_xml_str = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
				+ "<RGW>\n"
				+ "<message><read_message_table>";
			modify_xml_str += m_index;
			modify_xml_str += "</read_message_table></message>\n</RGW>";
			
			
			HttpSocket.httpPost("message", modify_xml_str, listener,0);
			
			// The local record is updated right after the post call without checking the
			// listener's result. The ShotMsg carries only the index and the "1" flag, with every
			// other argument null.
			ShotMsg shotMsg = new ShotMsg(null,m_index,
					null,null,null,null,"1",null);
			SqlManager dbSqlManager = SqlManager.getDefaultManager();
			List<ShotMsg> shotMsgArrayList = new ArrayList<ShotMsg>();
			shotMsgArrayList.add(shotMsg);		
			dbSqlManager.modifyMsgs(shotMsgArrayList);
		
			// Every cached row whose "index" equals m_index gets status "1", so the in-memory list
			// matches the database.
			for(int i=ShotMsg.msgs.size()-1;i>=0;i--){
				
				 if(ShotMsg.msgs.get(i).get("index").equals(""+m_index)){					
					 ShotMsg.msgs.get(i).put("status", "1");
					 
					 
				 }
			}
			
			
		
	   
	}
}
