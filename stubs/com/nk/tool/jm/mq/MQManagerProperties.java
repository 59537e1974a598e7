// Stand-in for the NK toolkit's queue manager settings: a small working replacement, not the vendor's code.
package com.nk.tool.jm.mq;

/**
 * Connection settings of one queue manager.
 */
public class MQManagerProperties {

	private final String hostname;
	private final String channel;
	private final String qManager;
	private final int ccsid;
	private final int port;

	public MQManagerProperties(String hostname, String channel, String qManager, int ccsid, int port) {
		this.hostname = hostname;
		this.channel = channel;
		this.qManager = qManager;
		this.ccsid = ccsid;
		this.port = port;
	}

	public String getHostname() {
		return hostname;
	}

	public String getChannel() {
		return channel;
	}

	public String getQManager() {
		return qManager;
	}

	public int getCcsid() {
		return ccsid;
	}

	public int getPort() {
		return port;
	}

	public String toString() {
		return "MQManager[host=" + hostname + ", port=" + port + ", channel=" + channel
				+ ", queueManager=" + qManager + ", ccsid=" + ccsid + "]";
	}
}
