package com.prirarix.ecm.client.it.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.it.Docs;
import com.prirarix.ecm.client.utl.HttpURLHealthCheck;

import ecm.standin.HttpEndpoint;

/**
 * TransType HTTP (src/test/conf/http): the proxy against the stand-in's endpoints at both HttpURLs,
 * the health check choosing between them.
 */
public class HttpTransportTest extends Docs {
	/** A response object name: the stored name with "_" and a 32-digit uuid before the extension. */
	private static final Pattern SUFFIXED = Pattern
			.compile("<ResourceObjectName>((.*?)_[0-9a-f]{32}(\\.[^<]*))</ResourceObjectName>");

	@Test
	public void metadataOnly() throws Exception {
		sendMetadata();
	}

	@Test
	public void createSendsObjectsThatTheServerStores() throws Exception {
		assertCreateFromFilesIsStored("EVH" + System.nanoTime(), 5000, 700);
	}

	@Test
	public void imageQueryLandsObjectsUnderTheSuffixedNames() throws Exception {
		String docId = "HTTPQ" + System.nanoTime();
		Map<String, byte[]> objects = objects("a.jpg", 5000, "b.tif", 700);

		String rsp = storeAndQuery(docId, objects, false);

		assertEquals(SystemConfig.objectPath, tag(rsp, "DocumentPath"));
		Map<String, byte[]> landed = new HashMap<String, byte[]>();
		// Group 1 is the name as landed and group 2 plus group 3 is the stored name. For example,
		// "a_" followed by 32 hex digits and ".jpg" is read from objectPath under that full name
		// and keyed "a.jpg". This lets assertObjects compare it with the sent map.
		for (Matcher m = SUFFIXED.matcher(rsp); m.find();) {
			landed.put(m.group(2) + m.group(3), Files.readAllBytes(Paths.get(SystemConfig.objectPath, m.group(1))));
		}
		assertObjects(objects, landed);
	}

	@Test
	public void imageQueryIntoAMissingObjectPathAnswersAnError() throws Exception {
		assertQueryIntoAMissingObjectPathFails("HTTPX" + System.nanoTime());
	}

	@Test
	public void firstUrlDownSendsToTheHealthyOne() throws Exception {
		HttpEndpoint first = ecm.getHttpEndpoints().get(0);
		first.stop();
		try {
			// The health check is given 10 seconds, polled every 50 ms, to switch to the second
			// URL. Once the deadline passes, the assertion fails instead of looping forever.
			long end = System.currentTimeMillis() + 10000;
			while (!SystemConfig.httpUrls[1].equals(HttpURLHealthCheck.getHealthyHttpURL())) {
				assertTrue("the health check did not notice the first URL is down", System.currentTimeMillis() < end);
				Thread.sleep(50);
			}
			sendMetadata();
		} finally {
			// Restarted even when the wait or the send fails, so a failure here does not leave
			// later tests with one URL down.
			first.start();
		}
	}
}
