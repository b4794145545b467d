package com.rallevia.wifihotspot.supports;

import java.util.List;

/**
 * xml解析操作接口类
 */
public interface XmlParser {
	
	/**
	 * 判断一个字符串是否为xml格式的字符串
	 * 
	 * @return 如果为xml格式的字符串，则为true，反之为false
	 */
	boolean isXml(String xmlString);
	
	/**
	 * 解析xml字符串，节点为node
	 * @param xmlString xml格式字符串
	 * @param node
	 * @return
	 */
	List<XmlObject> parseString(String xmlString, String node);
	
	/**
	 * 解析某几点
	 * 
	 * @param xmlString
	 * @param node
	 * @param index
	 * @return
	 */
	XmlObject parseStringWithIndex(String xmlString, String node, int index);

	/**
	 * 组织xml字符串
	 * <xml><rootElementString>elementString</rootElementString></xml>
	 * 
	 * @param rootElementString
	 * @param elementString
	 * @return
	 */
	String createXml(String rootElementString, String elementString);
	
	/**
	 * 统计node节点的数目
	 * 
	 * @param xmlString
	 * @param node
	 * @return
	 */
	int sizeOf(String xmlString, String node);
	
	/**
	 * 获得某一对“标签”内的字符内容
	 * 
	 * @param valueString 对标签
	 * @return 字符串
	 */
	String getString(String xmlString, String valueString);
	
}
