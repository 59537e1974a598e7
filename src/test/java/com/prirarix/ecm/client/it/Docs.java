package com.prirarix.ecm.client.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.prirarix.ecm.client.ECMClientProxy;
import com.prirarix.ecm.client.Requests;
import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.ctl.ECMClientProxyFactory;

import ecm.standin.EcmStandIn;

/**
 * The base of the transport tests (the ECM stand-in, started before a class's tests, a proxy and a
 * temporary folder per test) and their small helpers: objects with random (binary) content, written
 * as files or put in the stand-in's store, compared by bytes; requests sent through the proxy.
 */
public abstract class Docs {

	protected static EcmStandIn ecm;
	protected static ECMClientProxy proxy;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected Docs() {
	}

	@BeforeClass
	public static void startStandIn() {
		ecm = StandIn.get();
		proxy = ECMClientProxyFactory.createProxy();
	}

	/** Sends delete.xml (metadata only) and checks the answer is N for this request. */
	protected static void sendMetadata() throws Exception {
		String rsp = proxy.executeECMOperation(Requests.read("delete.xml"));
		assertEquals(rsp, "N", tag(rsp, "MsgType"));
		assertEquals("000003", tag(rsp, "ReqSerialNo"));
	}

	/**
	 * Sends create.xml with this EventID and the objects by the map call (sent: their file paths
	 * when isFilePath, else their bytes); the answer must be N. Returns it.
	 */
	protected static String create(String eventId, Map<String, byte[]> objects, Map<String, ?> sent,
			boolean isFilePath) throws Exception {
		Map<?, ?> result = proxy.executeECMOperation(request("create.xml", eventId, objects), sent, isFilePath);
		String rsp = (String) result.get("Message");
		assertEquals(rsp, "N", tag(rsp, "MsgType"));
		return rsp;
	}

	/** Sends query2.xml for docId by the map call (mapCall, no objects given) or the String call; the answer. */
	protected static String query(String docId, boolean mapCall) throws Exception {
		String xml = Requests.read("query2.xml").replace("DOCID", docId);
		return mapCall ? (String) proxy.executeECMOperation(xml, null, true).get("Message")
				: proxy.executeECMOperation(xml);
	}

	/** Puts document docId with the objects in the stand-in's store and queries it; the answer must be N. */
	protected static String storeAndQuery(String docId, Map<String, byte[]> objects, boolean mapCall)
			throws Exception {
		store(ecm, docId, objects);
		String rsp = query(docId, mapCall);
		assertEquals(rsp, "N", tag(rsp, "MsgType"));
		return rsp;
	}

	/** Creates page1.jpg and page2.jpg of these sizes, given as file paths; the stand-in must store them. */
	protected void assertCreateFromFilesIsStored(String eventId, int size1, int size2) throws Exception {
		Map<String, byte[]> objects = objects("page1.jpg", size1, "page2.jpg", size2);
		assertStored(objects, create(eventId, objects, write(tmp.getRoot(), objects), true));
	}

	/**
	 * Stores document docId with objects docId_a.jpg (size bytes) and docId_b.tif (700 bytes) and
	 * queries it (storeAndQuery); the objects must land in objectPath. Returns the answer.
	 */
	protected static String assertQueryLandsInObjectPath(String docId, int size, boolean mapCall) throws Exception {
		Map<String, byte[]> objects = objects(docId + "_a.jpg", size, docId + "_b.tif", 700);
		String rsp = storeAndQuery(docId, objects, mapCall);
		assertFiles(objects, new File(SystemConfig.objectPath));
		return rsp;
	}

	/** The stand-in holds the objects under the DocumentID of the answer rsp. */
	protected static void assertStored(Map<String, byte[]> expected, String rsp) {
		assertObjects(expected, ecm.getStoredObjects(tag(rsp, "DocumentID")));
	}

	/** Objects by name from pairs of name and size. */
	public static Map<String, byte[]> objects(Object... nameSize) {
		Map<String, byte[]> objects = new LinkedHashMap<String, byte[]>();
		Random random = new Random();
		for (int i = 0; i < nameSize.length; i += 2) {
			byte[] data = new byte[(Integer) nameSize[i + 1]];
			random.nextBytes(data);
			objects.put((String) nameSize[i], data);
		}
		return objects;
	}

	/** Writes the objects as files of dir; the path of each by name. */
	public static Map<String, String> write(File dir, Map<String, byte[]> objects) throws IOException {
		Map<String, String> paths = new LinkedHashMap<String, String>();
		for (Map.Entry<String, byte[]> o : objects.entrySet()) {
			File file = new File(dir, o.getKey());
			Files.write(file.toPath(), o.getValue());
			paths.put(o.getKey(), file.getPath());
		}
		return paths;
	}

	/** Puts a document with these objects in the stand-in's store (docs/<id>/<name>). */
	public static void store(EcmStandIn ecm, String docId, Map<String, byte[]> objects) throws IOException {
		File dir = new File(ecm.getStore(), "docs/" + docId);
		Files.createDirectories(dir.toPath());
		write(dir, objects);
	}

	/** The request template with EventID and TotalSize (the objects' bytes) set. */
	public static String request(String template, String eventId, Map<String, byte[]> objects) throws Exception {
		long total = 0;
		for (byte[] data : objects.values()) {
			total += data.length;
		}
		String xml = Requests.read(template);
		return xml.replaceFirst("<TotalSize>[^<]*<", "<TotalSize>" + total + "<")
				.replaceFirst("<EventID>[^<]*<", "<EventID>" + eventId + "<");
	}

	public static void assertObjects(Map<String, byte[]> expected, Map<String, byte[]> actual) {
		assertNotNull("no objects", actual);
		assertEquals(expected.keySet(), actual.keySet());
		for (String name : expected.keySet()) {
			assertArrayEquals(name, expected.get(name), actual.get(name));
		}
	}

	/** Each object is a file of dir with the same bytes. */
	public static void assertFiles(Map<String, byte[]> expected, File dir) throws IOException {
		for (Map.Entry<String, byte[]> o : expected.entrySet()) {
			File file = new File(dir, o.getKey());
			assertArrayEquals(file.getPath(), o.getValue(), Files.readAllBytes(file.toPath()));
		}
	}

	/** Stores a document and queries it with objectPath removed, as when it goes while the proxy runs: an error reply. */
	protected static void assertQueryIntoAMissingObjectPathFails(String docId) throws Exception {
		store(ecm, docId, objects(docId + "_a.jpg", 300));
		File dir = new File(SystemConfig.objectPath);
		try {
			removeTree(dir);
			assertEquals("E", tag(query(docId, false), "MsgType"));
		} finally {
			dir.mkdirs();
		}
	}

	/** Deletes the folder with all in it. */
	public static void removeTree(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			removeTree(files[i]);
		}
		dir.delete();
	}

	/** Trimmed text of the first element of that name, null when absent. */
	public static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml == null ? "" : xml);
		return m.find() ? m.group(1).trim() : null;
	}
}
