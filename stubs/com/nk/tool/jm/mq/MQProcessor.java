// Stand-in for the NK toolkit's MQ message processor: a small working replacement, not the vendor's code.
package com.nk.tool.jm.mq;

import com.nk.tool.jm.MessageException;
import com.nk.tool.jm.jms.JMSProcessor;

import jakarta.jms.ConnectionFactory;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * JavaMessage over an ActiveMQ broker at tcp://host:port of the JMQProperty, which stands in for
 * the MQ queue manager. Channel, queue manager and CCSID are not used.
 */
public class MQProcessor extends JMSProcessor {

	protected ConnectionFactory connectionFactory(JMQProperty prop) throws MessageException {
		if (prop.getHost() == null || prop.getHost().isEmpty() || prop.getPort() <= 0) {
			throw new MessageException("No broker host and port set: " + prop);
		}
		String url = "tcp://" + prop.getHost() + ":" + prop.getPort();
		return cached(url, () -> {
			ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(url);
			// Consumers pull one message at a time, so none is held back by a short-lived consumer.
			factory.getPrefetchPolicy().setQueuePrefetch(0);
			return factory;
		});
	}
}
