/*
 * Exercises an ECM service end to end through a client proxy by loading XML request templates from
 * tests/clientproxyxml, filling in ids with XPath, sending them, and checking the parsed
 * responses. create makes a case and a document, and later tests copy its caseId and docId,
 * create1's refDocId and the page keys that query6 records into their own requests. Because this
 * state lives in static fields, each test relies on the tests that fill those fields having run
 * before it. Every round trip goes through execute, and assertSuccess checks the status header
 * before any test reads response content.
 */
package com.prirarix.ecm.client.tests;

import com.prirarix.ecm.client.ctl.ECMClientProxyFactory;

import java.io.File;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Normal {
	/**
	 * Static because JUnit 4 builds a new instance for every test method, so instance fields would
	 * not survive from create to the tests that read it. create sets it by reading the CaseID back
	 * from its request, and query1, refdoc, unRrefdoc and archive send it.
	 */
	private static String caseId = null;
	/**
	 * The DocumentID the server assigned in create's response; the later tests that act on the
	 * created document write it into their requests, and query1 and query5 use it to pick the
	 * matching Document out of a list.
	 */
	private static String docId = null;
	/**
	 * DocumentID returned by create1; refdoc and unRrefdoc put it under the CaseList entry
	 * together with caseId.
	 */
	private static String refDocId = null;
	/**
	 * Filled only by query6. annotate, query3, query4 and delete read pages[1] or pages[2], so
	 * they fail if query6 has not run first.
	 */
	private static Page[] pages = null; 
	/**
	 * Empty, and so is tearDown: nothing is reset between tests, so the static ids carry over from
	 * one test to the next.
	 */
	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void create() throws Exception {
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-CREATE-REQ.xml"));
		// Write requests get a fresh EventID on each send; the query tests send the template's
		// EventID unchanged.
		setEventId(doc);
		// Replaces the template CaseID with a generated UUID, so each run of create starts a new
		// case.
		setCaseId(doc);
		
		XPath path = TestUtils.xpFactory.newXPath();
		
		// setCaseId keeps its generated value in a local variable, so the id is read back from the
		// request document to get it into the static field.
		caseId = ((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/CaseID", doc, XPathConstants.NODE)).getTextContent();
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);

		docId = ((Element)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/DocumentList/Document/DocumentID", rspDoc, XPathConstants.NODE)).getTextContent();
		String tCaseId = ((Element)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/DocumentList/Document/CaseID", rspDoc, XPathConstants.NODE)).getTextContent();
		// The response must echo the same case id that was sent, or the test fails here.
		Assert.assertEquals(caseId, tCaseId);
		System.out.println("docId:" + docId);
	}
	
	@Test
	public void create1() throws Exception {
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-CREATE-REQ.xml"));
		setEventId(doc);
		
		XPath path = TestUtils.xpFactory.newXPath();
		
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/CaseID", doc, XPathConstants.NODE)).setTextContent("20091224198006018cc21Xdd");
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);

		refDocId = ((Element)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/DocumentList/Document/DocumentID", rspDoc, XPathConstants.NODE)).getTextContent();
		System.out.println("refDocId:" + refDocId);
	}
	
	@Test
	public void insert() throws Exception {
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-INSERT-REQ.xml"));
		setEventId(doc);
		
		XPath path = TestUtils.xpFactory.newXPath();
		
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/PageNo", doc, XPathConstants.NODE)).setTextContent("2");
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID", doc, XPathConstants.NODE)).setTextContent(docId);
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);

		String pageSum = ((Element)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/DocumentList/Document/PageSum", rspDoc, XPathConstants.NODE)).getTextContent();
		// PageSum is compared as text, so "4" must match the element content exactly, with no
		// whitespace.
		Assert.assertEquals("4", pageSum);
	}
	
	@Test
	public void append() throws Exception {
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-APPEND-REQ.xml"));
		setEventId(doc);
		
		XPath path = TestUtils.xpFactory.newXPath();
		
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID", doc, XPathConstants.NODE)).setTextContent(docId);
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);

		String pageSum = ((Element)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/DocumentList/Document/PageSum", rspDoc, XPathConstants.NODE)).getTextContent();
		// append runs on the same document after insert, so the expected total rises from the 4
		// checked there to 6.
		Assert.assertEquals("6", pageSum);
	}
	
	@Test
	public void updObj() throws Exception {
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-UPDOBJ-REQ.xml"));
		setEventId(doc);
		
		XPath path = TestUtils.xpFactory.newXPath();
		
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/PageNo", doc, XPathConstants.NODE)).setTextContent("1");
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID", doc, XPathConstants.NODE)).setTextContent(docId);
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);
	}
	
	@Test
	public void excPage() throws Exception {
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-EXCPAGE-REQ.xml"));
		setEventId(doc);
		
		XPath path = TestUtils.xpFactory.newXPath();
		
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID", doc, XPathConstants.NODE)).setTextContent(docId);
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/ExchangeList/ExchangePage/PageNo[1]", doc, XPathConstants.NODE)).setTextContent("1");
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/ExchangeList/ExchangePage/PageNo[2]", doc, XPathConstants.NODE)).setTextContent("2");
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);
	}
	
	@Test
	public void query1() throws Exception {
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-QUERY1-REQ.xml"));
		
		XPath path = TestUtils.xpFactory.newXPath();
		
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo/Value", doc, XPathConstants.NODE)).setTextContent(caseId);
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);
		
		// evaluate returns null rather than throwing when no Document carries a DocumentID equal
		// to docId, which is what the check below relies on.
		Element thisDoc = (Element) path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/DocumentList/Document[DocumentID='" + docId + "']", rspDoc, XPathConstants.NODE);
        // A missing match ends the test with DocNotInCaseException. delDoc expects this when it
        // calls query1 after the delete.
        if(thisDoc == null) throw new DocNotInCaseException();

        Assert.assertNotNull(thisDoc);
	}
	
	/**
	 * Links refDocId into the case made by create by placing both ids in one CaseList/Case entry;
	 * it needs create and create1 to have filled those fields.
	 */
	public void refdoc()throws Exception{
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-REFDOC-REQ.xml"));
		
		XPath path = TestUtils.xpFactory.newXPath();
		
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/CaseList/Case/CaseID", doc, XPathConstants.NODE)).setTextContent(caseId);
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/CaseList/Case/DocumentList/DocumentID", doc, XPathConstants.NODE)).setTextContent(refDocId);
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);
	}
	
	/**
	 * Sends the same CaseID and DocumentID pairing as refdoc, but built from the UNREFDOC
	 * template.
	 */
	public void unRrefdoc()throws Exception{
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-UNREFDOC-REQ.xml"));
		
		XPath path = TestUtils.xpFactory.newXPath();
		
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/CaseList/Case/CaseID", doc, XPathConstants.NODE)).setTextContent(caseId);
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/CaseList/Case/DocumentList/DocumentID", doc, XPathConstants.NODE)).setTextContent(refDocId);
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);
	}
	
	@Test
	public void incise() throws Exception {
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-QUERY2-REQ.xml"));

		XPath path = TestUtils.xpFactory.newXPath();
		
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo/Value", doc, XPathConstants.NODE)).setTextContent(docId);
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/OperType", doc, XPathConstants.NODE)).setTextContent("010201");
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);
	}	

	@Test
	public void query6() throws Exception {
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-QUERY6-REQ.xml"));
		
		XPath path = TestUtils.xpFactory.newXPath();
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo/Value", doc, XPathConstants.NODE)).setTextContent(docId);
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);
		
		// One ResourceObjectContent per page; their order gives the indexes that pages uses.
		NodeList nl = (NodeList)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/Document/ResourceObjectList/ResourceObjectContent", rspDoc,XPathConstants.NODESET);
		
		Element pageInfo = (Element)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/Document/PageInfo", rspDoc, XPathConstants.NODE);
		// The paging block must say that the listing starts at page 1, holds 6 pages and that the
		// document has 6 pages in all, matching the total append reached.
		Assert.assertEquals("1", path.evaluate("BeginPage", pageInfo));
		Assert.assertEquals("6", path.evaluate("PageSize", pageInfo));
		Assert.assertEquals("6", path.evaluate("PageSum", pageInfo));
		
		pages = new Page[nl.getLength()];
		for(int i = 0;i<nl.getLength();i++) {
			Element content = (Element)nl.item(i);
			// The String form of evaluate returns the child's text, or an empty string if the
			// child is absent, so a missing field turns into an empty key, not an error.
			String dt = path.evaluate("ResourceObjectDT",content);
			String sn = path.evaluate("ResourceObjectSN",content);
			String ver = path.evaluate("ResourceObjectVers",content);
			
			// Only the first two entries have their version checked: "3" for index 0 and "2" for
			// index 1. The rest are recorded without checks.
			if(i==0)
				Assert.assertEquals("3", ver);
			
			if(1 == i) {
				Assert.assertEquals("2", ver);
			}
			
			// Keeps DT, SN and version in response order, so pages[1] is the second listed page
			// that annotate, query3, query4 and delete act on.
			pages[i] = new Page(dt, sn, ver);
		}
	}
	@Test
	public void annotate()throws Exception{
		// Checking up front gives a failure message that names query6, rather than a
		// NullPointerException or an index error on the next line.
		Assert.assertTrue("query6() found no second page", pages != null && pages.length > 1);
		Page page2 = pages[1];
		
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-ANNOTATE-REQ.xml"));
		setEventId(doc);
		
		XPath path = TestUtils.xpFactory.newXPath();
		
		// The Document element is looked up once and the later paths are evaluated relative to it.
		Element document = (Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document", doc, XPathConstants.NODE);
		((Element)path.evaluate("DocumentID", document, XPathConstants.NODE)).setTextContent(docId);
		
		((Element)path.evaluate("ResourceObjectList/ResourceObjectContent/ResourceObjectDT", document, XPathConstants.NODE)).setTextContent(page2.getDt());
		((Element)path.evaluate("ResourceObjectList/ResourceObjectContent/ResourceObjectSN", document, XPathConstants.NODE)).setTextContent(page2.getSn());
		((Element)path.evaluate("ResourceObjectList/ResourceObjectContent/ResourceObjectVers", document, XPathConstants.NODE)).setTextContent(page2.getVer());
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);
	}
	@Test
	public void query2() throws Exception {
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-QUERY2-REQ.xml"));

		XPath path = TestUtils.xpFactory.newXPath();
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo/Value", doc, XPathConstants.NODE)).setTextContent(docId);
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);
		
		// File names below are appended to this path with no separator added, so DocumentPath must
		// already end in one for the existence checks to find the files; the files must also be
		// reachable from the machine that runs the tests.
		String objPath = ((Element)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/Document/DocumentPath", rspDoc, XPathConstants.NODE)).getTextContent();
		
		NodeList nl = (NodeList)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/Document/ResourceObjectList/ResourceObjectContent", rspDoc,XPathConstants.NODESET);

		// The node count is turned into a string so it can be compared with "6".
		Assert.assertEquals("6", String.valueOf(nl.getLength()));
		for(int i = 0;i<nl.getLength();i++) {
			Element content = (Element)nl.item(i);
			String objname = path.evaluate("ResourceObjectName",content);
			
			Assert.assertTrue(new File(objPath+objname).exists());
		}
	}
	
	@Test
	public void query3() throws Exception {
		Assert.assertTrue("query6() found no second page", pages != null && pages.length > 1);
		Page page2 = pages[1];
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-QUERY3-REQ.xml"));
		
		XPath path = TestUtils.xpFactory.newXPath();
		// Only DT and SN are filled, in the first and second QueryInfo, with no version, so the
		// response lists the versions held for page2; exactly two are expected.
		NodeList queryInfo = (NodeList)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo", doc, XPathConstants.NODESET);
		((Element)path.evaluate("Value", queryInfo.item(0), XPathConstants.NODE)).setTextContent(page2.getDt());
		((Element)path.evaluate("Value", queryInfo.item(1), XPathConstants.NODE)).setTextContent(page2.getSn());
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);
		
		NodeList vers = (NodeList)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/Document/ResourceObjectList/ResourceObjectContent", rspDoc,XPathConstants.NODESET);
		Assert.assertEquals(2, vers.getLength());
	}
	
	@Test
	public void query4() throws Exception {
		// Three entries are needed because both pages[1] and pages[2] are read.
		Assert.assertTrue("query6() found no third page", pages != null && pages.length > 2);
		Page page2 = pages[1];
		Page page3 = pages[2];
		
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-QUERY4-REQ.xml"));

		XPath path = TestUtils.xpFactory.newXPath();
		// QueryInfoList[1] and [2] are the first and second lists; each gets a DT, SN and version
		// triple in its first three QueryInfo entries, page2 in the first and page3 in the second.
		NodeList queryInfo = (NodeList)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList[1]/QueryInfo", doc, XPathConstants.NODESET);
		((Element)path.evaluate("Value", queryInfo.item(0), XPathConstants.NODE)).setTextContent(page2.getDt());
		((Element)path.evaluate("Value", queryInfo.item(1), XPathConstants.NODE)).setTextContent(page2.getSn());
		((Element)path.evaluate("Value", queryInfo.item(2), XPathConstants.NODE)).setTextContent(page2.getVer());

		NodeList queryInfo2 = (NodeList)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList[2]/QueryInfo", doc, XPathConstants.NODESET);
		((Element)path.evaluate("Value", queryInfo2.item(0), XPathConstants.NODE)).setTextContent(page3.getDt());
		((Element)path.evaluate("Value", queryInfo2.item(1), XPathConstants.NODE)).setTextContent(page3.getSn());
		((Element)path.evaluate("Value", queryInfo2.item(2), XPathConstants.NODE)).setTextContent(page3.getVer());
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);

		String objPath = ((Element)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/Document/DocumentPath", rspDoc, XPathConstants.NODE)).getTextContent();
		
		NodeList nl = (NodeList)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/Document/ResourceObjectList/ResourceObjectContent", rspDoc,XPathConstants.NODESET);
		
		// One entry is expected per requested page. Only the first is checked for an annotation
		// file; it is the entry for page2, the page annotate targeted.
		Assert.assertEquals(2, nl.getLength());
		
		Element resource = (Element)nl.item(0);
		String resourceName = path.evaluate("ResourceObjectName", resource);
		Assert.assertTrue(new File(objPath+resourceName).exists());
		
		String annotationName = ((Element)path.evaluate("AnnotationList/Annotation/AnnotationName", resource, XPathConstants.NODE)).getTextContent();
		Assert.assertTrue(new File(objPath+annotationName).exists());
		
		resource = (Element)nl.item(1);
		resourceName = path.evaluate("ResourceObjectName", resource);
		Assert.assertTrue(new File(objPath+resourceName).exists());
	}
	@Test
	public void updAttr() throws Exception {
		// Only DocumentID is filled in, so every other attribute sent is whatever the UPDATTR
		// template holds.
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-UPDATTR-REQ.xml"));
		
		XPath path = TestUtils.xpFactory.newXPath();
		
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID", doc, XPathConstants.NODE)).setTextContent(docId);
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);
		
		// BatchIndex sits directly under AppRspBody, while DocumentIndex is nested under the
		// Document entry.
		Element batchIndex = (Element) path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/BatchIndex", rspDoc, XPathConstants.NODE);
		Element documentIndex = (Element) path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/DocumentList/Document/DocumentIndex", rspDoc, XPathConstants.NODE);
		// These are text comparisons through the String form of evaluate, so a missing child fails
		// as a mismatch against an empty string rather than as an exception.
		Assert.assertEquals("20090731", path.evaluate("AccountDate", batchIndex));
		Assert.assertEquals("1111111", path.evaluate("ExchangeArea", batchIndex));
		Assert.assertEquals("2222222", path.evaluate("ExchangeNo", batchIndex));
		Assert.assertEquals("333", path.evaluate("ExchangeScene", batchIndex));
		Assert.assertEquals("DOL", path.evaluate("Currency", batchIndex));
		Assert.assertEquals("3", path.evaluate("AttachType", batchIndex));
		Assert.assertEquals("106", path.evaluate("BillType", documentIndex));
	}
	
	@Test
	public void query5() throws Exception {
		// The template is sent unchanged, so which documents come back depends on its own
		// criteria; the test only needs docId to be among them.
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-QUERY5-REQ.xml"));
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);

		XPath path = TestUtils.xpFactory.newXPath();
		Element curDoc = (Element) path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/DocumentList/Document[DocumentID='" + docId + "']", rspDoc, XPathConstants.NODE);

		Assert.assertNotNull(curDoc);
	}

	@Test
	public void delete() throws Exception {
		
		Assert.assertTrue("query6() found no second page", pages != null && pages.length > 1);
		Page page2 = pages[1];
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-DELETE-REQ.xml"));

		setEventId(doc);

		XPath path = TestUtils.xpFactory.newXPath();
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID", doc, XPathConstants.NODE)).setTextContent(docId);
		
		Element resource = (Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/ResourceObjectContent", doc, XPathConstants.NODE);
		((Element)path.evaluate("ResourceObjectDT", resource, XPathConstants.NODE)).setTextContent(page2.getDt());
		((Element)path.evaluate("ResourceObjectSN", resource, XPathConstants.NODE)).setTextContent(page2.getSn());
		((Element)path.evaluate("ResourceObjectVers", resource, XPathConstants.NODE)).setTextContent("1");
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);
		
		// Reuses the QUERY3 request to list page2's versions again; query3 expected two, so after
		// the delete exactly one must remain.
		doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-QUERY3-REQ.xml"));
		
		path = TestUtils.xpFactory.newXPath();
		NodeList queryInfo = (NodeList)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo", doc, XPathConstants.NODESET);
		((Element)path.evaluate("Value", queryInfo.item(0), XPathConstants.NODE)).setTextContent(page2.getDt());
		((Element)path.evaluate("Value", queryInfo.item(1), XPathConstants.NODE)).setTextContent(page2.getSn());
		
		rspDoc = execute(doc);
		assertSuccess(rspDoc);
		
		NodeList vers = (NodeList)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/Document/ResourceObjectList/ResourceObjectContent", rspDoc,XPathConstants.NODESET);
		Assert.assertEquals(1, vers.getLength());
	}
	
	@Test
	public void query7() throws Exception {
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-QUERY7-REQ.xml"));

		XPath path = TestUtils.xpFactory.newXPath();
		NodeList queryInfo = (NodeList)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo", doc, XPathConstants.NODESET);
		
		((Element)path.evaluate("Value", queryInfo.item(0), XPathConstants.NODE)).setTextContent(docId);
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/VersionSize", doc, XPathConstants.NODE)).setTextContent("");
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);
		
		String objPath = ((Element)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/Document/DocumentPath", rspDoc, XPathConstants.NODE)).getTextContent();
		
		NodeList nl = (NodeList)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/Document/ResourceObjectList/ResourceObjectContent", rspDoc,XPathConstants.NODESET);

		// Expects 8 entries, where query2 on the same document expected 6; each named file must
		// exist under DocumentPath.
		Assert.assertEquals("8", String.valueOf(nl.getLength()));
		for(int i = 0;i<nl.getLength();i++) {
			Element content = (Element)nl.item(i);
			String objname = path.evaluate("ResourceObjectName",content);
			
			Assert.assertTrue(new File(objPath+objname).exists());
		}
	}
	
	@Test
	public void query8() throws Exception {
		// Uses the QUERY7 template too, but leaves VersionSize at its template value, and only
		// checks the document's BillType.
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-QUERY7-REQ.xml"));

		XPath path = TestUtils.xpFactory.newXPath();
		NodeList queryInfo = (NodeList)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo", doc, XPathConstants.NODESET);
		
		((Element)path.evaluate("Value", queryInfo.item(0), XPathConstants.NODE)).setTextContent(docId);
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);
		
		String billType = ((Element)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/Document/DocumentIndex/BillType", rspDoc, XPathConstants.NODE)).getTextContent();
		
		// Same BillType that updAttr expects, so this confirms the attribute can be read back
		// through a different query.
		Assert.assertEquals("106", billType);
	}
	
	@Test
	public void updDoc() throws Exception {
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-UPDDOC-REQ.xml"));
		setEventId(doc);
		
		XPath path = TestUtils.xpFactory.newXPath();
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID", doc, XPathConstants.NODE)).setTextContent(docId);
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);
		
		
		// The XPath object is not tied to a document, so the one made above is reused for the
		// follow-up query; that query gets no new EventID, like the other query requests.
		doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-QUERY2-REQ.xml"));

		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/QueryInfoList/QueryInfo/Value", doc, XPathConstants.NODE)).setTextContent(docId);
		
		rspDoc = execute(doc);
		assertSuccess(rspDoc);
		
		String objPath = ((Element)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/Document/DocumentPath", rspDoc, XPathConstants.NODE)).getTextContent();
		
		NodeList nl = (NodeList)path.evaluate("Transaction/ESBBody/AppResponse/AppRspBody/Document/ResourceObjectList/ResourceObjectContent", rspDoc,XPathConstants.NODESET);

		// After the update, four ResourceObjectContent entries are expected for the document, and
		// each named file must exist.
		Assert.assertEquals("4", String.valueOf(nl.getLength()));
		for(int i = 0;i<nl.getLength();i++) {
			Element content = (Element)nl.item(i);
			String objname = path.evaluate("ResourceObjectName",content);
			
			Assert.assertTrue(new File(objPath+objname).exists());
		}
	}
	
	@Test
	public void delDoc() throws Exception {
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-DELDOC-REQ.xml"));

		setEventId(doc);
		
		XPath path = TestUtils.xpFactory.newXPath();
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID", doc, XPathConstants.NODE)).setTextContent(docId);
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);

		// query1 still searches by caseId. It throws DocNotInCaseException once the document is no
		// longer listed under that case, which confirms the delete.
		Assert.assertThrows(DocNotInCaseException.class, this::query1);
	}
	
	@Test
	public void recreate() throws Exception {
		// Runs create again, replacing caseId and docId with a new case and document, so any test
		// that runs after this one acts on the new document.
		create();
	}

	@Test
	public void archive() throws Exception {
		Document doc = TestUtils.parseDocument(new File("tests/clientproxyxml/ECM-ARCHIVE-REQ.xml"));
		setEventId(doc);

		XPath path = TestUtils.xpFactory.newXPath();
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/DocumentID", doc, XPathConstants.NODE)).setTextContent(docId);
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/CaseID", doc, XPathConstants.NODE)).setTextContent(caseId);
		
		Document rspDoc = execute(doc);
		assertSuccess(rspDoc);
	}
    
	/**
	 * Generates a new UUID on each call. The template must contain CommonReq/EventID; otherwise
	 * evaluate returns null and the call fails with a NullPointerException.
	 */
	protected static void setEventId(Document reqDoc) throws DOMException, XPathExpressionException{
		XPath path = TestUtils.xpFactory.newXPath();
		String eventId = TestUtils.genUUID();
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/CommonReq/EventID", reqDoc, XPathConstants.NODE)).setTextContent(eventId);
	}
	
	/**
	 * The local caseId shadows the static field, so this only changes the request document; create
	 * reads the value back from it afterward.
	 */
	protected static void setCaseId(Document reqDoc) throws DOMException, XPathExpressionException{
		XPath path = TestUtils.xpFactory.newXPath();
		String caseId = TestUtils.genUUID();
		((Element)path.evaluate("Transaction/ESBBody/AppRequest/AppReqBody/DocumentList/Document/CaseID", reqDoc, XPathConstants.NODE)).setTextContent(caseId);
	}
	
	/**
	 * Serializes the request, sends it through a proxy from ECMClientProxyFactory, prints the raw
	 * reply and parses the reply string back into a DOM; any proxy or parse error goes to the
	 * caller as an exception.
	 */
	protected static Document execute(Document doc) throws Exception{
		String reqXml = TestUtils.toXML(doc);
		
		String rspXml = ECMClientProxyFactory.createProxy().executeECMOperation(reqXml);
		
		System.out.println("rsp:"+rspXml);
		
		return TestUtils.parseDocument(rspXml);
	}
	
	protected static void assertSuccess(Document rspDoc) throws DOMException, XPathExpressionException{
		XPath path = TestUtils.xpFactory.newXPath();
		// Both status elements must be present; if either is missing, the cast result is null and
		// the call fails before any assertion.
		String msgType = ((Element)path.evaluate("Transaction/ESBBody/AppResponse/AppRspHead/StatusInfo/MsgType", rspDoc, XPathConstants.NODE)).getTextContent();
		String msgCode = ((Element)path.evaluate("Transaction/ESBBody/AppResponse/AppRspHead/StatusInfo/MsgCode", rspDoc, XPathConstants.NODE)).getTextContent();

		// Success means MsgType "N" and MsgCode "0"; MsgType is checked first, so its failure
		// message is the one reported when both differ.
		Assert.assertEquals("N", msgType);
		Assert.assertEquals("0", msgCode);
	}
	
	/**
	 * Holds the DT, SN and version strings from one query6 result entry; later requests use the
	 * three together to name one page version.
	 */
	static class Page{
		private String dt = null;
		private String sn = null;
		private String ver = null;
		public Page(String dt,String sn,String ver){
			this.dt=dt;
			this.sn=sn;
			this.ver=ver;
		}
		public String getDt() {
			return dt;
		}
		public void setDt(String dt) {
			this.dt = dt;
		}
		public String getSn() {
			return sn;
		}
		public void setSn(String sn) {
			this.sn = sn;
		}
		public String getVer() {
			return ver;
		}
		public void setVer(String ver) {
			this.ver = ver;
		}
		
	}
	
	/**
	 * Checked exception with no message; query1 throws it when docId is absent from the case, and
	 * delDoc expects it.
	 */
	static class DocNotInCaseException extends Exception {
		private static final long serialVersionUID = -8559241488862379597L;
	}
	
	public static void main(String[] agvs) throws Exception{
	}
}
