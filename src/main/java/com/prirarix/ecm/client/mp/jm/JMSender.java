/*
 * Implements Sender by delegating each string or byte send and receive to static MQCommService
 * calls, with a start log line before and an elapsed-milliseconds line at fatal level after.
 * Exceptions from MQCommService pass straight through, so no timing line is logged on failure. The
 * segmented send delegates without any logging.
 */
package com.prirarix.ecm.client.mp.jm;

import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.mp.Sender;
import com.prirarix.ecm.client.svc.MQCommService;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.nk.tool.jm.Property;

import java.util.Map;

public class JMSender implements Sender {
	
	
	public void send(String requestXml, Property prop)
	throws ClientProxyException {
		ClientProxyLogger.getLogger().info("Send string message ...");
		long startTime = System.currentTimeMillis();
		MQCommService.send(requestXml, prop);
		ClientProxyLogger.getLogger().fatal(
				"Send string message cost: "
						+ (System.currentTimeMillis() - startTime) + "(ms)");

	}

	
	/**
	 * Byte-array overload not declared by Sender; callers reach it only through a JMSender
	 * reference.
	 */
	public void send(byte[] bytes, Property prop)
	throws ClientProxyException {
		ClientProxyLogger.getLogger().info("Send bytes message ...");
		long startTime = System.currentTimeMillis();
		MQCommService.sendBytes(bytes, prop);
		ClientProxyLogger.getLogger().fatal(
				"Send bytes message cost: "
						+ (System.currentTimeMillis() - startTime) + "(ms)");

	}

	public String get(Property prop) throws ClientProxyException {
		ClientProxyLogger.getLogger().info("Get string message ...");
		long startTime = System.currentTimeMillis();

		String result = null;
		// Whatever receive returns, including null, is handed back unchanged.
		result = MQCommService.receive(prop);
		ClientProxyLogger.getLogger().fatal(
				"Get string message cost: "
						+ (System.currentTimeMillis() - startTime) + "(ms)");

		return result;
	}

	public byte[] getBytes(Property prop) throws ClientProxyException {
		ClientProxyLogger.getLogger().info("Get bytes message ...");
		long startTime = System.currentTimeMillis();
		byte[] result = null;
		result = MQCommService.receiverBytes(prop);
		ClientProxyLogger.getLogger().fatal(
				"Get bytes message cost: "
						+ (System.currentTimeMillis() - startTime) + "(ms)");
		return result;
	}

	
	/**
	 * Forwards segSize, the file map and batchId unchanged; how segments are cut is decided inside
	 * MQCommService.
	 */
	public void send(String xml, Property property, int segSize, Map files,
			String batchId) throws ClientProxyException {
		MQCommService.send(xml, property, segSize, files, batchId);
		
	}
}
