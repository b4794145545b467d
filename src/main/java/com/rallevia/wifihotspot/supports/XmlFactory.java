/*
 * Both the default and the name "dom4j" give a new Dom4jImp on every call; any other name, null
 * included, gives null.
 */
package com.rallevia.wifihotspot.supports;

/**
 * xml解析器工厂
 */
public class XmlFactory {

	/**
	 * 默认解析器(dom4j)
	 */
	public static XmlParser getDefaultParser() {
		return new Dom4jImp();
	}

	/**
	 * 按名字取解析器，未知名字返回null
	 */
	public static XmlParser getXmlParserByName(String name) {
		if ("dom4j".equals(name)) {
			return new Dom4jImp();
		}
		return null;
	}
}
