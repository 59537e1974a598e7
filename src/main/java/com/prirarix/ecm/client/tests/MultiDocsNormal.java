/*
 * Runs the multi-document normal flow as two JUnit tests that share the static docIds array.
 * create fills every CaseID of the request template with a fresh UUID, sends the request, requires
 * one DocumentID back per case and records those IDs in reply order. query2 then sends one query
 * per recorded ID and requires each to succeed. query2 depends on create having filled docIds
 * earlier in the same JVM; until then the loop reads a null array.
 */
package com.prirarix.ecm.client.tests;

import java.io.File;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Normal flow for a request that carries several documents: create them in one request, then
 * query each document it answers.
 */
public class MultiDocsNormal {
	/**
	 * Stays null until create reaches its assignment, so a failed length check also leaves it
	 * unset.
	 */
	private static String[] docIds = null;

	@Test
	public void create() throws Exception {
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-CREATE-MULTIDOCS-REQ.xml"));
		Normal.setEventId(doc);

		XPath path = TestUtils.xpFactory.newXPath();
		// Every Document of the request gets its own new CaseID, so a repeated run never resends
		// the same case values.
		NodeList caseIds = (NodeList)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/CaseID", doc, XPathConstants.NODESET);
		for (int i = 0; i < caseIds.getLength(); i++) {
			caseIds.item(i).setTextContent(TestUtils.genUUID());
		}

		Document rspDoc = Normal.execute(doc);
		Normal.assertSuccess(rspDoc);

		NodeList ids = (NodeList)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/DocumentList/Document/DocumentID", rspDoc, XPathConstants.NODESET);
		// One DocumentID per sent Document, e.g. three CaseIDs must come back as three IDs.
		Assert.assertEquals(caseIds.getLength(), ids.getLength());
		docIds = new String[ids.getLength()];
		for (int i = 0; i < ids.getLength(); i++) {
			docIds[i] = ids.item(i).getTextContent();
		}
	}

	@Test
	public void query2() throws Exception {
		for (String docId : docIds) {
			Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-QUERY2-REQ.xml"));
			// Each query parses the template afresh, and only the first matching Value node is set
			// to the ID.
			XPath path = TestUtils.xpFactory.newXPath();
			((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo/Value", doc, XPathConstants.NODE)).setTextContent(docId);

			Normal.assertSuccess(Normal.execute(doc));
		}
	}
}
