/*
 * Stand-in for the WebSphere web services engine's operation use: a small working replacement,
 * not the vendor's code.
 */
package com.ibm.ws.webservices.engine.enumtype;

/** SOAP body use of an operation. */
public enum Use {
	LITERAL, ENCODED
}
