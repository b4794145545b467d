/*
 * Keeps a shared in-memory list of message rows as maps, rebuilt from the database by getMsgs(),
 * filtered by sender with getMsgs(phoneNumber), and pruned by deleteMsgs together with the
 * database and the device.
 */
package com.rallevia.wifihotspot.data;

import com.rallevia.wifihotspot.R;
import com.rallevia.wifihotspot.database.SqlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ShotMsg {
	public String id;
	public String index;
	public String fromNumber;
	public String toNumber;
	public String dateTime;
	public String content;
	public String status;
	public String location;
	public ShotMsg(String ids,String inds,String froms,String tos,String times,String contents,String statuss,String locations)
	{
		this.fromNumber=froms;
		this.toNumber=tos;
		this.dateTime=times;
		this.content=contents;
		this.status=statuss;
		this.location=locations;
		this.index=inds;
		this.id=ids;
	}
	public String toString(){
		return content;		
	}
	/**
	 * For each index, drops the last cached row whose "index" text matches and deletes the
	 * database row by that value; the whole array then goes to the device deletion once. A null
	 * array does nothing.
	 */
	public static void deleteMsgs(int[] ind){
		
		SqlManager manger=SqlManager.getDefaultManager();
		if(ind!=null)
		{			
			for(int i=0;i<ind.length;i++)
			{
				/*获得msgs链表并且匹配删除对应的短信*/				
				for (int j=msgs.size()-1;j>=0;j--) {
					if(msgs.get(j).get("index").equals(""+ind[i]))
			{
				msgs.remove(j);
				break;
			}					
				}				
				/*删除数据库信息*/
				manger.deleteMsgById(""+ind[i]);
			}
			
				DataManager.deleteMsgFromDevice(ind);
			
		}
		
	}
	/**
	 * getMsgs() clears and refills this same list, so references held elsewhere see the new rows.
	 */
	public static final List<Map<String,Object>> msgs=new ArrayList<Map<String,Object>>();
	
	public static List<Map<String, Object>> getMsgs(){
		List<ShotMsg> msg=null;
		SqlManager manager=SqlManager.getDefaultManager();
		// Without a database manager the previous cache is returned unchanged.
		if(manager==null)
		{
			return msgs;
		}
		msg=manager.getAllMsgs();		
		msgs.clear();
		for(ShotMsg smsg:msg) {
			Map<String, Object> map = new HashMap<String, Object>();	
			map.put("index", smsg.index);
			map.put("number", smsg.fromNumber);
			map.put("time", smsg.dateTime);
			map.put("msg", smsg.content);
			map.put("status", smsg.status);
			// Status "0" picks the unread icon; any other status picks the read icon.
			if(smsg.status.equals("0"))
			{
				map.put("img_read", R.drawable.un_read);//未读图标
			}else
			{
				map.put("img_read", R.drawable.read);
			}
			msgs.add(map);
			}
		return msgs;
	}
	
	public static List<Map<String, Object>> getMsgs(String phoneNumber){
		List<Map<String, Object>> msg_this_number=new ArrayList<Map<String,Object>>();
		// Reads only the cache, so results follow the last getMsgs() call; each match is copied
		// with just time and message.
		ListIterator<Map<String,Object>> iter=msgs.listIterator( );
		while(iter.hasNext( )){
			 
			  Map<String, Object> item = iter.next();
			  
			  if(item.get("number").equals(phoneNumber))
			  {
				  Map<String, Object> map=new HashMap<String, Object>();
				  map.put("time", item.get("time"));
				  map.put("msg", item.get("msg"));
				  msg_this_number.add(map);
			  }
			 
			 
			  
			}
		 
		return msg_this_number;
	}
}
