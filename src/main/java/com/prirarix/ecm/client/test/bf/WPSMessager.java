/*
 * Sends one XML message to the configured request queue through the shared MessageProcessor. It
 * rebuilds the MQ connection properties from Configure on every call, so first use loads the
 * configuration.
 */
package com.prirarix.ecm.client.test.bf;

import com.nk.tool.jm.mq.JMQProperty;

public class WPSMessager
{

	public static void send(String xml) throws Exception
	{
        JMQProperty mqProp = new JMQProperty();
        mqProp.setHost(Configure.host);
        mqProp.setQueueManager(Configure.queueManager);
        mqProp.setChannel(Configure.channel);
        mqProp.setPort(Configure.port);
        mqProp.setCcsid(Configure.ccsid);
        mqProp.setRequestQueue(Configure.queue);
        
        MessageProcessor wpsMsg = MessageProcessor.getInstance();
        wpsMsg.send(xml, mqProp);
	}

}
