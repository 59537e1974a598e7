/*
 * Names the mq protocol; all message handling comes from JMController.
 */
package com.prirarix.ecm.client.ctl;

/**
 * 利用MQ协议上送TradeCode和元数据，下载影像数据
 */
public class MQController extends JMController {

	/**
	 * @return string
	 * {@inheritDoc}
	 */
	public String getProtocol() {
		return "mq";
	}

}
