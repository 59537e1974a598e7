package com.prirarix.ecm.client.it.jms;

import org.junit.Test;

import com.prirarix.ecm.client.it.Docs;

/**
 * TransType JMS (src/test/conf/jms): the connection factory is the one JNDI finds under the
 * configured connFactory name; requests and objects go through the stand-in's broker.
 */
public class JmsTransportTest extends Docs {

	@Test
	public void createSendsObjectsThatTheServerStores() throws Exception {
		assertCreateFromFilesIsStored("EVJ" + System.nanoTime(), 1500, 4000);
	}

	@Test
	public void imageQueryLandsObjectsInObjectPath() throws Exception {
		assertQueryLandsInObjectPath("JMSQ" + System.nanoTime(), 2000, true);
	}
}
