// Stand-in for the NK toolkit's XML parser/writer interface: a small working replacement, not the vendor's code.
package com.nk.tool.xml.inf;

import com.nk.tool.exception.XMLException;

/**
 * Turns XML text into elements and back.
 */
public interface XMLResolver {

	/**
	 * Parses XML text and returns its root element.
	 */
	DataElement resolveXML(String xml) throws XMLException;

	/**
	 * The XML text, with declaration, of the whole document holding the element; an element that
	 * is in no document is written as the root.
	 */
	String construct(DataElement element) throws XMLException;
}
