// Stand-in for the NK toolkit's XML element interface: a small working replacement, not the vendor's code.
package com.nk.tool.xml.inf;

import java.util.List;

/**
 * One XML element. Paths are dotted child element names walked from this element, for example
 * "ESBBody.AppRequest.AppReqHead.TradeCode"; at each step the first child with that name is taken.
 */
public interface DataElement {

	/**
	 * The element at the dotted path below this one, or null when any step is absent.
	 */
	DataElement getElement(String path);

	/**
	 * The child elements of this element, in document order.
	 */
	List<DataElement> getElements();

	/**
	 * The child elements of the element at the dotted path; empty when the path is absent.
	 */
	List<DataElement> getElements(String path);

	/**
	 * The element's own text, without leading and trailing white space.
	 */
	String getStringValue();

	int getIntValue();

	long getLongValue();

	/**
	 * True when the text is "true", ignoring case.
	 */
	boolean getBooleanValue();

	/**
	 * Replaces the element's text; null means empty text.
	 */
	void setValue(String value);

	/**
	 * Appends a child. A child that already belongs to another tree is appended as a copy.
	 */
	void addElement(DataElement child);

	/**
	 * The element's XML text, without declaration.
	 */
	String toString();
}
