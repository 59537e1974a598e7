/*
 * Stand-in for the WebSphere web services engine's constants: a small working replacement, not
 * the vendor's code.
 */
package com.ibm.ws.webservices.engine;

import com.ibm.ws.webservices.engine.utils.QNameTable;

import javax.xml.namespace.QName;

/** Namespaces, names and property keys shared by the engine stand-in. */
public final class Constants {

	public static final String NS_SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String NS_XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String NS_XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String NS_WSDL_SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";

	public static final QName SOAP_ENVELOPE = QNameTable.createQName(NS_SOAP_ENV, "Envelope");
	public static final QName SOAP_BODY = QNameTable.createQName(NS_SOAP_ENV, "Body");
	public static final QName SOAP_FAULT = QNameTable.createQName(NS_SOAP_ENV, "Fault");
	public static final QName FAULT_SERVER = QNameTable.createQName(NS_SOAP_ENV, "Server");
	public static final QName FAULT_CLIENT = QNameTable.createQName(NS_SOAP_ENV, "Client");
	public static final QName XSD_STRING = QNameTable.createQName(NS_XSD, "string");
	public static final QName XSD_BASE64 = QNameTable.createQName(NS_XSD, "base64Binary");

	/** The one (de)serialization mechanism of this stand-in: DOM in, character stream out. */
	public static final String MECHANISM = "DOM";

	/** MessageContext property: write xsi:type attributes (Boolean, default false). */
	public static final String SEND_TYPE_ATTR = "send_type_attr";
	/** Stub / MessageContext property: HTTP connect and read timeout in milliseconds (Integer). */
	public static final String TIMEOUT = "timeout";

	private Constants() {
	}
}
