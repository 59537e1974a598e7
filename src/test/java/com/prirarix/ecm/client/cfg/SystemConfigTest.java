/*
 * Checks the static fields that SystemConfig fills from the TransProperty.xml found on the test
 * class path: the transport type, the base64 flag, the object folder, the queue names, the two
 * size limits, the rotation of MQ managers and the number of trade codes under each operationType.
 */
package com.prirarix.ecm.client.cfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nk.tool.jm.mq.MQManagerProperties;

import org.junit.Test;

/**
 * SystemConfig reading the shipped TransProperty.xml (TransType MQ).
 */
public class SystemConfigTest {

	@Test
	public void readsTransportQueuesAndLimits() {
		assertEquals("MQ", SystemConfig.selectType);
		assertTrue(SystemConfig.base64);
		assertEquals("objects/", SystemConfig.objectPath);
		assertEquals("ECM.META.REQ", SystemConfig.metaReqQueue);
		assertEquals("ECM.SEG.NONB64.RSP", SystemConfig.segmentNonB64RspQueue);
		assertEquals("ECM.LDT.REQ", SystemConfig.ldtReqQueue);
		assertEquals(4194304L, SystemConfig.maxMQSend);
		assertEquals(1048576, SystemConfig.maxPerSend);
		assertEquals("MQ", SystemConfig.transType);
	}

	@Test
	public void mqManagersTakeTurns() {
		// Managers are handed out in a cycle of two: consecutive calls give different objects, and
		// the third call returns the first again.
		MQManagerProperties first = SystemConfig.getMQManager();
		MQManagerProperties second = SystemConfig.getMQManager();
		assertNotSame(first, second);
		assertSame(first, SystemConfig.getMQManager());
		assertEquals("127.0.0.1", first.getHostname());
		// Either port may come first, because the rotation's position depends on any earlier calls
		// in this JVM.
		assertTrue(first.getPort() == 61616 || first.getPort() == 61617);
	}

	@Test
	public void operationListsByType() {
		assertTrue(SystemConfig.operTypeMap.get("sendMetaRecvObject").contains("QUERY7"));
		// These counts must match the trade codes listed under each type in the shipped file.
		assertEquals(5, SystemConfig.operTypeMap.get("sendMetaAndObject").size());
		assertEquals(13, SystemConfig.operTypeMap.get("sendMeta").size());
	}
}
