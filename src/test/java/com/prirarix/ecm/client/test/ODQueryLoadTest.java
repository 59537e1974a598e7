package com.prirarix.ecm.client.test;

import static org.junit.Assert.assertFalse;

import com.prirarix.ecm.client.Requests;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * The paged query load of test.od.cfg.xml ends when a ration's steps land on its end page and when
 * a ration gets no pass. The answers do not matter: with no ECM the sends get error replies.
 */
public class ODQueryLoadTest {

	@Test
	public void loadEndsAtMaxPages() throws Exception {
		Files.writeString(Path.of("od-query2.xml"), Requests.read("query2.xml"));
		// BeginPage 1, then 3 = the end page; the second ration gets (int) (1 * 0.5) = 0 passes
		Files.writeString(Path.of("test.od.cfg.xml"), "<od-test><xml-file>od-query2.xml</xml-file><max-pages>5"
				+ "</max-pages><page-size>2</page-size><cycle-info><cycle-times>1</cycle-times><rations>"
				+ "<ration><begin-page>1</begin-page><end-page>3</end-page><ratio>1</ratio></ration>"
				+ "<ration><begin-page>3</begin-page><end-page>5</end-page><ratio>0.5</ratio></ration>"
				+ "</rations></cycle-info></od-test>");
		Thread load = new Thread(() -> ODQueryTest.main(new String[0]));
		load.setDaemon(true);
		load.start();
		load.join(30000);
		assertFalse("the load still runs", load.isAlive());
	}
}
