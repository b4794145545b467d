/*
 * XmlParser backed by dom4j. Every query parses the whole string again and selects nodes with the
 * XPath "//" plus the given path, so "lan/mac" matches at any depth. parseString wraps each match
 * with its own XML declaration so XmlObject can parse it alone, and parseStringWithIndex, sizeOf
 * and getString build on the same selection. createXml builds a nested element chain from a slash
 * path and writes it out compactly.
 */
package com.rallevia.wifihotspot.supports;

import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * dom4j实现的xml解析. A node path such as "lan/mac" matches at any depth of the document.
 */
public class Dom4jImp implements XmlParser {
	private static final String DECLARATION = "<?xml version = \"1.0\" encoding = \"utf-8\"?>";

	/**
	 * Any exception, whether malformed XML or a bad path, yields an empty list, so callers see no
	 * match rather than an error.
	 */
	private List<Node> select(String xmlString, String node) {
		try {
			return DocumentHelper.parseText(xmlString).selectNodes("//" + node);
		} catch (Exception e) {
			return Collections.emptyList();
		}
	}

	@Override
	public boolean isXml(String xmlString) {
		try {
			DocumentHelper.parseText(xmlString);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * null when nothing matches.
	 */
	@Override
	public List<XmlObject> parseString(String xmlString, String node) {
		List<XmlObject> objects = new ArrayList<XmlObject>();
		for (Node n : select(xmlString, node)) {
			// Each match is serialized on its own with the declaration in front, so
			// XmlObject.getValue can parse it as a document whose root is that node.
			objects.add(new XmlObject(DECLARATION + n.asXML()));
		}
		return objects.isEmpty() ? null : objects;
	}

	@Override
	public XmlObject parseStringWithIndex(String xmlString, String node, int index) {
		List<XmlObject> objects = parseString(xmlString, node);
		// A negative index or one past the last match returns null, as no match does; with two
		// matches, index 2 gives null.
		if (objects == null || index < 0 || index >= objects.size()) {
			return null;
		}
		return objects.get(index);
	}

	@Override
	public String createXml(String rootElementString, String elementString) {
		Document document = DocumentHelper.createDocument();
		Branch parent = document;
		// Empty segments are skipped, so "/RGW/lan/" builds the same RGW > lan chain as "RGW/lan",
		// and the text goes on the innermost element: ("RGW/lan", "x") gives
		// <RGW><lan>x</lan></RGW> after the declaration.
		for (String name : rootElementString.split("/")) {
			if (name.length() > 0) {
				parent = parent.addElement(name);
			}
		}
		((Element) parent).setText(elementString);
		// Compact format with no newline after the declaration keeps the whole output on one line.
		OutputFormat format = OutputFormat.createCompactFormat();
		format.setNewLineAfterDeclaration(false);
		StringWriter out = new StringWriter();
		try {
			new XMLWriter(out, format).write(document);
		} catch (IOException e) {
			// A write failure is only printed, and whatever the writer had received so far is
			// returned.
			e.printStackTrace();
		}
		return out.toString();
	}

	@Override
	public int sizeOf(String xmlString, String node) {
		return select(xmlString, node).size();
	}

	/**
	 * The first match's text, untrimmed; null when nothing matches.
	 */
	@Override
	public String getString(String xmlString, String valueString) {
		List<Node> nodes = select(xmlString, valueString);
		return nodes.isEmpty() ? null : nodes.get(0).getText();
	}
}
