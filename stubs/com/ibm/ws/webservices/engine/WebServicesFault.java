/*
 * Stand-in for the WebSphere web services engine's fault: a small working replacement, not the
 * vendor's code.
 */
package com.ibm.ws.webservices.engine;

import java.lang.reflect.InvocationTargetException;

import javax.xml.namespace.QName;

/**
 * A SOAP fault, either received from the server (code, string, actor, detail text) or made from
 * a local failure (the cause is kept).
 */
public class WebServicesFault extends java.rmi.RemoteException {

	private static final long serialVersionUID = 1L;

	private final QName faultCode;
	private final String faultString;
	private final String faultActor;
	private final String faultDetail;

	public WebServicesFault(QName faultCode, String faultString, String faultActor, String faultDetail) {
		super(faultString);
		this.faultCode = faultCode;
		this.faultString = faultString;
		this.faultActor = faultActor;
		this.faultDetail = faultDetail;
	}

	public WebServicesFault(String faultString) {
		this(Constants.FAULT_SERVER, faultString, null, null);
	}

	public WebServicesFault(String faultString, Throwable cause) {
		super(faultString, cause);
		this.faultCode = Constants.FAULT_SERVER;
		this.faultString = faultString;
		this.faultActor = null;
		this.faultDetail = null;
	}

	/** Wraps a local failure; a fault passes through unchanged. */
	public static WebServicesFault makeFault(Exception e) {
		Throwable t = e;
		if (t instanceof InvocationTargetException && t.getCause() != null) {
			t = t.getCause();
		}
		if (t instanceof WebServicesFault) {
			return (WebServicesFault) t;
		}
		return new WebServicesFault(t.toString(), t);
	}

	/** The fault string alone (a wrapped cause is available from getCause()). */
	@Override
	public String getMessage() {
		return faultString;
	}

	public QName getFaultCode() {
		return faultCode;
	}

	public String getFaultString() {
		return faultString;
	}

	public String getFaultActor() {
		return faultActor;
	}

	public String getFaultDetail() {
		return faultDetail;
	}

	/**
	 * The declared (user) exception the fault maps to. The operations here declare no faults,
	 * so there is none.
	 */
	public Throwable getUserException() {
		return null;
	}
}
