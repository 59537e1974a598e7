/*
 * Stand-in for the WebSphere web services engine's operation style: a small working replacement,
 * not the vendor's code.
 */
package com.ibm.ws.webservices.engine.enumtype;

/** SOAP binding style of an operation. WRAPPED puts the parts inside an element named after the operation. */
public enum Style {
	RPC, DOCUMENT, WRAPPED
}
