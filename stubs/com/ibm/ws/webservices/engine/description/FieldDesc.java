/*
 * Stand-in for the WebSphere web services engine's bean field description: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.description;

import javax.xml.namespace.QName;

/** Maps a bean property (by name) to its XML name and XML type. */
public abstract class FieldDesc {

	private String fieldName;
	private QName xmlName;
	private QName xmlType;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public QName getXmlName() {
		return xmlName;
	}

	public void setXmlName(QName xmlName) {
		this.xmlName = xmlName;
	}

	public QName getXmlType() {
		return xmlType;
	}

	public void setXmlType(QName xmlType) {
		this.xmlType = xmlType;
	}

	/** True when the property travels as a child element (not as an attribute). */
	public abstract boolean isElement();
}
