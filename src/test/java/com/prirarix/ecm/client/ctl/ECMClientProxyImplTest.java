/*
 * Tests ECMClientProxyImpl through the factory's proxy and one static helper: a DELETE sent while
 * no broker listens must come back as an error reply built on the request, and
 * updateResourceObjectName must put the EventID in front of each object name.
 */
package com.prirarix.ecm.client.ctl;

import static org.junit.Assert.assertEquals;

import com.prirarix.ecm.client.Requests;
import com.prirarix.ecm.client.cfg.XMLPath;
import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.xml.inf.DataElement;

import org.junit.Test;

/**
 * With no broker on the configured port the transport fails, and the proxy answers an error reply
 * built on the request.
 */
public class ECMClientProxyImplTest {

	@Test
	public void transportFailureGivesAnErrorReply() throws Exception {
		String rsp = ECMClientProxyFactory.createProxy().executeECMOperation(Requests.read("delete.xml"));

		DataElement root = XmlManager.parse(rsp);
		// MsgType E marks the error, while TradeCode and ReqSerialNo are carried over from
		// delete.xml, whose serial is 000003.
		assertEquals("E", root.getElement(XMLPath.MSG_TYPE_FULL).getStringValue());
		assertEquals("DELETE", root.getElement("ESBBody.AppResponse.AppRspHead.TradeCode").getStringValue());
		assertEquals("000003", root.getElement("ESBBody.AppResponse.AppRspHead.ReqSerialNo").getStringValue());
	}

	@Test
	public void eventIdPrefixesTheObjectNamesOfASend() throws Exception {
		DataElement root = ECMClientProxyImpl.updateResourceObjectName(Requests.read("create.xml"));
		DataElement first = root.getElements(XMLPath.RESOURCE_OBJECT_LIST_FULL).get(0);
		// The EventID EV0001 of create.xml and the object name page1.jpg are joined with a hyphen.
		assertEquals("EV0001-page1.jpg", first.getElement(XMLPath.RESOURCE_OBJECT_NAME).getStringValue());
	}
}
