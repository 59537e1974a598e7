package com.prirarix.ecm.client.it.ftpmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.it.Docs;

/**
 * TransType FTPMQ (src/test/conf/ftpmq): objects go up by FTP to the stand-in's FTP server, the
 * metadata and the query objects by MQ.
 */
public class FtpMqTransportTest extends Docs {

	@Test
	public void createUploadsObjectsUnderDateAndEventThenTheServerStoresThem() throws Exception {
		String eventId = "EVF" + System.nanoTime();
		Map<String, byte[]> objects = objects("page1.jpg", 1500, "page2.jpg", 4000);
		// The day part of the upload folder, formatted as yyyyMMdd in the default time zone.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());

		String rsp = create(eventId, objects, write(tmp.getRoot(), objects), true);

		// Expected names after the upload: the event ID, an underscore, then the original name,
		// e.g. EVF12_page1.jpg.
		Map<String, byte[]> renamed = new LinkedHashMap<String, byte[]>();
		for (Map.Entry<String, byte[]> o : objects.entrySet()) {
			renamed.put(eventId + "_" + o.getKey(), o.getValue());
		}
		// ftpRootPath/day/eventId under the FTP server's home, resolved by ftp().
		assertFiles(renamed, ftp(SystemConfig.ftpRootPath + "/" + day + "/" + eventId));
		assertStored(renamed, rsp);
	}

	/** Each document's objects are named as uploaded, the second one's too. */
	@Test
	public void createOfTwoDocumentsNamesTheObjectsOfBothAsUploaded() throws Exception {
		String eventId = "EVF2" + System.nanoTime();
		Map<String, byte[]> objects = objects("page1.jpg", 100, "page2.jpg", 200);
		// Closes the first Document between its first and second ResourceObject and opens a second
		// one, so each object belongs to its own Document; \s* allows whitespace between the two.
		String xml = request("create.xml", eventId, objects).replaceFirst("</ResourceObject>\\s*<ResourceObject>",
				"</ResourceObject></ResourceObjectList></Document><Document><ResourceObjectList><ResourceObject>");

		String rsp = (String) proxy.executeECMOperation(xml, write(tmp.getRoot(), objects), true).get("Message");

		assertEquals(rsp, "N", tag(rsp, "MsgType"));
		// DocumentIDs are read in answer order and paired with the objects in insertion order,
		// page1.jpg and then page2.jpg.
		Matcher ids = Pattern.compile("<DocumentID>([^<]*)<").matcher(rsp);
		for (Map.Entry<String, byte[]> o : objects.entrySet()) {
			assertTrue(rsp, ids.find());
			assertObjects(Map.of(eventId + "_" + o.getKey(), o.getValue()), ecm.getStoredObjects(ids.group(1)));
		}
	}

	/** A trade without objects: metadata only goes by MQ; a create whose upload has nothing to send is an error. */
	@Test
	public void metadataOnlyIsAnsweredAndAnEmptyUploadIsAnError() throws Exception {
		sendMetadata();
		// objects() with no pairs is an empty map, so TotalSize becomes 0, and the empty path map
		// leaves nothing to upload; the reply must carry MsgType E.
		Map<?, ?> result = proxy.executeECMOperation(request("create.xml", "EVF0", objects()),
				new LinkedHashMap<String, String>(), true);
		assertEquals("E", tag((String) result.get("Message"), "MsgType"));
	}

	@Test
	public void imageQueryIntoAMissingObjectPathAnswersAnError() throws Exception {
		assertQueryIntoAMissingObjectPathFails("FTPX" + System.nanoTime());
	}

	@Test
	public void imageQueryLandsObjectsInObjectPathAndAnswers() throws Exception {
		String docId = "FTPQ" + System.nanoTime();
		// The answer must name the document that was queried.
		assertEquals(docId, tag(assertQueryLandsInObjectPath(docId, 2000, true), "DocumentID"));
	}

	@Test
	public void uploadFilesPutsThemInTheFolder() throws Exception {
		String dir = "up" + System.nanoTime();
		Map<String, byte[]> objects = objects("scan1.pdf", 3000, "scan2.png", 10);
		List<File> files = new ArrayList<File>();
		// Files are first written to the temporary folder, and their paths become the File list.
		for (String path : write(tmp.getRoot(), objects).values()) {
			files.add(new File(path));
		}

		assertTrue(proxy.uploadFiles(files, dir));

		// The files keep their names and sit directly under ftpRootPath/dir, with no day folder or
		// prefix.
		assertFiles(objects, ftp(SystemConfig.ftpRootPath + "/" + dir));
	}

	@Test
	public void uploadFilesWithAWrongPasswordThrows() throws Exception {
		File file = tmp.newFile("scan.pdf");
		// ftpPwd is a shared static, so the right password is put back in finally, or later FTP
		// logins in this JVM would be refused.
		String pwd = SystemConfig.ftpPwd;
		SystemConfig.ftpPwd = pwd + "-wrong";
		try {
			proxy.uploadFiles(List.of(file), "up" + System.nanoTime());
			fail("upload with a wrong password succeeded");
		} catch (ClientProxyException expected) {
			// refused at login
		} finally {
			SystemConfig.ftpPwd = pwd;
		}
	}

	/** The folder of the stand-in's FTP server that an FTP path names. */
	private static File ftp(String path) {
		// A leading slash is dropped so the path is resolved inside the FTP home, e.g. /up1
		// becomes home/up1.
		return new File(ecm.getFtpHome(), path.startsWith("/") ? path.substring(1) : path);
	}
}
