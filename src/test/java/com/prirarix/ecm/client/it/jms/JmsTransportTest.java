package com.prirarix.ecm.client.it.jms;

import static com.prirarix.ecm.client.it.Docs.tag;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.prirarix.ecm.client.Requests;
import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.ctl.ECMClientProxyFactory;
import com.prirarix.ecm.client.it.Docs;
import com.prirarix.ecm.client.it.StandIn;

import ecm.standin.EcmStandIn;

/**
 * TransType JMS (src/test/conf/jms): the connection factory is the one JNDI finds under the
 * configured connFactory name; requests and objects go through the stand-in's broker.
 */
public class JmsTransportTest {

	private static EcmStandIn ecm;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startStandIn() {
		ecm = StandIn.get();
	}

	@Test
	public void createSendsObjectsThatTheServerStores() throws Exception {
		Map<String, byte[]> objects = Docs.objects("page1.jpg", 1500, "page2.jpg", 4000);
		String xml = Docs.request("create.xml", "EVJ" + System.nanoTime(), objects);

		Map<?, ?> result = ECMClientProxyFactory.createProxy().executeECMOperation(xml,
				Docs.write(tmp.getRoot(), objects), true);

		String rsp = (String) result.get("Message");
		assertEquals(rsp, "N", tag(rsp, "MsgType"));
		Docs.assertObjects(objects, ecm.getStoredObjects(tag(rsp, "DocumentID")));
	}

	@Test
	public void imageQueryLandsObjectsInObjectPath() throws Exception {
		String docId = "JMSQ" + System.nanoTime();
		Map<String, byte[]> objects = Docs.objects(docId + "_a.jpg", 2000, docId + "_b.tif", 700);
		Docs.store(ecm, docId, objects);
		String xml = Requests.read("query2.xml").replace("DOCID", docId);

		Map<?, ?> result = ECMClientProxyFactory.createProxy().executeECMOperation(xml, null, true);

		String rsp = (String) result.get("Message");
		assertEquals(rsp, "N", tag(rsp, "MsgType"));
		Docs.assertFiles(objects, new File(SystemConfig.objectPath));
	}
}
