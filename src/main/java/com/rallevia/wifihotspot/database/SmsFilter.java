package com.rallevia.wifihotspot.database;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.rallevia.wifihotspot.R;
import com.rallevia.wifihotspot.data.City;
import com.rallevia.wifihotspot.data.SmsPacket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SmsFilter {
	/**
	 * This is static, so the XML is parsed once per process. A constructor given a null context
	 * leaves it null, and a later one retries.
	 */
	private static List<SmsPacket> smsPacket=null;
	private Context context=null;
	public SmsFilter(Context context)
	{
		this.context=context;
		if(smsPacket==null)
		fillBlock();
	}
	protected void fillBlock()
	{
		
		XmlResourceParser sq=null;
		City[] tempCity=null;
		SmsPacket tmpSmsPacket=null;
		String province_name=null;
		int count=0;
		if(context!=null)
		try {
			sq=context.getResources().getXml(R.xml.sms_data);
			
			if(sq!=null)
			{
				smsPacket=new ArrayList<SmsPacket>();
				while(sq.getEventType()!=XmlResourceParser.END_DOCUMENT)
	    		{
	    			// Province attribute 0 is the name and attribute 1 the city count, which
	    			// defaults to 1 when absent.
	    			if(sq.getEventType()==XmlResourceParser.START_TAG&&sq.getName().equals("province"))//为起始值且为属性
	    			{
	    				province_name=sq.getAttributeValue(0);//第1个属性，getAttributeCount()可以取属性的个数
	    				count=sq.getAttributeIntValue(1, 1);//第2个属性为城市个数
	    				tmpSmsPacket=new SmsPacket();
	    				tmpSmsPacket.setProvinceName(province_name);
	    				// Example: with count 3 and cities A, B, C, A lands in slot 2 and C in
	    				// slot 0, and each id equals its slot. Fewer cities leave leading nulls,
	    				// which setCityData then packs away. A count under 1 makes room for one.
	    				tempCity=new City[count>0?count:1];
	    				count=tempCity.length;
	    				// 城市从数组末尾倒序填入，填满或到省份结束标签为止
	    				do
	    				{
	    					// Each pass calls nextTag twice, so every city must be a start tag
	    					// directly followed by its end tag. The province's end tag can come
	    					// at either call.
	    					if(sq.nextTag()==XmlResourceParser.END_TAG&&sq.getName().equals("province"))
	    						break;
	    					if(sq.getEventType()==XmlResourceParser.START_TAG&&sq.getName().equals("city"))
	    					{
	    						count--;
	    						tempCity[count]=new City();
	    						tempCity[count].id=count;
	    						tempCity[count].city_name=sq.getAttributeValue(0);
	    						tempCity[count].city_code=sq.getAttributeValue(1);
	    						tempCity[count].sim_sz=sq.getAttributeValue(2);
	    						tempCity[count].sim_dg=sq.getAttributeValue(3);
	    						tempCity[count].sim_qq=sq.getAttributeValue(4);
	    						tempCity[count].sim_ll=sq.getAttributeValue(5);
	    						if(count<=0)
	    							break;
	    					}
	    				}while(sq.nextTag()!=XmlResourceParser.END_TAG||!sq.getName().equals("province"));
	    				
	    				tmpSmsPacket.setCityData(tempCity);
	    				// The id equals the list position, which getSmsPacket relies on.
	    				tmpSmsPacket.setId(smsPacket.size());
	    				smsPacket.add(tmpSmsPacket);	    				
	    			}
	    			sq.next();
	    		}	
			}
			
						
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			if(sq!=null)
				sq.close();
		}
		
			
		
	}
	public List<SmsPacket> getSmsList() {
		return smsPacket;
	}
	public SmsPacket getSmsPacket(int id)
	{
		return smsPacket.get(id);
		
	}
	public SmsPacket[] getSmsArray()
	{
		// For an empty list this returns a one-element array holding null.
		SmsPacket[] query_array=new SmsPacket[smsPacket.size()>0?smsPacket.size():1];
		return smsPacket.toArray(query_array);
	}
	
	public String getSmsContent(SmsPacket sp,int city_id,int flag)
	{
		// Flags 0 to 3 pick qq, dg, sz and ll. Any other flag falls back to qq.
		String sms_content=sp.citys[city_id].sim_qq;
		switch(flag){
		case 0:{sms_content=sp.citys[city_id].sim_qq;break;}
		case 1:{sms_content=sp.citys[city_id].sim_dg;break;}
		case 2:{sms_content=sp.citys[city_id].sim_sz;break;}
		case 3:{sms_content=sp.citys[city_id].sim_ll;break;}
		}
		return sms_content;
	}
}
