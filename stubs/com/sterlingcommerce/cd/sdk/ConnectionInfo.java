/*
 * Stand-in for the Connect:Direct Java API (not served): what the node signed on to.
 */
package com.sterlingcommerce.cd.sdk;

public class ConnectionInfo {
	private final String nodeName;
	private final String osType;

	public ConnectionInfo(String nodeName, String osType) {
		this.nodeName = nodeName;
		this.osType = osType;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getOSType() {
		return osType;
	}
}
