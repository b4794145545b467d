/*
 * Turns an XML string of message records into ShotMsg objects with dom4j, either all of them or
 * one picked by position. Both methods add an XML declaration if the text lacks one, parse the
 * UTF-8 bytes with a resolver that feeds every external entity empty input, and select Item
 * elements through NODE_STRING. Parse or encoding errors are printed, not thrown, so callers get
 * an empty list or null instead. Each call logs its elapsed time.
 */
package com.rallevia.wifihotspot.supports;

import android.util.Log;

import com.rallevia.wifihotspot.data.ShotMsg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 短信解析类
 */
public class ShotMsgParser extends Dom4jImp {
	
	/**
	 * Double slashes match at any depth: Item elements anywhere under a message_list that is
	 * itself anywhere under a message are selected.
	 */
	private static final String NODE_STRING = "//message//message_list//Item";
	
	/**
	 * 从xml字符串中获取短信列表
	 *
	 * @param xmlString
	 * @return
	 */
	public List<ShotMsg> getMsgsFromXml(String xmlString) {
		List<ShotMsg> shotMsgs = new ArrayList<ShotMsg>();
		long time0 = System.currentTimeMillis();
		try {
			// A null xmlString throws NullPointerException here, outside the caught exception
			// types.
			if (!xmlString.startsWith("<?xml")) {
				xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>".concat(xmlString);
			}
			InputStream is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
			SAXReader reader = new SAXReader();
			// 外部实体一律解析为空内容
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// An empty source rather than null stops the reader from opening the systemId
					// of a DTD or entity.
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = reader.read(is);
			List messages = doc.getRootElement().selectNodes(NODE_STRING);
			for (Iterator it = messages.iterator(); it.hasNext();) {
				Element adElement = (Element) it.next();
				String index = adElement.elementTextTrim("index");
				String from = adElement.elementTextTrim("from");
				String subject = adElement.elementTextTrim("subject");
				String received = adElement.elementTextTrim("received");
				String status = adElement.elementTextTrim("status");
				// Missing children become empty strings, so these five ShotMsg fields are never
				// null from this method.
				index = index == null ? "":index;
				from = from == null ? "":from;
				subject = subject == null ? "":subject;
				received = received == null ? "":received;
				status = status == null ? "":status;
				
				ShotMsg msg = new ShotMsg(null, index, from, null, received, subject, status, null);
				shotMsgs.add(msg);
			}
			// Closing a ByteArrayInputStream holds no resource; the IOException branch exists only
			// because close declares it.
			is.close();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("ShotMsgParser.getMsgs", (System.currentTimeMillis() - time0) + " ms.");
		return shotMsgs;
	}
	
	/**
	 * 
	 * 获取某条短信
	 * 
	 * @param shotMsgIndex 短信在sim卡中的序号
	 * @param xmlString xml数据
	 * @return
	 */
	public ShotMsg valueOfIndex(String xmlString, int shotMsgIndex) {
		ShotMsg sms = null;
		long time0 = System.currentTimeMillis();
		try {
			if (!xmlString.startsWith("<?xml")) {
				xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>".concat(xmlString);
			}
			InputStream is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
			SAXReader reader = new SAXReader();
			// 外部实体一律解析为空内容
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = reader.read(is);
			List messages = doc.getRootElement().selectNodes(NODE_STRING);
			int i = 0;
			for (Iterator it = messages.iterator(); it.hasNext();) {
				Element adElement = (Element) it.next();
				// Position is zero-based: shotMsgIndex 2 skips i=0 and 1 and takes the third Item;
				// a negative index takes the first; an index at or beyond the Item count leaves
				// sms null.
				if (i++ >= shotMsgIndex) {
					// Unlike getMsgsFromXml, a missing child here is left null.
					String index = adElement.elementText("index");
					String from = adElement.elementText("from");
					String subject = adElement.elementText("subject");
					String received = adElement.elementText("received");
					String status = adElement.elementText("status");
					sms = new ShotMsg(null, index, from, null,received, subject, status, null);
					break;
				}
			}
			is.close();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The log tag carries the requested index, e.g. ShotMsgParser.valueOfIndex3.
		Log.d("ShotMsgParser.valueOfIndex" + shotMsgIndex, (System.currentTimeMillis() - time0) + " ms.");
		return sms;
	}
	
}
