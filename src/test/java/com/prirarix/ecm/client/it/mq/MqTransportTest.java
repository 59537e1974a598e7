package com.prirarix.ecm.client.it.mq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prirarix.ecm.client.ECMClientProxy;
import com.prirarix.ecm.client.Requests;
import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.cfg.XMLPath;
import com.prirarix.ecm.client.ctl.ECMClientProxyFactory;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.it.Docs;
import com.prirarix.ecm.client.it.StandIn;
import com.prirarix.ecm.client.utl.XmlManager;
import com.sterlingcommerce.cd.sdk.Node;

import ecm.standin.EcmStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TransType MQ end to end: ECMClientProxyFactory.createProxy() against the ECM stand-in on the
 * brokers of src/test/conf/mq (maxPerSend 1000, maxMQSend 20000, so small files reach every mode).
 * Base64 and objectTrans/transType are read once per JVM into SystemConfig's public static fields,
 * which the controller reads on each request: the tests that need the other value set that program
 * setting and restore it in finally.
 */
public class MqTransportTest {
	private static final String DOC_ID = "ESBBody.AppResponse.AppRspBody.DocumentList.Document.DocumentID";

	private static EcmStandIn ecm;

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own proxy.
	 */
	private final ECMClientProxy proxy = ECMClientProxyFactory.createProxy();

	@BeforeClass
	public static void startStandIn() {
		ecm = StandIn.get();
	}

	@Test
	public void singleMessageBase64AndBinary() throws Exception {
		// Both sizes are below the 1000-byte segment size, so each object fits in one message.
		sendBase64AndBinary("EV", 300, 400);
	}

	/** Each object spans several 1000-byte segments; the second starts in the first one's last segment. */
	@Test
	public void segmentsBase64AndBinary() throws Exception {
		sendBase64AndBinary("EVSEG", 2500, 1700);
	}

	/** So many small objects that one segment's index would pass the 9999 bytes its 4-digit length can say. */
	@Test
	public void binarySegmentsOfManySmallObjects() throws Exception {
		Map<String, byte[]> objects = new LinkedHashMap<String, byte[]>();
		for (int i = 0; i < 150; i++) {
			// "ten bytes" is 9 characters, and i % 10 adds one digit, so every object is exactly
			// 10 bytes. The 150 objects total 1500, which is the TotalSize set below.
			objects.put("EVMANY-object-" + i + ".jpg", ("ten bytes" + (i % 10)).getBytes());
		}
		// create() with no files leaves the template's object entries and writes TotalSize 0. The
		// second replace then sets the real 1500.
		String xml = create("EVMANY", "0", new HashMap<String, String>()).replace("<TotalSize>0<", "<TotalSize>1500<");
		boolean base64 = SystemConfig.base64;
		SystemConfig.base64 = false;
		try {
			// With isfile false, the map values are the object bytes. The answer XML comes back
			// under "Message".
			String rsp = (String) proxy.executeECMOperation(xml, objects, false).get("Message");
			assertEquals(rsp, "N", value(rsp, XMLPath.MSG_TYPE_FULL));
			// Objects sent through the map call are stored under their plain names, without the
			// EventID- prefix that send() expects.
			Docs.assertObjects(objects, ecm.getStoredObjects(value(rsp, DOC_ID)));
		} finally {
			SystemConfig.base64 = base64;
		}
	}

	@Test
	public void largeFileQueue() throws Exception {
		// 15000 plus 9000 is 24000 bytes, more than the conf's maxMQSend of 20000.
		send("EVLDT", "0", 15000, 9000);
	}

