/*
 * Checks that AsynProcessor passes a reply with no StatusInfo section to the callback unchanged,
 * using an anonymous controller that answers every operation with that fixed XML under
 * Constant.MAP_KEY_MSG and never touches a transport.
 */
package com.prirarix.ecm.client.asyn;

import static org.junit.Assert.assertEquals;

import com.prirarix.ecm.client.Requests;
import com.prirarix.ecm.client.ctl.Constant;
import com.prirarix.ecm.client.ctl.ECMClientController;
import com.nk.tool.xml.inf.DataElement;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The asynchronous call on a controller whose reply has no StatusInfo section.
 */
public class AsynProcessorTest {

	@Test
	public void replyWithoutStatusInfoReachesTheCallback() throws Exception {
		String reply = "<Transaction><ESBBody><AppResponse/></ESBBody></Transaction>";
		ECMClientController controller = new ECMClientController() {
			public Map executeOperation(String requestXml, DataElement metaData, Map objectList, boolean isFilePath) {
				return Collections.singletonMap(Constant.MAP_KEY_MSG, reply);
			}

			public String getProtocol() {
				return "test";
			}
		};
		CompletableFuture<String> answer = new CompletableFuture<String>();
		// The callback completes the future with the reply it receives, so the test thread can
		// wait for it.
		AsynProcessor.execute(controller, Requests.read("delete.xml"), (req, rsp) -> answer.complete(rsp));
		// If the callback never runs, the 30-second bound fails the test with a TimeoutException
		// instead of hanging it.
		assertEquals(reply, answer.get(30, TimeUnit.SECONDS));
	}
}
