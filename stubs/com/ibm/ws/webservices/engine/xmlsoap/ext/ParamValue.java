/*
 * Stand-in for the WebSphere web services engine's result value holder: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.xmlsoap.ext;

import javax.xml.namespace.QName;

/** One value of a response: the return value or an output parameter, with its element name. */
public class ParamValue {

	private final QName qname;
	private final Object value;

	public ParamValue(QName qname, Object value) {
		this.qname = qname;
		this.value = value;
	}

	public QName getQName() {
		return qname;
	}

	public Object getValue() {
		return value;
	}
}
