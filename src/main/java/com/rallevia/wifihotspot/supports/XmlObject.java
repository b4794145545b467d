/*
 * Immutable holder for one node's XML text. getValue parses that text again on every call and
 * returns only the root element's own text, not the text of its child elements.
 */
package com.rallevia.wifihotspot.supports;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

/**
 * 一个xml节点：它的xml文本及文本值
 */
public class XmlObject {
	private final String xml;

	public XmlObject(String xml) {
		this.xml = xml;
	}

	public String getXml() {
		return xml;
	}

	/**
	 * The text of the root element, untrimmed; null when the xml does not parse.
	 */
	public String getValue() {
		try {
			return DocumentHelper.parseText(xml).getRootElement().getText();
		} catch (DocumentException e) {
			return null;
		}
	}
}
