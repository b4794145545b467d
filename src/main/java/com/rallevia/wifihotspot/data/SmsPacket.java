/*
 * Holds one province's name, id and cities.
 */
package com.rallevia.wifihotspot.data;

public class SmsPacket {
	public City[] citys=null;
	public int id;
	public String province_name;
	public int getId() {
		return id;
	}
	public SmsPacket()
	{
		citys=null;
		id=0;
		province_name=null;
	}
	/**
	 * Copies non-null cities to the front in order; e.g. [null, A, null, B] gives [A, B, null,
	 * null]. An empty array leaves citys unchanged.
	 */
	public void setCityData(City[] city){
		int j=0;
		int length=city.length;		
		if(length>0){
			citys=new City[length];			
		for(int i=0;i<length;i++)
			if(city[i]!=null)
		citys[j++]=city[i];			
		}
	}
	public void setId(int id) {
		this.id = id;
	}
	public String toString()
	{		
		return province_name;}

	public void setProvinceName(String name) {
		this.province_name = name;
	}
}
