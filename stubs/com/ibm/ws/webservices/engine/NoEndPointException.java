/*
 * Stand-in for the WebSphere web services engine's missing endpoint fault: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine;

/** Thrown by a stub call when the stub has no endpoint address. */
public class NoEndPointException extends WebServicesFault {

	private static final long serialVersionUID = 1L;

	public NoEndPointException() {
		super(Constants.FAULT_CLIENT, "No endpoint address is set", null, null);
	}
}
