// Stand-in for the NK toolkit's message exchange settings: a small working replacement, not the vendor's code.
package com.nk.tool.jm.mq;

import com.nk.tool.jm.Property;

/**
 * Settings of one message exchange: broker address (host, port), JNDI connection factory name
 * (for JMS), queues, and the message id used as correlation id.
 */
public class JMQProperty implements Property {

	private String host;
	private int port;
	private String channel;
	private String queueManager;
	private int ccsid;
	private String requestQueue;
	private String responseQueue;
	private String connFactory;
	private String selectType;
	private byte[] messageId;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getQueueManager() {
		return queueManager;
	}

	public void setQueueManager(String queueManager) {
		this.queueManager = queueManager;
	}

	public int getCcsid() {
		return ccsid;
	}

	public void setCcsid(int ccsid) {
		this.ccsid = ccsid;
	}

	public String getRequestQueue() {
		return requestQueue;
	}

	public void setRequestQueue(String requestQueue) {
		this.requestQueue = requestQueue;
	}

	public String getResponseQueue() {
		return responseQueue;
	}

	public void setResponseQueue(String responseQueue) {
		this.responseQueue = responseQueue;
	}

	public String getConnFactory() {
		return connFactory;
	}

	public void setConnFactory(String connFactory) {
		this.connFactory = connFactory;
	}

	public String getSelectType() {
		return selectType;
	}

	public void setSelectType(String selectType) {
		this.selectType = selectType;
	}

	public byte[] getMessageId() {
		return messageId;
	}

	public void setMessageId(byte[] messageId) {
		this.messageId = messageId;
	}

	public String toString() {
		return "JMQProperty[host=" + host + ", port=" + port + ", queueManager=" + queueManager
				+ ", connFactory=" + connFactory + ", selectType=" + selectType
				+ ", requestQueue=" + requestQueue + ", responseQueue=" + responseQueue
				+ ", messageId=" + (messageId == null ? null : new String(messageId)) + "]";
	}
}