	@Test
	public void connectDirectWritesTheJarAndSubmitsTheProcess() throws Exception {
		// ConnectDirectSender writes to "C:/CD_OUT/": on Linux a folder "C:/CD_OUT" of the working directory
		Files.createDirectories(Paths.get("C:/CD_OUT"));
		// The sizes total 24000, so the jar holds two sizeable entries.
		Map<String, String> files = files("EVCD", 15000, 9000);
		String transType = SystemConfig.transType;
		SystemConfig.transType = "CD";
		ecm.setObjectTransType("CD");
		try {
			assertEquals("N", value(proxy.executeECMOperation(create("EVCD", "0", files)), XMLPath.MSG_TYPE_FULL));
		} finally {
			SystemConfig.transType = transType;
			ecm.setObjectTransType(transType);
		}
		// an object that cannot be put in the jar fails the request rather than sending a short jar
		Map<String, String> missing = files("EVCDX", 15000, 9000);
		String xml = create("EVCDX", "0", missing);
		// The delete comes after create(), so the request's TotalSize still counts page2.jpg while
		// the file itself is gone when the sender builds the jar.
		Files.delete(Paths.get(missing.get("page2.jpg")));
		// Set again because the finally above restored the configured type.
		SystemConfig.transType = "CD";
		try {
			assertEquals("E", value((String) proxy.executeECMOperation(xml, missing, true).get("Message"), XMLPath.MSG_TYPE_FULL));
		} finally {
			SystemConfig.transType = transType;
		}
		// The trailing space keeps "&BATID=EVCD " from matching "&BATID=EVCDX". The failed request
		// must not have submitted a process at all.
		assertFalse(Node.getSubmittedProcesses().stream().anyMatch(p -> p.contains("&BATID=EVCDX ")));
		String process = Node.getSubmittedProcesses().stream().filter(p -> p.contains("&BATID=EVCD ")).findFirst()
				.orElse(null);
		assertNotNull(Node.getSubmittedProcesses().toString(), process);
		// The jar's file name is quoted after "&F1= " in the submitted process text and is looked
		// up under C:/CD_OUT.
		Matcher jarName = Pattern.compile("&F1= \"([^\"]+)\"").matcher(process);
		assertTrue(process, jarName.find());
		try (JarFile jar = new JarFile(new File("C:/CD_OUT", jarName.group(1)))) {
			// The jar holds one entry per file, named EventID-name, with the file's bytes.
			assertEquals(files.size(), jar.size());
			for (Map.Entry<String, String> f : files.entrySet()) {
				assertArrayEquals(f.getKey(), Files.readAllBytes(Paths.get(f.getValue())),
						jar.getInputStream(jar.getJarEntry("EVCD-" + f.getKey())).readAllBytes());
			}
		}
	}

	@Test
	public void synchronousCreateReturnsTheFinalAnswer() throws Exception {
		// RequestLevel 1 asks for a synchronous create; a MsgRspSeq of "2" marks the final answer.
		assertEquals("2", value(send("EVSYNC", "1", 300, 400), XMLPath.MSG_RSP_SEQ));
	}

	@Test
	public void mapCallWithFilePathsAndWithBytes() throws Exception {
		Map<String, String> files = files("EVMAP", 300, 400);
		Map<String, byte[]> bytes = new LinkedHashMap<String, byte[]>();
		for (Map.Entry<String, String> f : files.entrySet()) {
			bytes.put(f.getKey(), Files.readAllBytes(Paths.get(f.getValue())));
		}
		String xml = create("EVMAP", "0", files);
		// The same request goes out twice, first with file paths (isfile true) and then with their
		// bytes. Both are stored under plain names, hence the empty prefix.
		for (boolean isfile : new boolean[] { true, false }) {
			String rsp = (String) proxy.executeECMOperation(xml, isfile ? files : bytes, isfile).get("Message");
			assertEquals(rsp, "N", value(rsp, XMLPath.MSG_TYPE_FULL));
			assertStored(value(rsp, DOC_ID), files, "");
		}
		try {
			// Byte arrays passed with isfile true must be rejected with a ClientProxyException
			// instead of being sent.
			proxy.executeECMOperation(xml, bytes, true);
			fail("bytes taken as file paths");
		} catch (ClientProxyException expected) {
			// the sender's ClassCastException reaches the caller
		}
	}

	@Test
	public void asynchronousCallAnswersTheCallback() throws Exception {
		Map<String, String> files = files("EVASYN", 300, 400);
		String xml = create("EVASYN", "0", files);
		// Carries the callback's arguments out of the callback thread. countDown before await
		// returns makes these writes visible to the asserts below.
		String[] answer = new String[2];
		CountDownLatch done = new CountDownLatch(1);
		proxy.asynExecuteECMOperation(xml, (req, rsp) -> {
			answer[0] = req;
			answer[1] = rsp;
			done.countDown();
		});
		assertTrue("no callback within 60 s", done.await(60, TimeUnit.SECONDS));
		assertEquals(xml, answer[0]);
		assertEquals(answer[1], "N", value(answer[1], XMLPath.MSG_TYPE_FULL));
		assertStored(value(answer[1], DOC_ID), files, "EVASYN-");
	}

