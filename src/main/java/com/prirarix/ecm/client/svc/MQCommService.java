/*
 * Static wrapper that sends and receives string and byte messages through one shared JavaMessage
 * processor. The processor is taken from the NKToolFactoryHelp factory for
 * SystemConfig.selectType. Each MessageException is turned into a ClientProxyException that
 * carries only its message text.
 */
package com.prirarix.ecm.client.svc;

import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.nk.tool.NKToolFactoryHelp;
import com.nk.tool.jm.JavaMessage;
import com.nk.tool.jm.MessageException;
import com.nk.tool.jm.Property;

import java.util.Map;

public class MQCommService implements CommService {

	/**
	 * Created once when the class is initialised; every method in the class goes through this one
	 * instance.
	 */
	private static JavaMessage processor = NKToolFactoryHelp.getFactoryInstance().getJavaMessage(SystemConfig.selectType);


	public static void send(String xmlContent, Property mqProp) throws ClientProxyException {
		try {
			processor.send(xmlContent, mqProp);
		} catch (MessageException e) {
			// Only the message text is passed on, so the original exception is not attached as a
			// cause.
			throw new ClientProxyException(e.getMessage());
		}
	}

	public static void sendBytes(byte[] bytes, Property mqProp) throws ClientProxyException {
		try {
			processor.send(bytes, mqProp);
		} catch (MessageException e) {
			throw new ClientProxyException(e.getMessage());
		}
	}


	public static String receive(Property mqProp) throws ClientProxyException {
		String result = null;
		try {
			result = processor.receive(mqProp, true);
		} catch (MessageException e) {
			throw new ClientProxyException(e.getMessage());
		}
		return result;
	}
	
	public static byte[] receiverBytes(Property mqPros) throws ClientProxyException{
		byte[] bytes=null;
		try {
			bytes = processor.receiveBytes(mqPros, true);
		} catch (MessageException e) {
			throw new ClientProxyException(e.getMessage());
		}
		return bytes;
		
	}


	/**
	 * Passes the XML, the file map, the segment size and the batch id to the processor in one
	 * call.
	 */
	public static void send(String xml, Property mqProperty, int segSize, Map files, String batchId) throws ClientProxyException{
		try {
			processor.send(xml, mqProperty, segSize, files, batchId);
		} catch (MessageException e) {
			throw new ClientProxyException(e.getMessage());
		}
	}

}
