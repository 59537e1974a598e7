package com.prirarix.ecm.client.ctl;

/**
 * JMSController类.
 */
public class JMSController extends JMController {
	/**
	 * @return string
	 * {@inheritDoc}
	 */
	public String getProtocol() {
		// Protocol key for this variant; all transfer logic is inherited.
		return "jms";
	}

}
