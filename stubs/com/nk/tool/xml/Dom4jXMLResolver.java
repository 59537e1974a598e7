// Stand-in for the NK toolkit's dom4j XML resolver: a small working replacement, not the vendor's code.
package com.nk.tool.xml;

import com.nk.tool.exception.XMLException;
import com.nk.tool.xml.inf.DataElement;
import com.nk.tool.xml.inf.XMLResolver;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * XMLResolver over dom4j. Stateless, so one instance may be shared by threads.
 */
public class Dom4jXMLResolver implements XMLResolver {

	private static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	public DataElement resolveXML(String xml) throws XMLException {
		return new Dom4jDataElementImpl(parse(xml));
	}

	public String construct(DataElement element) throws XMLException {
		if (element == null) {
			throw new XMLException("Cannot construct XML from a null element");
		}
		Element node;
		if (element instanceof Dom4jDataElementImpl) {
			node = ((Dom4jDataElementImpl) element).getDom4jElement();
			Document doc = node.getDocument();
			if (doc != null && doc.getRootElement() != null) {
				node = doc.getRootElement();
			}
		} else {
			node = parse(element.toString());
		}
		return DECLARATION + node.asXML();
	}

	/**
	 * Parses XML text into the root element of a new document. External entities are not loaded.
	 */
	static Element parse(String xml) throws XMLException {
		if (xml == null) {
			throw new XMLException("XML text is null");
		}
		String text = xml.startsWith("\uFEFF") ? xml.substring(1) : xml;
		text = text.strip();
		try {
			SAXReader reader = SAXReader.createDefault();
			Document doc = reader.read(new StringReader(text));
			return doc.getRootElement();
		} catch (DocumentException e) {
			throw new XMLException("Invalid XML: " + e.getMessage(), e);
		}
	}
}
