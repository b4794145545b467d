/*
 * Holder for one city's code, name, id and four further strings, and toString returns only
 * city_name.
 */
package com.rallevia.wifihotspot.data;

/**
 * 定义城市实体类
* 类名称：City     
 */
public class City {
	
    public String city_code = null;		//城市名称代码
    public String city_name = null;		//城市名称
    public String sim_sz = null;
    public String sim_qq = null;
    public String sim_dg = null;
    public String sim_ll = null;
    public int id = 0;
    
    
	public String toString() {
		
		return this.city_name;
	}
}
