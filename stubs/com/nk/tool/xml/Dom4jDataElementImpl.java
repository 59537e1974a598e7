// Stand-in for the NK toolkit's dom4j element wrapper: a small working replacement, not the vendor's code.
package com.nk.tool.xml;

import com.nk.tool.exception.XMLException;
import com.nk.tool.xml.inf.DataElement;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * DataElement over a dom4j Element. Wrappers are light views: changes go to the wrapped element.
 */
public class Dom4jDataElementImpl implements DataElement {

	private final Element element;

	/**
	 * A new element with the given name, in no document.
	 */
	public Dom4jDataElementImpl(String name) {
		this(DocumentHelper.createElement(name));
	}

	/**
	 * A view of an existing dom4j element.
	 */
	public Dom4jDataElementImpl(Element element) {
		if (element == null) {
			throw new XMLException("Element is null");
		}
		this.element = element;
	}

	/**
	 * The wrapped dom4j element.
	 */
	public Element getDom4jElement() {
		return element;
	}

	public DataElement getElement(String path) {
		Element found = find(path);
		return found == null ? null : new Dom4jDataElementImpl(found);
	}

	public List<DataElement> getElements() {
		return wrap(element);
	}

	public List<DataElement> getElements(String path) {
		Element found = find(path);
		if (found == null) {
			return new ArrayList<DataElement>();
		}
		return wrap(found);
	}

	public String getStringValue() {
		return element.getText().trim();
	}

	public int getIntValue() {
		String text = getStringValue();
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new XMLException("Element " + element.getName() + " is not an int: '" + text + "'", e);
		}
	}

	public long getLongValue() {
		String text = getStringValue();
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			throw new XMLException("Element " + element.getName() + " is not a long: '" + text + "'", e);
		}
	}

	public boolean getBooleanValue() {
		return Boolean.parseBoolean(getStringValue());
	}

	public void setValue(String value) {
		element.setText(value == null ? "" : value);
	}

	public void addElement(DataElement child) {
		if (child == null) {
			throw new XMLException("Cannot add a null element to " + element.getName());
		}
		Element node;
		if (child instanceof Dom4jDataElementImpl) {
			node = ((Dom4jDataElementImpl) child).element;
			if (node.getParent() != null || node.getDocument() != null) {
				node = node.createCopy();
			}
		} else {
			node = Dom4jXMLResolver.parse(child.toString());
		}
		element.add(node);
	}

	public String toString() {
		return element.asXML();
	}

	private Element find(String path) {
		if (path == null) {
			return null;
		}
		Element current = element;
		for (String step : path.split("\\.")) {
			if (step.isEmpty()) {
				continue;
			}
			current = current.element(step);
			if (current == null) {
				return null;
			}
		}
		return current;
	}

	private static List<DataElement> wrap(Element parent) {
		List<Element> children = parent.elements();
		if (children.isEmpty()) {
			return new ArrayList<DataElement>();
		}
		List<DataElement> result = new ArrayList<DataElement>(children.size());
		for (Element e : children) {
			result.add(new Dom4jDataElementImpl(e));
		}
		return result;
	}
}
