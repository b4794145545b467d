/*
 * Runs the default XmlParser from XmlFactory against a fixed RGW document. The tests cover
 * building XML from a slash-separated path, extracting nodes by path, picking one match by index
 * and counting matches. The expected strings show that extracted nodes come back with a
 * declaration that has spaces around "=" and lowercase utf-8, while createXml writes one with
 * neither.
 */
package com.rallevia.wifihotspot.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.rallevia.wifihotspot.supports.XmlFactory;
import com.rallevia.wifihotspot.supports.XmlObject;
import com.rallevia.wifihotspot.supports.XmlParser;

import java.util.List;

public class SaxParserImpTest extends AndroidTestCase {

    /**
     * RGW has its own c and d as well as nested c and d under a, so lookups must keep RGW/c apart
     * from RGW/a/c. Three item siblings give a repeated path to count and index.
     */
    String xml = "<RGW><a >" + "<b> 3</b><c>dd</c>" +
            "<d><index>3</index><name>234</name><num>user</num></d>" +
            "</a><item><index>1</index><num>c</num></item>" +
            "<item><index>2</index><num>a</num></item>" +
            "<item><index>3</index><num>b</num></item>" +
            "<c>2</c><d>1</d></RGW>";

    public void testcreateXml() {
        XmlParser xp = XmlFactory.getDefaultParser();
        String xmlString = xp.createXml("RGW/person/name/", "testuser");
        assertEquals(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RGW><person><name>testuser</name></person></RGW>",
                xmlString);
        Log.d("SimpleTest", xmlString);
    }

    public void testparseString() {
        XmlParser xp = XmlFactory.getDefaultParser();
        List<?> xmlObjects = xp.parseString(xml, "RGW/a/b");

        // The leading space in b's text is kept in the extracted XML.
        assertEquals(
                "<?xml version = \"1.0\" encoding = \"utf-8\"?><b> 3</b>",
                ((XmlObject) xmlObjects.get(0)).getXml());
    }

    public void testparseStringWithIndex() {
        XmlParser xp = XmlFactory.getDefaultParser();
        // Index 1 selects the second item, the one whose index child is 2, so indexing starts at
        // zero.
        XmlObject xmlObject = xp.parseStringWithIndex(xml, "RGW/item", 1);
        assertEquals("<?xml version = \"1.0\" encoding = \"utf-8\"?>" +
                "<item><index>2</index><num>a</num></item>" ,xmlObject.getXml());
        Log.d("SimpleTest", xmlObject.getXml().toString());
    }

    public void testsizeOf1() {
        XmlParser xp = XmlFactory.getDefaultParser();
        int i = xp.sizeOf(xml, "RGW/item");
        assertEquals(3, i);
        Log.d("SimpleTest", Integer.toString(i));
    }

    public void testsizeOf2() {
        XmlParser xp = XmlFactory.getDefaultParser();
        // The root path matches a single node, so the count is 1.
        int i = xp.sizeOf(xml, "RGW");
        assertEquals(1, i);
        Log.d("SimpleTest", Integer.toString(i));
    }

}
