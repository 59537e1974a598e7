/*
 * JUnit 4 tests that send XML request templates to the ECM client through Normal.execute and
 * mostly assert that the response reports an error. Each test parses one template under
 * tests/clientproxyxml, overwrites a few fields by XPath, sends it, and passes the response to
 * assertError, which reads StatusInfo/MsgType and MsgCode. The static fields caseId, docId and
 * pages are shared by all tests in the JVM and start as "notExist" and null. create() replaces
 * them with the ids and resource objects of a document it really creates, and rmdoc() removes that
 * document. Because create() changes these values, what each request names depends on which tests
 * ran before it.
 */
package com.prirarix.ecm.client.tests;

import java.io.File;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.prirarix.ecm.client.tests.Normal.Page;

/**
 * JUnit 4 builds a new instance for each test method, so any state that must outlive one test has
 * to be static, as caseId, docId and pages are.
 */
public class Error {

	/**
	 * Read by query1, requery1 and archive. It holds "notExist" until create() overwrites it with
	 * a generated UUID, even if that create request then fails.
	 */
	private static String caseId = "notExist";
	/**
	 * Read by most DocumentList and QueryInfo requests. It stays "notExist" until create() copies
	 * in the DocumentID that the server returned for the new document.
	 */
	private static String docId = "notExist";
	/**
	 * Stays null until create() fills it from the QUERY6 response. requery3 reads pages[1] and
	 * requery4 reads pages[0] and pages[1], so both fail unless create() ran earlier in the same
	 * JVM and found at least two resource objects.
	 */
	private static Normal.Page[] pages = null;
	/**
	 * Fixed DT, SN and Vers values, read through getDt, getSn and getVer by annotate, query3,
	 * query4 and delete. They never come from a server response, so those requests name a resource
	 * object that no test here creates.
	 */
	private static Normal.Page page = new Normal.Page("19801121", "001111",
			"5");