	@Test
	public void queryLandsTheObjectsInObjectPathInEveryMqForm() throws Exception {
		// 2500 and 1700 bytes span several 1000-byte segments, so the segmented forms really split
		// the objects.
		String docId = value(send("EVQRY", "0", 2500, 1700), DOC_ID);
		Map<String, byte[]> stored = ecm.getStoredObjects(docId);
		try {
			for (String form : new String[] { EcmStandIn.TRANS_MQ_DIRECT, EcmStandIn.TRANS_MQ_BASE64,
					EcmStandIn.TRANS_MQ_SEGMENT, EcmStandIn.TRANS_MQ_SEG_BASE64 }) {
				ecm.setTransmission(form);
				for (String name : stored.keySet()) {
					// an older, longer file of the same name is replaced whole
					Files.write(Paths.get(SystemConfig.objectPath, name), new byte[5000]);
				}
				// Every object file now holds 5000 zero bytes. An answer written over it without
				// truncation would leave a tail past 2500 or 1700 bytes and fail the array compare
				// below.
				String rsp = proxy.executeECMOperation(query(docId));
				assertEquals(rsp, "N", value(rsp, XMLPath.MSG_TYPE_FULL));
				assertEquals(form, value(rsp, XMLPath.TRANS_TYPE_FULL));
				assertEquals(form, SystemConfig.objectPath, value(rsp, XMLPath.DOCUMENT_PATH));
				for (Map.Entry<String, byte[]> o : stored.entrySet()) {
					assertArrayEquals(form + " " + o.getKey(), o.getValue(),
							Files.readAllBytes(Paths.get(SystemConfig.objectPath, o.getKey())));
				}
			}
		} finally {
			ecm.setTransmission(EcmStandIn.TRANS_MQ_DIRECT);
		}
	}

	@Test
	public void fileQueueQueryAnswersEachObjectsFileUnderTheBatchPath() throws Exception {
		String docId = value(send("EVFQ", "0", 300, 400), DOC_ID);
		Map<String, byte[]> stored = ecm.getStoredObjects(docId);
		ecm.setTransmission(EcmStandIn.TRANS_FILE);
		Map<?, ?> answer;
		try {
			// An empty map with isfile true: there is nothing to send, and the returned map is
			// filled from the answer.
			answer = proxy.executeECMOperation(query(docId), new HashMap<String, String>(), true);
		} finally {
			ecm.setTransmission(EcmStandIn.TRANS_MQ_DIRECT);
		}
		assertEquals("N", value((String) answer.get("Message"), XMLPath.MSG_TYPE_FULL));
		// One entry per stored object plus the "Message" entry. For example, two objects give a
		// size of 3.
		assertEquals(answer.toString(), stored.size() + 1, answer.size());
		// Backslashes are turned into slashes so the prefix check also holds for Windows paths.
		String batches = new File(ecm.getStore(), "batch").getAbsolutePath().replace('\\', '/') + "/";
		for (Map.Entry<String, byte[]> o : stored.entrySet()) {
			String path = (String) answer.get(o.getKey());
			assertNotNull(answer.toString(), path);
			assertTrue(path, path.startsWith(batches) && path.endsWith("/" + o.getKey()));
			assertArrayEquals(o.getKey(), o.getValue(), Files.readAllBytes(Paths.get(path)));
		}
	}

	/** objectPath removed after start: MQ/DIRECTORY cannot write there; a cleared MQ/BASE64 receive makes it anew. */
	@Test
	public void queryIntoAMissingObjectPath() throws Exception {
		String docId = value(send("EVGONE", "0", 300, 400), DOC_ID);
		File dir = new File(SystemConfig.objectPath);
		try {
			Docs.removeTree(dir);
			// With objectPath gone, the direct MQ form cannot write the objects and answers E.
			assertEquals("E", value(proxy.executeECMOperation(query(docId)), XMLPath.MSG_TYPE_FULL));
			Docs.removeTree(dir);
			// The MQ/BASE64 receive with deleteFileDir set is expected to recreate the missing
			// objectPath and land every stored object there.
			SystemConfig.deleteFileDir = "true";
			ecm.setTransmission(EcmStandIn.TRANS_MQ_BASE64);
			assertEquals("N", value(proxy.executeECMOperation(query(docId)), XMLPath.MSG_TYPE_FULL));
			Docs.assertFiles(ecm.getStoredObjects(docId), dir);
		} finally {
			SystemConfig.deleteFileDir = "false";
			ecm.setTransmission(EcmStandIn.TRANS_MQ_DIRECT);
			// Recreated in finally so later tests that write into objectPath find it.
			dir.mkdirs();
		}
	}

