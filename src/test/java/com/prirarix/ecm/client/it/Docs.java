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

import com.prirarix.ecm.client.Requests;

import ecm.standin.EcmStandIn;

/**
 * Small helpers of the transport tests: objects with random (binary) content, written as files or
 * put in the stand-in's store, compared by bytes.
 */
public final class Docs {

	private Docs() {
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

	/** Trimmed text of the first element of that name, null when absent. */
	public static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml == null ? "" : xml);
		return m.find() ? m.group(1).trim() : null;
	}
}
