/*
 * Static XML helpers of the suites. parseDocument builds a DOM from a file or from a string, toXML
 * writes a DOM back as text, genUUID makes random IDs, and xpFactory is the shared factory from
 * which callers create their own XPath objects.
 */
package com.prirarix.ecm.client.tests;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * DOM/XPath helpers of the suites: parse request templates and responses, write them back as XML.
 */
public class TestUtils {
	/**
	 * Shared by all tests; each caller takes a new XPath from it with newXPath.
	 */
	public static final XPathFactory xpFactory = XPathFactory.newInstance();

	public static Document parseDocument(File file) throws Exception {
		// Builds a new factory and builder on each call, with default settings, so namespaces are
		// not resolved.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	public static Document parseDocument(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
	}

	public static String toXML(Document doc) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Only the encoding named in the XML declaration is set; the StringWriter holds
		// characters, so no bytes are encoded here.
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(doc), new StreamResult(writer));
		return writer.toString();
	}

	public static String genUUID() {
		// Returns 32 hex characters, the 36-character UUID text with its four hyphens removed.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
