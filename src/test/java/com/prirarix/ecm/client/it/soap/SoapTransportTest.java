package com.prirarix.ecm.client.it.soap;

import static com.prirarix.ecm.client.it.Docs.tag;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.prirarix.ecm.client.ECMClientProxy;
import com.prirarix.ecm.client.Requests;
import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.ctl.ECMClientProxyFactory;
import com.prirarix.ecm.client.it.Docs;
import com.prirarix.ecm.client.it.StandIn;

import ecm.standin.EcmStandIn;

/**
 * TransType SOAP (src/test/conf/soap): the proxy through the generated JAX-RPC stub against the
 * stand-in's ECMService at WSProperty's address.
 */
public class SoapTransportTest {

	private static EcmStandIn ecm;
	private static ECMClientProxy proxy;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startStandIn() {
		ecm = StandIn.get();
		proxy = ECMClientProxyFactory.createProxy();
	}

	private static String query(String docId) throws Exception {
		return proxy.executeECMOperation(Requests.read("query2.xml").replace("DOCID", docId));
	}

	/** Sends create.xml with the objects (paths of files or bytes) and checks the server stored them. */
	private static void create(Map<String, byte[]> objects, Map<String, ?> sent, boolean isFilePath) throws Exception {
		String xml = Docs.request("create.xml", "EVS" + System.nanoTime(), objects);

		Map<?, ?> result = proxy.executeECMOperation(xml, sent, isFilePath);

		String rsp = (String) result.get("Message");
		assertEquals(rsp, "N", tag(rsp, "MsgType"));
		Docs.assertObjects(objects, ecm.getStoredObjects(tag(rsp, "DocumentID")));
	}

	@Test
	public void metadataOnly() throws Exception {
		String rsp = proxy.executeECMOperation(Requests.read("delete.xml"));
		assertEquals(rsp, "N", tag(rsp, "MsgType"));
		assertEquals("000003", tag(rsp, "ReqSerialNo"));
	}

	@Test
	public void createSendsObjectsFromFilePaths() throws Exception {
		Map<String, byte[]> objects = Docs.objects("page1.jpg", 5000, "page2.jpg", 700);
		create(objects, Docs.write(tmp.getRoot(), objects), true);
	}

	@Test
	public void createSendsObjectsGivenAsBytes() throws Exception {
		Map<String, byte[]> objects = Docs.objects("page1.jpg", 5000, "page2.jpg", 700);
		create(objects, objects, false);
	}

	@Test
	public void imageQueryLandsObjectsInObjectPath() throws Exception {
		String docId = "SOAPQ" + System.nanoTime();
		Map<String, byte[]> objects = Docs.objects(docId + "_a.jpg", 5000, docId + "_b.tif", 700);
		Docs.store(ecm, docId, objects);

		String rsp = query(docId);

		assertEquals(rsp, "N", tag(rsp, "MsgType"));
		Docs.assertFiles(objects, new File(SystemConfig.objectPath));
	}

	@Test
	public void documentTheServerDoesNotHoldGivesE() throws Exception {
		String rsp = query("NOSUCH" + System.nanoTime());
		assertEquals(rsp, "E", tag(rsp, "MsgType"));
	}
}
