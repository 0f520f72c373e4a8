package com.tordera.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the server's XML answers with the platform DOM parser.
 */
public class XMLParser {

	/**
	 * Returns null, after printing the error, when xml cannot be parsed.
	 */
	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getValue(Element item, String tag) {
		return getElementValue(item.getElementsByTagName(tag).item(0));
	}

	public String getCDataValue(Element item, String tag) {
		return getElementValue(item.getElementsByTagName(tag).item(0));
	}

	/**
	 * The text and CDATA children of elem joined; the literal "" when there are none, since
	 * callers compare with != "".
	 */
	private String getElementValue(Node elem) {
		StringBuilder sb = new StringBuilder();
		if (elem != null) {
			for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
					sb.append(child.getNodeValue());
			}
		}
		return sb.length() == 0 ? "" : sb.toString();
	}
}
