package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rallevia.wifihotspot.test.SaxParserImpTest;
import com.rallevia.wifihotspot.test.XmlObjectTest;

import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The XML tests of the app's own test package pass under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class XmlTest {

	@Test
	public void firstCommitXmlTestsPass() {
		TestResult result = new TestResult();
		new TestSuite(SaxParserImpTest.class, XmlObjectTest.class).run(result);
		assertEquals(6, result.runCount());
		assertTrue(result.failures().toString() + result.errors(), result.wasSuccessful());
	}
}
