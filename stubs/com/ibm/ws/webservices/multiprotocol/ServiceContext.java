/*
 * Stand-in for the WebSphere web services engine's multi-protocol service context: a small
 * working replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.multiprotocol;

import java.util.Map;

import javax.xml.namespace.QName;

/** Per service settings of a generated locator: its name and endpoint overrides by port name. */
public class ServiceContext {

	private final QName serviceName;
	private String locatorName;
	private Map overriddingEndpointURIs;

	public ServiceContext(QName serviceName) {
		this.serviceName = serviceName;
	}

	public QName getServiceName() {
		return serviceName;
	}

	public String getLocatorName() {
		return locatorName;
	}

	public void setLocatorName(String locatorName) {
		this.locatorName = locatorName;
	}

	/** Port name to endpoint address; null when nothing is overridden. */
	public Map getOverriddingEndpointURIs() {
		return overriddingEndpointURIs;
	}

	public void setOverriddingEndpointURIs(Map overriddingEndpointURIs) {
		this.overriddingEndpointURIs = overriddingEndpointURIs;
	}
}
