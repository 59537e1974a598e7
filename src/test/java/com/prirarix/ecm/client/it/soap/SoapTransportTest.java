/*
 * Tests of the SOAP transport that run on Docs helpers. Every EventID and document ID gets a
 * System.nanoTime() suffix, so each run uses new IDs and does not meet documents stored by an
 * earlier run.
 */
package com.prirarix.ecm.client.it.soap;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import com.prirarix.ecm.client.it.Docs;

/**
 * TransType SOAP (src/test/conf/soap): the proxy through the generated JAX-RPC stub against the
 * stand-in's ECMService at WSProperty's address.
 */
public class SoapTransportTest extends Docs {

	@Test
	public void metadataOnly() throws Exception {
		sendMetadata();
	}

	@Test
	public void createSendsObjectsFromFilePaths() throws Exception {
		assertCreateFromFilesIsStored("EVS" + System.nanoTime(), 5000, 700);
	}

	@Test
	public void createSendsObjectsGivenAsBytes() throws Exception {
		Map<String, byte[]> objects = objects("page1.jpg", 5000, "page2.jpg", 700);
		assertStored(objects, create("EVS" + System.nanoTime(), objects, objects, false));
	}

	@Test
	public void imageQueryLandsObjectsInObjectPath() throws Exception {
		assertQueryLandsInObjectPath("SOAPQ" + System.nanoTime(), 5000, false);
	}

	@Test
	public void documentTheServerDoesNotHoldGivesE() throws Exception {
		// A freshly made ID that nothing stored must answer MsgType E; the whole answer is shown
		// if it does not.
		String rsp = query("NOSUCH" + System.nanoTime(), false);
		assertEquals(rsp, "E", tag(rsp, "MsgType"));
	}
}
