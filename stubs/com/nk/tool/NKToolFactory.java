// Stand-in for the NK toolkit's tool factory: a small working replacement, not the vendor's code.
package com.nk.tool;

import com.nk.tool.jm.JavaMessage;
import com.nk.tool.jm.jms.JMSProcessor;
import com.nk.tool.jm.mq.MQProcessor;
import com.nk.tool.xml.Dom4jXMLResolver;
import com.nk.tool.xml.inf.XMLResolver;

/**
 * Hands out the XML resolver and message processors.
 */
public class NKToolFactory {

	private final XMLResolver resolver = new Dom4jXMLResolver();

	NKToolFactory() {
	}

	/**
	 * The shared, thread-safe XML resolver.
	 */
	public XMLResolver getXMLResolver() {
		return resolver;
	}

	/**
	 * A processor for the transport: "JMS" (any case) uses a JNDI connection factory; "MQ",
	 * "FTPMQ" and anything else use the broker at the property's host and port.
	 */
	public JavaMessage getJavaMessage(String selectType) {
		if ("JMS".equalsIgnoreCase(selectType)) {
			return new JMSProcessor();
		}
		return new MQProcessor();
	}
}