	/**
	 * A time limit makes a hang on the error answer fail the test instead of stalling the run.
	 */
	@Test(timeout = 30000)
	public void queryOfAnUnknownDocumentAnswersMsgTypeE() throws Exception {
		assertEquals("E", value(proxy.executeECMOperation(query("20000101_nosuchdocument")), XMLPath.MSG_TYPE_FULL));
	}

	/**
	 * Sends a create of two files with executeECMOperation(String) (which names them
	 * EventID-name); the answer is N and the stand-in holds them byte for byte. Returns the answer.
	 */
	private String send(String eventId, String level, int size1, int size2) throws Exception {
		Map<String, String> files = files(eventId, size1, size2);
		String rsp = proxy.executeECMOperation(create(eventId, level, files));
		assertEquals(rsp, "N", value(rsp, XMLPath.MSG_TYPE_FULL));
		// A String call stores objects as EventID-name, hence the prefix.
		assertStored(value(rsp, DOC_ID), files, eventId + "-");
		return rsp;
	}

	/** send(...) as the conf sets Base64 (true), EventID eventPrefix + "B64", then with Base64 false, + "BIN". */
	private void sendBase64AndBinary(String eventPrefix, int size1, int size2) throws Exception {
		send(eventPrefix + "B64", "0", size1, size2);
		boolean base64 = SystemConfig.base64;
		SystemConfig.base64 = false;
		try {
			send(eventPrefix + "BIN", "0", size1, size2);
		} finally {
			SystemConfig.base64 = base64;
		}
	}

	private static void assertStored(String docId, Map<String, String> files, String prefix) throws Exception {
		Map<String, byte[]> stored = ecm.getStoredObjects(docId);
		assertNotNull("stand-in holds no " + docId, stored);
		// The count is checked first, so extra stored objects fail even when every sent one
		// matches.
		assertEquals(stored.keySet().toString(), files.size(), stored.size());
		for (Map.Entry<String, String> f : files.entrySet()) {
			assertArrayEquals(f.getKey(), Files.readAllBytes(Paths.get(f.getValue())), stored.get(prefix + f.getKey()));
		}
	}

	/** Writes page1.jpg and page2.jpg of random bytes under in/EventID/; name to path. */
	private static Map<String, String> files(String eventId, int size1, int size2) throws Exception {
		// Seeding with the EventID's hash gives the same bytes for the same EventID on every run.
		// Rewriting a file therefore keeps its content.
		Random random = new Random(eventId.hashCode());
		Map<String, String> files = new LinkedHashMap<String, String>();
		int[] sizes = { size1, size2 };
		for (int i = 0; i < sizes.length; i++) {
			byte[] data = new byte[sizes[i]];
			random.nextBytes(data);
			Path path = Paths.get("in", eventId, "page" + (i + 1) + ".jpg");
			Files.createDirectories(path.getParent());
			Files.write(path, data);
			// The key is the bare name (page1.jpg) and the value is the written path
			// (in/EventID/page1.jpg with the platform separator).
			files.put(path.getFileName().toString(), path.toString());
		}
		return files;
	}

	/** create.xml with the EventID, RequestLevel, the files as its objects and TotalSize their bytes. */
	private static String create(String eventId, String level, Map<String, String> files) throws Exception {
		long total = 0;
		// The template's EventID EV0001 and RequestLevel 0 are replaced.
		String xml = Requests.read("create.xml").replace("EV0001", eventId)
				.replace("<RequestLevel>0<", "<RequestLevel>" + level + "<");
		for (Map.Entry<String, String> f : files.entrySet()) {
			// Each template path such as in/page1.jpg becomes the written path, and each file's
			// length is added to TotalSize. For example, sizes 300 and 400 give 700.
			xml = xml.replace("in/" + f.getKey(), f.getValue());
			total += new File(f.getValue()).length();
		}
		return xml.replace("<TotalSize>0<", "<TotalSize>" + total + "<");
	}

	private static String query(String docId) throws Exception {
		// The query template carries the document ID as the placeholder DOCID.
		return Requests.read("query2.xml").replace("<Value>DOCID<", "<Value>" + docId + "<");
	}

	private static String value(String xml, String path) throws Exception {
		return XmlManager.parse(xml).getElement(path).getStringValue();
	}
}