	/**
	 * No per-test preparation is needed, because every test parses a fresh copy of its template
	 * file.
	 */
	@Before
	public void setUp() throws Exception {

	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void insert() throws Exception {
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-INSERT-REQ.xml"));
		Normal.setEventId(doc);
		// Every XPath here is absolute from the Transaction root and picks the first matching
		// node. If a template lacks the node, evaluate returns null, the cast passes, and
		// setTextContent throws NullPointerException instead of failing an assertion.
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/PageNo",
						doc, XPathConstants.NODE)).setTextContent("2");
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID",
						doc, XPathConstants.NODE)).setTextContent(docId);
		// The expected failure is caused only by the DocumentID, which is "notExist" unless
		// create() ran first; PageNo is set to 2 either way.
		Document rspDoc = Normal.execute(doc);

		assertError(rspDoc);
	}

	@Test
	public void append() throws Exception {
		// Unlike insert, the append request changes only DocumentID and leaves any page fields as
		// the template has them.
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-APPEND-REQ.xml"));
		Normal.setEventId(doc);
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID",
						doc, XPathConstants.NODE)).setTextContent(docId);
		Document rspDoc = Normal.execute(doc);

		assertError(rspDoc);
	}

	@Test
	public void updObj() throws Exception {
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-UPDOBJ-REQ.xml"));
		Normal.setEventId(doc);
		// Same shape as insert, but the request asks for page 1 of docId.
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/PageNo",
						doc, XPathConstants.NODE)).setTextContent("1");
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID",
						doc, XPathConstants.NODE)).setTextContent(docId);
		Document rspDoc = Normal.execute(doc);

		assertError(rspDoc);
	}

	@Test
	public void excPage() throws Exception {
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-EXCPAGE-REQ.xml"));
		Normal.setEventId(doc);
		// XPath positions start at 1, so PageNo[1] and PageNo[2] are the first and second PageNo
		// children of ExchangePage. The request asks to exchange pages 1 and 2 of docId.
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID",
						doc, XPathConstants.NODE)).setTextContent(docId);
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/ExchangeList/ExchangePage/PageNo[1]",
						doc, XPathConstants.NODE)).setTextContent("1");
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/ExchangeList/ExchangePage/PageNo[2]",
						doc, XPathConstants.NODE)).setTextContent("2");
		Document rspDoc = Normal.execute(doc);

		assertError(rspDoc);
	}

	@Test
	public void query1() throws Exception {
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-QUERY1-REQ.xml"));
		// The query tests do not call Normal.setEventId; their requests go out with whatever
		// EventID the template holds.
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo/Value",
						doc, XPathConstants.NODE)).setTextContent(caseId);
		// The query fails as long as caseId names no case. That holds while it is "notExist", or
		// after create() and rmdoc() have run.
		Document rspDoc = Normal.execute(doc);

		assertError(rspDoc);
	}

	@Test
	public void query2() throws Exception {
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-QUERY2-REQ.xml"));
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo/Value",
						doc, XPathConstants.NODE)).setTextContent(docId);
		// QUERY2 and QUERY6 both put docId into the first QueryInfo/Value; only the template
		// differs.
		Document rspDoc = Normal.execute(doc);

		assertError(rspDoc);
	}

	@Test
	public void query6() throws Exception {
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-QUERY6-REQ.xml"));
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo/Value",
						doc, XPathConstants.NODE)).setTextContent(docId);
		Document rspDoc = Normal.execute(doc);

		assertError(rspDoc);
	}

	@Test
	public void annotate() throws Exception {
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-ANNOTATE-REQ.xml"));
		Normal.setEventId(doc);
		XPath path = TestUtils.xpFactory.newXPath();
		// Looks up the Document element once so that the later paths can be short and relative to
		// it. The three ResourceObject fields are filled from the fixed page.
		Element document = (Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document",
						doc, XPathConstants.NODE);
		((Element) path.evaluate("DocumentID", document, XPathConstants.NODE))
				.setTextContent(docId);
		((Element) path.evaluate(
				"ResourceObjectList/ResourceObjectContent/ResourceObjectDT",
				document, XPathConstants.NODE)).setTextContent(page.getDt());
		((Element) path.evaluate(
				"ResourceObjectList/ResourceObjectContent/ResourceObjectSN",
				document, XPathConstants.NODE)).setTextContent(page.getSn());
		((Element) path
				.evaluate(
						"ResourceObjectList/ResourceObjectContent/ResourceObjectVers",
						document, XPathConstants.NODE))
				.setTextContent(page.getVer());
		Document rspDoc = Normal.execute(doc);
		assertError(rspDoc);
	}

	@Test
	public void query3() throws Exception {
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-QUERY3-REQ.xml"));
		XPath path = TestUtils.xpFactory.newXPath();
		// NODESET keeps document order, so item(0) and item(1) are the first two QueryInfo
		// entries. They receive the DT and SN of the fixed page.
		NodeList queryInfo = (NodeList) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo",
						doc, XPathConstants.NODESET);
		((Element) path.evaluate("Value", queryInfo.item(0),
				XPathConstants.NODE)).setTextContent(page.getDt());
		((Element) path.evaluate("Value", queryInfo.item(1),
				XPathConstants.NODE)).setTextContent(page.getSn());
		Document rspDoc = Normal.execute(doc);
		assertError(rspDoc);
	}

	@Test
	public void query4() throws Exception {
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-QUERY4-REQ.xml"));
		XPath path = TestUtils.xpFactory.newXPath();
		// As in query3, but a third QueryInfo carries the Vers value, so the lookup names one
		// exact version of the page.
		NodeList queryInfo = (NodeList) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo",
						doc, XPathConstants.NODESET);
		((Element) path.evaluate("Value", queryInfo.item(0),
				XPathConstants.NODE)).setTextContent(page.getDt());
		((Element) path.evaluate("Value", queryInfo.item(1),
				XPathConstants.NODE)).setTextContent(page.getSn());
		((Element) path.evaluate("Value", queryInfo.item(2),
				XPathConstants.NODE)).setTextContent(page.getVer());
		Document rspDoc = Normal.execute(doc);
		assertError(rspDoc);
	}

	@Test
	public void updAttr() throws Exception {
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-UPDATTR-REQ.xml"));
		// No Normal.setEventId call here, unlike updDoc; only DocumentID is changed before
		// sending.
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID",
						doc, XPathConstants.NODE)).setTextContent(docId);
		Document rspDoc = Normal.execute(doc);
		assertError(rspDoc);
	}

	@Test
	public void query5() throws Exception {
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-QUERY5-REQ.xml"));
		// The predicate selects the QueryInfo whose Key child has the text BillType, whatever its
		// position. Only that entry's Value is changed, to "999".
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo[Key='BillType']/Value",
						doc, XPathConstants.NODE)).setTextContent("999");
		Document rspDoc = Normal.execute(doc);
		assertError(rspDoc);
	}

	@Ignore
	@Test
	public void delete() throws Exception {
		// Disabled with @Ignore. When enabled, it names docId plus the fixed page's DT and SN,
		// with version "1" instead of page.getVer().
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-DELETE-REQ.xml"));
		Normal.setEventId(doc);
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID",
						doc, XPathConstants.NODE)).setTextContent(docId);

		Element resource = (Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/ResourceObjectContent",
						doc, XPathConstants.NODE);
		((Element) path.evaluate("ResourceObjectDT", resource,
				XPathConstants.NODE)).setTextContent(page.getDt());
		((Element) path.evaluate("ResourceObjectSN", resource,
				XPathConstants.NODE)).setTextContent(page.getSn());
		((Element) path.evaluate("ResourceObjectVers", resource,
				XPathConstants.NODE)).setTextContent("1");
		Document rspDoc = Normal.execute(doc);

		assertError(rspDoc);
	}

	@Test
	public void updDoc() throws Exception {
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-UPDDOC-REQ.xml"));
		// The request names docId and carries an event id set by Normal.setEventId.
		Normal.setEventId(doc);
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID",
						doc, XPathConstants.NODE)).setTextContent(docId);
		Document rspDoc = Normal.execute(doc);
		assertError(rspDoc);
	}

	@Ignore
	@Test
	public void delDoc() throws Exception {
		// Disabled; it would send a DELDOC request for docId and expect an error.
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-DELDOC-REQ.xml"));
		Normal.setEventId(doc);
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID",
						doc, XPathConstants.NODE)).setTextContent(docId);
		Document rspDoc = Normal.execute(doc);
		assertError(rspDoc);
	}

	@Ignore
	@Test
	public void archive() throws Exception {
		// Disabled; it would send both docId and caseId and expect an error.
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-ARCHIVE-REQ.xml"));
		Normal.setEventId(doc);
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID",
						doc, XPathConstants.NODE)).setTextContent(docId);
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/CaseID",
						doc, XPathConstants.NODE)).setTextContent(caseId);
		Document rspDoc = Normal.execute(doc);

		assertError(rspDoc);
	}

	@Test
	public void create() throws Exception {
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-CREATE-REQ.xml"));
		// Generates a new EventID here rather than calling Normal.setEventId.
		String eventId = TestUtils.genUUID();
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/CommonReq/EventID",
						doc, XPathConstants.NODE)).setTextContent(eventId);
		// caseId is assigned before the request is sent, so later tests see the new UUID even if
		// the assertions below fail.
		caseId = TestUtils.genUUID();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/CaseID",
						doc, XPathConstants.NODE)).setTextContent(caseId);
		Document rspDoc = Normal.execute(doc);
		String msgType = ((Element) path
				.evaluate(
						"Transaction/ESBBody/AppResponse/AppRspHead/StatusInfo/MsgType",
						rspDoc, XPathConstants.NODE)).getTextContent();
		String msgCode = ((Element) path
				.evaluate(
						"Transaction/ESBBody/AppResponse/AppRspHead/StatusInfo/MsgCode",
						rspDoc, XPathConstants.NODE)).getTextContent();
		// Success here means MsgType "N" with MsgCode "0"; assertError checks for the opposite
		// case.
		Assert.assertEquals("N", msgType);
		Assert.assertEquals("0", msgCode);
		// docId is only replaced after both status assertions pass. If they fail, docId keeps its
		// earlier value while caseId has already changed.
		docId = ((Element) path
				.evaluate(
						"Transaction/ESBBody/AppResponse/AppRspBody/DocumentList/Document/DocumentID",
						rspDoc, XPathConstants.NODE)).getTextContent();
		String tCaseId = ((Element) path
				.evaluate(
						"Transaction/ESBBody/AppResponse/AppRspBody/DocumentList/Document/CaseID",
						rspDoc, XPathConstants.NODE)).getTextContent();
		// The server must return the same CaseID that was sent.
		Assert.assertEquals(caseId, tCaseId);

		// A second request, QUERY6 for the new docId, lists the new document's resource objects.
		// Its status is never checked; it only fills pages.
		doc = TestUtils.parseDocument(new File(
				"tests/clientproxyxml/ECM-QUERY6-REQ.xml"));
		((Element) path.evaluate(
				"Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo/Value",
				doc, XPathConstants.NODE)).setTextContent(docId);
		rspDoc = Normal.execute(doc);
		NodeList nl = (NodeList) path
				.evaluate(
						"Transaction/ESBBody/AppResponse/AppRspBody/Document/ResourceObjectList/ResourceObjectContent",
						rspDoc, XPathConstants.NODESET);

		// pages is sized from the match count. With no ResourceObjectContent in the response it
		// becomes an empty array, and requery3 and requery4 then fail their guard.
		pages = new Page[nl.getLength()];
		for (int i = 0; i < nl.getLength(); i++) {
			Element content = (Element) nl.item(i);
			// The two-argument evaluate returns a string: the text of the first matching child, or
			// "" if that child is missing. For example, a content element with no
			// ResourceObjectVers gives a Page whose version is "".
			String dt = path.evaluate("ResourceObjectDT", content);
			String sn = path.evaluate("ResourceObjectSN", content);
			String ver = path.evaluate("ResourceObjectVers", content);
			pages[i] = new Page(dt, sn, ver);
		}
	}

	@Test
	public void rmdoc() throws Exception {
		// Removes the document identified by docId and expects success. It reuses the RMDOC
		// template, with a new EventID from genUUID.
		Document doc = TestUtils.parseDocument(new File(
				"tests/clientproxyxml/ECM-RMDOC-REQ.xml"));
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/CommonReq/EventID",
						doc, XPathConstants.NODE))
				.setTextContent(TestUtils.genUUID());
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID",
						doc, XPathConstants.NODE)).setTextContent(docId);
		Document rspDoc = Normal.execute(doc);
		String msgType = ((Element) path
				.evaluate(
						"Transaction/ESBBody/AppResponse/AppRspHead/StatusInfo/MsgType",
						rspDoc, XPathConstants.NODE)).getTextContent();
		String msgCode = ((Element) path
				.evaluate(
						"Transaction/ESBBody/AppResponse/AppRspHead/StatusInfo/MsgCode",
						rspDoc, XPathConstants.NODE)).getTextContent();
		// MsgType "N" and MsgCode "0" mean success, as in create().
		Assert.assertEquals("N", msgType);
		Assert.assertEquals("0", msgCode);
	}

	@Test
	public void requery1() throws Exception {
		// Sends the same request as query1. The outcome can differ only through caseId, which
		// create() may have replaced.
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-QUERY1-REQ.xml"));
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo/Value",
						doc, XPathConstants.NODE)).setTextContent(caseId);
		Document rspDoc = Normal.execute(doc);

		assertError(rspDoc);
	}

	@Test
	public void requery6() throws Exception {
		// Sends the same request as query6, here against whatever docId holds at this point.
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-QUERY6-REQ.xml"));
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo/Value",
						doc, XPathConstants.NODE)).setTextContent(docId);
		Document rspDoc = Normal.execute(doc);

		assertError(rspDoc);
	}

	@Test
	public void requery2() throws Exception {
		// Sends the same request as query2, with the current docId.
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-QUERY2-REQ.xml"));
		XPath path = TestUtils.xpFactory.newXPath();
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo/Value",
						doc, XPathConstants.NODE)).setTextContent(docId);
		Document rspDoc = Normal.execute(doc);

		assertError(rspDoc);
	}

	@Test
	public void requery3() throws Exception {
		// Takes the second page found by create(), which must have run and found two pages.
		Assert.assertTrue("create() found no second page", pages != null && pages.length > 1);
		// Index 1 is the second ResourceObjectContent in document order in create()'s QUERY6
		// response.
		Page page2 = pages[1];
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-QUERY3-REQ.xml"));
		XPath path = TestUtils.xpFactory.newXPath();
		// The DT and SN of the second page go into the first and second QueryInfo values; no
		// version is sent.
		NodeList queryInfo = (NodeList) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo",
						doc, XPathConstants.NODESET);
		((Element) path.evaluate("Value", queryInfo.item(0),
				XPathConstants.NODE)).setTextContent(page2.getDt());
		((Element) path.evaluate("Value", queryInfo.item(1),
				XPathConstants.NODE)).setTextContent(page2.getSn());
		Document rspDoc = Normal.execute(doc);
		assertError(rspDoc);
	}

	@Test
	public void requery4() throws Exception {
		// Same guard as requery3, because both pages[0] and pages[1] are read below.
		Assert.assertTrue("create() found no second page", pages != null && pages.length > 1);
		Page page1 = pages[0];
		Page page2 = pages[1];
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-QUERY4-REQ.xml"));
		XPath path = TestUtils.xpFactory.newXPath();
		// QueryInfoList[1] and QueryInfoList[2] are the first and second lists in the template.
		// Each gets DT, SN and Vers in that order: the first from page1, the second from page2.
		NodeList queryInfo = (NodeList) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList[1]/QueryInfo",
						doc, XPathConstants.NODESET);
		((Element) path.evaluate("Value", queryInfo.item(0),
				XPathConstants.NODE)).setTextContent(page1.getDt());
		((Element) path.evaluate("Value", queryInfo.item(1),
				XPathConstants.NODE)).setTextContent(page1.getSn());
		((Element) path.evaluate("Value", queryInfo.item(2),
				XPathConstants.NODE)).setTextContent(page1.getVer());

		NodeList queryInfo2 = (NodeList) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList[2]/QueryInfo",
						doc, XPathConstants.NODESET);
		((Element) path.evaluate("Value", queryInfo2.item(0),
				XPathConstants.NODE)).setTextContent(page2.getDt());
		((Element) path.evaluate("Value", queryInfo2.item(1),
				XPathConstants.NODE)).setTextContent(page2.getSn());
		((Element) path.evaluate("Value", queryInfo2.item(2),
				XPathConstants.NODE)).setTextContent(page2.getVer());

		Document rspDoc = Normal.execute(doc);
		assertError(rspDoc);
	}

	@Test
	public void requery7() throws Exception {
		// The QUERY7 template gets docId in its first QueryInfo. VersionSize is set to an empty
		// string, which is the only difference from requery8.
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-QUERY7-REQ.xml"));
		XPath path = TestUtils.xpFactory.newXPath();
		NodeList queryInfo = (NodeList) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo",
						doc, XPathConstants.NODESET);

		((Element) path.evaluate("Value", queryInfo.item(0), XPathConstants.NODE))
				.setTextContent(docId);
		((Element) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/VersionSize",
						doc, XPathConstants.NODE)).setTextContent("");
		Document rspDoc = Normal.execute(doc);

		assertError(rspDoc);
	}

	@Test
	public void requery8() throws Exception {
		// Same QUERY7 request as requery7, but VersionSize keeps the template's value.
		Document doc = TestUtils
				.parseDocument(new File(
						"tests/clientproxyxml/ECM-QUERY7-REQ.xml"));
		XPath path = TestUtils.xpFactory.newXPath();
		NodeList queryInfo = (NodeList) path
				.evaluate(
						"Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo",
						doc, XPathConstants.NODESET);

		((Element) path.evaluate("Value", queryInfo.item(0), XPathConstants.NODE))
				.setTextContent(docId);
		Document rspDoc = Normal.execute(doc);

		assertError(rspDoc);
	}

	/**
	 * Every error-path test uses this check. It passes only when MsgType is exactly "E" and
	 * MsgCode is anything but "0". A response missing either element throws NullPointerException
	 * from getTextContent before any assertion runs.
	 */
	protected static void assertError(Document rspDoc) throws DOMException,
			XPathExpressionException {
		XPath path = TestUtils.xpFactory.newXPath();
		String msgType = ((Element) path
				.evaluate(
						"Transaction/ESBBody/AppResponse/AppRspHead/StatusInfo/MsgType",
						rspDoc, XPathConstants.NODE)).getTextContent();
		String msgCode = ((Element) path
				.evaluate(
						"Transaction/ESBBody/AppResponse/AppRspHead/StatusInfo/MsgCode",
						rspDoc, XPathConstants.NODE)).getTextContent();
		Assert.assertEquals("E", msgType);
		// Accepts any nonzero code, because the tests expect a failure but not a particular one.
		// This assertion has no message, so a failure here shows only the assertion type.
		Assert.assertFalse("0".equals(msgCode));
	}
}
