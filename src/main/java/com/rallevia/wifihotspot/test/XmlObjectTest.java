/*
 * Checks that XmlObject.getValue returns the text inside a single element, here testuser.
 */
package com.rallevia.wifihotspot.test;

import android.test.AndroidTestCase;

import com.rallevia.wifihotspot.supports.XmlObject;

public class XmlObjectTest extends AndroidTestCase {
	
	String xmlNode = "<name>testuser</name>";
	String xmlAttr = "<name id=\'123215oiop\'>testuser</name>";
	String TAG = "XmlObjectTest";

	public void testgetValue()
	{
		XmlObject xo = new XmlObject(xmlNode);
		String vlaue = xo.getValue();
		assertEquals("testuser", vlaue);
	}
}
