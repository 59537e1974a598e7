package com.prirarix.ecm.client.it.ftpmq;

import static com.prirarix.ecm.client.it.Docs.tag;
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

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.prirarix.ecm.client.Requests;
import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.ctl.ECMClientProxyFactory;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.it.Docs;
import com.prirarix.ecm.client.it.StandIn;

import ecm.standin.EcmStandIn;

/**
 * TransType FTPMQ (src/test/conf/ftpmq): objects go up by FTP to the stand-in's FTP server, the
 * metadata and the query objects by MQ.
 */
public class FtpMqTransportTest {

	private static EcmStandIn ecm;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startStandIn() {
		ecm = StandIn.get();
	}

	@Test
	public void createUploadsObjectsUnderDateAndEventThenTheServerStoresThem() throws Exception {
		String eventId = "EVF" + System.nanoTime();
		Map<String, byte[]> objects = Docs.objects("page1.jpg", 1500, "page2.jpg", 4000);
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());

		Map<?, ?> result = ECMClientProxyFactory.createProxy().executeECMOperation(
				Docs.request("create.xml", eventId, objects), Docs.write(tmp.getRoot(), objects), true);

		String rsp = (String) result.get("Message");
		assertEquals(rsp, "N", tag(rsp, "MsgType"));
		Map<String, byte[]> renamed = new LinkedHashMap<String, byte[]>();
		for (Map.Entry<String, byte[]> o : objects.entrySet()) {
			renamed.put(eventId + "_" + o.getKey(), o.getValue());
		}
		Docs.assertFiles(renamed, ftp(SystemConfig.ftpRootPath + "/" + day + "/" + eventId));
		Docs.assertObjects(renamed, ecm.getStoredObjects(tag(rsp, "DocumentID")));
	}

	@Test
	public void imageQueryLandsObjectsInObjectPathAndAnswers() throws Exception {
		String docId = "FTPQ" + System.nanoTime();
		Map<String, byte[]> objects = Docs.objects(docId + "_a.jpg", 2000, docId + "_b.tif", 700);
		Docs.store(ecm, docId, objects);

		Map<?, ?> result = ECMClientProxyFactory.createProxy()
				.executeECMOperation(Requests.read("query2.xml").replace("DOCID", docId), null, true);

		String rsp = (String) result.get("Message");
		assertEquals(rsp, "N", tag(rsp, "MsgType"));
		assertEquals(docId, tag(rsp, "DocumentID"));
		Docs.assertFiles(objects, new File(SystemConfig.objectPath));
	}

	@Test
	public void uploadFilesPutsThemInTheFolder() throws Exception {
		String dir = "up" + System.nanoTime();
		Map<String, byte[]> objects = Docs.objects("scan1.pdf", 3000, "scan2.png", 10);
		List<File> files = new ArrayList<File>();
		for (String path : Docs.write(tmp.getRoot(), objects).values()) {
			files.add(new File(path));
		}

		assertTrue(ECMClientProxyFactory.createProxy().uploadFiles(files, dir));

		Docs.assertFiles(objects, ftp(SystemConfig.ftpRootPath + "/" + dir));
	}

	@Test
	public void uploadFilesWithAWrongPasswordThrows() throws Exception {
		File file = tmp.newFile("scan.pdf");
		String pwd = SystemConfig.ftpPwd;
		SystemConfig.ftpPwd = pwd + "-wrong";
		try {
			ECMClientProxyFactory.createProxy().uploadFiles(List.of(file), "up" + System.nanoTime());
			fail("upload with a wrong password succeeded");
		} catch (ClientProxyException expected) {
			// refused at login
		} finally {
			SystemConfig.ftpPwd = pwd;
		}
	}

	/** The folder of the stand-in's FTP server that an FTP path names. */
	private static File ftp(String path) {
		return new File(ecm.getFtpHome(), path.startsWith("/") ? path.substring(1) : path);
	}
}
