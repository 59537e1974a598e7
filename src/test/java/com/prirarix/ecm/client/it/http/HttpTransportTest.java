package com.prirarix.ecm.client.it.http;

import static com.prirarix.ecm.client.it.Docs.tag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import com.prirarix.ecm.client.utl.HttpURLHealthCheck;

import ecm.standin.EcmStandIn;
import ecm.standin.HttpEndpoint;

/**
 * TransType HTTP (src/test/conf/http): the proxy against the stand-in's endpoints at both HttpURLs,
 * the health check choosing between them.
 */
public class HttpTransportTest {
	/** A response object name: the stored name with "_" and a 32-digit uuid before the extension. */
	private static final Pattern SUFFIXED = Pattern
			.compile("<ResourceObjectName>((.*?)_[0-9a-f]{32}(\\.[^<]*))</ResourceObjectName>");

	private static EcmStandIn ecm;
	private static ECMClientProxy proxy;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startStandIn() {
		ecm = StandIn.get();
		proxy = ECMClientProxyFactory.createProxy();
	}

	/** Sends delete.xml (metadata only) and checks the answer is N for this request. */
	private static void sendMetadata() throws Exception {
		String rsp = proxy.executeECMOperation(Requests.read("delete.xml"));
		assertEquals(rsp, "N", tag(rsp, "MsgType"));
		assertEquals("000003", tag(rsp, "ReqSerialNo"));
	}

	@Test
	public void metadataOnly() throws Exception {
		sendMetadata();
	}

	@Test
	public void createSendsObjectsThatTheServerStores() throws Exception {
		Map<String, byte[]> objects = Docs.objects("page1.jpg", 5000, "page2.jpg", 700);
		String xml = Docs.request("create.xml", "EVH" + System.nanoTime(), objects);

		Map<?, ?> result = proxy.executeECMOperation(xml, Docs.write(tmp.getRoot(), objects), true);

		String rsp = (String) result.get("Message");
		assertEquals(rsp, "N", tag(rsp, "MsgType"));
		Docs.assertObjects(objects, ecm.getStoredObjects(tag(rsp, "DocumentID")));
	}

	@Test
	public void imageQueryLandsObjectsUnderTheSuffixedNames() throws Exception {
		String docId = "HTTPQ" + System.nanoTime();
		Map<String, byte[]> objects = Docs.objects("a.jpg", 5000, "b.tif", 700);
		Docs.store(ecm, docId, objects);

		String rsp = proxy.executeECMOperation(Requests.read("query2.xml").replace("DOCID", docId));

		assertEquals(rsp, "N", tag(rsp, "MsgType"));
		assertEquals(SystemConfig.objectPath, tag(rsp, "DocumentPath"));
		Map<String, byte[]> landed = new HashMap<String, byte[]>();
		for (Matcher m = SUFFIXED.matcher(rsp); m.find();) {
			landed.put(m.group(2) + m.group(3), Files.readAllBytes(Paths.get(SystemConfig.objectPath, m.group(1))));
		}
		Docs.assertObjects(objects, landed);
	}

	@Test
	public void firstUrlDownSendsToTheHealthyOne() throws Exception {
		HttpEndpoint first = ecm.getHttpEndpoints().get(0);
		first.stop();
		try {
			long end = System.currentTimeMillis() + 10000;
			while (!SystemConfig.httpUrls[1].equals(HttpURLHealthCheck.getHealthyHttpURL())) {
				assertTrue("the health check did not notice the first URL is down", System.currentTimeMillis() < end);
				Thread.sleep(50);
			}
			sendMetadata();
		} finally {
			first.start();
		}
	}
}
